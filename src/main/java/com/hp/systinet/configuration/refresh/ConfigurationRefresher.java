package com.hp.systinet.configuration.refresh;

import java.util.Map;

/**
 * Brings changed configuration properties to the refreshable beans.
 */
public interface ConfigurationRefresher {

    /**
     * @param configurationProperties map of changed property names to their values
     */
    void refresh(Map<String, ?> configurationProperties);
}
