/*
 * Describes a read of one property in a scope: the store takes the scope and name from it and
 * decides by its default fallback strategy whether the default value is used. The default strategy
 * starts as FALLBACK_TO_DEFAULT and can be changed before the command is passed to a store, while
 * the scope fallback strategy stays USER_DOMAIN, as nothing sets it.
 */
package com.hp.systinet.configuration.command;

import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.strategy.DefaultFallbackStrategy;
import com.hp.systinet.configuration.strategy.ScopeFallbackStrategy;

/**
 * Reads one property in a scope.
 */
public class GetCommand {

    private Scope scope;

    private String name;

    private DefaultFallbackStrategy defaultFallbackStrategy = DefaultFallbackStrategy.FALLBACK_TO_DEFAULT;

    private ScopeFallbackStrategy scopeFallbackStrategy = ScopeFallbackStrategy.USER_DOMAIN;

    public GetCommand(Scope scope, String name) {
        this.scope = scope;
        this.name = name;
    }

    public Scope getScope() {
        return scope;
    }

    public String getName() {
        return name;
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
