/*
 * Trains tiny versions of the models the programs load, and writes the input files they read, all
 * from fixed data. The part-of-speech tagger and the HMM tagger both learn from the tagged
 * sentences in TAGGED. The SMO classifier learns from synthetic points. The taxonomy inputs are
 * small WordNet, DBpedia and redirect files. Each method writes under the working directory, so a
 * test calls it before running a program that reads that file.
 */
package edu.columbia.ob.gen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.aliasi.hmm.HmmCharLmEstimator;
import com.aliasi.tag.Tagging;
import com.aliasi.util.AbstractExternalizable;

import edu.stanford.nlp.tagger.maxent.MaxentTagger;
import ob.core.CentralFactory;
import ob.core.NumericFeature;
import ob.core.StringFeature;
import ob.ml.YNUtils;
import ob.ml.classifier.DataPointImpl;
import ob.ml.classifier.DataSet;
import ob.ml.classifier.weka.WekaClassifier;
import ob.ml.classifier.weka.WekaClassifierFactory;

/**
 * The user's models, made small by the libraries' own trainers.
 */
public class TestModels {

	/** Sentences of word_TAG tokens. */
	public static final String[] TAGGED = {
			"Toyota_NNP makes_VBZ cars_NNS in_IN Japan_NNP ._.",
			"Honda_NNP builds_VBZ small_JJ cars_NNS and_CC motorcycles_NNS in_IN Tokyo_NNP ._.",
			"Ford_NNP was_VBD founded_VBN by_IN Henry_NNP Ford_NNP in_IN 1903_CD ._.",
			"The_DT company_NN sells_VBZ trucks_NNS and_CC cars_NNS in_IN America_NNP ._.",
			"Porsche_NNP is_VBZ a_DT German_JJ maker_NN of_IN sports_NNS cars_NNS ._.",
			"Mazda_NNP sold_VBD 1000_CD cars_NNS in_IN May_NNP 2010_CD ._.",
			"It_PRP is_VBZ headquartered_VBN in_IN Detroit_NNP ._.",
			"The_DT maker_NN was_VBD founded_VBN in_IN 1937_CD by_IN Kiichiro_NNP Toyoda_NNP ._.",
			"Its_PRP$ products_NNS include_VBP the_DT Corolla_NNP and_CC the_DT Prius_NNP ._.",
			"Soichiro_NNP Honda_NNP founded_VBD the_DT company_NN in_IN 1948_CD ._.",
			"The_DT firm_NN has_VBZ a_DT large_JJ plant_NN in_IN Aichi_NNP ._.",
			"Sales_NNS rose_VBD 5_CD %_NN in_IN 2011_CD ._.",
			"Sales_NNS grew_VBD 7_CD %_NN in_IN 2012_CD ._.",
			"Sales_NNS fell_VBD 3_CD %_NN in_IN 2009_CD ._." };

	/** A Stanford tagger that writes word_TAG, as models/english-bidirectional-distsim.tagger. */
	public static void tagger() throws Exception {
		// The tagger trainer writes its model into models/, so the folder must exist first.
		new File("models").mkdirs();
		TestFiles.write("models/tagger-train.txt", TAGGED);
		// The "_" separator matches the word_TAG tokens of TAGGED. The arch option uses the
		// previous and next words plus unknown-word features, which is enough for a few sentences.
		MaxentTagger.main(new String[] { "-model", "models/english-bidirectional-distsim.tagger", "-trainFile",
				"models/tagger-train.txt", "-tagSeparator", "_", "-arch", "words(-1,1),naacl2003unknowns" });
	}

	/** A LingPipe HMM at the pos_tagger_model_file of config/pregen.properties. */
	public static void hmm() throws Exception {
		HmmCharLmEstimator estimator = new HmmCharLmEstimator();
		for (String sentence : TAGGED) {
			List<String> words = new ArrayList<>();
			List<String> tags = new ArrayList<>();
			// Splitting at the last underscore keeps any underscore inside a word. For "._." the
			// index is 1, which gives the word "." and the tag ".".
			for (String token : sentence.split(" ")) {
				words.add(token.substring(0, token.lastIndexOf('_')));
				tags.add(token.substring(token.lastIndexOf('_') + 1));
			}
			estimator.handle(new Tagging<>(words, tags));
		}
		new File("models").mkdirs();
		// compileTo writes the estimator in compiled form, and models/ must exist before it does.
		AbstractExternalizable.compileTo(estimator, new File("models/pos_tagger.hmm"));
	}

	/**
	 * The WordNet, DBpedia and redirect files that config/pregen.properties names under input/.
	 */
	public static void taxonomyInput() {
		String r = "<http://dbpedia.org/resource/";
		String type = " <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://dbpedia.org/ontology/";
		// Each synset line is an id followed by tab-separated lemma:::sense entries. Taxonomy
		// lines are child then parent, so maker (n2) lies under company (n1), which lies under
		// organization (n7).
		TestFiles.write("input/wordnet_synsets", "n1\tcompany:::company%1\tfirm:::firm%1", "n2\tmaker:::maker%1",
				"n3\tcar:::car%1\tautomobile:::automobile%1", "n4\tperson:::person%1", "n5\tcountry:::country%1",
				"n6\tlocation:::location%1", "n7\torganization:::organization%1", "n8\tjapan:::japan%1\tnippon:::nippon%1", "n9\tvehicle:::vehicle%1");
		TestFiles.write("input/wordnet_taxonomy", "n1\tn7", "n2\tn1", "n5\tn6", "n8\tn5", "n3\tn9");
		TestFiles.write("input/dbpedia_taxonomy", "Company\tOrganization", "AutomobileMaker\tCompany", "City\tLocation");
		// N-Triples with a leading comment line. Each triple gives one resource a DBpedia ontology
		// class.
		TestFiles.write("input/dbpedia_types.nt", "# types", r + "Toyota>" + type + "AutomobileMaker> .",
				r + "Honda>" + type + "AutomobileMaker> .", r + "Henry_Ford>" + type + "Person> .",
				r + "Kiichiro_Toyoda>" + type + "Person> .", r + "Soichiro_Honda>" + type + "Person> .", r + "America>" + type + "Country> .",
				r + "Detroit>" + type + "City> .", r + "Arlington,_Virginia>" + type + "City> .");
		TestFiles.write("input/wiki.redirect", "Toyota_Motor_Corporation\tToyota", "USA\tAmerica");
	}

	/**
	 * Numeric feature names, meant to match the features TaxonomyCreator gives its points, since
	 * the saved model is applied to them.
	 */
	public static final List<String> TAXONOMY_FEATURES = Arrays.asList("cosine similarity", "1 redirects to 2",
			"2 redirects to 1", "both redirect to same", "1 links to 2", "2 links to 1", "outgoing link similarity",
			"outgoing link ratio 1 to 2", "outgoing link ratio 2 to 1", "incoming link similarity",
			"incoming link ratio 1 to 2", "incoming link ratio 2 to 1", "word count difference", "word overlap");

	/**
	 * models/ontology.smo.model on TaxonomyCreator's features: concept 2 is a hypernym of concept 1
	 * when 1 links to 2 and their word vectors are alike.
	 */
	public static void smo() {
		DataSet data = CentralFactory.getDataSet();
		// This makes 2 × 11 = 22 points, with link 0 or 1 and cosine from 0.0 to 1.0 in tenths.
		// The class is yes only for the six points with link 1 and tenths 5 to 10.
		for (int link = 0; link <= 1; link++) {
			for (int tenths = 0; tenths <= 10; tenths++) {
				DataPointImpl point = new DataPointImpl();
				point.setClassFeature(new StringFeature("type", YNUtils.getNominals()));
				point.setClassValue(YNUtils.booleanToValue(link == 1 && tenths >= 5));
				for (String feature : TAXONOMY_FEATURES) {
					// Every other feature is 0, so only these two carry information. For example,
					// link 1 and tenths 7 give "1 links to 2" = 1 and "cosine similarity" = 0.7.
					double value = feature.equals("1 links to 2") ? link : feature.equals("cosine similarity") ? tenths / 10.0 : 0;
					point.addValue(new NumericFeature(feature), CentralFactory.getNumericValue(value));
				}
				data.add(point);
			}
		}
		WekaClassifier smo = WekaClassifierFactory.getSmoClassifier();
		smo.train(data);
		new File("models").mkdirs();
		smo.save("models/ontology.smo.model");
	}

}
