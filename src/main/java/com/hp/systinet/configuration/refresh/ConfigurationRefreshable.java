package com.hp.systinet.configuration.refresh;

/**
 * Marks a bean whose members annotated with
 * {@link com.hp.systinet.configuration.annotation.ConfigurationPropertyNameAware} are set from the
 * configuration, at start and whenever the property changes.
 */
public interface ConfigurationRefreshable {
}
