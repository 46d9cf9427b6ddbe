package com.hp.systinet.configuration.refresh;

/**
 * Reads the configuration properties changed since the last refresh and hands them to the refresher.
 */
public interface ConfigurationRefresherInvoker {

    void setRefresher(ConfigurationRefresher refresher);

    void refreshConfiguration();

    /**
     * @return the highest revision of the properties seen so far
     */
    Long getHighestPropertyRevision();
}
