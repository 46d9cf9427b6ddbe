package com.hp.systinet.configuration.iterate;

import com.hp.systinet.configuration.PropertyType;

/**
 * A property value as bytes, with its type.
 */
public class PropertyValueHolder {

    private PropertyType propertyType;

    private byte[] bytes;

    public PropertyValueHolder(PropertyType propertyType, byte[] bytes) {
        this.propertyType = propertyType;
        this.bytes = bytes;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    /**
     * The bytes as text, or null when there are none.
     */
    public String getString() {
        return bytes == null ? null : new String(bytes);
    }
}
