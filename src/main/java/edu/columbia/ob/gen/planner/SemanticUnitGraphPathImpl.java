/*
 * Holds a path as two parallel lists, where the relation at index i belongs with the node at index
 * i. addNode always appends to both lists, which keeps them aligned. size counts nodes, and
 * getRelationSequence returns the edge list itself rather than a copy.
 */
package edu.columbia.ob.gen.planner;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.SemanticUnit;

import java.util.ArrayList;
import java.util.List;

public class SemanticUnitGraphPathImpl implements SemanticUnitGraphPath {
	private List<SemanticUnit> _nodes = new ArrayList<SemanticUnit>();
	private List<DiscourseRelation> _edges = new ArrayList<DiscourseRelation>();

	public void addNode(DiscourseRelation relation, SemanticUnit node) {
		_nodes.add(node);
		_edges.add(relation);
	}

	public List<DiscourseRelation> getRelationSequence() {
		return _edges;
	}
	
	@Override
	public int size() {
		return _nodes.size();
	}

	@Override
	public SemanticUnit getNode(int i) {
		return _nodes.get(i);
	}

	@Override
	public DiscourseRelation getEdge(int i) {
		return _edges.get(i);
	}
}
