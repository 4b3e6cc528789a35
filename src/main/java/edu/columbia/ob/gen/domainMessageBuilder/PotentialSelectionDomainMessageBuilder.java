/*
 * Chooses which candidate domain messages to keep alongside a set of core messages by solving a
 * minimum s-t cut. Candidates are the messages the DomainInfoMgr lists for each core-entity
 * parameter of the core messages. Each candidate gets an individual preference, which becomes an
 * edge from the source when non-negative or an edge to the sink when negative. Each pair of
 * candidates gets two opposite edges weighted by their pairwise preference. After an Edmonds-Karp
 * maximum flow, the candidates on the source side of the resulting cut are returned.
 */
package edu.columbia.ob.gen.domainMessageBuilder;

import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.env.DomainInfoMgr;
import edu.columbia.ob.gen.env.PreGenRuntime;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ob.util.Pair;

import org.jgrapht.alg.EdmondsKarpMaximumFlow;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.jgrapht.graph.DefaultWeightedEdge;

public class PotentialSelectionDomainMessageBuilder implements DomainMessageBuilder{
    
    private DomainInfoMgr _domainInfoMgr;
    
    public PotentialSelectionDomainMessageBuilder(DomainInfoMgr domainInfoMgr){
        _domainInfoMgr = domainInfoMgr;
    }
    
    /**
     * Concrete edge subclass so the graph can create its edges from Edge.class.
     */
    public static class Edge extends DefaultWeightedEdge{
        
    }
    
    /**
     * Graph vertex wrapping one unit; it keeps Object identity equality, so the source and sink,
     * both wrapping null, stay distinct vertices.
     */
    public static class Vertex{
        private SemanticUnit _su;
        
        public Vertex(SemanticUnit su){
            _su = su;
        }
        
        public SemanticUnit getSu(){
            return _su;
        }
    }
    
    public Collection<SemanticUnit> getDomainMessages(Collection<SemanticUnit> coreMessages) {
        Collection<SemanticUnit> potentialDomainMessages = getPotentialDomainMessages(coreMessages);
        return selectDomainMessages(potentialDomainMessages, coreMessages);
    }

    private Collection<SemanticUnit> getPotentialDomainMessages(Collection<SemanticUnit> coreMessages) {
        // A HashSet, so a message listed for several parameters or by several core messages is
        // kept once, by SemanticUnit equality.
        Collection<SemanticUnit> potentialDomainMessages = new HashSet<SemanticUnit>();
        
        for(SemanticUnit su : coreMessages){
            for(TemplateParameter parameter : su.getParameters()){
                if(parameter.isCoreEntity()){
                    Collection<SemanticUnit> parameterDomainMessages = _domainInfoMgr.getPotentialDomainMessagesForParameter(parameter);
                    
                    // The manager returns null for a parameter that has no domain messages.
                    if(parameterDomainMessages != null){
                        potentialDomainMessages.addAll(parameterDomainMessages);
                    }
                }
            }
        }
        
        return potentialDomainMessages;
    }

    private Collection<SemanticUnit> selectDomainMessages(Collection<SemanticUnit> potentialDomainMessages,
            Collection<SemanticUnit> coreMessages) {
        
        // No candidates means nothing to choose. This also covers empty coreMessages, which yield
        // no candidates, so getIndividualPreferences never divides by a zero coreMessages.size().
        if(potentialDomainMessages.size() == 0){
            return new HashSet<SemanticUnit>();
        }
        
        Vertex source = new Vertex(null);
        Vertex sink = new Vertex(null);
        Map<SemanticUnit, Double> individualPreferences = getIndividualPreferences(potentialDomainMessages, coreMessages);
        Map<Pair<SemanticUnit>, Double> pairwisePreferences = getPairwisePreferences(potentialDomainMessages);
        DefaultDirectedWeightedGraph<Vertex, Edge> graph = makeGraph(potentialDomainMessages, source, sink, individualPreferences, pairwisePreferences);
        
        // After max flow, the vertices still reachable from the source in the residual graph form
        // the selected side of the cut. The source itself is never among them.
        EdmondsKarpMaximumFlow<Vertex, Edge> maxFlow = new EdmondsKarpMaximumFlow<Vertex, Edge>(graph);
        maxFlow.calculateMaximumFlow(source, sink);
        Map<Edge, Double> maxFlowEdges = maxFlow.getMaximumFlow();
        Collection<Vertex> minCut = getMinCut(source, sink, graph, maxFlowEdges);
        
        Collection<SemanticUnit> selectedSus = new HashSet<SemanticUnit>();
        // The cut holds only candidate vertices, since getMinCut removes the source and reaching
        // the sink throws.
        for(Vertex vertex : minCut){
            selectedSus.add(vertex.getSu());
        }
        
        System.out.println("selected " + selectedSus.size() + " domain messages out of " + potentialDomainMessages.size());
        
        return selectedSus;
    }

    private Map<Pair<SemanticUnit>, Double> getPairwisePreferences(Collection<SemanticUnit> potentialDomainMessages) {
        Map<Pair<SemanticUnit>, Double> map = new HashMap<Pair<SemanticUnit>, Double>();
        
        // Indices i < j visit each unordered pair once; with a single candidate no pair is made.
        SemanticUnit[] sus = potentialDomainMessages.toArray(new SemanticUnit[potentialDomainMessages.size()]);
        for(int i = 0; i < sus.length - 1; i++){
            for(int j = i + 1; j < sus.length; j++){
                double preference = getParameterTypeSimilarityScore(sus[i], sus[j]);
                // Scales the type overlap by 1 - 1/(1 + |score difference|), which is 0 for equal
                // preference scores and approaches 1 as the scores diverge; scores 0.5 and 1.5
                // with two matching types give 2 * (1 - 1/2) = 1.0.
                preference *= (1.0 - 1.0/(1 + Math.abs(sus[i].getPreferenceScore() - sus[j].getPreferenceScore())));
                // Both orders are stored so makeGraph finds the weight whichever order its vertex
                // array yields.
                map.put(new Pair<SemanticUnit>(sus[i], sus[j]), preference);
                map.put(new Pair<SemanticUnit>(sus[j], sus[i]), preference);
            }
        }
        
        return map;
    }

    /**
     * Counts pairs (p1, p2) whose types are equal, skipping on both sides parameters of type
     * "type" and of the runtime's core type; types [A, B] against [A, A] give 2.
     */
    private double getParameterTypeSimilarityScore(SemanticUnit su1, SemanticUnit su2) {
        double sim = 0;
        
        for(TemplateParameter p1 : su1.getParameters()){
            if(p1.getType().equals("type")){
                continue;
            }
            
            if(p1.getType().equals(PreGenRuntime.getCoreType())){
                continue;
            }
            
            for(TemplateParameter p2 : su2.getParameters()){
                if(p2.getType().equals("type")){
                    continue;
                }
                
                if(p2.getType().equals(PreGenRuntime.getCoreType())){
                    continue;
                }
                
                if(!p1.getType().equals(p2.getType())){
                    continue;
                }
                
                sim += 1;
            }
        }
        
        return sim;
    }

    /**
     * Overlap of the two parameter lists as common / (common + separate), using TemplateParameter
     * equality for contains; lists [a, b] and [b, c] give 1 common and 2 separate, so 1/3.
     */
    private double getParameterSimilarityScore(SemanticUnit su1, SemanticUnit su2) {
        int common = 0;
        int separate = 0;
        
        for(TemplateParameter param : su1.getParameters()){
            if(su2.getParameters().contains(param)){
                common++;
            }
            else{
                separate++;
            }
        }
        
        for(TemplateParameter param : su2.getParameters()){
            if(!su1.getParameters().contains(param)){
                separate++;
            }
        }
        
        return (double)common/(common + separate);
    }

    private Map<SemanticUnit, Double> getIndividualPreferences(Collection<SemanticUnit> potentialDomainMessages, Collection<SemanticUnit> coreMessages) {
        Map<SemanticUnit, Double> map = new HashMap<SemanticUnit, Double>();
        
        for(SemanticUnit su : potentialDomainMessages){
            // The unit's own preference score is scaled by 0.46, and the average parameter overlap
            // with the core messages is added; a score of 1.0 with one core message overlapping at
            // 1/3 gives 0.46 + 0.333, about 0.793.
            double preference = su.getPreferenceScore() * 0.46;
            
            double totalPs = 0;
            for(SemanticUnit coreSu : coreMessages){
                totalPs += getParameterSimilarityScore(su, coreSu);
            }
            
            totalPs /= coreMessages.size();
            
            preference += totalPs;
            
            map.put(su, preference);
        }
        
        return map;
    }

    private DefaultDirectedWeightedGraph<Vertex, Edge> makeGraph(Collection<SemanticUnit> potentialDomainMessages, Vertex source,
            Vertex sink, Map<SemanticUnit, Double> individualPreferences, Map<Pair<SemanticUnit>, Double> pairwisePreferences) {
        DefaultDirectedWeightedGraph<Vertex, Edge> graph = new DefaultDirectedWeightedGraph<Vertex, Edge>(Edge.class);
        
        graph.addVertex(source);
        graph.addVertex(sink);
        
        Collection<Vertex> vertexSet = new HashSet<Vertex>();
        
        for(SemanticUnit su : potentialDomainMessages){
            Vertex v = new Vertex(su);
            graph.addVertex(v);
            vertexSet.add(v);
            
            // Every candidate has an entry, since getIndividualPreferences iterates the same
            // collection.
            double individualPreference = individualPreferences.get(su);
            
            // A preference of exactly zero still gets a source edge, with weight zero.
            if(individualPreference >= 0){
                Edge e = graph.addEdge(source, v);
                graph.setEdgeWeight(e, individualPreference);
            }
            else{
                Edge e = graph.addEdge(v, sink);
                graph.setEdgeWeight(e, -individualPreference);
            }
        }
        
        Vertex[] vertices = vertexSet.toArray(new Vertex[vertexSet.size()]);
        for(int v = 0; v < vertices.length - 1; v++){
            for(int u = v + 1; u < vertices.length; u++){
                // Each unordered pair gets two opposite edges of equal weight, so separating the
                // two units costs their pairwise preference whichever side keeps which.
                double weight = pairwisePreferences.get(new Pair<SemanticUnit>(vertices[v].getSu(), vertices[u].getSu()));
                Edge e1 = graph.addEdge(vertices[v], vertices[u]);
                graph.setEdgeWeight(e1, weight);
                
                Edge e2 = graph.addEdge(vertices[u], vertices[v]);
                graph.setEdgeWeight(e2, weight);
            }
        }
        
        return graph;
    }

    private Collection<Vertex> getMinCut(Vertex source, Vertex sink, DefaultDirectedWeightedGraph<Vertex, Edge> graph, Map<Edge, Double> maxFlowEdges) {
        // The source is added first so the search never re-enters it, then removed so only
        // candidate vertices are returned.
        Collection<Vertex> minCut = new HashSet<Vertex>();
        minCut.add(source);
        addToMinCutWithDfs(minCut, graph, maxFlowEdges, source, sink);
        minCut.remove(source);
        
        return minCut;
    }

    // Collects the vertices reachable from v over edges that still have residual capacity, or back
    // over edges that carry flow
    private void addToMinCutWithDfs(Collection<Vertex> minCut, DefaultDirectedWeightedGraph<Vertex, Edge> graph,
            Map<Edge, Double> maxFlowEdges, Vertex v, Vertex sink) {
        
        // After a maximum flow the sink cannot be reachable in the residual graph, so reaching it
        // throws.
        if(v.equals(sink)){
            throw new RuntimeException("WTF?!?");
        }
        
        // Edges with capacity left (weight minus flow) are followed forward, and edges with flow
        // backward. Amounts within the max flow's own epsilon count as none, as they do for the
        // max flow. Each vertex is added before recursing, so it is visited once.
        for(Edge e : graph.outgoingEdgesOf(v)){
            Vertex u = graph.getEdgeTarget(e);
            
            if(minCut.contains(u)){
                continue;
            }
            
            if(graph.getEdgeWeight(e) - maxFlowEdges.get(e) > EdmondsKarpMaximumFlow.DEFAULT_EPSILON){
                minCut.add(u);
                addToMinCutWithDfs(minCut, graph, maxFlowEdges, u, sink);
            }
        }
        
        for(Edge e : graph.incomingEdgesOf(v)){
            Vertex u = graph.getEdgeSource(e);
            
            if(!minCut.contains(u) && maxFlowEdges.get(e) > EdmondsKarpMaximumFlow.DEFAULT_EPSILON){
                minCut.add(u);
                addToMinCutWithDfs(minCut, graph, maxFlowEdges, u, sink);
            }
        }
    }
    
}
