/*
 * One property met while iterating: the scope it lies in, its name, and its value as a
 * PropertyValueHolder, that is typed bytes rather than the unmarshalled object; all three are
 * fixed at construction.
 */
package com.hp.systinet.configuration.iterate;

import com.hp.systinet.configuration.scope.Scope;

/**
 * One property of a scope, as given by an iteration.
 */
public class ConfigurationRecord {

    private Scope scope;

    private String name;

    private PropertyValueHolder valueHolder;

    public ConfigurationRecord(Scope scope, String name, PropertyValueHolder valueHolder) {
        this.scope = scope;
        this.name = name;
        this.valueHolder = valueHolder;
    }

    public Scope getScope() {
        return scope;
    }

    public String getName() {
        return name;
    }

    public PropertyValueHolder getValueHolder() {
        return valueHolder;
    }
}
