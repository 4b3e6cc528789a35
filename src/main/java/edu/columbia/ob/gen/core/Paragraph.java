package edu.columbia.ob.gen.core;

import java.util.List;

/*
 * a paragraph is a list of semantic units, which tie into the discourse model by defining how
 * a given semantic unit can follow another.
 */
public interface Paragraph {
	
	/*
	 * gets the list of the sus for this paragraph
	 */
	public List<SemanticUnit> getSus();
	
	/*
	 * gets the list of the relations between semantic units. The list is of size
	 * list(semantic units) - 1, since the first semantic unit has no relation to one
	 * before it
	 */
	public List<DiscourseRelation> getRelations();
}
