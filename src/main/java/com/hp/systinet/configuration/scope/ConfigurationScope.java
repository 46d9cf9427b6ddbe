package com.hp.systinet.configuration.scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration scope holds scope parameters.
 *
 */
public class ConfigurationScope implements Scope {
    private Map<ScopeDimension, String> descriptor;
    private List<String> parentDomains;

    /**
     * Scope constructor.
     * @param descriptor scope descriptor
     * @param parentDomains list of all parent domains for the domain ordered from most specific to least specific, i.e. default
     */
    public ConfigurationScope(Map<ScopeDimension, String> descriptor, List<String> parentDomains) {
        // The descriptor is copied into an EnumMap, so later changes to the caller's map do not
        // affect this scope, and iteration follows enum order.
        this.descriptor = new EnumMap<ScopeDimension, String>(descriptor);
        // The copy is read-only. getParentDomains can be handed out without exposing internal
        // state.
        this.parentDomains = Collections.unmodifiableList(new ArrayList<String>(parentDomains));
    }

    /**
     * Returns scope descriptor.
     * @return scope descriptor
     */
    public Map<ScopeDimension, String> getDescriptor() {
        return descriptor;
    }


    /**
     * Returns list of all parent domains for the domain ordered from most specific to least specific, i.e. default (including it)
     * @return list of all parent domains for the domain ordered from most specific to least specific, i.e. default (including it)
     */
    public List<String> getParentDomains() {
        return parentDomains;
    }

    /**
     * Equality and hashCode depend only on the descriptor. Scopes with equal dimension values but
     * different parent domains compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ConfigurationScope other = (ConfigurationScope) obj;
        if (this.descriptor != other.descriptor && (this.descriptor == null || !this.descriptor.equals(other.descriptor))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 23 * hash + (this.descriptor != null ? this.descriptor.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<ScopeDimension, String> entry : descriptor.entrySet()) {
            // Example output: " {  DOMAIN : d } ", with one block per dimension in enum order.
            sb.append(" {  " + entry.getKey().name() + " : " + entry.getValue() + " } " );
        }
        return sb.toString();
    }

    /**
     * A scope belongs to an owner exactly when it has a USER dimension.
     */
    public boolean isOwnerScope() {
        return descriptor.containsKey(ScopeDimension.USER);
    }

    public String getOwner() {
        return descriptor.get(ScopeDimension.USER);
    }

    public String getDomain() {
        return descriptor.get(ScopeDimension.DOMAIN);
    }

    public Set<ScopeDimension> getDimensions() {
        return Collections.unmodifiableSet(descriptor.keySet());
    }

    public String getDimensionValue(ScopeDimension scopeDimension) {
        return descriptor.get(scopeDimension);
    }
}
