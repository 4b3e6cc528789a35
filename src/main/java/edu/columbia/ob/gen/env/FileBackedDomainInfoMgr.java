/*
 * Builds every lookup in memory at construction from tab-separated files under four directories,
 * and afterwards only reads maps. Templates load first from the global, functional and subject
 * registries. Discourse relations and domain messages resolve template ids through
 * getSemanticTypedTemplate, and messages resolve entity ids through getTemplateParameter, so the
 * template and entity maps must be filled before those loaders run. The plain-map lookups return
 * null for unknown keys.
 */
package edu.columbia.ob.gen.env;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.SemanticTypedTemplate;
import edu.columbia.ob.gen.core.SemanticTypedTemplateImpl;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.SemanticUnitImpl;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.core.TemplateParameterList;
import edu.columbia.ob.gen.core.TemplateParameterSingular;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ob.util.Pair;
import ob.util.Utils;
import ob.util.collections.MultiMap;

public class FileBackedDomainInfoMgr implements DomainInfoMgr{
    
    private String _globalRegistryDir = "global";
    private String _functionalDomainRegistryDir;
    private String _subjectDomainRegistryDir;
    private String _subjectDomainMessageDir;
    
    private Map<String, SemanticTypedTemplate> _sttMap;
    private Map<String, TemplateParameter> _entityMap;
    private Map<String, String> _entityNameToId;
    private Map<TemplateParameter, Collection<SemanticUnit>> _domainMessagesByParameter;
    private Map<TemplateParameter, Collection<SemanticUnit>> _coreDomainMessagesByParameter;
    private MultiMap<Pair<SemanticTypedTemplate>, DiscourseRelation> _sttFixedDiscourseMap;
    
    public FileBackedDomainInfoMgr(String globalRegistryDir, String functionalDomainRegistryDir, String subjectDomainRegistryDir, String subjectDomainMessageDir){
        _globalRegistryDir = globalRegistryDir;
        _functionalDomainRegistryDir = functionalDomainRegistryDir;
        _subjectDomainRegistryDir = subjectDomainRegistryDir;
        _subjectDomainMessageDir = subjectDomainMessageDir;
        
        // Each putAll lets a later registry redefine an id from an earlier one.
        _sttMap = loadSttMap(_globalRegistryDir);
        _sttMap.putAll(loadSttMap(_functionalDomainRegistryDir));
        _sttMap.putAll(loadSttMap(_subjectDomainRegistryDir));
        
        // Must follow the template loading, since each line's ids are resolved through _sttMap; an
        // unknown id puts null into the pair.
        _sttFixedDiscourseMap = loadSttFixedDiscourseMap(_functionalDomainRegistryDir);
        _sttFixedDiscourseMap.putAll(loadSttFixedDiscourseMap(_subjectDomainRegistryDir));
        
        // Entities from the two entities files are marked core and those from extra_entities are
        // not; a later file's id replaces an earlier one.
        _entityMap = loadEntityMap(_functionalDomainRegistryDir + "/" + "entities", true);
        _entityMap.putAll(loadEntityMap(_subjectDomainRegistryDir + "/" + "entities", true));
        _entityMap.putAll(loadEntityMap(_subjectDomainRegistryDir + "/" + "extra_entities", false));
        // Built only after all entity files are merged.
        _entityNameToId = makeEntityNameToId(_entityMap);
        _domainMessagesByParameter = loadDomainMessagesByParameter(_subjectDomainMessageDir);
        _coreDomainMessagesByParameter = loadCoreDomainMessagesByParameter(_subjectDomainMessageDir);
    }
    
    private Map<String, String> makeEntityNameToId(Map<String, TemplateParameter> entityMap) {
        Map<String, String> map = new HashMap<String, String>();
        
        for(String id : entityMap.keySet()){
            // If two entities share a name, the id kept is whichever one HashMap iteration visits
            // last.
            map.put(entityMap.get(id).getName(), id);
        }
        
        return map;
    }

    public SemanticTypedTemplate getSemanticTypedTemplate(String sttId){
        return _sttMap.get(sttId);
    }
    
    public TemplateParameter getTemplateParameter(String entityId){
        return _entityMap.get(entityId);
    }
    
    public TemplateParameter getListTemplateParameter(Collection<String> entityIds){
        TemplateParameterList listParameter = new TemplateParameterList();
        
        for(String entityId : entityIds){
            // Keeps the given order; an unknown id adds null, since getTemplateParameter returns
            // null for it.
            listParameter.addParameter(getTemplateParameter(entityId));
        }
        
        return listParameter;
    }
    
    public Collection<TemplateParameter> getTemplateParametersOfType(String type){
        Collection<TemplateParameter> collection = new ArrayList<TemplateParameter>();
        
        // Linear scan over all entities on every call.
        for(TemplateParameter parameter : _entityMap.values()){
            if(parameter.getType().equals(type)){
                collection.add(parameter);
            }
        }
        
        return collection;
    }
    
    private Map<String, TemplateParameter> loadEntityMap(String entitiesFile, boolean coreEntities){
        Map<String, TemplateParameter> map = new HashMap<String, TemplateParameter>();
        
        // Each line is an id followed by two more tab-separated fields passed to
        // TemplateParameterSingular; a line with fewer than three fields throws
        // ArrayIndexOutOfBoundsException.
        for(String line : Utils.readLinesDynamically(entitiesFile)){
            String[] tokens = line.split("\\t");
            map.put(tokens[0], buildTemplateParameter(tokens, coreEntities));
        }
        
        return map;
    }

    private TemplateParameter buildTemplateParameter(String[] tokens, boolean coreEntities) {
        return new TemplateParameterSingular(tokens[0], tokens[1], tokens[2], coreEntities);
    }
    
    private MultiMap<Pair<SemanticTypedTemplate>, DiscourseRelation> loadSttFixedDiscourseMap(String registryDir){
        MultiMap<Pair<SemanticTypedTemplate>, DiscourseRelation> map = new MultiMap<Pair<SemanticTypedTemplate>, DiscourseRelation>();
        
        // Each line is a template id, a second template id, a comma-separated list of relation
        // names and a flip flag; with flag true the relations are also filed under the reversed
        // pair, so A, B, X,Y, true adds X and Y under (A, B) and (B, A).
        for(String line : Utils.readLinesDynamically(registryDir + "/" + "stt_discourse")){
            String[] tokens = line.split("\\t");
            
            SemanticTypedTemplate stt1 = getSemanticTypedTemplate(tokens[0]);
            SemanticTypedTemplate stt2 = getSemanticTypedTemplate(tokens[1]);
            
            // Boolean.parseBoolean treats anything but true, ignoring case, as false.
            boolean flip = Boolean.parseBoolean(tokens[3]);
            
            for(String relationToken : tokens[2].split(",")){
                DiscourseRelation relation = DiscourseRelation.valueOf(relationToken);
                map.add(new Pair<SemanticTypedTemplate>(stt1, stt2), relation);
                
                if(flip){
                    map.add(new Pair<SemanticTypedTemplate>(stt2, stt1), relation);
                }
            }
        }
        
        return map;
    }
    
    private Map<String, SemanticTypedTemplate> loadSttMap(String registryDir){
        Map<String, SemanticTypedTemplate> map = new HashMap<String, SemanticTypedTemplate>();
        for(String line : Utils.readLinesDynamically(registryDir + "/" + "stts")){
            // Lines beginning with % are skipped.
            if(line.startsWith("%")){
                continue;
            }
            
            String[] tokens = line.split("\\t");
            map.put(tokens[0], buildStt(tokens));
        }
        return map;
    }
    
    /**
     * Fields in order are id, preference score, entity types joined by SEPARATOR, relations, then
     * any number of templates; a template prefixed LIST::: goes, without the prefix, to the list
     * templates.
     */
    private SemanticTypedTemplate buildStt(String[] tokens) {
        int nextTokenId = 0;
        
        String id = tokens[nextTokenId++];
        double preferenceScore = Double.parseDouble(tokens[nextTokenId++]);
        String typesStr = tokens[nextTokenId++];
        List<String> entityTypes = buildSttEntityTypes(typesStr);
        String relationsStr = tokens[nextTokenId++];
        Map<Pair<Integer>, String> entityRelations = buildSttEntityRelations(relationsStr);
        
        List<String> templates = new ArrayList<String>();
        List<String> listTemplates = new ArrayList<String>();
        
        for(int i = nextTokenId; i < tokens.length; i++){
            String template = tokens[i];
            if(template.startsWith("LIST:::")){
                listTemplates.add(template.substring("LIST:::".length()));
            }
            else{
                templates.add(template);
            }
        }
        
        // No list templates is stored as null, not as an empty list.
        if(listTemplates.isEmpty()){
            listTemplates = null;
        }

        return new SemanticTypedTemplateImpl(id, entityTypes, entityRelations, templates, listTemplates, preferenceScore);
    }

    private List<String> buildSttEntityTypes(String typesStr) {
        List<String> entityTypes = new ArrayList<String>();
        
        for(String token : typesStr.split(SEPARATOR_REGEX)){
            entityTypes.add(token);
        }
        
        return entityTypes;
    }
    
    private Map<Pair<Integer>, String> buildSttEntityRelations(String relationsStr) {
        Map<Pair<Integer>, String> relationTypes = new HashMap<Pair<Integer>, String>();
        
        // An empty relations field gives an empty map; otherwise each SEPARATOR-delimited item is
        // index,index,relation, so 0,1,R maps the pair (0, 1) to R.
        if(!relationsStr.isEmpty()){
            for(String token : relationsStr.split(SEPARATOR_REGEX)){
                String[] idsAndRelation = token.split(",");
                relationTypes.put(new Pair<Integer>(Integer.parseInt(idsAndRelation[0]), Integer.parseInt(idsAndRelation[1])), idsAndRelation[2]);
            }
        }
        
        return relationTypes;
    }
    
    private Map<TemplateParameter, Collection<SemanticUnit>> loadDomainMessagesByParameter(String subjectDomainMessageDir){
        Map<TemplateParameter, Collection<SemanticUnit>> map = new HashMap<TemplateParameter, Collection<SemanticUnit>>();
        
        // Reads every file in the directory except the one named core, which
        // loadCoreDomainMessagesByParameter reads instead.
        for(File file : new File(subjectDomainMessageDir).listFiles()){
            if(file.getName().equals("core")){
                continue;
            }
            
            for(String line : Utils.readLinesDynamically(file.getAbsolutePath())){
                SemanticUnit su = deserializeSu(line);
                // Each unit is filed under every one of its parameters, so one unit appears in
                // several lists, and twice in one list if it repeats a parameter.
                for(TemplateParameter parameter : su.getParameters()){
                    Collection<SemanticUnit> parameterSus = map.get(parameter);
                    if(parameterSus == null){
                        parameterSus = new ArrayList<SemanticUnit>();
                        map.put(parameter, parameterSus);
                    }
                    
                    parameterSus.add(su);
                }
            }
        }
        
        return map;
    }
    
    private Map<TemplateParameter, Collection<SemanticUnit>> loadCoreDomainMessagesByParameter(String subjectDomainMessageDir){
        Map<TemplateParameter, Collection<SemanticUnit>> map = new HashMap<TemplateParameter, Collection<SemanticUnit>>();
        
        File file = new File(subjectDomainMessageDir, "core");
        for(String line : Utils.readLinesDynamically(file.getAbsolutePath())){
            SemanticUnit su = deserializeSu(line);
            for(TemplateParameter parameter : su.getParameters()){
                Collection<SemanticUnit> parameterSus = map.get(parameter);
                if(parameterSus == null){
                    parameterSus = new ArrayList<SemanticUnit>();
                    map.put(parameter, parameterSus);
                }
                
                parameterSus.add(su);
            }
        }
        
        return map;
    }

    /**
     * A line is a template id followed by entity ids, with *PAST* anywhere after the first field
     * marking the unit as past; S, e1, *PAST*, e2 gives parameters [e1, e2] and past true.
     */
    private SemanticUnit deserializeSu(String line) {
        String[] tokens = line.split("\\t");
        
        String sttId = tokens[0];
        SemanticTypedTemplate stt = getSemanticTypedTemplate(sttId);
        List<TemplateParameter> parameters = new ArrayList<TemplateParameter>();
        
        boolean past = false;
        for(int i = 1; i < tokens.length; i++){
            if(tokens[i].equals("*PAST*")){
                past = true;
            }
            else{
                String entityId = tokens[i];
                // An unknown entity id adds null as a parameter.
                TemplateParameter parameter = getTemplateParameter(entityId);
                parameters.add(parameter);
            }
        }
        
        SemanticUnitImpl su = new SemanticUnitImpl(stt, parameters);
        su.setPast(past);
        return su;
    }

    public Collection<SemanticUnit> getPotentialDomainMessagesForParameter(TemplateParameter parameter) {
        // Null when no loaded message has this parameter; keys are the instances from _entityMap,
        // matched by TemplateParameter equality.
        return _domainMessagesByParameter.get(parameter);
    }

    public Collection<SemanticUnit> getCoreDomainMessagesForParameter(TemplateParameter parameter) {
        return _coreDomainMessagesByParameter.get(parameter);
    }

    public Collection<DiscourseRelation> getFixedSttRelations(SemanticTypedTemplate stt1, SemanticTypedTemplate stt2) {
        Pair<SemanticTypedTemplate> pair = new Pair<SemanticTypedTemplate>(stt1, stt2);
        // Pairs are ordered: the reverse pair has these relations only if the file line had its
        // flip flag set.
        return _sttFixedDiscourseMap.get(pair);
    }

    public String getEntityId(String entity) {
        // Null for a name that no entity has.
        return _entityNameToId.get(entity);
    }
}
