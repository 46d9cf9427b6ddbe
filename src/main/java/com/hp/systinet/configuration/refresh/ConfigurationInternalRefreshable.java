package com.hp.systinet.configuration.refresh;

import com.hp.systinet.lang.Executable;

import java.util.Map;

/**
 * A refreshable bean that is told which properties changed and decides itself when to run the
 * refresh of its values.
 */
public interface ConfigurationInternalRefreshable extends ConfigurationRefreshable {

    /**
     * @param refreshValues           sets the changed values on this bean when executed
     * @param configurationProperties map of changed property names to their values
     */
    void onNewConfiguration(Executable<Void> refreshValues, Map<String, ?> configurationProperties);
}
