package com.hp.systinet.configuration.refresh;

/**
 * Controls the periodic refresh of the configuration.
 */
public interface ConfigurationRefreshManager {

    void startOrResumeManager();

    void pauseRefreshing();

    void stopRefreshing();

    boolean isRunning();
}
