/*
 * The test expects PropertyPlaceholderConfigurerRegistrar, given a configurer as a bean property,
 * to make that configurer resolve placeholders in other bean definitions of the same context, so
 * that "${greeting}" becomes "hello" from an in-memory properties source.
 */
package com.hp.systinet.configuration.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ByteArrayResource;

public class PropertyPlaceholderConfigurerRegistrarTest {

    @Test
    public void resolvesPlaceholdersWithTheGivenConfigurer() {
        PropertyPlaceholderConfigurer configurer = new PropertyPlaceholderConfigurer();
        // The properties text is a single key, so a resolved placeholder can only come from this
        // configurer.
        configurer.setLocation(new ByteArrayResource("greeting=hello".getBytes()));
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            // The configurer goes in as a property value, not as its own bean definition, so
            // resolution depends on the registrar applying it.
            context.registerBean(PropertyPlaceholderConfigurerRegistrar.class,
                    bd -> bd.getPropertyValues().add("propertyPlaceholderConfigurer", configurer));
            context.registerBean("greeting", StringBuilder.class,
                    bd -> bd.getConstructorArgumentValues().addGenericArgumentValue("${greeting}"));
            // Placeholders are resolved here, before the bean is created, so the constructor
            // receives "hello" and not the literal text.
            context.refresh();
            assertEquals("hello", context.getBean("greeting").toString());
        }
    }
}
