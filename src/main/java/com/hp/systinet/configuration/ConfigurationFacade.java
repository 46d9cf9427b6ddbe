package com.hp.systinet.configuration;

import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.command.IterateCommand;
import com.hp.systinet.configuration.command.ListCommand;
import com.hp.systinet.configuration.iterate.ConfigurationRecord;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * Facade for reading and writing configuration properties in scopes. Its implementation, the
 * configuration store, is handed in by the caller of this module.
 */
public interface ConfigurationFacade {

    /**
     * Pass the properties of the command's scopes to its callback processor.
     */
    void iterateScopes(IterateCommand command);

    /**
     * Pass all properties of all scopes to the processor.
     */
    void iterateAll(PropertyCallbackProcessor processor);

    Iterable<ConfigurationRecord> getIterable();

    Iterable<ConfigurationRecord> getIterableScopes(IterateCommand command);

    /**
     * Return the value of the property in the scope, else its default value.
     */
    <T> T getProperty(Scope scope, String name);

    /**
     * Return the default value of the property.
     */
    <T> T getProperty(String name);

    <T> T getProperty(GetCommand command);

    void setPropertyAsStream(Scope scope, String name, PropertyType type, InputStream stream);

    InputStream getPropertyAsStream(GetCommand command);

    /**
     * Return the property's name, value and revision, or null when it has no value.
     */
    PropertyInfo getPropertyInfo(GetCommand command);

    void setProperty(Scope scope, String name, Object value);

    void setProperty(String name, Object value);

    void setProperties(Scope scope, Map<String, ?> properties);

    void setProperties(Map<String, ?> properties);

    void removeProperty(Scope scope, String name);

    void removeProperty(String name);

    void removeProperties(Scope scope, Set<String> names);

    void removeProperties(Set<String> names);

    Set<String> listProperties(Scope scope, String namePrefix);

    Set<String> listProperties(String namePrefix);

    /**
     * Return the names of the properties that the command selects.
     */
    Set<String> listProperties(ListCommand command);
}
