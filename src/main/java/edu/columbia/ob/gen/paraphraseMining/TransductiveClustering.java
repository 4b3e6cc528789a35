/*
 * Groups the templates on each line of a tab-separated groups file into clusters by greedy
 * agglomerative merging, and writes the clusters with more than one member to an output file. For
 * each line, main computes pairwise distances between template vectors, sorts the pairs from
 * closest to farthest, and merges the clusters of each pair in turn. It keeps the last clustering
 * whose largest within-cluster SSE stays under a log threshold. Vectors are loaded once, lazily,
 * through getVectors, which needs _groupsFile set first and keeps only terms that occur in that
 * same file. Template text has its [[...]] spans removed and is normalized before every vector
 * lookup.
 */
package edu.columbia.ob.gen.paraphraseMining;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ob.util.Pair;
import ob.util.StopWatch;
import ob.util.Utils;

public class TransductiveClustering {

	/**
	 * Merging stops once this many clusters remain.
	 */
	private static final int MIN_NUM_CLUSTERS = 1;
	/**
	 * Compared against the natural log of the largest cluster SSE, not against the SSE itself.
	 */
	private static final double MAX_SSE_THRESHOLD = 9.5; // ~ 13000 SSE
	/**
	 * Groups with more templates than this are skipped, since the number of pairwise distances
	 * grows quadratically with group size.
	 */
	private static final int MAX_TEMPLATES_SIZE = 100;

	/**
	 * Path given as the first argument; it is read by main and again by getCorpusTerms when
	 * vectors are first loaded.
	 */
	private static String _groupsFile;
	private static Vectors _vectors;

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			throw new RuntimeException("expected two arguments: groups (input) file and output file");
		}

		_groupsFile = args[0];
		String outfile = args[1];

		PrintWriter pw = new PrintWriter(new FileWriter(outfile));
		int c = 0;
		StopWatch sw = new StopWatch();
		// Each line is a group id followed by its templates, all tab separated.
		for (String line : Utils.readLinesDynamically(_groupsFile)) {
			c++;
			if (c % 10 == 0) {
				System.out.println("clustering group #" + c + "  --  " + Utils.usedMemory() + "  --  " + sw.getTimeElapsedPretty());
			}

			String[] tokens = line.split("\\t");
			String groupId = tokens[0];
			List<String> templates = Utils.list(Arrays.copyOfRange(tokens, 1, tokens.length));

			if (templates.size() > MAX_TEMPLATES_SIZE) {
				System.out.println("skipping: " + groupId);
				continue;
			}

			Map<Pair<String>, Double> distances = calculateDistances(templates);
			// A null map means some template had no vector, so the whole group is skipped.
			if (distances == null) {
				System.out.println("null distances: " + groupId);
				continue;
			}
			List<Pair<String>> sortedPairs = new ArrayList<Pair<String>>(distances.keySet());
			// Ascending distance, so the closest pairs are merged first.
			Collections.sort(sortedPairs, new Comparator<Pair<String>>() {
				public int compare(Pair<String> pair1, Pair<String> pair2) {
					return distances.get(pair1).compareTo(distances.get(pair2));
				}
			});

			Map<String, Set<String>> clusters = new HashMap<String, Set<String>>();
			Map<String, String> membership = new HashMap<String, String>();
			int tmpClusterId = 0;
			// Every template starts in its own singleton cluster, with ids C0, C1, ... in input
			// order.
			for (String template : templates) {
				System.out.println(template);
				String id = "C" + tmpClusterId;
				membership.put(template, id);
				clusters.put(id, new HashSet<String>());
				clusters.get(id).add(template);
				tmpClusterId++;
			}

			// Snapshot of the last accepted clustering; it starts as all singletons, so a group
			// whose first merge already exceeds the threshold writes nothing.
			Map<String, Set<String>> bestClusters = copy(clusters);

			double maxSse = 0;
			double logMaxSse = 0;
			System.out.println(clusters.size() + " clusters (" + getClusterSpread(clusters) + "): " + logMaxSse + " (log max SSE)");

			// merge clusters along the closest pairs until the max SSE reaches the threshold
			for (Pair<String> pair : sortedPairs) {
				String clusterId1 = membership.get(pair.getFirst());
				String clusterId2 = membership.get(pair.getSecond());
				// A pair whose templates already share a cluster needs no merge.
				if (clusterId1 == clusterId2)
					continue;

				// Every member of the second cluster is relabelled before its set is folded into
				// the first and removed, which keeps membership and clusters consistent.
				for (String template : membership.keySet()) {
					if (membership.get(template).equals(clusterId2)) {
						membership.put(template, clusterId1);
					}
				}
				clusters.get(clusterId1).addAll(clusters.get(clusterId2));
				clusters.remove(clusterId2);

				maxSse = calculateMaxSSE(clusters);
				// A zero SSE maps to 0 because log(0) would be negative infinity.
				logMaxSse = maxSse == 0 ? 0 : Math.log(maxSse);
				System.out.println(clusters.size() + " clusters (" + getClusterSpread(clusters) + "): " + logMaxSse + " (log max SSE)");

				// Below the threshold, the merge is accepted and snapshotted. The first merge that
				// reaches the threshold ends the loop, and that merge is discarded because
				// bestClusters still holds the previous state.
				if (logMaxSse < MAX_SSE_THRESHOLD) {
					bestClusters = copy(clusters);

					if (clusters.size() == MIN_NUM_CLUSTERS) {
						break;
					}
				} else {
					break;
				}
			}

			System.out.println("# best clusters: " + bestClusters.size() + " (" + getClusterSpread(bestClusters) + ") out of " + templates.size());
			System.out.println();
			// Only clusters with more than one template are written: the group id and local id
			// joined by a dash, then one indented template per line, then a blank line.
			for (String localId : bestClusters.keySet()) {
				String id = groupId + "-" + localId;
				if (bestClusters.get(localId).size() > 1) {
					pw.println(id);
					for (String template : bestClusters.get(localId)) {
						pw.println("  " + template);
					}
					pw.println();
				}
			}
		}
		pw.close();
	}

	/**
	 * Copies each set so that later merges into clusters do not change the snapshot.
	 */
	private static Map<String, Set<String>> copy(Map<String, Set<String>> clusters) {
		Map<String, Set<String>> copy = new HashMap<String, Set<String>>();
		for (String key : clusters.keySet()) {
			copy.put(key, new HashSet<String>(clusters.get(key)));
		}
		return copy;
	}

	private static String getClusterSpread(Map<String, Set<String>> bestClusters) {
		StringBuilder sb = new StringBuilder();
		for (Set<String> cluster : bestClusters.values()) {
			sb.append(cluster.size() + ", ");
		}
		String result = sb.toString();
		// Drops the trailing comma and space; for example, sizes 3 and 1 give "3, 1" in map
		// iteration order.
		return result.isEmpty() ? result : result.substring(0, result.length() - 2);
	}

	/**
	 * Largest SSE over all clusters, or 0 for an empty map.
	 */
	private static double calculateMaxSSE(Map<String, Set<String>> clusters) {
		double max = 0;
		for (String clusterId : clusters.keySet()) {
			double clusterSse = calculateClusterSSE(clusters.get(clusterId));
			max = Math.max(max, clusterSse);
		}
		return max;
	}

	/**
	 * Sum of squared distances from each member's vector to the centroid; the distance skips
	 * features that are zero or absent on either side.
	 */
	private static double calculateClusterSSE(Set<String> members) {
		double sum = 0;

		Map<String, Double> centroid = findCentroid(members);

		for (String template : members) {
			sum += Math.pow(getVectors().euclideanDistance(centroid, ParaphraseUtils.normalizeText(removeEntities(template))), 2);
		}

		return sum;
	}

	/**
	 * Feature-wise mean over the members. A feature absent in a member counts as 0, but the sum is
	 * still divided by the full member count, so values 4 and absent give 2.
	 */
	private static Map<String, Double> findCentroid(Set<String> members) {
		Map<String, Double> centroid = new HashMap<String, Double>();

		for (String template : members) {
			Map<String, Double> vector = getVectors().getCombinedVector(ParaphraseUtils.normalizeText(removeEntities(template)));
			for (String feature : vector.keySet()) {
				Double currentValue = centroid.get(feature);
				if (currentValue == null) {
					currentValue = 0.0;
				}
				currentValue += vector.get(feature);
				centroid.put(feature, currentValue);
			}
		}
		for (String feature : centroid.keySet()) {
			centroid.put(feature, centroid.get(feature) / members.size());
		}

		return centroid;
	}

	/**
	 * Each unordered pair is computed once; a list with a single template yields an empty map.
	 */
	private static Map<Pair<String>, Double> calculateDistances(List<String> templates) {
		Map<Pair<String>, Double> result = new HashMap<Pair<String>, Double>();

		for (int i = 0; i < templates.size() - 1; i++) {
			String t1 = ParaphraseUtils.normalizeText(removeEntities(templates.get(i)));
			Map<String, Double> v1 = getVectors().getCombinedVector(t1);
			// Any template without a vector aborts the whole computation with null.
			if (v1 == null) {
				return null;
			}
			for (int j = i + 1; j < templates.size(); j++) {
				String t2 = ParaphraseUtils.normalizeText(removeEntities(templates.get(j)));
				Map<String, Double> v2 = getVectors().getCombinedVector(t2);
				if (v2 == null) {
					return null;
				}
				// The lexicographically larger template always goes first, so each pair has a
				// single key.
				Pair<String> pair = templates.get(i).compareTo(templates.get(j)) > 0
						? new Pair<String>(templates.get(i), templates.get(j))
						: new Pair<String>(templates.get(j), templates.get(i));
				Double distance = Vectors.euclideanDistance(v1, v2);
				result.put(pair, distance);
			}
		}
		return result;
	}

	private static String removeEntities(String string) {
		// Strips every double-bracketed span such as [[X]], leaving the surrounding spaces in
		// place.
		return string.replaceAll("\\[\\[[^\\]]+\\]\\]", "");
	}

	/**
	 * On first use, loads vectors only for terms found in the groups file, and turns the
	 * combined-vector cache off.
	 */
	private static Vectors getVectors() {
		if (_vectors == null) {
			Set<String> corpusTerms = getCorpusTerms(_groupsFile);
			_vectors = Vectors.readFromFile(ParaphraseMiningConfig.VECTOR_FILE, corpusTerms);
			_vectors.setUseCache(false);
		}
		return _vectors;
	}

	private static Set<String> getCorpusTerms(String groupsFile) {
		Set<String> corpusTerms = new HashSet<String>();
		for (String line : Utils.readLinesDynamically(groupsFile)) {
			String[] tokens = line.split("\\t");
			for (int i = 1; i < tokens.length; i++) {
				// Terms are the whitespace-separated words of each template after entity removal
				// and normalization, matching how getTokenVectors splits the templates later.
				for (String term : ParaphraseUtils.normalizeText(removeEntities(tokens[i])).split("\\s+")) {
					corpusTerms.add(term);
				}
			}
		}
		return corpusTerms;
	}

}
