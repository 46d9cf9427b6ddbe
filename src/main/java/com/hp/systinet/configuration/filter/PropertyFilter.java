package com.hp.systinet.configuration.filter;

/**
 * Changes property values as they pass, for example encrypts or decrypts them.
 */
public interface PropertyFilter {

    /**
     * @param propertyName  name of the property
     * @param propertyValue value of the property
     * @return the value that passes on
     */
    <T> T process(String propertyName, T propertyValue);
}
