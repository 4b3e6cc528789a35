/*
 * Supplies the company-domain settings for an RdfAppDefinition caller, in the same shape as the
 * person definition. These are an entity type, predicates to drop, predicate pairs tagged with
 * comma-separated labels ending in true or false, redundant pairs, past and extinction predicate
 * sets, a category per predicate and a normalized label for name. The static tables are filled
 * once in the static block at class load. The getters return the stored collections themselves,
 * shared by every caller.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ob.util.Pair;
import ob.util.Utils;

public class CdescDefinition implements RdfAppDefinition {

	private static final String DOMAIN_ENTITY_TYPE = "company";
	
	/**
	 * Returned by getBadPredicates and matched only by exact string.
	 */
	private static Set<String> _badPredicates = Utils.set("industry", "production", "internationally", "type");
	
	private static Map<Pair<String>, String> _discoursePredicatePairs = new HashMap<Pair<String>, String>();
	
	private static Set<Pair<String>> _redundencyPairs;
	
	/**
	 * Per-instance sets returned by getPastPredicates and getDeathPredicates. For companies, the
	 * extinction predicates fill the death role.
	 */
	private Set<String> _pastPredicates = Utils.set("fate","foundedBy");
	
	private Set<String> _deathPredicates = Utils.set("extinctionYear", "extinctionDate");

	static {
		// foundationPlace is paired with each of the three location predicates, so a pairing
		// exists whichever of them an entity carries.
		_discoursePredicatePairs.put(new Pair<String>("foundationPlace", "location"), "temporal,false");
		_discoursePredicatePairs.put(new Pair<String>("foundationPlace", "locationCity"), "temporal,false");
		_discoursePredicatePairs.put(new Pair<String>("foundationPlace", "locationCountry"), "temporal,false");

		// Ownership pairs carry only the comparison label, with no temporal label.
		_discoursePredicatePairs.put(new Pair<String>("division", "owner"), "comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("division", "parentCompany"), "comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("subsidiary", "owner"), "comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("subsidiary", "parentCompany"), "comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("foundedBy", "owner"), "comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("foundedBy", "owningCompany"), "comparison,false");

		_discoursePredicatePairs.put(new Pair<String>("revenue", "netIncome"), "comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("revenue", "operatingIncome"), "comparison,false");
		// This is the only pair in either definition whose trailing flag is true. Every other pair
		// ends in false.
		_discoursePredicatePairs.put(new Pair<String>("operatingIncome", "netIncome"), "comparison,true");
		
		// All four date and year mixes for founding and extinction get the same value, so either
		// form matches.
		_discoursePredicatePairs.put(new Pair<String>("foundingDate", "extinctionDate"), "temporal,comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("foundingDate", "extinctionYear"), "temporal,comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("foundingYear", "extinctionDate"), "temporal,comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("foundingYear", "extinctionYear"), "temporal,comparison,false");

		// Redundancy-pairs
		_redundencyPairs = new HashSet<Pair<String>>();
		_redundencyPairs.add(new Pair<String>("foundingDate", "foundingYear"));
		_redundencyPairs.add(new Pair<String>("extinctionDate", "extinctionYear"));
		// Besides the date and year pairs, owner and owningCompany are treated as redundant with
		// each other.
		_redundencyPairs.add(new Pair<String>("owner", "owningCompany"));
	}
	
	@Override
	public String getDomainEntityType() {
		return DOMAIN_ENTITY_TYPE;
	}

	@Override
	public Set<String> getBadPredicates() {
		return _badPredicates;
	}

	@Override
	public Map<Pair<String>, String> getDiscoursePredicatePairs() {
		return _discoursePredicatePairs;
	}

	@Override
	public String getKnownType(String predicate) {
		if (predicate.equals("location")) return "location";
		if (predicate.equals("country")) return "location";
		if (predicate.equals("city")) return "location";
		if (predicate.equals("place")) return "location";
		if (predicate.equals("locationCountry")) return "location";
		if (predicate.equals("locationCity")) return "location";
		if (predicate.equals("foundationPlace")) return "location";
		if (predicate.equals("regionServed")) return "location";

		if (predicate.equals("homepage")) return "url";
		if (predicate.equals("website")) return "url";
		if (predicate.equals("url")) return "url";

		if (predicate.equals("foundedBy")) return "agent";
		if (predicate.equals("keyPerson")) return "agent";
		if (predicate.equals("owner")) return "agent";
		if (predicate.equals("subsidiary")) return "agent";
		if (predicate.equals("owningCompany")) return "agent";
		if (predicate.equals("parentCompany")) return "agent";
		if (predicate.equals("successor")) return "agent";
		if (predicate.equals("predecessor")) return "agent";

		if (predicate.equals("product")) return "product";
		
		return null;
	}

	@Override
	public Set<Pair<String>> getRedundencyPairs() {
		return _redundencyPairs;
	}

	@Override
	public Set<String> getPastPredicates() {
		return _pastPredicates;
	}

	@Override
	public String getDomainNormalization(String predicate) {
		if (predicate.equals("name")) return "official name";

		return null;
	}

	@Override
	public Set<String> getDeathPredicates() {
		return _deathPredicates;
	}
}
