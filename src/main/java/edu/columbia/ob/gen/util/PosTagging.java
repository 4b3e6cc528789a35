/*
 * Tags an array of words with parts of speech using a hidden Markov model decoder. The decoder is
 * read once from a serialized model file and cached in a static field. getPos returns the tags in
 * the same order as the words.
 */
package edu.columbia.ob.gen.util;

import com.aliasi.hmm.HiddenMarkovModel;
import com.aliasi.hmm.HmmDecoder;
import com.aliasi.tag.Tagging;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import ob.util.Utils;

public class PosTagging {

	private static HmmDecoder _decoder;
	
	// public functions
	
	public static String[] getPos(String[] words) {
		HmmDecoder decoder = getHmmDecoder();
		Tagging<String> tagging = decoder.tag(Utils.list(words));
		
		return tagging.tags().toArray(new String[tagging.size()]);
	}
	
	// private helper functions
	
	private static HmmDecoder getHmmDecoder() {
		// Loaded on the first call only; later calls reuse the cached decoder.
		if (_decoder == null) {
			try {
				FileInputStream fileIn = new FileInputStream(PreGenEnv.getPosTaggerModelFile());
				ObjectInputStream objIn = new ObjectInputStream(fileIn);
				HiddenMarkovModel hmm = (HiddenMarkovModel) objIn.readObject();
				objIn.close();
				fileIn.close();
				
				_decoder = new HmmDecoder(hmm);
			} catch (Exception e) {
				// Any error while reading the model is rethrown unchecked and leaves _decoder
				// null, so the next call tries the load again.
				throw new RuntimeException(e);
			}
		}
			
		return _decoder;
	}
	
}
