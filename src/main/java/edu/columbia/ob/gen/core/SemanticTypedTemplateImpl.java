/*
 * Holds a template's id, ordered entity types, relations between entity positions, sentence
 * templates and preference score, all set by the constructor. matches accepts parameters only when
 * the types agree position by position. When relations are given, their labels must also pair off
 * one to one with the template's.
 */
package edu.columbia.ob.gen.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ob.util.Pair;

public class SemanticTypedTemplateImpl implements SemanticTypedTemplate {

	private String _id;
	private List<String> _entityTypes;
	private Map<Pair<Integer>, String> _entityRelations;
	private List<String> _templates;
	private List<String> _listTemplates;
	private double _preferenceScore;
	
	public SemanticTypedTemplateImpl(String id, List<String> entityTypes, Map<Pair<Integer>, String> entityRelations, List<String> templates, List<String> listTemplates, double preferenceScore) {
		_id = id;
		_entityTypes = entityTypes;
		_entityRelations = entityRelations;
		_templates = templates;
		_listTemplates = listTemplates;
		_preferenceScore = preferenceScore;
	}
	
	public List<String> getTemplates() {
		return _templates;
	}

	public boolean matches(List<TemplateParameter> parameters, Map<Pair<Integer>, String> relations) {
		if (matchesTypes(parameters) && matchesRelations(parameters, relations)) {
			return true;
		}
		return false;
	}

	private boolean matchesTypes(List<TemplateParameter> parameters) {
		if (parameters.size() != _entityTypes.size()) {
			return false;
		}
		// "type" on either side matches any type
		for (int i = 0; i < parameters.size(); i++) {
			// For example, template types [person, type] accept parameters [person, city] or
			// [type, city] but not [city, city].
			if (!_entityTypes.get(i).equals("type") && !parameters.get(i).getType().equals("type")  && !parameters.get(i).getType().equals(_entityTypes.get(i))) {
				return false;
			}
		}
		return true;
	}
	
	private boolean matchesRelations(List<TemplateParameter> parameters, Map<Pair<Integer>, String> relations) {
		// A null map skips the relation check entirely, while an empty map requires the template
		// to have no relations.
		if (relations == null) {
			return true;
		}

		if (relations.size() != _entityRelations.size()) {
			return false;
		}
		
		// Only relation labels are compared, not which positions the pairs join. Each template
		// pair can be claimed once, so labels {a, a} against template {a, b} leave b unmatched and
		// fail.
		Collection<Pair<Integer>> matches = new HashSet<Pair<Integer>>();
		
		for (Pair<Integer> outPair : relations.keySet()) {
			for (Pair<Integer> templatePair : _entityRelations.keySet()) {
				if (!matches.contains(templatePair) && relations.get(outPair).equals(_entityRelations.get(templatePair))) {
					matches.add(templatePair);
					break;
				}
			}
		}
		
		if (matches.size() == _entityRelations.size()) {
			return true;
		}
		return false;
	}
	
	public String toString() {
		return _id;
	}

	public double getPreferenceScore() {
		return _preferenceScore;
	}

	public String getId() {
		return _id;
	}

	public List<String> getEntityTypes() {
		return _entityTypes;
	}

	public Map<Pair<Integer>, String> getEntityRelations() {
		return _entityRelations;
	}

	public List<String> getListTemplates() {
		return _listTemplates;
	}

}
