/*
 * Supplies the discourse-marker templates for a relation, read from a file named after that
 * relation inside the given template directory.
 */
package edu.columbia.ob.gen.realizer;

import edu.columbia.ob.gen.core.DiscourseRelation;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ob.util.Utils;

public class DiscourseMarkerTemplateMgr {
	private String _templateDir;
	private Map<DiscourseRelation, List<String>> _relationMarkerTemplates; //Lazy loading
	
	public DiscourseMarkerTemplateMgr(String templateDir) {
		_templateDir = templateDir;
	}

	public List<String> getDiscourseMarkerTemplatesForRelation(DiscourseRelation discourseRelation) {
		// The first call reads one line list for every relation except norel and caches them.
		// Later calls only look up the map, so norel yields null.
		if (_relationMarkerTemplates == null) {
			_relationMarkerTemplates = new HashMap<DiscourseRelation, List<String>>();
			for (DiscourseRelation relation : DiscourseRelation.values()) {
				if (!relation.equals(DiscourseRelation.norel)) {
					_relationMarkerTemplates.put(relation, Utils.readLines(new File(_templateDir, relation.name()).getAbsolutePath()));
				}
			}
		}
		return _relationMarkerTemplates.get(discourseRelation);
	}
}
