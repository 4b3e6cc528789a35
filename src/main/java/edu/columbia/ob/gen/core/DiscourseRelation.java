package edu.columbia.ob.gen.core;

/*
 * discourse relations are classified according to the Lin Level 1 classifications
 */
public enum DiscourseRelation {
	/**
	 * Reordering these constants changes ordinal() and the order of values().
	 */
	expansion, comparison, contingency, temporal, norel;
}
