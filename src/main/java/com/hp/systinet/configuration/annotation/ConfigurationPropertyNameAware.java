package com.hp.systinet.configuration.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field or a one-argument method of a refreshable bean that is set from a configuration
 * property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ConfigurationPropertyNameAware {

    /**
     * The name of the configuration property.
     */
    String value();
}
