package com.hp.systinet.configuration.refresh;

import com.hp.systinet.lang.Executable;

/**
 * A refreshable bean that decides itself when, or whether, to run the refresh of its values.
 */
public interface ConfigurationExplicitRefreshable extends ConfigurationRefreshable {

    /**
     * @param refreshValues sets the changed values on this bean when executed
     */
    void onNewConfiguration(Executable<Void> refreshValues);
}
