/*
 * Plans every unit as one graph without similarity grouping. The path finder's order is split at
 * each norel relation into paragraphs, which are returned unsorted. Unlike the grouping planner,
 * units with the same template are linked by expansion, and the path finder always applies its
 * n-gram model.
 */
package edu.columbia.ob.gen.planner;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.Paragraph;
import edu.columbia.ob.gen.core.ParagraphImpl;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.env.DomainInfoMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class DiscourseAndCoherenceDocumentPlannerOld implements
		DocumentPlanner {
	
	private PathFinder _pathFinder;	
	private DomainInfoMgr _domainInfoMgr;
	
	public DiscourseAndCoherenceDocumentPlannerOld(DomainInfoMgr domainInfoMgr){
		// The no-argument path finder enables the discourse n-gram model.
		_pathFinder = new RelationNgramPathFinder();
		_domainInfoMgr = domainInfoMgr;
	}
	
	
	@Override
	public Collection<Paragraph> getParagraphs(Collection<SemanticUnit> sus) {
		SemanticUnitGraph graph = makeSemanticUnitGraph(sus);
		SemanticUnitGraphPath path = findBestPath(graph);
		return makeParagraphs(path);
	}

	/**
	 * Starts a new paragraph at each norel relation. The first node's null relation never breaks,
	 * and an empty path still yields one empty paragraph.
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

	private SemanticUnitGraph makeSemanticUnitGraph(Collection<SemanticUnit> sus) {
		SemanticUnitGraphImpl graph = new SemanticUnitGraphImpl(sus);
		SemanticUnit[] suArray = sus.toArray(new SemanticUnit[sus.size()]);
		// Each unordered pair is visited once, and relations are computed separately for each
		// direction.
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
	 * Different templates get the domain's fixed relations plus expansion when the
	 * shared-parameter ratio is at least 0.5. Same templates always get expansion alone.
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
			relations.add(DiscourseRelation.expansion);
			return relations;
		}
	}

}
