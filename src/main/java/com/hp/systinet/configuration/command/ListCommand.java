package com.hp.systinet.configuration.command;

import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.strategy.DefaultFallbackStrategy;
import com.hp.systinet.configuration.strategy.ScopeFallbackStrategy;

/**
 * Lists the names of the properties in a scope changed at or after a revision.
 */
public class ListCommand {

    private Scope scope;

    private long revision;

    private String prefix = "";

    private DefaultFallbackStrategy defaultFallbackStrategy = DefaultFallbackStrategy.FALLBACK_TO_DEFAULT;

    private ScopeFallbackStrategy scopeFallbackStrategy = ScopeFallbackStrategy.USER_DOMAIN;

    public ListCommand(Scope scope, long fromRevision) {
        this.scope = scope;
        this.revision = fromRevision;
    }

    public Scope getScope() {
        return scope;
    }

    /**
     * The prefix of the listed names; the empty prefix lists all names.
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * The lowest revision of the listed properties.
     */
    public long getRevision() {
        return revision;
    }

    public DefaultFallbackStrategy getDefaultFallbackStrategy() {
        return defaultFallbackStrategy;
    }

    public void setDefaultFallbackStrategy(DefaultFallbackStrategy defaultFallbackStrategy) {
        this.defaultFallbackStrategy = defaultFallbackStrategy;
    }

    public ScopeFallbackStrategy getScopeFallbackStrategy() {
        return scopeFallbackStrategy;
    }
}
