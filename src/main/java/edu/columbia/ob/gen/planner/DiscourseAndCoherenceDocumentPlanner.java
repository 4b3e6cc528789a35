/*
 * Splits semantic units into paragraphs and orders them, highest score first. Units are first
 * clustered greedily into groups whose pairwise similarity (vector similarity mixed with shared
 * template parameters) clears SIMILARITY_THRESHOLD. Each group becomes a graph whose directed
 * edges are candidate discourse relations. The path finder orders that graph's units, and the path
 * is cut into a new paragraph wherever the incoming relation is norel. Paragraphs from all groups
 * are then sorted by average preference plus a core-entity bonus.
 */
package edu.columbia.ob.gen.planner;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.Paragraph;
import edu.columbia.ob.gen.core.ParagraphImpl;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.env.DomainInfoMgr;
import edu.columbia.ob.gen.env.PreGenRuntime;
import edu.columbia.ob.gen.env.StaticVectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ob.util.Pair;
import ob.util.Utils;

public class DiscourseAndCoherenceDocumentPlanner implements
		DocumentPlanner {
	
	/**
	 * Used twice with different bounds: a pair must be strictly above it to be grouped at all,
	 * while matches lets a unit or group join when every cross pair is at least this value.
	 */
	private static final double SIMILARITY_THRESHOLD = .5;
	private PathFinder _pathFinder;
	private DomainInfoMgr _domainInfoMgr;
	
	public DiscourseAndCoherenceDocumentPlanner(DomainInfoMgr domainInfoMgr){
		this(domainInfoMgr, true);
	}
	
	/**
	 * When useDiscourseModel is false, the path finder skips its relation n-gram weights and
	 * scores edges only by shared parameter types and vector similarity.
	 */
	public DiscourseAndCoherenceDocumentPlanner(DomainInfoMgr domainInfoMgr, boolean useDiscourseModel){
		_domainInfoMgr = domainInfoMgr;
		_pathFinder = new RelationNgramPathFinder(useDiscourseModel);
	}
	
	@Override
	public Collection<Paragraph> getParagraphs(Collection<SemanticUnit> sus) {
		List<Paragraph> paragraphs = new ArrayList<Paragraph>();
		// Each subset is planned on its own, so no path or paragraph mixes units from different
		// subsets.
		Collection<Collection<SemanticUnit>> semanticSubsets = getSemanticSubsets(sus);
		for(Collection<SemanticUnit> subset : semanticSubsets){
			SemanticUnitGraph graph = makeSemanticUnitGraph(subset);
			SemanticUnitGraphPath path = findBestPath(graph);
			paragraphs.addAll(makeParagraphs(path));			
		}
		/* Sort paragraphs [greatest average preference score first] */
		Collections.sort(paragraphs, new Comparator<Paragraph>(){

			@Override
			public int compare(Paragraph paragraph1, Paragraph paragraph2) {
				// Negating puts the higher average first; taking the signum before the int cast
				// keeps a difference such as 0.3 from truncating to 0.
				return -(int)Math.signum(avgPreference(paragraph1)-avgPreference(paragraph2));
			}
			
			private double avgPreference(Paragraph p){
				double avgPref = 0.0;
				double coreBonus = 0.0;
				for(SemanticUnit su : p.getSus()){
					avgPref += su.getPreferenceScore();
					/* Add a small score boost to paragraphs that talk about the core entity */
					double suCoreBonus = 0.0;
					for(TemplateParameter param : su.getParameters()){
						if(param.isCoreEntity()){
							suCoreBonus += 1.0;
						}
					}
					suCoreBonus /= su.getParameters().size();
					coreBonus += suCoreBonus;
				}
				// Example: units with preference 0.6 and 0.4, where one unit has 1 core entity
				// among 4 parameters, give (1.0 + 0.25) / 2 = 0.625.
				return (avgPref + coreBonus)/p.getSus().size();
			}
			
		});
		return paragraphs;
	}

	private Collection<Collection<SemanticUnit>> getSemanticSubsets(
			Collection<SemanticUnit> sus) {
		
		/* Get pairwise similarities */
		final Map<Pair<SemanticUnit>, Double> similarities = getSimilarities(sus);
		
		/* Sort similarity map from highest to lowest */
		List<Pair<SemanticUnit>> list = new ArrayList<Pair<SemanticUnit>>(similarities.keySet());
		// The strongest pairs are handled first, so they seed the groups that weaker pairs may
		// later join.
		Collections.sort(list, new Comparator<Pair<SemanticUnit>>(){

			@Override
			public int compare(Pair<SemanticUnit> o1, Pair<SemanticUnit> o2) {
				return -(int)Math.signum(similarities.get(o1)-similarities.get(o2));
			}
			
		});
		
		/* Try joining SU groupings together */
		Map<SemanticUnit, Collection<SemanticUnit>> membership = new HashMap<SemanticUnit, Collection<SemanticUnit>>();
		// Both units unassigned starts a two-member group. One unassigned joins the other's group
		// only if it matches every member. Two different groups merge only if every cross pair
		// matches. Pairs already in the same group change nothing.
		for(Pair<SemanticUnit> pair : list){
			if(membership.get(pair.getFirst()) == null && membership.get(pair.getSecond()) == null){
				Collection<SemanticUnit> group = new ArrayList<SemanticUnit>();
				group.add(pair.getFirst());
				group.add(pair.getSecond());
				membership.put(pair.getFirst(), group);
				membership.put(pair.getSecond(), group);
			}
			else if(membership.get(pair.getFirst()) == null){
				Collection<SemanticUnit> group = membership.get(pair.getSecond());
				if(matches(group, Utils.list(pair.getFirst()))){
					group.add(pair.getFirst());
					membership.put(pair.getFirst(), group);
				}
			}
			else if(membership.get(pair.getSecond()) == null){
				Collection<SemanticUnit> group = membership.get(pair.getFirst());
				if(this.matches(group, Utils.list(pair.getSecond()))){
					group.add(pair.getSecond());
					membership.put(pair.getSecond(), group);
				}
			}
			else if(membership.get(pair.getFirst()) != membership.get(pair.getSecond())){
				Collection<SemanticUnit> group = membership.get(pair.getFirst());
				if(this.matches(group, membership.get(pair.getSecond()))){
					group.addAll(membership.get(pair.getSecond()));
					// Every absorbed unit is remapped so that all members of a group point at the
					// one shared collection.
					for(SemanticUnit su : membership.get(pair.getSecond())){
						membership.put(su, group);
					}
				}
			}
		}

		/* Make sure every SU has at least one membership entry */
		for(SemanticUnit su : sus){
			// Units in no pair above the threshold become singleton groups, so no input unit is
			// dropped.
			if(membership.get(su) == null){
				membership.put(su, Utils.list(su));
			}
		}
				
		// The set collapses the many map entries that refer to the same group into one entry per
		// group.
		return new HashSet<Collection<SemanticUnit>>(membership.values());
	}

	/**
	 * Returns true only when every unit of group1 scores at least the threshold against every unit
	 * of group2. If either group is empty, it returns true.
	 */
	private boolean matches(Collection<SemanticUnit> group1, Collection<SemanticUnit> group2) {
		for(SemanticUnit su1 : group1){
			for(SemanticUnit su2 : group2){
				double similarity = getSuSimilarity(su1, su2);
				if(similarity < SIMILARITY_THRESHOLD){
					return false;
				}
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private Map<Pair<SemanticUnit>, Double> getSimilarities(
			Collection<SemanticUnit> sus) {
		Map<Pair<SemanticUnit>, Double> map = new HashMap<Pair<SemanticUnit>, Double>();
		// The input must be a List. Only i < j is visited, so each unordered pair is scored once,
		// keyed in list order.
		List<SemanticUnit> list = (List<SemanticUnit>) sus;
		for(int i=0; i<list.size()-1; i++){
			for(int j=i+1; j<list.size(); j++){
				double similarity = getSuSimilarity(list.get(i), list.get(j));
				if(similarity > SIMILARITY_THRESHOLD){
					map.put(new Pair<SemanticUnit>(list.get(i), list.get(j)), similarity);
				}
			}
		}
		return map;
	}

	/**
	 * Parameters named as the instance entity are skipped on both sides. An identical parameter
	 * adds 1.0. Otherwise, a p1 of type "type" or the core type ends its inner loop at the first
	 * non-identical p2, while such a p2 is just skipped. Remaining pairs with equal types add 0.8.
	 */
	private double getSuSimilarity(SemanticUnit su1, SemanticUnit su2) {
		double vectorSim = StaticVectors.getSimilarity(su1, su2);
		double score = 0.0;
		for(TemplateParameter parameter1 : su1.getParameters()){
			if(parameter1.getName().equals(PreGenRuntime.getInstanceEntity())){
				continue;
			}
			for(TemplateParameter parameter2 : su2.getParameters()){
				if(parameter2.getName().equals(PreGenRuntime.getInstanceEntity())){
					continue;
				}
				if(parameter1.equals(parameter2)){
					score += 1.0;
					continue;
				}
				if(parameter1.getType().equals("type")){
					break;
				}
				if(parameter2.getType().equals("type")){
					continue;
				}
				if(parameter1.getType().equals(
						PreGenRuntime.getCoreType())){
					break;
				}
				if(parameter2.getType().equals(
						PreGenRuntime.getCoreType())){
					continue;
				}
				if(parameter1.getType().equals(parameter2.getType())){
					score += 0.8;
				}
			}
		}
		if(Double.isNaN(score)){
			score = 0.0;
		}
		
		/* Now, mix in vector similarity and hand-crafted parameter similarity */
		return .8*vectorSim + 1.2*score;
	}

	/**
	 * Each path position carries the relation into its node. A norel closes the current paragraph
	 * and starts the next one with that node. The path finder gives the first node a null
	 * relation, so no break happens there. An empty path yields one empty paragraph.
	 */
	private Collection<Paragraph> makeParagraphs(SemanticUnitGraphPath path) {
		Collection<Paragraph> paragraphs = new ArrayList<Paragraph>();
		ParagraphImpl paragraph = new ParagraphImpl();
		for(int i=0; i<path.size(); i++){
			DiscourseRelation edgeRelation = path.getEdge(i);
			SemanticUnit nextSu = path.getNode(i);
			if(DiscourseRelation.norel.equals(edgeRelation)){
				paragraphs.add(paragraph);
				paragraph = new ParagraphImpl();
			}
			paragraph.addSemanticUnit(nextSu, edgeRelation);
		}
		paragraphs.add(paragraph);
		return paragraphs;
	}

	private SemanticUnitGraphPath findBestPath(SemanticUnitGraph graph) {
		return _pathFinder.bestPath(graph);
	}

	/**
	 * Both directions are tried for each pair because fixed relations are looked up by ordered
	 * template pair.
	 */
	private SemanticUnitGraph makeSemanticUnitGraph(Collection<SemanticUnit> sus) {
		SemanticUnitGraphImpl graph = new SemanticUnitGraphImpl(sus);
		SemanticUnit[] suArray = sus.toArray(new SemanticUnit[sus.size()]);
		for(int i=0; i<suArray.length-1;i++){
			for(int j=i+1; j<suArray.length; j++){
				SemanticUnit su1 = suArray[i];
				SemanticUnit su2 = suArray[j];
				for(DiscourseRelation relation : getPotentialRelations(su1, su2)){
					graph.addEdge(su1, su2, relation);
				}
				for(DiscourseRelation relation : getPotentialRelations(su2, su1)){
					graph.addEdge(su2, su1, relation);
				}
			}
		}
		return graph;
	}

	/**
	 * Units with the same template get only comparison. Otherwise, fixed relations for the ordered
	 * template pair are added, plus expansion when identical parameters reach half the mean
	 * parameter count. Example: 2 and 4 parameters with 2 identical give 2/3, so expansion is
	 * added.
	 */
	private Collection<DiscourseRelation> getPotentialRelations(SemanticUnit su1, SemanticUnit su2) {
		Collection<DiscourseRelation> relations = new HashSet<DiscourseRelation>();
		if(!su1.getStt().equals(su2.getStt())){
			Collection<DiscourseRelation> fixedRelations = _domainInfoMgr.getFixedSttRelations(su1.getStt(), su2.getStt());
			if(fixedRelations != null){
				relations.addAll(fixedRelations);
			}
			double same = 0.0;
			for(TemplateParameter p1 : su1.getParameters()){
				for(TemplateParameter p2 : su2.getParameters()){
					if(p1.equals(p2)){
						same += 1.0;
					}
				}
			}
			double total = (su1.getParameters().size()+su2.getParameters().size())/2.0;
			double ratio = same/total;
			if(ratio>=.5){
				relations.add(DiscourseRelation.expansion);
			}
			return relations;
		}else{
			relations.add(DiscourseRelation.comparison);
			return relations;
		}
	}

}
