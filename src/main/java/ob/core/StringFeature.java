/*
 * A string feature with an ordered list of allowed nominal values. Two such features are equal
 * only when their names match and their lists match element by element, in order.
 */
package ob.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringFeature
extends AbstractFeature {

	private List<String> _nominals;

	public StringFeature(String name, List<String> nominals) {
		super(name);
		_nominals = nominals;
	}
	
	public StringFeature(String name) {
		this(name, new ArrayList<String>());
	}

	@Override
	public FeatureType getType() {
		return FeatureType.STRING;
	}

	@Override
	protected boolean featureEquals(Feature other) {
		// Order matters: lists ["a","b"] and ["b","a"] make two features unequal.
		if (other instanceof StringFeature == false) return false;

		StringFeature sf = (StringFeature) other;

		if (_nominals == null) {
			if (sf._nominals == null) return true;
			else return false;
		}

		if (sf._nominals == null) return false;
		if (_nominals.size() != sf._nominals.size()) return false;

		for (int i = 0; i < _nominals.size(); i++) {
			if (_nominals.get(i).equals(sf._nominals.get(i)) == false) return false;
		}

		return true;
	}
	
	public Collection<String> getNominals() {
		// Returns the stored list itself, so changes to it change this feature.
		return _nominals;
	}
	
	@Override
	public boolean isNominal() {
		// The one-argument constructor supplies an empty list, so the feature still counts as
		// nominal; only an explicit null list makes it non-nominal.
		if (getNominals() != null) return true;
		else return false;
	}
	
	@Override
	public boolean isNumeric() {
		return false;
	}

}
