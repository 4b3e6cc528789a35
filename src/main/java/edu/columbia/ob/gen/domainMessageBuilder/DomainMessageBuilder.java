/*
 * Contract for turning a collection of core messages into the domain messages that accompany them.
 */
package edu.columbia.ob.gen.domainMessageBuilder;

import edu.columbia.ob.gen.core.SemanticUnit;

import java.util.Collection;

public interface DomainMessageBuilder {
    
    public Collection<SemanticUnit> getDomainMessages(Collection<SemanticUnit> coreMessages);
    
}
