package edu.columbia.ob.gen.gems.rdfApps;

import java.util.Map;
import java.util.Set;

import ob.util.Pair;

/**
 * Settings one RDF domain supplies: its entity type, groups of predicates to handle specially, and
 * a normalization for triple values.
 */
public interface RdfAppDefinition {
	
	String getDomainEntityType();

	Set<String> getBadPredicates();

	Set<String> getPastPredicates();
	
	Set<String> getDeathPredicates();

	Map<Pair<String>, String> getDiscoursePredicatePairs();

	String getKnownType(String entity);
	
	Set<Pair<String>> getRedundencyPairs();
	
	/**
	 * This maps a value in an RDF triple to another term in the domain.
	 * Most of the time, this simply returns the value.  But, sometimes
	 * that value should be replaced with another term in the domain.
	 * In these cases, the mapping is built into this method
	 */
	public String getDomainNormalization(String value);
}
