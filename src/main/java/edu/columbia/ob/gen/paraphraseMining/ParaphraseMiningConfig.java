/*
 * Holds the word-vector file path loaded for similarity scoring.
 */
package edu.columbia.ob.gen.paraphraseMining;

public class ParaphraseMiningConfig {

    public static final String VECTOR_FILE = "C:/Users/user/Desktop/wp/vectors.culled.real10.tfidf";

}
