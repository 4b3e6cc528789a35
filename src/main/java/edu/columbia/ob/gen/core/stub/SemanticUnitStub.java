/*
 * A minimal SemanticUnit built from fixed template strings, with no parameters, a zero preference
 * score, and isPast always false. Its getStt returns a fresh anonymous template over the same
 * template list. That template matches any parameters and relations and returns null for entity
 * types, entity relations and list templates.
 */
package edu.columbia.ob.gen.core.stub;

import edu.columbia.ob.gen.core.SemanticTypedTemplate;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;

import java.util.List;
import java.util.Map;

import ob.util.Pair;
import ob.util.Utils;

public class SemanticUnitStub implements SemanticUnit{
    
    private List<String> _templates;
    
    public SemanticUnitStub(String... templates){
        _templates = Utils.list(templates);
    }

    @Override
    public SemanticTypedTemplate getStt(){
        // Each call builds a new template object whose getTemplates returns this unit's own
        // _templates list, the same one getRelevantTemplates returns.
        return new SemanticTypedTemplate(){

            @Override
            public List<String> getTemplates(){
                return _templates;
            }

            @Override
            public boolean matches(List<TemplateParameter> parameters, Map<Pair<Integer>, String> relations){
                return true;
            }

            @Override
            public double getPreferenceScore(){
                return 0.0;
            }

            @Override
            public String getId(){
                // Uses Object's default toString of this anonymous instance, so the id is tied to
                // the instance rather than to its templates.
                return this.toString();
            }

            @Override
            public List<String> getEntityTypes(){
                return null;
            }

            @Override
            public Map<Pair<Integer>, String> getEntityRelations(){
                return null;
            }

            @Override
            public List<String> getListTemplates(){
                return null;
            }
            
        };
    }

    @Override
    public List<TemplateParameter> getParameters(){
        return Utils.list();
    }

    @Override
    public double getPreferenceScore(){
        return 0.0;
    }

    @Override
    public List<String> getRelevantTemplates(){
        return _templates;
    }

    
    @Override
    public boolean isPast(){
        return false;
    }
    
}
