/*
 * Pairs a template with its parameters, takes the preference score from the template and picks its
 * plain or list sentence templates; the past flag starts false and changes only through setPast.
 */
package edu.columbia.ob.gen.core;

import java.util.List;

public class SemanticUnitImpl implements SemanticUnit {

	private SemanticTypedTemplate _stt;
	private List<TemplateParameter> _parameters;
	private boolean _past = false;
	
	public SemanticUnitImpl(SemanticTypedTemplate stt, List<TemplateParameter> parameters) {
		_stt = stt;
		_parameters = parameters;
	}
	
	public SemanticTypedTemplate getStt() {
		return _stt;
	}

	public List<TemplateParameter> getParameters() {
		return _parameters;
	}
	
	public double getPreferenceScore() {
		return _stt.getPreferenceScore();
	}

	public List<String> getRelevantTemplates() {
		// List templates apply only when some parameter is a TemplateParameterList and the
		// template defines them; otherwise the plain templates are returned.
		if (hasListParameters() && _stt.getListTemplates() != null) {
			return _stt.getListTemplates();
		}
		return _stt.getTemplates();
	}

	private boolean hasListParameters() {
		for (TemplateParameter param : _parameters) {
			if (param instanceof TemplateParameterList) {
				return true;
			}
		}
		return false;
	}

	public boolean isPast() {
		return _past;
	}

	public void setPast(boolean past) {
		this._past = past;
	}
}
