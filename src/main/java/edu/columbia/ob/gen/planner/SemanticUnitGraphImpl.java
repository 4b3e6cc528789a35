/*
 * Keeps the node collection exactly as passed, with no copy. Directed edges are stored as source
 * to target to relations. getEdges returns the inner map for one source, and the path finder
 * treats a null result as having no edges.
 */
package edu.columbia.ob.gen.planner;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.SemanticUnit;

import java.util.Collection;

import ob.util.collections.MultiMap;
import ob.util.collections.MultiMap3;

public class SemanticUnitGraphImpl implements SemanticUnitGraph {

	private Collection<SemanticUnit> _nodes;
	private MultiMap3<SemanticUnit, SemanticUnit, DiscourseRelation> _edges = new MultiMap3<SemanticUnit, SemanticUnit, DiscourseRelation>();
	
	public SemanticUnitGraphImpl(Collection<SemanticUnit> nodes){
		_nodes = nodes;
	}
	
	/**
	 * Direction matters: this edge is returned only by getEdges(su1), keyed under su2.
	 */
	public void addEdge(SemanticUnit su1, SemanticUnit su2, DiscourseRelation relation){
		_edges.add(su1, su2, relation);
	}

	@Override
	public Collection<SemanticUnit> getNodes() {
		return _nodes;
	}

	@Override
	public MultiMap<SemanticUnit, DiscourseRelation> getEdges(
			SemanticUnit su) {
		return _edges.get(su);
	}

}
