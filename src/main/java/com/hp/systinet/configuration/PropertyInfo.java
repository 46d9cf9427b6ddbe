/*
 * Holds one configuration property's name, value and revision, of which only the value can change
 * after construction, so code that must alter a value without touching a stored record copies it
 * first, as MapConfiguration.getPropertyInfo does.
 */
package com.hp.systinet.configuration;

/**
 * A configuration property's name, value and revision.
 */
public class PropertyInfo {

    private String name;

    private Object value;

    private Long revision;

    public PropertyInfo(String name, Object value, Long revision) {
        this.name = name;
        this.value = value;
        this.revision = revision;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Long getRevision() {
        return revision;
    }
}
