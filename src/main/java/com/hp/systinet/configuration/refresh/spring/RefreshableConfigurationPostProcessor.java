package com.hp.systinet.configuration.refresh.spring;

import com.hp.systinet.configuration.ConfigurationFacade;
import com.hp.systinet.configuration.PropertyInfo;
import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.refresh.ConfigurationRefreshable;
import com.hp.systinet.configuration.scope.Scope;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * Implementation of Bean Post Processor which changes all configurable properties on beans which are annotated and
 * remembers which members belong to which configuration property.
 *
 */
public class RefreshableConfigurationPostProcessor implements BeanPostProcessor {
    /**
     * Values are injected before initialization, so a bean's own init callbacks already see the
     * configured values.
     */
    private static final Log log = LogFactory.getLog(RefreshableConfigurationPostProcessor.class);

    /**
     * Max configuration property revision at the time when initialization was finished.
     */
    private Long highestPropertyRevision = -1L;

    /**
     * Reference to configuration facade.
     */
    private ConfigurationFacade cfgFacade;

    /**
     * Map contains link from a class to refreshable properties of the class (changed field). We never remove anything
     * from this map.
     */
    private Map<Class<?>, Map<String, List<Member>>> propertiesForClassMap;

    /**
     * Scope factory.
     */
    private ScopeFactory scopeFactory;

    /**
     * Field filter filters all fields which are marked by ConfigurationPropertyNameAware anotation.
     */
    private final ReflectionUtils.FieldFilter fieldFilter = new ReflectionUtils.FieldFilter() {
        public boolean matches(Field field) {
            return field.isAnnotationPresent(ConfigurationPropertyNameAware.class);
        }
    };

    /**
     * Method filter filters all methods which are marked by ConfigurationPropertyNameAware anotation.
     */
    private final ReflectionUtils.MethodFilter methodFilter = new ReflectionUtils.MethodFilter() {
        public boolean matches(Method method) {
            return method.isAnnotationPresent(ConfigurationPropertyNameAware.class);
        }
    };

    /**
     * Only ConfigurationRefreshable beans are touched. Fields are set before methods, and the
     * class is then recorded with every annotated member found, including those whose property had
     * no value.
     */
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // Return object which is not instance of our marker interface
        if (!(bean instanceof ConfigurationRefreshable)) {
            return bean;
        }

        // construct map of configuration properties names attached to object
        Map<String, List<Member>> configurationFieldForJavaField = new HashMap<String, List<Member>>();

        // set configuration value to object
        changeRefreshablePropertiesOnBean(bean, cfgFacade, configurationFieldForJavaField);
        // set class properties
        putRefreshablePropertyToClass(bean.getClass(), configurationFieldForJavaField);

        return bean;
    }

    /**
     * Nothing to do here. All injection happens before initialization.
     */
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    /**
     * Maps class to property name to the members to update when that property changes. This is
     * null if no refreshable bean has been processed yet.
     */
    public Map<Class<?>, Map<String, List<Member>>> getRefreshablePropertiesForClass() {
        return propertiesForClassMap;
    }

    /**
     * Get max configuration property revision known at the moment of initialization. NOTE: The max configuration
     * property can be a updated later (will be changed only in case, that there are refreshable beans after app.
     * initialization).
     *
     * @return max known configuration property revision (on application initialization).
     */
    public Long getHighestPropertyRevision() {
        return highestPropertyRevision;
    }

    /**
     * Set configuration facade
     *
     * @param cfgFacade configuration facade
     */
    public void setCfgFacade(ConfigurationFacade cfgFacade) {
        this.cfgFacade = cfgFacade;
    }

    /**
     * Set scope factory
     *
     * @param scopeFactory scope factory
     */
    public void setScopeFactory(ScopeFactory scopeFactory) {
        this.scopeFactory = scopeFactory;
    }

    /**
     * Change configurable properties on bean, and put configurable properties to map (get configurable value).
     *
     * @param bean                      bean with configurable property
     * @param cfgFacade                 configuration facade
     * @param changedProperties map with property name and fields or method list (to which the property belong).
     */
    private void changeRefreshablePropertiesOnBean(
            final Object bean,
            final ConfigurationFacade cfgFacade,
            final Map<String, List<Member>> changedProperties) {
        // Fields first, then one-argument methods. A method setting the same property therefore
        // runs after the field is assigned.
        refreshFields(bean, cfgFacade, changedProperties);
        refreshMethods(bean, cfgFacade, changedProperties);
    }

    private void refreshFields(final Object bean,
                               final ConfigurationFacade cfgFacade,
                               final Map<String, List<Member>> changedProperties) {
        // set as accessible & try to initialize object field
        ReflectionUtils.doWithFields(
                bean.getClass(),
                new ReflectionUtils.FieldCallback() {
                    // Spring's doWithFields also visits superclass fields, so inherited annotated
                    // fields are set too.
                    public void doWith(Field field) {
                        try {
                            ConfigurationPropertyNameAware annotation =
                                    field.getAnnotation(ConfigurationPropertyNameAware.class);
                            // A null value leaves the field at its current value. The field is
                            // still registered, so a later refresh can set it.
                            final Object value = getPropertyValue(
                                    scopeFactory.getCurrentScope(), cfgFacade, annotation.value());
                            if (value != null) {
                                field.setAccessible(true);
                                // Convert String -> specific data type.
                                if (value instanceof String) {
                                    // String values are converted to the field's declared type
                                    // through ConvertUtils. Other values are assigned as they are
                                    // and must already match the type.
                                    field.set(bean, ConvertUtils.convert((String) value, field.getType()));
                                } else {
                                    field.set(bean, value);
                                }
                            }

                            putMemberForPropertyName(annotation.value(), field, changedProperties);
                        } catch (Throwable e) {
                            // Any failure, including conversion, is rethrown unchecked. Bean
                            // creation fails rather than leaving a half-configured bean.
                            throw new RuntimeException("doWith(Field) : Problem when try to set refreshable field: "
                                    + field.getName()
                                    + " with expression: "
                                    + field.getAnnotation(ConfigurationPropertyNameAware.class).value(), e);
                        }
                    }
                }, fieldFilter);
    }

    private void refreshMethods(final Object bean,
                                final ConfigurationFacade cfgFacade,
                                final Map<String, List<Member>> changedProperties) {
        // set as accessible & try to initialize object methods

        ReflectionUtils.doWithMethods(
                bean.getClass(),
                new ReflectionUtils.MethodCallback() {
                    public void doWith(Method method) {
                        try {
                            ConfigurationPropertyNameAware annotation =
                                    method.getAnnotation(ConfigurationPropertyNameAware.class);
                            final Object value = getPropertyValue(
                                    scopeFactory.getCurrentScope(), cfgFacade, annotation.value());
                            // The one-parameter check runs only when a value exists. A method with
                            // the wrong signature and no stored value is registered without error.
                            if (value != null) {
                                method.setAccessible(true);
                                // !!! use only method with 1 parameter !!!
                                if (method.getParameterTypes() == null
                                        || method.getParameterTypes().length != 1) {
                                    throw new IllegalStateException("Method "
                                            + method.getName()
                                            + " on " + bean
                                            + " haven't 1 parameter.");
                                }
                                // Convert String -> specific data type.
                                if (value instanceof String) {
                                    // The String is converted to the type of the single parameter
                                    // before invoking.
                                    method.invoke(bean, ConvertUtils.convert(
                                            (String) value, method.getParameterTypes()[0]));
                                } else {
                                    method.invoke(bean, value);
                                }


                            }

                            // Registered under the annotation's expression. Several members with
                            // the same expression share one list.
                            putMemberForPropertyName(annotation.value(), method, changedProperties);
                        } catch (Throwable e) {
                            throw new RuntimeException("doWith(Method) : Problem when try to set refreshable field: "
                                    + method.getName()
                                    + " with expression: "
                                    + method.getAnnotation(ConfigurationPropertyNameAware.class).value(), e);
                        }
                    }
                }, methodFilter);
    }

    /**
     * Put class and properties to map.
     *
     * @param clazz                   class
     * @param refreshableProperties map properties of all properties in class
     */
    private void putRefreshablePropertyToClass(Class<?> clazz, Map<String, List<Member>> refreshableProperties) {
        // The map is never pruned. A second bean of the same class replaces the entry with its own
        // member map.
        if (propertiesForClassMap == null) {
            propertiesForClassMap = new HashMap<Class<?>, Map<String, List<Member>>>();
        }

        propertiesForClassMap.put(clazz, refreshableProperties);
    }

    /**
     * Put member to property name list in map.
     *
     * @param propertyName  property name
     * @param member        reflection Member object (field, method, ...)
     * @param changedProperties map correspondence between property, field and method
     */
    private void putMemberForPropertyName(
            String propertyName,
            Member member,
            Map<String, List<Member>> changedProperties) {
        // get exist map field of fields
        List<Member> existFieldList = changedProperties.get(propertyName);
        // put to list new member (field, method)
        if (existFieldList == null) {
            // The map entry ends up holding existFieldList, because the put after the add
            // overwrites it.
            existFieldList = new ArrayList<Member>();
            changedProperties.put(propertyName, new ArrayList<Member>());
        }

        // add field to field list
        existFieldList.add(member);
        changedProperties.put(propertyName, existFieldList);
    }

    /**
     * Get property value.
     *
     * @param scope scope
     * @param cfgFacade configuration facade
     * @param name property name (expression)
     */
    private Object getPropertyValue(Scope scope, ConfigurationFacade cfgFacade, String name) {
        // A null PropertyInfo means no value. The revision is not tracked in that case.
        final PropertyInfo pi = cfgFacade.getPropertyInfo(new GetCommand(scope, name));
        if (pi == null) {
            return null;
        }
        // A null revision is ignored. Otherwise the largest revision seen during injection is
        // kept.
        if (pi.getRevision() != null && pi.getRevision() > highestPropertyRevision) {
            highestPropertyRevision = pi.getRevision();
        }

        return pi.getValue();
    }
}
