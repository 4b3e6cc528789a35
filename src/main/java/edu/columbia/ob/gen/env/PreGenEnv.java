/*
 * Reads settings from a properties file and builds from them the directory and file paths for
 * global, functional-domain and subject-domain resources. It also creates shared objects on first
 * request and caches them in static fields: one DomainInfoMgr per functional/subject domain pair,
 * one discourse-marker template manager, and one realizer per subject domain. These objects are
 * never evicted, so each lives as long as the class stays loaded. Every path getter goes through
 * getProperty, so the properties file is read on the first call to any of them.
 */
package edu.columbia.ob.gen.env;

import edu.columbia.ob.gen.realizer.DiscourseMarkerTemplateMgr;
import edu.columbia.ob.gen.realizer.LanguageModelTemplateRealizer;
import edu.columbia.ob.gen.realizer.Realizer;
import edu.columbia.ob.gen.realizer.TaxonomyLexicalChoice;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ob.util.Pair;

public class PreGenEnv {

	/**
	 * The path is relative, so it resolves against the process working directory rather than
	 * against the class path.
	 */
	private static final String PROPERTIES_FILE = "config/pregen.properties";
	/**
	 * Stays null until a load completes.
	 */
	private static Properties _props;

	/**
	 * The file is loaded once, on the first call that can read it. A missing or unreadable file
	 * surfaces as a RuntimeException on each call until then. An absent key returns null, and the
	 * path builders below then yield strings like "null/registry".
	 */
	public static String getProperty(String id) {
		if (_props == null) {
			Properties props = new Properties();
			try (Reader reader = new FileReader(new File(PROPERTIES_FILE))) {
				props.load(reader);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The field is set only after load returns, so a read that fails partway is never
			// cached.
			_props = props;
		}
		return _props.getProperty(id);
	}

	/**
	 * The first request for a given pair builds the manager, and later requests reuse it.
	 */
	private static Map<Pair<String>, DomainInfoMgr> _domainInfoMgrs = new HashMap<>();

	public static DomainInfoMgr getDomainInfoMgr(String functionalDomain, String subjectDomain) {
		Pair<String> pair = new Pair<>(functionalDomain, subjectDomain);
		// With global_dir "/g", functional_domain_dir "/f", subject_domain_dir "/s" and the
		// domains "news" and "cars", the four arguments are "/g/registry", "/f/news/registry",
		// "/s/cars/registry" and "/s/cars/messages".
		if (!_domainInfoMgrs.containsKey(pair))
			_domainInfoMgrs.put(pair, new FileBackedDomainInfoMgr(getGlobalRegistryDir(),
					getFunctionalDomainRegistryDir(functionalDomain), getSubjectDomainRegistryDir(subjectDomain),
					getSubjectDomainMessageDir(subjectDomain)));
		return _domainInfoMgrs.get(pair);
	}

	private static String getGlobalRegistryDir() {
		return getGlobalDir() + "/registry";
	}

	private static String getGlobalDir() {
		return getProperty("global_dir");
	}

	private static String getSubjectDomainDir() {
		return getProperty("subject_domain_dir");
	}
	
	private static String getFunctionalDomainDir(){
		return getProperty("functional_domain_dir");
	}

	/**
	 * The entities, extra_entities and stts files below all sit inside this same
	 * "<subject_domain_dir>/<domain>/registry" directory.
	 */
	public static String getSubjectDomainRegistryDir(String subjectDomain) {
		return getSubjectDomainDir() + "/" + subjectDomain + "/registry";
	}
	
	private static String getFunctionalDomainRegistryDir(String functionalDomain){
		return getFunctionalDomainDir() + "/" + functionalDomain + "/registry";
	}

	public static String getSubjectDomainMessageDir(String subjectDomain) {
		return getSubjectDomainDir() + "/" + subjectDomain + "/messages";
	}

	public static String getSubjectDomainCorpusDir(String subjectDomain) {
		return getSubjectDomainDir() + "/" + subjectDomain + "/corpus";
	}

	public static String getSubjectDomainEntitiesRegistryFile(String subjectDomain) {
		return getSubjectDomainDir() + "/" + subjectDomain + "/registry/entities";
	}

	public static String getSubjectDomainExtraEntitiesRegistryFile(String subjectDomain) {
		return getSubjectDomainDir() + "/" + subjectDomain + "/registry/extra_entities";
	}

	public static String getSubjectDomainSttRegistryFile(String subjectDomain) {
		return getSubjectDomainDir() + "/" + subjectDomain + "/registry/stts";
	}

	public static String getRelationNgramModelFile() {
		return getProperty("relation_ngram_model_file");
	}

	private static DiscourseMarkerTemplateMgr _discourseMarkerTemplateMgr;

	public static DiscourseMarkerTemplateMgr getDiscourseMarkerTemplateMgr() {
		// Created once from the configured template directory and shared by all callers.
		if (_discourseMarkerTemplateMgr == null)
			_discourseMarkerTemplateMgr = new DiscourseMarkerTemplateMgr(getDiscourseMarkerTemplateDir());
		return _discourseMarkerTemplateMgr;
	}

	private static String getDiscourseMarkerTemplateDir() {
		return getProperty("discourse_marker_template_dir");
	}

	private static Map<String, Realizer> _realizers = new HashMap<>();

	public static Realizer getRealizer(String subjectDomain) {
		// Each subject domain gets its own realizer, built with a TaxonomyLexicalChoice for that
		// same domain.
		if (!_realizers.containsKey(subjectDomain))
			_realizers.put(subjectDomain,new LanguageModelTemplateRealizer(subjectDomain, new TaxonomyLexicalChoice(subjectDomain, true), true, true
					));
		return _realizers.get(subjectDomain);
	}

	public static String getVectorsFile() {
		return getProperty("vectors_file");
	}

	public static String getPosTaggerModelFile() {
		return getProperty("pos_tagger_model_file");
	}
}
