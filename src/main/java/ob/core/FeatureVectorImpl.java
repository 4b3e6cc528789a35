/*
 * Stores feature scores in a HashMap and caches the Euclidean norm, clearing the cache after each
 * change made through its methods. A feature that is absent starts from the initial score (0.0 by
 * default) when incremented. getFeatures returns the map's live key set rather than a copy.
 */
package ob.core;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class FeatureVectorImpl
implements FeatureVector {

	private Map<Feature,Double> _map;
	private Double _initialScore;
	private Double _euclideanNorm;

	public FeatureVectorImpl() {
		_map = new HashMap<>();
		_initialScore = 0.0;
	}
	
	public int size() {
		return getFeatures().size();
	}

	@Override
	public void increment(Feature feature,
			double increment) {
		Double score = _map.get(feature);

		if (score == null) {
			// Example: with an initial score of 1.0, a first increment of 2 stores 3.0.
			score = getInitialScore();
		}
		
		_map.put(feature, score+increment);

		reset();
	}

	@Override
	public void consolidate(FeatureVector otherVector) {
		for (Feature feature : otherVector.getFeatures()) {
			increment(feature, otherVector.getValue(feature));
		}

		reset();
	}

	private void reset() {
		_euclideanNorm = null;
	}

	@Override
	public Collection<Feature> getFeatures() {
		return _map.keySet();
	}

	@Override
	public Double getValue(Feature feature) {
		return _map.get(feature);
	}
		
	public Double getInitialScore() {
		return _initialScore;
	}
	
	public void setInitialScore(Double initialScore) {
		// Only later increments of absent features see the new value; stored scores and the cached
		// norm are untouched.
		_initialScore = initialScore;
	}

	@Override
	public void set(Feature feature, double value) {
		_map.put(feature, value);

		reset();
	}

	@Override
	public double euclideanNorm() {
		if (_euclideanNorm == null) {
			double norm = 0;

			for (Feature feature : getFeatures()) {
				// Example: scores 3 and 4 give a norm of 5.
				norm += Math.pow(getValue(feature), 2);
			}

			norm = Math.sqrt(norm);

			_euclideanNorm = norm;
		}

		return _euclideanNorm;
	}
	
	@Override
	public Collection<Feature> getSortedFeatures() {
		Collection<Feature> sortedFeatures = new TreeSet<>(new Comparator<Feature>(){
			@Override
			public int compare(Feature feature1, Feature feature2) {
				// Sorts ascending by score, with ties broken by name; e.g. {a:2, b:1, c:1} gives
				// b, c, a. Two features with equal score and name count as one in the set.
				int valueComp = getValue(feature1).compareTo(getValue(feature2));
				
				if (valueComp != 0) return valueComp;
				else {
					return feature1.getName().compareTo(feature2.getName());
				}
			}
		});
		sortedFeatures.addAll(getFeatures());

		return sortedFeatures;
	}
	
	@Override
	public void removeFeaturesBelow(double minScore) {
		for (Iterator<Feature> it = _map.keySet().iterator(); it.hasNext();) {
			Feature feature = it.next();
			// Scores equal to minScore are kept; removing through the iterator avoids a
			// ConcurrentModificationException.
			if (_map.get(feature) < minScore) it.remove();
		}
	
		reset();
	}
	
}
