package edu.columbia.ob.gen.generator;

/**
 * This interface represents the main generation functionality
 *
 */
public interface Generator {
}
