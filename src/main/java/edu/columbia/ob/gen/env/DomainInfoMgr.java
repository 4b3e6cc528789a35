/*
 * Lookup service for templates, entity parameters, domain messages indexed by parameter, fixed
 * discourse relations between template pairs, and entity ids by name.
 */
package edu.columbia.ob.gen.env;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.SemanticTypedTemplate;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;

import java.util.Collection;

public interface DomainInfoMgr {
    
    public static final String SEPARATOR = "||#||";
    
    /**
     * SEPARATOR escaped for String.split, which takes a regular expression in which | is the
     * alternation operator.
     */
    public static final String SEPARATOR_REGEX = "\\|\\|\\#\\|\\|";
    
    public SemanticTypedTemplate getSemanticTypedTemplate(String sttId);
    
    public TemplateParameter getTemplateParameter(String entityId);
    
    public TemplateParameter getListTemplateParameter(Collection<String> entityIds);
    
    public Collection<TemplateParameter> getTemplateParametersOfType(String type);
    
    /**
     * The domain message builder treats a null result as no messages for the parameter.
     */
    public Collection<SemanticUnit> getPotentialDomainMessagesForParameter(TemplateParameter parameter);
    
    public Collection<SemanticUnit> getCoreDomainMessagesForParameter(TemplateParameter parameter);
    
    public Collection<DiscourseRelation> getFixedSttRelations(SemanticTypedTemplate stt1, SemanticTypedTemplate stt2);
    
    public String getEntityId(String entity);
    
}
