/*
 * Carries what a store needs to walk the properties of several scopes: the callback processor to
 * call for each property and the list of scopes, which MapConfiguration visits in list order. The
 * constructor keeps the caller's list itself rather than a copy, and the scope fallback strategy
 * stays USER_DOMAIN since nothing sets it.
 */
package com.hp.systinet.configuration.command;

import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.strategy.ScopeFallbackStrategy;

import java.util.List;

/**
 * Passes the properties of the given scopes to a callback processor.
 */
public class IterateCommand {

    private PropertyCallbackProcessor propertyCallbackProcessor;

    private List<Scope> scopes;

    private ScopeFallbackStrategy scopeFallbackStrategy = ScopeFallbackStrategy.USER_DOMAIN;

    public IterateCommand(PropertyCallbackProcessor propertyCallbackProcessor, List<Scope> scopes) {
        this.propertyCallbackProcessor = propertyCallbackProcessor;
        this.scopes = scopes;
    }

    public PropertyCallbackProcessor getPropertyCallbackProcessor() {
        return propertyCallbackProcessor;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public ScopeFallbackStrategy getScopeFallbackStrategy() {
        return scopeFallbackStrategy;
    }
}
