package com.hp.systinet.configuration.iterate;

import com.hp.systinet.configuration.scope.Scope;

/**
 * Receives the properties of an iteration, one call a property.
 */
public interface PropertyCallbackProcessor {

    void onProperty(Scope scope, String name, Object value);
}
