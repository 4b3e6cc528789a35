/*
 * Supplies the person-domain settings that an RdfAppDefinition caller asks for. These are an
 * entity type string, predicates to drop, predicate pairs tagged with comma-separated labels
 * ending in true or false, pairs treated as redundant, past and death predicate sets, a category
 * per predicate and a normalized label for name. The static tables are filled once in the static
 * block when the class loads. Every getter hands back the stored collection itself rather than a
 * copy, so all callers share it. No getter depends on the order of calls.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ob.util.Pair;
import ob.util.Utils;

public class BiographyDefinition implements RdfAppDefinition {

	private static final String DOMAIN_ENTITY_TYPE = "person";
	
	/**
	 * Returned by getBadPredicates. Entries are plain strings, and some keep a namespace fragment,
	 * e.g. 22-rdf-syntax-ns#type, so only a predicate with that exact spelling equals them.
	 */
	private static Set<String> _badPredicates = Utils.set("name", "alias", "description", "viafId", "lccnId", 
		"termPeriod", "22-rdf-syntax-ns#type", "utcOffset", "mbaId", "wgs84_pos#long", 
		"isHandicappedAccessible", "passengersUsedSystem", "visitorStatisticsAsOf", "bnfId", 
		"bpnId", "activeYearsStartDate", "activeYearsEndDate");
	
	/**
	 * Keys are ordered predicate pairs. Values are comma-separated labels drawn from temporal and
	 * comparison, followed by true or false. The map is filled only in the static block below.
	 */
	private static Map<Pair<String>, String> _discoursePredicatePairs = new HashMap<Pair<String>, String>();
	
	/**
	 * Unlike the static tables, this set and _deathPredicates are per instance and are built each
	 * time the class is constructed.
	 */
	private Set<String> _pastPredicates = Utils.set(
			"birthYear", "birthDate", "activeYearsStartYear", "activeYearsEndYear", 
			"activeYearsStartDate", "activeYearsEndDate");
	
	private Set<String> _deathPredicates = Utils.set("deathYear", "deathDate", 
			"deathCause", "restingPlace", "deathPlace");

	/**
	 * Each pair links a date predicate with its year-only counterpart, e.g. birthDate with
	 * birthYear.
	 */
	private static Set<Pair<String>> _redundencyPairs;
	
	static {
		// All four mixes of date and year forms for birth and death get the same value, so a
		// lookup matches whichever form the data carries.
		_discoursePredicatePairs.put(new Pair<String>("birthDate", "deathDate"), "temporal,false");
		_discoursePredicatePairs.put(new Pair<String>("birthYear", "deathDate"), "temporal,false");
		_discoursePredicatePairs.put(new Pair<String>("birthDate", "deathYear"), "temporal,false");
		_discoursePredicatePairs.put(new Pair<String>("birthYear", "deathYear"), "temporal,false");

		// Only the birthPlace-to-residence and birthPlace-to-deathPlace pairs add the comparison
		// label. The other place pairs carry temporal alone.
		_discoursePredicatePairs.put(new Pair<String>("birthPlace", "residence"), "temporal,comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("residence", "deathPlace"), "temporal,false");
		_discoursePredicatePairs.put(new Pair<String>("birthPlace", "deathPlace"), "temporal,comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("birthPlace", "restingPlace"), "temporal,false");
		_discoursePredicatePairs.put(new Pair<String>("deathPlace", "restingPlace"), "temporal,false");
		_discoursePredicatePairs.put(new Pair<String>("residence", "restingPlace"), "temporal,false");

		_discoursePredicatePairs.put(new Pair<String>("predecessor", "successor"), "temporal,comparison,false");
		_discoursePredicatePairs.put(new Pair<String>("doctoralAdvisor", "doctoralStudent"), "temporal,false");
		
		// Redundancy-pairs
		_redundencyPairs = new HashSet<Pair<String>>();
		_redundencyPairs.add(new Pair<String>("birthDate", "birthYear"));
		_redundencyPairs.add(new Pair<String>("deathDate", "deathYear"));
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
		if (predicate.equals("birthPlace")) return "location";
		if (predicate.equals("deathPlace")) return "location";
		if (predicate.equals("restingPlace")) return "location";
		if (predicate.equals("residence")) return "location";
		if (predicate.equals("region")) return "location";
		if (predicate.equals("country")) return "location";
		if (predicate.equals("citizenship")) return "location";

		if (predicate.equals("parent")) return "family";
		if (predicate.equals("child")) return "family";
		if (predicate.equals("spouse")) return "family";
		if (predicate.equals("relative")) return "family";
		if (predicate.equals("grandsire")) return "family";
		if (predicate.equals("damsire")) return "family";
		if (predicate.equals("currentPartner")) return "family";
		if (predicate.equals("formerPartner")) return "family";
		
		if (predicate.equals("predecessor")) return "agent";
		if (predicate.equals("successor")) return "agent";
		if (predicate.equals("doctoralAdvisor")) return "agent";
		if (predicate.equals("doctoralStudent")) return "agent";
		if (predicate.equals("lieutenant")) return "agent";
		if (predicate.equals("primeMinister")) return "agent";
		if (predicate.equals("vicePrimeMinister")) return "agent";
		if (predicate.equals("vicePresident")) return "agent";
		if (predicate.equals("president")) return "agent";
		if (predicate.equals("monarch")) return "agent";
		if (predicate.equals("deputy")) return "agent";
		if (predicate.equals("director")) return "agent";
		if (predicate.equals("governorGeneral")) return "agent";
		if (predicate.equals("governor")) return "agent";
		if (predicate.equals("opponent")) return "agent";
		if (predicate.equals("appointer")) return "agent";
		if (predicate.equals("employer")) return "agent";
		if (predicate.equals("portrayer")) return "agent";
		if (predicate.equals("producer")) return "agent";
		if (predicate.equals("publisher")) return "agent";
		if (predicate.equals("writer")) return "agent";
		if (predicate.equals("associate")) return "agent";
		if (predicate.equals("influencedBy")) return "agent";
		
		if (predicate.equals("homepage")) return "url";

		if (predicate.equals("background")) return "biographics";
		if (predicate.equals("stateOfOrigin")) return "biographics";
		if (predicate.equals("profession")) return "biographics";
		if (predicate.equals("occupation")) return "biographics";
		if (predicate.equals("almaMater")) return "biographics";
		if (predicate.equals("nationality")) return "biographics";
		if (predicate.equals("ethnicity")) return "biographics";
		if (predicate.equals("language")) return "biographics";
		if (predicate.equals("sex")) return "biographics";
		if (predicate.equals("race")) return "biographics";
		if (predicate.equals("education")) return "biographics";
		if (predicate.equals("religion")) return "biographics";
		
		// Any predicate outside the lists above gets null, including the birth and death date
		// predicates used in the pair tables.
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
