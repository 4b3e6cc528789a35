package edu.columbia.ob.gen.core;

import java.util.List;

/*
 * a semantic unit is the basic unit of one piece of content, which corresponds to one position
 * in the output text (sentence), except for the ones which are optionally minorized into
 * a subordinate clause. it is an instantiated STT with appropriate template parameters.
 */
public interface SemanticUnit {

	/*
	 * get the STT for this SU
	 */
	public SemanticTypedTemplate getStt();
	
	/*
	 * get the entity parameters for this STT
	 */
	public List<TemplateParameter> getParameters();
	
	/*
	 * get a preference score for this SU. the score reflects that of the partnering STT.
	 */
	public double getPreferenceScore();
	
	/*
	 * return the STT's templates that fit this SU, the list templates if one of the
	 * parameters is a list.
	 */
	public List<String> getRelevantTemplates();
	
	/*
	 * True if the Su is in the past tense, this is used to help figure out the tense
	 * of the entire sentence.
	 */
	public boolean isPast();
}
