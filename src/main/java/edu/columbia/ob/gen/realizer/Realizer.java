/*
 * Defines the step that turns planned paragraphs into a collection of text strings.
 */
package edu.columbia.ob.gen.realizer;

import edu.columbia.ob.gen.core.Paragraph;

import java.util.Collection;

public interface Realizer {

	Collection<String> realize(Collection<Paragraph> paragraphs); 
	
}
