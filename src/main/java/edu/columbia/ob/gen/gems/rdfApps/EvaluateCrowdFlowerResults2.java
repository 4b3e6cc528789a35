/*
 * Reads crowd-judgment CSV files, groups each row's answers by system and unit id, and prints how
 * often each criterion came out as a win, tie or loss for each system. readMap parses rows using
 * readHeader and getTokens, determineScore turns each answer into 1, 0 or -1, and InstanceResults
 * collects one entry per rater. printEvaluation then drops units whose raters spread over all
 * answers (acceptable), sums each kept unit's rater scores per criterion, and has updateMap
 * classify that sum. It also writes per-criterion win/loss vectors to files under working/statsig.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ob.util.Counts;
import ob.util.Pair;
import ob.util.Utils;
import ob.util.collections.Map3;

public class EvaluateCrowdFlowerResults2 {
	
	public static void main(String[] args) {
		String[] files = new String[] {
			"working/results/eval2/f930878-full.csv",
			"working/results/eval2/f931002.csv"
		};
		// A null domain makes readMap keep rows from every domain; a name keeps only rows whose
		// domain column equals it.
		String evalDomain = null;
		
		Map3<String, String, InstanceResults> map = readMap(files, evalDomain);
		
		// One report block is printed per value of the system column; map.get(system) holds that
		// system's units keyed by unit id.
		for (String system : map.keySet()) {
			System.out.println("****************************");
			System.out.println("evaluation for " + system);
			System.out.println("****************************");
			printEvaluation(map.get(system).values(), system);
		}
	}

	private static void printEvaluation(Collection<InstanceResults> results,
			String system) {
		// map counts outcome labels per criterion, and vectors keeps one (win, lose) pair per
		// accepted unit per criterion, in the order the units are visited.
		Map<String, Counts<String>> map = new HashMap<String, Counts<String>>();
		Map<String, List<Pair<Double>>> vectors = new HashMap<String, List<Pair<Double>>>();
		// Kept as a double so the ratios below use floating-point division; with no results at all
		// the printed percentage is NaN, since 0.0/0 is NaN.
		double accepted = 0;
		for (InstanceResults ir : results) {
			if (acceptable(ir)) {
				double overall = ir.getOverall();
				if (Double.isNaN(overall)) {
					continue;
				}
				
				
				// Each criterion is classified from its own summed score; e.g. raters answering 1,
				// 1, -1 on content sum to 1, a win.
				updateMap(map, vectors, "overall", overall);
				updateMap(map, vectors, "content", ir.getContent());
				updateMap(map, vectors, "ordering", ir.getOrdering());
				updateMap(map, vectors, "style", ir.getStyle());
				accepted++;
			}
		}
		
		System.out.println("accepted: " + accepted + " out of " + results.size() + " (" + NumberFormat.getPercentInstance().format(accepted/results.size()) + ")");
		for (String key : map.keySet()) {
			System.out.println(key + ": ");
			for (String type : map.get(key)) {
				// Fraction of accepted units with this outcome, e.g. 30 wins among 40 accepted
				// units prints 0.75.
				System.out.println("  " + type + ": " + map.get(key).getCount(type)/accepted);
			}
		}
		
		// dump out the vectors
		for (String key : vectors.keySet()) {
			try {
				// One file per system and criterion, each line holding 1.0/0.0 win and lose flags;
				// any failure to create or write the file is rethrown unchecked and ends the run.
				PrintWriter pw = new PrintWriter("working/statsig/eval2-"+system+"-" +key);
				for (Pair<Double> pair : vectors.get(key)) {
					pw.println(pair.getFirst() + "," + pair.getSecond());
				}
				pw.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void updateMap(Map<String, Counts<String>> map,
			Map<String, List<Pair<Double>>> vectors, String key, double score) {
		Counts<String> counts = map.get(key);
		if (counts == null) {
			counts = new Counts<String>();
			map.put(key, counts);
		}
		
		// The score is a sum of per-rater values in {-1, 0, 1}, so it is a whole number: 0 is a
		// tie, any positive sum a win and any negative sum a loss.
		String type = score == 0 ? "equal" : (score >= 1) ? "win" : "lose";
		counts.add(type);
		
		List<Pair<Double>> vector = vectors.get(key);
		if (vector == null) {
			vector = new ArrayList<Pair<Double>>();
			vectors.put(key, vector);
		}
		
		// A tie is stored as (0.0, 0.0), a win as (1.0, 0.0) and a loss as (0.0, 1.0).
		vector.add(new Pair<Double>(type.equals("win") ? 1.0 : 0, type.equals("lose") ? 1.0 : 0));
	}

	private static boolean acceptable(InstanceResults ir) {
		// an instance is accepted when its raters gave fewer than three
		// distinct overall scores
		Set<Double> values = new HashSet<Double>();
		// Scores are only -1, 0 or 1, so the set reaches three values only when the raters used
		// all three answers, which rejects the unit.
		for (InstanceResult result : ir._results) {
			values.add(result._overall);
		}
		if (values.size() < 3) {
			return true;
		} else {
			return false;
		}
	}

	private static Map3<String, String, InstanceResults> readMap(
			String[] files, String evalDomain) {
		Map3<String, String, InstanceResults> map = new Map3<String, String, InstanceResults>();
		for (String file : files) {
			List<String> lines = Utils.readLines(file);
			Map<String, Integer> header = readHeader(lines.get(0));
			for (int lineNum = 1; lineNum < lines.size(); lineNum++) {
				String line = lines.get(lineNum);
				List<String> tokens = getTokens(line);
				// A column missing from the header makes header.get return null, and unboxing it
				// throws NullPointerException; quoted values keep their quote marks because
				// getTokens leaves them in place.
				String id = tokens.get(header.get("_unit_id"));
				String workerId = tokens.get(header.get("_worker_id"));
				double trust = Double.parseDouble(tokens.get(header.get("_trust")));
				
				String application = tokens.get(header.get("application"));
				String domain = tokens.get(header.get("domain"));
				
				if (evalDomain == null || evalDomain.equals(domain)) {
					String system = tokens.get(header.get("system"));
					
					String contentStr = tokens.get(header.get("content"));
					String orderingStr = tokens.get(header.get("ordering"));
					String styleStr = tokens.get(header.get("style"));
					String overallStr = tokens.get(header.get("overall"));
					// Boolean.parseBoolean gives true only for "true" in any letter case; any
					// other text counts as false.
					Boolean fullfirst = Boolean.parseBoolean(tokens.get(header.get("fullfirst")));
					
					double content = determineScore(contentStr, fullfirst);
					double ordering = determineScore(orderingStr, fullfirst);
					double style = determineScore(styleStr, fullfirst);
					double overall = determineScore(overallStr, fullfirst);
					
					// Rows from all input files with the same system and unit id accumulate in one
					// InstanceResults.
					InstanceResults ir = map.get(system, id);
					if (ir == null) {
						ir = new InstanceResults(application, domain);
						map.add(system, id, ir);
					}
					
					ir.addResult(workerId, trust, content, ordering, style, overall);
				}
			}
		}
		return map;
	}

	private static double determineScore(String contentStr, Boolean fullfirst) {
		// Used for every criterion, not only content; an "eq" answer is a tie and scores 0.
		if (contentStr.equals("eq")) {
			return 0;
		}
		
		// The XOR flips the sign with fullfirst: "v2" gives 1 when fullfirst is false and -1 when
		// it is true, and any other answer gives 1 when fullfirst is true and -1 when it is false.
		if (contentStr.equals("v2")^fullfirst) {
	 		return 1;
		} else {
			return -1;
		}
	}

	private static List<String> getTokens(String line) {
		// The limit -1 keeps trailing empty columns.
		String[] tokens = line.split(",", -1);
		List<String> list = new ArrayList<String>();
		String toAdd = "";
		// Rejoins comma-split pieces of a quoted field; e.g. a,"b,c",d splits into a, "b, c", d
		// and is returned as a, "b,c", d with the quote marks kept.
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			if (token.contains("\"")) {
				if (token.startsWith("\"") && token.endsWith("\"")) {
					// the whole field is quoted
					list.add(token);
				} else if (token.startsWith("\"")) {
					// begin the escape
					toAdd = token;
				} else if (token.endsWith("\"")) {
					// end the escape
					toAdd += "," + token;
					list.add(toAdd);
					toAdd = "";
				} else {
					// A piece with a quote mark that neither starts nor ends it is not handled
					// here and aborts parsing.
					throw new RuntimeException("WTF?!?");
				}
			} else {
				if (toAdd.isEmpty()) {
					list.add(token);
				} else {
					toAdd += "," + token;
				}
			}
		}
		
		return list;
	}

	private static Map<String, Integer> readHeader(String string) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// The header is split without quote handling, so header names must not contain commas; a
		// repeated name maps to its last column.
		String[] headers = string.split(",");
		for (int i = 0; i < headers.length; i++) {
			map.put(headers[i], i);
		}
		return map;
	}

	/**
	 * One unit judged for one system: its per-rater entries plus the application and domain taken
	 * from the row that created it.
	 */
	static class InstanceResults {
		private String _application;
		private String _domain;
		private List<InstanceResult> _results;
		
		public InstanceResults(String application, String domain) {
			_results = new ArrayList<InstanceResult>();
			_application = application;
			_domain = domain;
		}
		
		/**
		 * Picks one criterion out of a rater entry so that the shared getScore can sum any of
		 * them.
		 */
		interface Scorer {
			double getScore(InstanceResult result);
		}
		
		/**
		 * Returns the plain sum of the picked score, not an average, over raters passing isGood;
		 * isGood returns true, so every rater counts.
		 */
		private double getScore(List<InstanceResult> results, Scorer scorer) {
			double score = 0.0;
			double total = 0;
			for (InstanceResult result : results) {
				if (result.isGood()) {
					score += scorer.getScore(result);
					total += 1;
				}
			}
			
			return score;
		}
		
		public double getOverall() {
			return getScore(_results, new Scorer() {

				@Override
				public double getScore(InstanceResult result) {
					return result._overall;
				}
				
			});
		}
		
		public double getStyle() {
			return getScore(_results, new Scorer() {

				@Override
				public double getScore(InstanceResult result) {
					return result._style;
				}
				
			});
		}
		
		public double getContent() {
			return getScore(_results, new Scorer() {

				@Override
				public double getScore(InstanceResult result) {
					return result._content;
				}
				
			});
		}
		
		public double getOrdering() {
			return getScore(_results, new Scorer() {

				@Override
				public double getScore(InstanceResult result) {
					return result._ordering;
				}
				
			});
		}
		
		public void addResult(String workerId, double trust, double content, double ordering, double style, double overall) {
			_results.add(new InstanceResult(workerId, trust, content, ordering, style, overall));
		}
	}
	
	
	/**
	 * One rater's answer on one unit, with each criterion already mapped to -1, 0 or 1 by
	 * determineScore.
	 */
	static class InstanceResult {
		private String _workerId;
		private double _trust;
		double _content;
		double _ordering;
		double _style;
		double _overall;
		
		public InstanceResult(String workerId, double trust, double content, double ordering, double style, double overall) {
			_workerId = workerId;
			_trust = trust;
			_content = content;
			_ordering = ordering;
			_style = style;
			_overall = overall;
		}
		
		public boolean isGood() {
			return true;
		}
	}
}
