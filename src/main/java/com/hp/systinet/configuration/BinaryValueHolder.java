package com.hp.systinet.configuration;

/**
 * Holds a property value stored as bytes.
 */
public interface BinaryValueHolder {

    /**
     * Get bytes representation.
     */
    byte[] getBytes();

    /**
     * Get unmarshalled representation.
     */
    Object getValue();
}
