/*
 * Pushes changed configuration values into the fields and methods of one bean. The constructor
 * captures the bean, its runtime class, the new property values and a map from class to property
 * expression to the members that receive that property. execute finds the member map for the
 * bean's class and, for each listed property with a non-null new value, sets every field directly
 * or invokes every method with it. String values are converted to the field type or the first
 * parameter type with ConvertUtils, while other values are passed unchanged.
 */
package com.hp.systinet.configuration.refresh.executable;

import com.hp.systinet.lang.Executable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationRefreshValuesExecutable implements Executable<Void> {
    private static final Log log = LogFactory.getLog(ConfigurationRefreshValuesExecutable.class);

    private Class<?> clazz;
    private Map<String, ?> properties;
    private Map<Class<?>, Map<String, List<Member>>> propertiesForClassMap;
    private Object bean;

    public ConfigurationRefreshValuesExecutable(Object bean, Map<String, ?> properties,
            Map<Class<?>, Map<String, List<Member>>> propertiesForClassMap) {
        // Rejects a null bean with IllegalArgumentException before getClass is reached, so the
        // runtime class is fixed once for all later lookups.
        Validate.notNull(bean);
        this.clazz = bean.getClass();
        this.properties = properties;
        this.propertiesForClassMap = propertiesForClassMap;
        this.bean = bean;
    }

    public Void execute() {

        // Only the exact class and its direct superclass are tried; a bean two levels below a
        // registered class finds no entry, so a warning is logged and nothing is set.
        Map<String, List<Member>> refreshablePropertiesForClass = propertiesForClassMap.get(clazz);
        if (refreshablePropertiesForClass == null) {
            refreshablePropertiesForClass = propertiesForClassMap.get(clazz.getSuperclass());
            if (refreshablePropertiesForClass == null) {
                if (log.isWarnEnabled()) {
                    log.warn("execute() : Wasn't found refreshable properties for class: " + clazz);
                }
                return null;
            }
        }

        Set<Map.Entry<String, List<Member>>> entrySet = refreshablePropertiesForClass.entrySet();
        if (entrySet == null) {
            if (log.isWarnEnabled()) {
                log.warn("execute() : Wasn't found entry set with fields for class: " + clazz);
            }
            return null;
        }

        Map.Entry<String, List<Member>> entry = null;
        String propertyName = null;
        Object value = null;

        if (entrySet != null) {
            for (Iterator<Map.Entry<String, List<Member>>> it = entrySet.iterator(); it.hasNext();) {
                entry = it.next();
                propertyName = entry.getKey();
                // properties must be non-null here. Properties missing from the new map keep their
                // current member values; a class registering "a" and "b" with only "a" present
                // updates only the members of "a".
                value = properties.get(propertyName);
                if (value != null) {
                    refreshValues(clazz, bean, refreshablePropertiesForClass.get(propertyName), propertyName);
                }
            }
        }

        return null;
    }

    /**
     * Refresh all values retrieved from configuration for one JavaBeans property.
     * 
     * @return true if some values for this property was refreshed, false if none
     */
    private boolean refreshValues(Class<?> clazz, Object bean, List<Member> field, String propertyName) {
        if (field == null) {
            return false;
        }

        boolean wasChangedAnyValue = false;
        // Every member is attempted, but a failure in refreshValue throws, so the members after it
        // in the list are not set.
        for (Member member : field) {
            if (refreshValue(clazz, bean, member, propertyName)) {
                wasChangedAnyValue = true;
            }
        }
        return wasChangedAnyValue;
    }

    /**
     * Refresh one value retrieved from configuration for one JavaBeans property.
     * 
     * @return true if this property was refreshed, false if none
     */
    private boolean refreshValue(Class<?> clazz, Object bean, Member member, String propertyName) {
        boolean wasRunned = false;

        // The value is read again from properties, so a null value leaves the member untouched and
        // the method returns false.
        final Object value = properties.get(propertyName);

        if (value != null) {
            try {
                if (member instanceof Field) {
                    refreshField((Field)member, value);
                    wasRunned = true;
                } else if (member instanceof Method) {
                    refreshMethod(bean, (Method)member, value);
                    wasRunned = true;
                }

            } catch (Throwable ex) {
                // Catching Throwable means failures thrown inside the setter itself, which arrive
                // as InvocationTargetException, are rethrown with the original exception as the
                // cause.
                throw new RuntimeException("doWith(Method) : Problem when try to set refreshable member: " + member.getName()
                        + " with expression: " + propertyName, ex);
            }
        }
        return wasRunned;
    }

    /**
     * Invoke refresh of method.
     * 
     * @param bean
     * @param method
     * @param value
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws IllegalStateException
     */
    private void refreshMethod(Object bean, Method method, Object value) throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, IllegalStateException {
        // Lets non-public setters be invoked as well.
        method.setAccessible(true);
        if (method.getParameterTypes() != null && method.getParameterTypes().length > 0) {
            if (value instanceof String) {
                // Only the first parameter type guides conversion; for example "30" with an int
                // parameter becomes Integer 30, which invoke unboxes.
                method.invoke(bean, ConvertUtils.convert((String)value, method.getParameterTypes()[0]));
            } else {
                method.invoke(bean, value);
            }
        } else {
            // A method with no parameters cannot receive a value, and refreshValue wraps this
            // exception in a RuntimeException.
            throw new IllegalStateException("Method " + method.getName() + " on " + bean + " haven't 1 parameter.");
        }
    }

    /**
     * Invoke refresh of field.
     * 
     * @param field
     * @param value
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private void refreshField(Field field, Object value) throws IllegalArgumentException, IllegalAccessException {
        field.setAccessible(true);
        if (value instanceof String) {
            // Writes to the captured bean; for example "true" into a boolean field is converted to
            // Boolean.TRUE before set unboxes it.
            field.set(bean, ConvertUtils.convert((String)value, field.getType()));
        } else {
            field.set(bean, value);
        }
    }

}
