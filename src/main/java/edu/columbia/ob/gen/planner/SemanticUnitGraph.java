/*
 * Graph of semantic units: its nodes, and for one unit a map from each target unit to its
 * relations.
 */
package edu.columbia.ob.gen.planner;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.SemanticUnit;

import java.util.Collection;

import ob.util.collections.MultiMap;

public interface SemanticUnitGraph {

	Collection<SemanticUnit> getNodes();

	MultiMap<SemanticUnit, DiscourseRelation> getEdges(SemanticUnit su);

}
