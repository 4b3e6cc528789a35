/*
 * Stores one example as a Feature-to-Value map plus a class feature, class value, weight and
 * metadata. Setting a default sparse value makes the point sparse: addValue then drops values
 * equal to that default and getValue substitutes it for absent features. The default must
 * therefore be set before values are added for them to be dropped.
 */
package ob.ml.classifier;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import ob.core.Feature;
import ob.core.Value;

public class DataPointImpl implements DataPoint {
	private DataPointMetadata _metadata;
	/**
	 * TreeMap orders features by their natural ordering, so Feature must be comparable.
	 */
	private Map<Feature, Value> _values = new TreeMap<Feature, Value>();
	private Feature _classFeature;
	private Value _classValue;
	/**
	 * Defaults to 1, so points count equally until setWeight or pseudoBalance changes it.
	 */
	private double _weight = 1;
	private Value _defaultSparseValue = null;

	@Override
	public Feature getClassFeature() {
		return _classFeature;
	}

	@Override
	public Value getClassValue() {
		return _classValue;
	}

	@Override
	public Collection<Feature> getFeatures() {
		// Returns the map's live key view; for sparse points it omits features whose value equals
		// the default.
		return _values.keySet();
	}

	@Override
	public Value getValue(Feature feature) {
		Value value = _values.get(feature);
		// Dense points return null for features that were never added.
		if(isSparse() && value == null) {
			value = _defaultSparseValue;
		}
		return value;
	}

	@Override
	public int size() {
		// Counts stored values only, so a sparse point can report fewer than the full feature
		// count.
		return _values.size();
	}

	public void addValue(Feature feature, Value value) {
		if (!isSparse() || !_defaultSparseValue.equals(value)) {
			_values.put(feature, value);
		}
	}

	public void setClassFeature(Feature classFeature) {
		_classFeature = classFeature;
	}

	public void setClassValue(Value classValue) {
		_classValue = classValue;
	}

	@Override
	public DataPointMetadata getMetadata() {
		return _metadata;
	}

	public void setMetadata(DataPointMetadata metadata) {
		_metadata = metadata;
	}

	//WEIGHT
	public void setWeight(double weight){
		_weight = weight;
	}
	public double getWeight(){
		return _weight;
	}

	//SPARSE
	public Value getDefaultSparseValue() {
		return _defaultSparseValue;
	}

	public void setDefaultSparseValue(Value defaultSparseValue) {
		_defaultSparseValue = defaultSparseValue;
	}

	@Override
	public boolean isSparse() {
		if (_defaultSparseValue != null) {
			return true;
		}
		return false;
	}
}
