/*
 * Scores crowd ratings of generated texts per system and writes paired per-instance scores for
 * significance testing. readMap reads the listed result CSVs, using the header row to find
 * columns, and groups every row by system and instance id into an InstanceResults that holds one
 * InstanceResult per worker rating. For each system, printEvaluation averages four metrics
 * (content, ordering, style, overall) over instances and fills a per-metric map of instance
 * scores. Those maps are then matched by instance id against the system named "full", and each
 * pairing is written to its own file under working/statsig.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ob.util.Pair;
import ob.util.Utils;
import ob.util.collections.Map3;

public class EvaluateCrowdFlowerResults1 {

    public static void main(String[] args) throws Exception {

        String[] files = {"working/results/eval1/f930574-full.csv", "working/results/eval1/f930748-full.csv"};
        // A null domain keeps rows from every domain; a domain name restricts the evaluation to
        // that domain's rows.
        String evalDomain = null;

        Map3<String, String, InstanceResults> map = readMap(files, evalDomain);

        // Filled by printEvaluation as system, then metric name, then instance id, giving that
        // instance's agreed score.
        Map3<String, String, Map<String, Double>> vectors = new Map3<String, String, Map<String, Double>>();

        for (String system : map.keySet()) {
            System.out.println("****************************");
            System.out.println("evaluation for " + system);
            System.out.println("****************************");
            Map<String, Map<String, Double>> systemVectors = vectors.get(system);
            if (systemVectors == null) {
                systemVectors = new HashMap<String, Map<String, Double>>();
                vectors.put(system, systemVectors);
            }
            printEvaluation(map.get(system), systemVectors);
        }

        // Assumes a system named "full" has scores for the same metric, since its vector is
        // fetched for each other system's metric.
        for (String system : vectors.keySet()) {
            if (system.equals("full"))
                continue;
            for (String type : vectors.get(system).keySet()) {
                Map<String, Double> baselineVec = vectors.get(system, type);
                Map<String, Double> fullVec = vectors.get("full", type);
                List<Pair<Double>> out = new ArrayList<Pair<Double>>();
                // Only instance ids scored for both systems are written, one "full,other" line
                // each.
                for (String id : fullVec.keySet()) {
                    if (baselineVec.containsKey(id)) {
                        out.add(new Pair<Double>(fullVec.get(id), baselineVec.get(id)));
                    }
                }

                PrintWriter pw = new PrintWriter(
                        "working/statsig/eval1-" + system + "-" + type);
                for (Pair<Double> pair : out) {
                    pw.println(pair.getFirst() + "," + pair.getSecond());
                }
                pw.close();
            }
        }
    }

    /**
     * Averages each metric over instances whose score is not NaN and records each such score under
     * its metric name in the given map; a metric with no usable instances divides 0 by 0 and
     * prints NaN.
     */
    private static void printEvaluation(Map<String, InstanceResults> results, Map<String, Map<String, Double>> map) {
        double contentAvg = 0, orderingAvg = 0, styleAvg = 0, overallAvg = 0;
        double acceptedContent = 0, acceptedOrdering = 0, acceptedStyle = 0, acceptedOverall = 0;
        for (String id : results.keySet()) {

            InstanceResults ir = results.get(id);
            if (acceptable(ir)) {
                // An instance scores NaN when none of its ratings has a neighbour within one
                // point, so this check keeps such instances out of both the average and the paired
                // vectors.
                if (!Double.isNaN(ir.getOverall())) {
                    overallAvg += ir.getOverall();
                    acceptedOverall++;
                    Map<String, Double> scoresById = map.get("overall");
                    if (scoresById == null) {
                        scoresById = new HashMap<String, Double>();
                        map.put("overall", scoresById);
                    }
                    scoresById.put(id, ir.getOverall());
                }
                if (!Double.isNaN(ir.getContent())) {
                    contentAvg += ir.getContent();
                    acceptedContent++;
                    Map<String, Double> scoresById = map.get("content");
                    if (scoresById == null) {
                        scoresById = new HashMap<String, Double>();
                        map.put("content", scoresById);
                    }
                    scoresById.put(id, ir.getContent());
                }
                if (!Double.isNaN(ir.getOrdering())) {
                    orderingAvg += ir.getOrdering();
                    acceptedOrdering++;
                    Map<String, Double> scoresById = map.get("ordering");
                    if (scoresById == null) {
                        scoresById = new HashMap<String, Double>();
                        map.put("ordering", scoresById);
                    }
                    scoresById.put(id, ir.getOrdering());
                }
                if (!Double.isNaN(ir.getStyle())) {
                    styleAvg += ir.getStyle();
                    acceptedStyle++;
                    Map<String, Double> scoresById = map.get("style");
                    if (scoresById == null) {
                        scoresById = new HashMap<String, Double>();
                        map.put("style", scoresById);
                    }
                    scoresById.put(id, ir.getStyle());
                }
            }
        }
        contentAvg /= acceptedContent;
        orderingAvg /= acceptedOrdering;
        styleAvg /= acceptedStyle;
        overallAvg /= acceptedOverall;


        System.out.println("Content: " + contentAvg);
        System.out.println("Ordering: " + orderingAvg);
        System.out.println("Style: " + styleAvg);
        System.out.println("Overall: " + overallAvg);
    }

    /**
     * Filter applied to each instance before scoring; as written it admits every instance.
     */
    private static boolean acceptable(InstanceResults ir) {
        return true;
    }

    /**
     * Rows from all files are merged, so ratings of the same system and instance in two files are
     * combined.
     */
    private static Map3<String, String, InstanceResults> readMap(String[] files, String evalDomain) {
        Map3<String, String, InstanceResults> map = new Map3<String, String, InstanceResults>();

        for (String file : files) {
            List<String> lines = Utils.readLines(file);
            // Maps each column name to its position; with a repeated name the last position wins.
            Map<String, Integer> header = readHeader(lines.get(0));
            for (int i = 1; i < lines.size(); i++) {

                String line = lines.get(i);
                List<String> tokens = getTokens(line);
                String id = tokens.get(header.get("instance"));
                String workerId = tokens.get(header.get("_worker_id"));
                double trust = Double.parseDouble(tokens.get(header.get("_trust")));

                String application = tokens.get(header.get("application"));
                String domain = tokens.get(header.get("domain"));
                if (evalDomain == null || evalDomain.equals(domain)) {


                    String system = tokens.get(header.get("system"));


                    double content = Double.parseDouble(tokens.get(header.get("content")));
                    double ordering = Double.parseDouble(tokens.get(header.get("ordering")));
                    double style = Double.parseDouble(tokens.get(header.get("style")));
                    double overall = Double.parseDouble(tokens.get(header.get("overall")));

                    // The first row for a system and instance creates the holder with that row's
                    // application and domain; later rows only add ratings.
                    InstanceResults ir = map.get(system, id);
                    if (ir == null) {
                        ir = new InstanceResults(application, domain);
                        map.add(system, id, ir);
                    }
                    ir.addResult(workerId, trust, content, ordering, style, overall);
                }
            }
        }
        return map;
    }

    /**
     * Rejoins CSV fields that contain quoted commas and keeps the quote marks; for "a,\"x,y\",b"
     * the split gives a, "x, y", b, and "x and y" are rejoined into "x,y" with the quotes kept.
     */
    private static List<String> getTokens(String line) {
        // The limit -1 keeps trailing empty columns.
        String[] tokens = line.split(",", -1);
        List<String> list = new ArrayList<String>();
        String token;
        String toAdd = "";
        for (int i = 0; i < tokens.length; i++) {
            token = tokens[i];
            // A token fully enclosed in quotes is a whole field; a token only starting with one
            // opens a field and one only ending with one closes it.
            if (token.contains("\"")) {
                if (token.startsWith("\"") && token.endsWith("\"")) {
                    list.add(token);
                } else {
                    if (token.startsWith("\"")) {
                        toAdd = token;
                    } else if (token.endsWith("\"")) {
                        toAdd += "," + token;
                        list.add(toAdd);
                        toAdd = "";
                    } else throw new RuntimeException("WTF?!?");
                }
            } else {
                // Unquoted tokens go straight to the list unless a quoted field is open, in which
                // case they are appended to it.
                if (toAdd.isEmpty()) {
                    list.add(token);
                } else {
                    toAdd += "," + token;
                }
            }
        }
        return list;
    }

    private static Map<String, Integer> readHeader(String line) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        String[] headers = line.split(",");
        for (int i = 0; i < headers.length; i++) {
            map.put(headers[i], i);
        }
        return map;
    }

    /**
     * Collects every worker rating for one system and instance, and reduces each metric to one
     * score.
     */
    static class InstanceResults {

        private String _application, _domain;
        private List<InstanceResult> _results;

        public InstanceResults(String application, String domain) {
            _results = new ArrayList<InstanceResult>();
            _application = application;
            _domain = domain;
        }

        /**
         * Extracts the chosen metric from each rating, drops outliers, and averages the rest; when
         * nothing survives it divides by zero and returns NaN.
         */
        private double getScore(List<InstanceResult> results, Scorer scorer) {
            List<Double> values = new ArrayList<Double>();
            for (InstanceResult result : results) {
                values.add(scorer.getScore(result));
            }
            List<Double> goodValues = getGoodValues(values);
            double avg = 0;
            for (double d : goodValues) {
                avg += d;
            }
            avg /= goodValues.size();
            return avg;
        }

        /**
         * Keeps a value only if some other rating is within one point of it; for 4, 5 and 1, both
         * 4 and 5 are kept and 1 is dropped, while two equal values keep each other and a single
         * rating keeps nothing.
         */
        private List<Double> getGoodValues(List<Double> values) {
            List<Double> gv = new ArrayList<Double>();
            for (int i = 0; i < values.size(); i++) {
                for (int j = 0; j < values.size(); j++) {
                    if (i != j) {
                        if (Math.abs(values.get(i) - values.get(j)) <= 1) {
                            gv.add(values.get(i));
                            break;
                        }
                    }
                }
            }
            return gv;
        }

        public double getOverall() {
            return getScore(_results, new Scorer() {
                @Override
                public double getScore(InstanceResult result) {
                    return result._overall;
                }
            });
        }

        public double getStyle() {
            return getScore(_results, new Scorer() {
                @Override
                public double getScore(InstanceResult result) {
                    return result._style;
                }
            });
        }

        public double getContent() {
            return getScore(_results, new Scorer() {
                @Override
                public double getScore(InstanceResult result) {
                    return result._content;
                }
            });
        }

        public double getOrdering() {
            return getScore(_results, new Scorer() {
                @Override
                public double getScore(InstanceResult result) {
                    return result._ordering;
                }
            });
        }

        /**
         * Lets each metric getter pick its field from a rating while sharing the filtering and
         * averaging in getScore.
         */
        interface Scorer {

            public double getScore(InstanceResult result);
        }

        public void addResult(String workerId, double trust, double content, double ordering, double style, double overall) {
            _results.add(new InstanceResult(workerId, trust, content, ordering, style, overall));
        }
    }

    /**
     * One worker's rating of one instance: the worker id, that worker's trust, and the four metric
     * scores.
     */
    static class InstanceResult {

        private String _workerId;
        private double _trust;
        double _content, _ordering, _style, _overall;

        public InstanceResult(String workerId, double trust, double content, double ordering, double style, double overall) {
            _workerId = workerId;
            _trust = trust;
            _content = content;
            _ordering = ordering;
            _style = style;
            _overall = overall;
        }

        /**
         * True only for trust strictly above 0.75, so 0.8 passes and 0.75 does not.
         */
        public boolean isGood() {
            if (_trust > 0.75)
                return true;
            return false;
        }
    }
}
