/*
 * Keeps configuration properties in memory as a map from scope to a name-sorted map of
 * PropertyInfo, with the null scope holding the default values. Each write stamps the next value
 * of one counter as its revision, reads apply the default fallback strategy through find, and
 * listing selects names by revision and prefix.
 */
package com.hp.systinet.configuration;

import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.command.IterateCommand;
import com.hp.systinet.configuration.command.ListCommand;
import com.hp.systinet.configuration.iterate.ConfigurationRecord;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.strategy.DefaultFallbackStrategy;
import com.hp.systinet.configuration.util.ConfigurationUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The caller's part in the tests: a configuration store in memory. Default values lie under the
 * null scope; every write takes the next revision. Only what the jobs call is kept.
 */
public class MapConfiguration implements Configuration {

    /**
     * Scopes are found by their equals and hashCode; HashMap accepts the null key, which holds the
     * defaults.
     */
    private final Map<Scope, Map<String, PropertyInfo>> scopes = new HashMap<Scope, Map<String, PropertyInfo>>();

    /**
     * Starts at 0 and is increased before use, so the first write gets revision 1.
     */
    private long revision;

    private Map<String, PropertyInfo> in(Scope scope) {
        // Creates the map on first use, even for a read, so reading an unknown scope adds an empty
        // entry that iterateAll and getIterable later visit; TreeMap keeps the names sorted.
        return scopes.computeIfAbsent(scope, s -> new TreeMap<String, PropertyInfo>());
    }

    /**
     * Example with default "a" and scope value "b": FALLBACK_TO_DEFAULT gives "b", or "a" when the
     * scope has none; DEFAULT_ONLY skips the scope and gives "a"; NO_DEFAULT gives "b", or null
     * when the scope has none.
     */
    private PropertyInfo find(Scope scope, String name, DefaultFallbackStrategy strategy) {
        PropertyInfo scoped = strategy == DefaultFallbackStrategy.DEFAULT_ONLY ? null : in(scope).get(name);
        return scoped != null || strategy == DefaultFallbackStrategy.NO_DEFAULT ? scoped : in(null).get(name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T valueOf(PropertyInfo info) {
        return info == null ? null : (T) info.getValue();
    }

    public <T> T getProperty(Scope scope, String name) {
        return valueOf(find(scope, name, DefaultFallbackStrategy.FALLBACK_TO_DEFAULT));
    }

    public <T> T getProperty(String name) {
        return valueOf(in(null).get(name));
    }

    public <T> T getProperty(GetCommand command) {
        return valueOf(find(command.getScope(), command.getName(), command.getDefaultFallbackStrategy()));
    }

    public PropertyInfo getPropertyInfo(GetCommand command) {
        PropertyInfo info = find(command.getScope(), command.getName(), command.getDefaultFallbackStrategy());
        // Returns a copy, so a caller that calls setValue on the result does not change the stored
        // value.
        return info == null ? null : new PropertyInfo(info.getName(), info.getValue(), info.getRevision());
    }

    public void setProperty(Scope scope, String name, Object value) {
        // Overwrites any earlier value of the name in that scope and gives it a fresh revision.
        in(scope).put(name, new PropertyInfo(name, value, ++revision));
    }

    public void setProperty(String name, Object value) {
        setProperty(null, name, value);
    }

    public void setProperties(Scope scope, Map<String, ?> properties) {
        for (Map.Entry<String, ?> e : properties.entrySet()) {
            setProperty(scope, e.getKey(), e.getValue());
        }
    }

    public void setProperties(Map<String, ?> properties) {
        setProperties(null, properties);
    }

    public Set<String> listProperties(ListCommand command) {
        Set<String> names = new TreeSet<String>();
        // Visits the command's scope, then the defaults, unless NO_DEFAULT stops after the scope.
        // Example: after writes at revisions 1, 2 and 3, a command from revision 2 lists the names
        // written at 2 and 3, and a name present in both places appears once.
        for (Scope scope : new Scope[] {command.getScope(), null}) {
            for (PropertyInfo info : in(scope).values()) {
                if (info.getRevision() >= command.getRevision() && info.getName().startsWith(command.getPrefix())) {
                    names.add(info.getName());
                }
            }
            if (command.getDefaultFallbackStrategy() == DefaultFallbackStrategy.NO_DEFAULT) {
                break;
            }
        }
        return names;
    }

    public void iterateScopes(IterateCommand command) {
        for (Scope scope : command.getScopes()) {
            for (PropertyInfo info : in(scope).values()) {
                command.getPropertyCallbackProcessor().onProperty(scope, info.getName(), info.getValue());
            }
        }
    }

    public void iterateAll(PropertyCallbackProcessor processor) {
        // Takes every scope seen so far, in HashMap order.
        iterateScopes(new IterateCommand(processor, new ArrayList<Scope>(scopes.keySet())));
    }

    public Iterable<ConfigurationRecord> getIterable() {
        // The processor is null here, as getIterableScopes reads only the command's scopes.
        return getIterableScopes(new IterateCommand(null, new ArrayList<Scope>(scopes.keySet())));
    }

    public Iterable<ConfigurationRecord> getIterableScopes(IterateCommand command) {
        List<ConfigurationRecord> records = new ArrayList<ConfigurationRecord>();
        for (Scope scope : command.getScopes()) {
            for (PropertyInfo info : in(scope).values()) {
                records.add(new ConfigurationRecord(scope, info.getName(), ConfigurationUtils.fromObject(info.getValue())));
            }
        }
        return records;
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    public void setPropertyAsStream(Scope scope, String name, PropertyType type, InputStream stream) {
        throw new UnsupportedOperationException();
    }

    public InputStream getPropertyAsStream(GetCommand command) {
        throw new UnsupportedOperationException();
    }

    public void removeProperty(Scope scope, String name) {
        throw new UnsupportedOperationException();
    }

    public void removeProperty(String name) {
        throw new UnsupportedOperationException();
    }

    public void removeProperties(Scope scope, Set<String> names) {
        throw new UnsupportedOperationException();
    }

    public void removeProperties(Set<String> names) {
        throw new UnsupportedOperationException();
    }

    public Set<String> listProperties(Scope scope, String namePrefix) {
        throw new UnsupportedOperationException();
    }

    public Set<String> listProperties(String namePrefix) {
        throw new UnsupportedOperationException();
    }

    public Set<String> listStringProperties(String namePrefix) {
        throw new UnsupportedOperationException();
    }
}
