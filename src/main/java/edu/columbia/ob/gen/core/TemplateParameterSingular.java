/*
 * A single named, typed entity whose identity rests on its id alone. equals and hashCode both use
 * only the id, so two parameters with the same id but different names or types count as equal in
 * sets and maps.
 */
package edu.columbia.ob.gen.core;

public class TemplateParameterSingular implements TemplateParameter {

	private String _id;
	private String _type;
	private String _name;
	private boolean _coreEntity;
	
	public TemplateParameterSingular(String id, String type, String name, boolean coreEntity) {
		_id = id;
		_type = type;
		_name = name;
		_coreEntity = coreEntity;
	}
	
	public String getName() {
		return _name;
	}

	public String getType() {
		return _type;
	}
	
	public String toString() {
		return _id;
	}

	public String getId() {
		return _id;
	}

	public boolean isCoreEntity() {
		return _coreEntity;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null) return false;
		if (!(other instanceof TemplateParameterSingular)) return false;

		TemplateParameterSingular tps = (TemplateParameterSingular) other;
		return _id.equals(tps._id);
	}

	@Override
	public int hashCode() {
		return _id.hashCode();
	}
}
