/*
 * Marker interface with no methods, for extra data attached to a DataPoint and read through
 * getMetadata.
 */
package ob.ml.classifier;

public interface DataPointMetadata {
}
