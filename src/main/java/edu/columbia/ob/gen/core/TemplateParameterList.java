package edu.columbia.ob.gen.core;

import java.util.ArrayList;
import java.util.List;

/*
 * a template parameter list is simply a list of single template parameter objects. It
 * yields a list of entity names and a single entity type. If multiple types exist in the
 * list it is considered to be of special type called type.
 */
public class TemplateParameterList implements TemplateParameter {
	
	private List<TemplateParameter> _parameters = new ArrayList<TemplateParameter>();
	private boolean _multipleTypes = false;

	public String getName() {
		// An empty list throws here. [A, B, C] gives "A, B and C"; [A, B] gives "A and B".
		String name = _parameters.get(0).getName();
		if (_parameters.size() == 1) {
			return name;
		}
		for (int i = 1; i < _parameters.size() - 1; i++) {
			name += ", " + _parameters.get(i).getName();
		}
		name += " and " + _parameters.get(_parameters.size() - 1).getName();
		return name;
	}

	public String getType() {
		if (_multipleTypes) {
			return "type";
		}
		// Returns the first element's type; an empty list throws.
		return _parameters.get(0).getType();
	}

	public String getId() {
		// Callers must not ask a list for an id.
		throw new UnsupportedOperationException("List template parameters are ad hoc and have no id");
	}
	
	public void addParameter(TemplateParameter parameter) {
		// Compared only against the first element's type. Once set, the flag never resets.
		if (!_parameters.isEmpty() && !parameter.getType().equals(_parameters.get(0).getType())) {
			// note the first item in list == the common type
			_multipleTypes = true;
		}
		_parameters.add(parameter);
	}
	
	public boolean isCoreEntity() {
		return false;
	}
}
