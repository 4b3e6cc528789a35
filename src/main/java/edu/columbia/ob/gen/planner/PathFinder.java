/*
 * Strategy that orders a semantic-unit graph's nodes into one path.
 */
package edu.columbia.ob.gen.planner;

public interface PathFinder {

	SemanticUnitGraphPath bestPath(SemanticUnitGraph graph);

}
