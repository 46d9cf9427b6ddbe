package com.hp.systinet.configuration;

import java.util.Properties;

/**
 * Reads configuration properties from a source.
 */
public interface PropertiesReader {

    Properties getProperties();
}
