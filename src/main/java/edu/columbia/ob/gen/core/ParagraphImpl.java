/*
 * Mutable Paragraph backed by a list of semantic units and a list of relations, which the adders
 * append to and the getters return directly.
 */
package edu.columbia.ob.gen.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ParagraphImpl implements Paragraph {

	private List<SemanticUnit> _sus = new ArrayList<SemanticUnit>();
	private List<DiscourseRelation> _relations = new ArrayList<DiscourseRelation>();
	
	/**
	 * Stores the given lists themselves, so later changes made by the caller show through.
	 */
	public ParagraphImpl(List<SemanticUnit> sus, List<DiscourseRelation> relations) {
		_sus = sus;
		_relations = relations;
	}
	
	public ParagraphImpl(List<SemanticUnit> sus) {
		_sus = sus;
	}
	
	public ParagraphImpl() {
	}
	
	public void addSemanticUnit(SemanticUnit su, DiscourseRelation relation) {
		_sus.add(su);
		_relations.add(relation);
	}
	
	/**
	 * Appends no relation, so each call leaves the relation list one entry shorter relative to the
	 * units.
	 */
	public void addSemanticUnit(SemanticUnit su) {
		_sus.add(su);
	}
	
	public void addSemanticUnits(Collection<SemanticUnit> sus) {
		_sus.addAll(sus);
	}

	public List<SemanticUnit> getSus() {
		return _sus;
	}

	public List<DiscourseRelation> getRelations() {
		return _relations;
	}

}
