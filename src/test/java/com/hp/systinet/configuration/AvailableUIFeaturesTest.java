/*
 * Checks AvailableUIFeatures, autowired by type in a Spring context against an in-memory
 * MapConfiguration, for which stored strings it reads as on and where its setters write. Defaults
 * lie in the null scope and overrides in TOP, so each assertion shows whether a getter reads the
 * domain value or the default alone.
 */
package com.hp.systinet.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.strategy.DefaultFallbackStrategy;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

public class AvailableUIFeaturesTest {

    private static final Scope TOP = ConfigurationScopeFactory.instance().getDomainScope("topLevelDomain");

    private final MapConfiguration store = new MapConfiguration();

    private final GenericApplicationContext context = new GenericApplicationContext();

    private AvailableUIFeatures features() {
        // Registered as the ConfigurationFacade bean named configuration, so every read and write
        // of the features object goes to this test's map.
        context.registerBean("configuration", ConfigurationFacade.class, () -> store);
        context.registerBean(ScopeFactory.class, ConfigurationScopeFactory::instance);
        context.registerBean(AvailableUIFeatures.class,
                bd -> ((AbstractBeanDefinition) bd).setAutowireMode(AbstractBeanDefinition.AUTOWIRE_BY_TYPE));
        // A GenericApplicationContext can be refreshed only once, so each test calls features() at
        // most once.
        context.refresh();
        return context.getBean(AvailableUIFeatures.class);
    }

    @After
    public void close() {
        context.close();
    }

    private Object scoped(String name) {
        GetCommand command = new GetCommand(TOP, name);
        // NO_DEFAULT makes this read see only a value stored in TOP itself, never the default, so
        // it shows what a setter wrote there.
        command.setDefaultFallbackStrategy(DefaultFallbackStrategy.NO_DEFAULT);
        return store.getProperty(command);
    }

    @Test
    public void flagIsOnOnlyForTrueAndDefaultsAreReadAlone() {
        store.setProperty("platform.rdbm.fulltextsearch", "false");
        store.setProperty(TOP, "platform.rdbm.fulltextsearch", "true");
        store.setProperty("platform.ui.preferences.newButtonEnable", "true");
        // The domain's "TRUE" reads as off below while the default "true" reads as on, so only the
        // lower-case text counts as on.
        store.setProperty(TOP, "platform.ui.preferences.newButtonEnable", "TRUE");
        AvailableUIFeatures features = features();

        assertTrue(features.isFullTextSearch());
        assertFalse(features.getDefaultFullTextSearch());
        assertFalse(features.isCanCreateDataArtifacts());
        assertTrue(features.getDefaultCanCreateDataArtifacts());
        assertFalse(features.isEnabledSelfTest());

        // With nothing stored the default getter gives "skipped"; after both writes it gives the
        // default "strict", not TOP's "none", so it reads the store on each call and ignores the
        // domain value.
        assertEquals("skipped", features.getDefaultCertVerification());
        store.setProperty("platform.certVerification", "strict");
        store.setProperty(TOP, "platform.certVerification", "none");
        assertEquals("strict", features.getDefaultCertVerification());
    }

    @Test
    public void savesToTopLevelDomainOnlyWherePropertyExists() {
        store.setProperty("platform.rdbm.fulltextsearch", "true");
        AvailableUIFeatures features = features();

        features.save(false, true);
        assertEquals("false", scoped("platform.rdbm.fulltextsearch"));
        assertNull(store.getProperty(TOP, "platform.ui.preferences.newButtonEnable"));

        // With the property stored nowhere this call writes nothing to TOP; once a default exists,
        // the same call stores "true" there.
        features.setEnabledSelfTest(true);
        assertNull(store.getProperty(TOP, "shared.selfTest.enabled"));
        store.setProperty("shared.selfTest.enabled", "false");
        features.setEnabledSelfTest(true);
        assertEquals("true", scoped("shared.selfTest.enabled"));
        assertTrue(features.isEnabledSelfTest());
    }
}
