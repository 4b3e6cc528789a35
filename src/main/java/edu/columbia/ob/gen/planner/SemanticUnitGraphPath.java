/*
 * Read-only view of a sequence of semantic units and the discourse relations linking them.
 */
package edu.columbia.ob.gen.planner;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.SemanticUnit;

public interface SemanticUnitGraphPath {
	public int size();
	public SemanticUnit getNode(int i);
	public DiscourseRelation getEdge(int i);
}
