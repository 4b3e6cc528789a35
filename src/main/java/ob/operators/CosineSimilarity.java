package ob.operators;

import ob.core.Feature;
import ob.core.FeatureVector;

/**
 * The cosine of the angle between two vectors; 0 when either is all zeros.
 */
public class CosineSimilarity
implements VectorCombination {

	@Override
	public double getValue(FeatureVector v1, FeatureVector v2) {
		double dot = 0;
		for (Feature feature : v1.getFeatures()) {
			Double other = v2.getValue(feature);
			if (other != null) dot += v1.getValue(feature) * other;
		}
		double norms = v1.euclideanNorm() * v2.euclideanNorm();
		return norms == 0 ? 0 : dot / norms;
	}

}
