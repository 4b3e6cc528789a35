package edu.columbia.ob.gen.planner;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.env.PreGenRuntime;
import edu.columbia.ob.gen.env.StaticVectors;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ob.util.Utils;
import ob.util.collections.MultiMap;
import ob.util.collections.SortedMap3;

/**
 * Orders units by a weighted random walk; edge weights come from a relation n-gram model, shared
 * parameter types and vector similarity.
 */
public class RelationNgramPathFinder implements PathFinder {
	
	private SortedMap3<Integer, String, Double> _model;
	private boolean _useDiscourseModel = true;
	
	public RelationNgramPathFinder(){
		this(true);
	}
	
	public RelationNgramPathFinder(boolean useDiscourseModel){
		// The model file is read on every construction.
		this._model = loadModel();
		_useDiscourseModel = useDiscourseModel;
	}
	
	/* Follow edges, node by node.  When you get to the end, pick up
	 * again at the highest-preference remaining unit.
	 */
	@Override
	public SemanticUnitGraphPath bestPath(SemanticUnitGraph graph) {
		SemanticUnitGraphPathImpl path = new SemanticUnitGraphPathImpl();
		List<SemanticUnit> nodes = new ArrayList<SemanticUnit>(graph.getNodes());
		// -1 means no edge led here, so the next unit is picked by preference; the relation is
		// null for the first unit and norel after each restart.
		int index = -1;
		DiscourseRelation relation = null;
		/* Build a path from the discourse relations */
		while(!nodes.isEmpty()){
			if(index == -1){
				index = findNextIndexByPreference(nodes);
			}
			SemanticUnit node = nodes.get(index);
			path.addNode(relation, node);
			// Removed before fetching edges, so only unvisited units are reachable and each unit
			// appears in the path exactly once.
			nodes.remove(index);
			List<Edge> edges = getRemainingEdges(graph.getEdges(node), nodes);
			if(!edges.isEmpty()){
				List<DiscourseRelation> pastRelations = path.getRelationSequence();
				int edgeIndex = chooseEdgeStochastically(node, pastRelations, edges, nodes);
				if(edgeIndex != -1){
					// Looked up after removal, since removal shifts indices.
					index = nodes.indexOf(edges.get(edgeIndex).getNode2());
					relation = edges.get(edgeIndex).getRelation();
					continue;
				}
			}
			/* If there is no continuation from this node, then
			 * make the next choice independent of any edges.
			 */ 			
			index = -1;
			relation = DiscourseRelation.norel;			
		}
		return path;
	}
	
	/**
	 * Ties go to the earliest unit. Throws if the list is empty or every score is NaN or negative
	 * infinity.
	 */
	private int findNextIndexByPreference(List<SemanticUnit> nodes) {
		int best = -1;
		double preference = Double.NEGATIVE_INFINITY;
		for(int i=0; i<nodes.size(); i++){
			if(nodes.get(i).getPreferenceScore() > preference){
				preference = nodes.get(i).getPreferenceScore();
				best = i;
			}
		}
		if(best == -1){
			throw new RuntimeException("WTF?!?");
		}
		return best;
	}

	private int chooseEdgeStochastically(SemanticUnit currentNode, List<DiscourseRelation> pastRelations, List<Edge> edges, List<SemanticUnit> nodes) {
		/* Trim the maximum relation sequence length */
		if(pastRelations.size() > _model.lastKey()-1){
			pastRelations = pastRelations.subList(pastRelations.size()-(_model.lastKey()-1), pastRelations.size());
		}
		/* In case of a path that crosses a norel (paragraph boundary), trim off any
		 * relations before that point.
		 */
		if(pastRelations.contains(null)){
			pastRelations = pastRelations.subList(pastRelations.lastIndexOf(null)+1, pastRelations.size());
		}
		// History restarts after the latest norel, so n-grams never span a paragraph break.
		if(pastRelations.contains(DiscourseRelation.norel)){
			pastRelations = pastRelations.subList(pastRelations.lastIndexOf(DiscourseRelation.norel)+1, pastRelations.size());
		}
		List<Integer> indeces = new ArrayList<Integer>();
		List<Double> scores = new ArrayList<Double>();
		double totalScore = 0.0;
		for(int i=0; i<edges.size(); i++){
			Edge edge = edges.get(i);
			if(nodes.contains(edge.getNode2())){ //Guard against dead ends, which should not be possible
				Double score = 1.0; //Start with some default weight
				/* Only check the discourse and coherence models if it is specified to do so */
				if(_useDiscourseModel){
				/* Get any weight from a coherence model, in the form of n-grams of
				 * discourse relations, which encourage chains of relations that "make sense".
				 */
					String ngram = buildNgram(pastRelations, edge.getRelation());
					int n = pastRelations.size()+1;
					score = _model.get(n).get(ngram);
					// Unseen n-grams get a tiny weight instead of zero, so the edge stays
					// possible.
					if(score == null){
						score = .0000001;
					}
				}
				/* Next-most important are any parameter types the SUs have in common */
				score *= getSemanticScoreModifier(currentNode, edge.getNode2());
				/* Then look at similarity from distributional semantics */
				score *= getDistributionalScoreModifier(currentNode, edge.getNode2());
				totalScore += score;
				// Cumulative totals form buckets for a weighted draw: scores 2, 1, 1 give 2, 3, 4,
				// and a roll of 2.5 picks the second edge.
				scores.add(totalScore);
				indeces.add(i);
			}
		}
		/* Choose a random score, from 0 to 100% way up the line, and see whose
		 * bucket it falls in.
		 */
		double diceRoll = new Random().nextDouble()*totalScore;
		for(int i=0; i<scores.size(); i++){
			if(scores.get(i) > diceRoll){
				return indeces.get(i);
			}
		}
		// Reached when no edge targets a remaining unit or every score is zero; the caller then
		// restarts by preference.
		return -1;
	}

	private Double getDistributionalScoreModifier(SemanticUnit currentNode,
			SemanticUnit node2) {
		return StaticVectors.getSimilarity(currentNode, node2);
	}

	/**
	 * Starts at 2 and cubes per matching type pair: one match gives 8, two give 512, three about
	 * 1.3e8. It stops at Float.MAX_VALUE, so the sum of the edges' scores stays finite. Core-type
	 * and "type" parameters are ignored.
	 */
	private Double getSemanticScoreModifier(SemanticUnit node1,
			SemanticUnit node2) {
		double modifier = 2.0;

		for(TemplateParameter p1 : node1.getParameters()){
			if(p1.getType().equals(PreGenRuntime.getCoreType())
					|| p1.getType().equals("type")){
				continue;
			}
			for(TemplateParameter p2 : node2.getParameters()){
				if(p2.getType().equals(PreGenRuntime.getCoreType())
						|| p2.getType().equals("type")){
					continue;
				}
				if(p1.getType().equals(p2.getType())){
					modifier = Math.min(Math.pow(modifier, 3), Float.MAX_VALUE);
				}
			}			
		}
		return modifier;
	}

	/**
	 * Joins the relations' string forms with ":::"; keys must match the model file, e.g.
	 * "expansion:::comparison".
	 */
	private String buildNgram(List<DiscourseRelation> pastRelations,
			DiscourseRelation relation) {
		String ngram = "";
		for(DiscourseRelation rel : pastRelations){
			ngram += rel + ":::";
		}
		ngram += relation;		
		return ngram;
	}

	/**
	 * A null map means no outgoing edges; only targets still unvisited are kept.
	 */
	private static List<Edge> getRemainingEdges(MultiMap<SemanticUnit, DiscourseRelation> multiMap, List<SemanticUnit> nodes) {
		if(multiMap == null){
			return Utils.list();
		}
		List<Edge> edges = new ArrayList<Edge>();
		for(SemanticUnit su : multiMap.keySet()){
			if(nodes.contains(su)){
				for(DiscourseRelation relation : multiMap.get(su)){
					edges.add(new Edge(su, relation));
				}
			}
		}
		return edges;
	}

	/**
	 * Lines lacking ": " are skipped. The split is at the last ": " and the order is the count of
	 * ":::" parts, so "expansion:::comparison: 0.3" stores 0.3 under order 2. A malformed weight
	 * throws NumberFormatException.
	 */
	private SortedMap3<Integer, String, Double> loadModel() {
		SortedMap3<Integer, String, Double> map = new SortedMap3<Integer, String, Double>();
		for(String line : Utils.readLines(PreGenEnv.getRelationNgramModelFile())){
			/* Should be of format <ngram>: <weight>, with relations in the
			 * n-gram separated by ":::".
			 */
			if(!line.contains(": ")){
				continue;
			}
			int separator = line.lastIndexOf(": ");
			String ngramStr = line.substring(0, separator);
			Double weight = Double.parseDouble(line.substring(separator+": ".length()));
			String[] ngram = ngramStr.split(":::");
			map.add(ngram.length, ngramStr, weight);			
		}
		return map;
	}

	/**
	 * Outgoing edge; its source is the unit whose edge map produced it.
	 */
	private static class Edge{
		
		private SemanticUnit _node2;
		private DiscourseRelation _relation;
		
		public Edge(SemanticUnit node2, DiscourseRelation relation){
			this._node2 = node2;
			this._relation = relation;
		}
		
		public SemanticUnit getNode2(){
			return _node2;
		}
		
		public DiscourseRelation getRelation(){
			return _relation;
		}
		
	}

}
