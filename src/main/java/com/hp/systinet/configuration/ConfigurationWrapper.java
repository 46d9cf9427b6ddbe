/*
 * Forwards each Configuration call to the wrapped configuration held in a protected field, and
 * subclasses inherit that forwarding. Single property names and command objects are passed through
 * ConfigurationUtils before the call is forwarded. Bulk maps and name sets, prefixes, iterateAll,
 * getIterable and clear are forwarded unchecked. setConfiguration has to run first, because every
 * forwarding method dereferences the field.
 */
package com.hp.systinet.configuration;

import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.command.IterateCommand;
import com.hp.systinet.configuration.command.ListCommand;
import com.hp.systinet.configuration.iterate.ConfigurationRecord;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.util.ConfigurationUtils;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * Abstract class for wrapping common implementation of Configuration.<br>
 * Delegates all calls to the wrapped configuration, validating property
 * names and commands first where applicable.
 */
abstract public class ConfigurationWrapper implements Configuration {
    /**
     * Target of every forwarded call; it stays null until setConfiguration is called, so earlier
     * calls fail when they reach it.
     */
    protected Configuration configuration;

    public void iterateScopes(IterateCommand command) {
        // The command is checked first, so a command rejected by the check never reaches the
        // wrapped configuration.
        ConfigurationUtils.validateCommand(command);
        configuration.iterateScopes(command);
    }

    public void iterateAll(PropertyCallbackProcessor processor) {
        configuration.iterateAll(processor);
    }

    /**
     * Set configuration which is this service based on.
     * 
     * @param configuration the configuration
     */
    public void setConfiguration(Configuration configuration) {
        // The argument is stored as given, without a check, and is used by all later calls.
        this.configuration = configuration;
    }

    public Iterable<ConfigurationRecord> getIterable() {
        return configuration.getIterable();
    }

    /**
     * The command is handed over as given, without the check that iterateScopes applies.
     */
    public Iterable<ConfigurationRecord> getIterableScopes(IterateCommand command) {
        return configuration.getIterableScopes(command);
    }

    /**
     * Returns underlying configuration.
     * 
     * @return underlying configuration
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    public <T> T getProperty(Scope scope, String name) {
        // Only the name is validated; the scope goes to the wrapped configuration as received.
        ConfigurationUtils.validatePropertyName(name);
        return configuration.getProperty(scope, name);
    }

    public <T> T getProperty(String name) {
        // This variant has no scope argument; the wrapped configuration decides which scope
        // applies.
        ConfigurationUtils.validatePropertyName(name);
        return configuration.getProperty(name);
    }

    public <T> T getProperty(GetCommand command) {
        ConfigurationUtils.validateCommand(command);
        return configuration.getProperty(command);
    }

    public void setPropertyAsStream(Scope scope, String name,
            PropertyType type, InputStream stream) {
        // The stream and the type are not examined here, and the stream is passed on without being
        // read or closed.
        ConfigurationUtils.validatePropertyName(name);
        configuration.setPropertyAsStream(scope, name, type, stream);
    }

    public InputStream getPropertyAsStream(GetCommand command) {
        ConfigurationUtils.validateCommand(command);
        return configuration.getPropertyAsStream(command);
    }

    public PropertyInfo getPropertyInfo(GetCommand command) {
        ConfigurationUtils.validateCommand(command);
        return configuration.getPropertyInfo(command);
    }

    public void clear() {
        configuration.clear();
    }

    public void setProperty(Scope scope, String name, Object value) {
        // The name is validated before the write, so a rejected name leaves the stored properties
        // unchanged.
        ConfigurationUtils.validatePropertyName(name);
        configuration.setProperty(scope, name, value);
    }

    public void setProperty(String name, Object value) {
        ConfigurationUtils.validatePropertyName(name);
        configuration.setProperty(name, value);
    }

    public void setProperties(Scope scope, Map<String, ?> properties) {
        // Map keys are not validated here, unlike the single-name setProperty, so every key
        // reaches the wrapped configuration as given.
        configuration.setProperties(scope, properties);
    }

    public void setProperties(Map<String, ?> properties) {
        configuration.setProperties(properties);
    }

    public void removeProperty(Scope scope, String name) {
        ConfigurationUtils.validatePropertyName(name);
        configuration.removeProperty(scope, name);
    }

    public void removeProperty(String name) {
        ConfigurationUtils.validatePropertyName(name);
        configuration.removeProperty(name);
    }

    public void removeProperties(Scope scope, Set<String> names) {
        // The names in the set reach the wrapped configuration without the per-name check that
        // removeProperty applies.
        configuration.removeProperties(scope, names);
    }

    public void removeProperties(Set<String> names) {
        configuration.removeProperties(names);
    }

    public Set<String> listProperties(Scope scope, String namePrefix) {
        // The prefix is not validated, so an empty or null prefix is handled by the wrapped
        // configuration.
        return configuration.listProperties(scope, namePrefix);
    }

    public Set<String> listProperties(String namePrefix) {
        return configuration.listProperties(namePrefix);
    }

    public Set<String> listStringProperties(String namePrefix) {
        return configuration.listStringProperties(namePrefix);
    }

    public Set<String> listProperties(ListCommand command) {
        // A ListCommand is validated like GetCommand and IterateCommand before it is forwarded.
        ConfigurationUtils.validateCommand(command);
        return configuration.listProperties(command);
    }
}
