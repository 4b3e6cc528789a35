package edu.columbia.ob.gen.core;

import java.util.List;
import java.util.Map;

import ob.util.Pair;

/*
 * a SemanticTypedTemplate defines the type and relations between entities, as well as the text of the
 * actual final sentence which conveys this. Optionally, numbered components in the text can
 * be replaced with entity names and filled in, for example "{1}" might be replaced with
 * the properly capitalized actual entity of which it represents the unique id {1}.
 */
public interface SemanticTypedTemplate {
	
	/*
	 * get a string id for this STT used in the rules base and elsewhere.
	 */
	public String getId();
	
	/*
	 * the text to go into the final output, with numbered parameters denoting
	 * the ids of the parameters
	 */
	public List<String> getTemplates();
	
	/*
	 * the text to go into the final output, with numbered parameters denoting
	 * the ids of the parameters, for when the parameter being instantiated
	 * in this STT is of type list
	 */
	public List<String> getListTemplates();
	
	/*
	 * get the list of entity types that the template contains, in the order in which
	 * they appear in the template
	 */
	public List<String> getEntityTypes();
	
	/*
	 * defined the relations between entities. The pair is a pairing between entity ids, and the
	 * relation is an ordered relation between the entity ids. The relation is not
	 * bidirectional.
	 */
	public Map<Pair<Integer>, String> getEntityRelations();
	
	/*
	 * returns true if the given set of parameters "matches" this STT, false otherwise.
	 * Matching means that the types of the parameters match up AND that if there are
	 * any relations between them, they are also the same.
	 */
	public boolean matches(List<TemplateParameter> parameters, Map<Pair<Integer>, String> relations);
	
	/*
	 * the preference score is a number denoting how much we prefer this template relative to
	 * other templates.
	 */
	public double getPreferenceScore();
}
