package edu.columbia.ob.gen.core;

/*
 * A template parameter represents an entity which is instantiated inside an
 * STT. It is implemented both by single parameters and by lists of parameters.
 */
public interface TemplateParameter {

	/*
	 * get the entity name
	 */
	public String getName();
	
	/*
	 * get the entity type
	 */
	public String getType();
	
	/*
	 * get the entity id
	 */
	public String getId();
	
	/*
	 * true if this entity is a core entity for the domain, like "quake" in
	 * sentences about quakes.
	 */
	public boolean isCoreEntity();
}
