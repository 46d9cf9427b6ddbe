package com.hp.systinet.configuration.refresh;

import com.hp.systinet.configuration.refresh.executable.ConfigurationRefreshValuesExecutable;
import com.hp.systinet.configuration.refresh.spring.RefreshableConfigurationPostProcessor;
import com.hp.systinet.lang.Executable;

import java.lang.reflect.Member;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of ConfigurationRefresher - it sets reconfigurable (refreshable) values of reconfigured properties to autowired
 * fields or to setter methods and calls all {@link ConfigurationInternalRefreshable}s to notify them about newer configuration.
 * 
 */
public class ConfigurationRefresherImpl implements ConfigurationRefresher {

    /**
     * Optional injection: with no refreshable beans the list stays null, and refreshConfiguration
     * then returns without doing anything.
     */
    @Autowired(required = false)
    private List<ConfigurationRefreshable> refreshableItems;
    
    @Autowired
    private RefreshableConfigurationPostProcessor refreshPostProcessor;
    
    @Override
    public void refresh(Map<String, ?> configurationProperties) {
        // A null or empty change set skips the whole refresh, so no executable is built and no
        // refreshable is notified.
        if (configurationProperties == null || configurationProperties.isEmpty()) {
            return;
        }
        refreshConfiguration(configurationProperties, getRefreshablePropertiesForClassMap());
    }
    
    /**
     * Returns map prepared by {@link RefreshableConfigurationPostProcessor}.
     * 
     * @return map of classes and expressions to details of injected fields or methods
     */
    private Map<Class<?>, Map<String, List<Member>>> getRefreshablePropertiesForClassMap() {
        return refreshPostProcessor.getRefreshablePropertiesForClass();
    }

    /**
     * Sets reconfigurable (refreshable) values of reconfigured properties to autowired fields or to setter methods and calls all
     * {@link ConfigurationInternalRefreshable}s to notify them about newer configuration.
     * 
     * @param configurationProperties map of name of propety and property object
     * @param propertiesToClassMap map of classes and expressions to details of injected fields or methods
     */
    private void refreshConfiguration(final Map<String, ?> configurationProperties,
            final Map<Class<?>, Map<String, List<Member>>> propertiesToClassMap) {
        // Also skip when the post processor supplies no class map, since no member could be
        // resolved.
        if (refreshableItems == null || propertiesToClassMap == null) {
            return;
        }

        // One executable per bean. Internal and explicit refreshables receive it and decide when
        // or whether to run it. Any other refreshable has its values written at once.
        for (ConfigurationRefreshable refreshable : refreshableItems) {
            final Executable<Void> cfgRefreshExecutable = new ConfigurationRefreshValuesExecutable(refreshable,
                    configurationProperties, propertiesToClassMap);
            if (refreshable instanceof ConfigurationInternalRefreshable) {
                ((ConfigurationInternalRefreshable) refreshable).onNewConfiguration(cfgRefreshExecutable, configurationProperties);
            } else if (refreshable instanceof ConfigurationExplicitRefreshable) {
                ((ConfigurationExplicitRefreshable) refreshable).onNewConfiguration(cfgRefreshExecutable);
            } else {
                cfgRefreshExecutable.execute();
            }
        }
    }

}
