package com.hp.systinet.configuration.refresh;

import com.hp.systinet.configuration.ConfigurationFacade;
import com.hp.systinet.configuration.PropertyInfo;
import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.command.ListCommand;
import com.hp.systinet.configuration.refresh.spring.RefreshableConfigurationPostProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.strategy.DefaultFallbackStrategy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The implementation for {@link ConfigurationRefresherInvoker} - it acquires configuration properties from the configuration facade
 * and also maintains highest property revision during processing configuration properties.
 * 
 */
public class ConfigurationRefresherInvokerImpl implements ConfigurationRefresherInvoker {
    private static final Log log = LogFactory.getLog(ConfigurationRefresherInvokerImpl.class);

    /**
     * -1 means no property has been processed here yet; getHighestPropertyRevision then falls back
     * to the post processor's revision.
     */
    private Long highestPropertyRevision = -1L;

    @Autowired
    private ConfigurationFacade configurationFacade;

    @Autowired
    private ConfigurationRefresher refresher;

    @Autowired
    private RefreshableConfigurationPostProcessor refreshPostProcessor;

    @Autowired
    private ScopeFactory scopeFactory;

    /**
     * See {@link ConfigurationRefresherInvoker#setRefresher(ConfigurationRefresher)}
     */
    public void setRefresher(ConfigurationRefresher refresher) {
        this.refresher = refresher;
    }

    /**
     * See {@link ConfigurationRefresherInvoker#refreshConfiguration()}
     */
    public void refreshConfiguration() {
        if (refresher != null) {
            // The revision is raised while the properties are read, before refresh runs. The next
            // poll therefore starts after these properties whether or not refresh succeeds.
            refresher.refresh(getProperties());
        } else {
            if (log.isWarnEnabled()) {
                log.warn("refreshConfiguration() : Configuration Refresher isn't set. " + "Runtime refresh configuration was skipped.");
            }
        }
    }

    /**
     * Acquiring and compose map containing all properties changed since the highest known revision.
     * 
     * @return map of property names to values for the current scope, or null if there are none
     */
    private Map<String, ?> getProperties() {
        final Scope scope = scopeFactory.getCurrentScope();
        Set<String> propertyNames = null;
        if (configurationFacade != null) {
            // Lists only properties newer than the highest revision seen. With a highest revision
            // of 41, listing starts at 42.
            final ListCommand listCommand = new ListCommand(scope, getHighestPropertyRevision() + 1);
            listCommand.setDefaultFallbackStrategy(DefaultFallbackStrategy.NO_DEFAULT);
            propertyNames = configurationFacade.listProperties(listCommand);
        }

        // Returning null makes the refresher return without touching any bean.
        if (propertyNames == null || propertyNames.isEmpty()) {
            return null;
        }

        final Iterator<String> iterator = propertyNames.iterator();
        String propertyName = null;
        PropertyInfo pi = null;
        // Property name to value
        final Map<String, Object> props = new HashMap<String, Object>();

        while (iterator.hasNext()) {
            propertyName = iterator.next();
            // Each listed name is read again for its value and revision. A null info is skipped
            // and does not advance the revision.
            pi = configurationFacade.getPropertyInfo(new GetCommand(scope, propertyName));
            if (pi != null) {
                props.put(pi.getName(), pi.getValue());
                setHighestPropertyRevision(pi.getRevision());
            }
        }

        return props;
    }

    /**
     * Stores the revision if it is higher than the highest one seen so far.
     * 
     * @param revision revision of a processed property
     */
    protected void setHighestPropertyRevision(Long revision) {
        // Null revisions are ignored and the stored value only ever rises, whatever order the
        // properties arrive in.
        if (revision != null && revision > highestPropertyRevision) {
            highestPropertyRevision = revision;
        }
    }

    /**
     * See {@link ConfigurationRefresherInvoker#getHighestPropertyRevision()} - taken from local variable or from
     * {@link RefreshableConfigurationPostProcessor}
     */
    public Long getHighestPropertyRevision() {
        // Until a property has been processed here, the starting point is the revision known to
        // the post processor.
        if (highestPropertyRevision == -1 && refreshPostProcessor != null) {
            return refreshPostProcessor.getHighestPropertyRevision();
        }
        return highestPropertyRevision;
    }
}
