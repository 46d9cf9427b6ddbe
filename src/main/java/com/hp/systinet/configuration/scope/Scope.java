package com.hp.systinet.configuration.scope;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scope in which configuration properties are set and read: a domain, or a user in a domain.
 */
public interface Scope {

    Map<ScopeDimension, String> getDescriptor();

    /**
     * Returns list of all parent domains for the domain ordered from most specific to least specific.
     */
    List<String> getParentDomains();

    boolean isOwnerScope();

    String getOwner();

    String getDomain();

    Set<ScopeDimension> getDimensions();

    String getDimensionValue(ScopeDimension scopeDimension);
}
