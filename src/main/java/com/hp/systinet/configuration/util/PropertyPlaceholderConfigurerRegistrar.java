/*
 * A Spring bean factory post-processor that passes the bean factory to an injected
 * PropertyPlaceholderConfigurer, so placeholder resolution runs whenever this registrar runs.
 */
package com.hp.systinet.configuration.util;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class PropertyPlaceholderConfigurerRegistrar implements BeanFactoryPostProcessor {
    private PropertyPlaceholderConfigurer propertyPlaceholderConfigurer;

    public void setPropertyPlaceholderConfigurer(PropertyPlaceholderConfigurer propertyPlaceholderConfigurer) {
        this.propertyPlaceholderConfigurer = propertyPlaceholderConfigurer;
    }

    public PropertyPlaceholderConfigurer getPropertyPlaceholderConfigurer() {
        return propertyPlaceholderConfigurer;
    }

    /**
     * The configurer must be set before the factory is processed, because the call goes through
     * the getter with no null check.
     */
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        getPropertyPlaceholderConfigurer().postProcessBeanFactory(beanFactory);
    }
}
