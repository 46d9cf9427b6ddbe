package com.hp.systinet.configuration;

/**
 * Type of a property value stored as bytes. The text representation is the extension of the file
 * that holds the value.
 */
public enum PropertyType {
    STRING("txt"),
    BINARY("bin"),
    XML("xml");

    private final String textRepresentation;

    private PropertyType(String textRepresentation) {
        this.textRepresentation = textRepresentation;
    }

    public String getTextRepresentation() {
        return textRepresentation;
    }
}
