/*
 * Starts a Spring context over a MapConfiguration store and checks that
 * RefreshableConfigurationPostProcessor fills members annotated with
 * ConfigurationPropertyNameAware from the topLevelDomain scope. It also checks that
 * ConfigurationRefresherInvokerImpl re-applies properties whose revision is above the highest one
 * seen. The three refreshable kinds differ: plain ones get new values directly, while internal and
 * explicit ones receive an Executable that performs the update when they run it. An optional
 * Polling configuration adds a manager that calls the invoker every second and can be paused,
 * resumed and stopped with the context.
 */
package com.hp.systinet.configuration.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.configuration.ConfigurationFacade;
import com.hp.systinet.configuration.ConfigurationScopeFactory;
import com.hp.systinet.configuration.MapConfiguration;
import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.annotation.ConfigurationPropertyNameAware;
import com.hp.systinet.configuration.refresh.manager.ConfigurationRefreshManagerImpl;
import com.hp.systinet.configuration.refresh.spring.RefreshableConfigurationPostProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.lang.Executable;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.SimpleAsyncTaskExecutor;

public class RefreshTest {

    /**
     * Scope the store writes to in setUp and that the annotated beans read from; writes to other
     * scopes do not reach the beans.
     */
    private static final Scope TOP = ConfigurationScopeFactory.instance().getDomainScope("topLevelDomain");

    /** A plain refreshable: changed values are written into it at once. */
    public static class Poller implements ConfigurationRefreshable {
        /**
         * Private field with no setter: the value is set directly, and the string "30" is
         * converted to int.
         */
        @ConfigurationPropertyNameAware("poller.interval")
        private int interval;

        private String url;

        /**
         * A private method can carry the annotation too, and is called with the property value.
         */
        @ConfigurationPropertyNameAware("poller.url")
        private void setUrl(String url) {
            this.url = url;
        }
    }

    /** Runs the refresh it is handed. */
    public static class Internal implements ConfigurationInternalRefreshable {
        /**
         * Same property as Poller, converted here to long, so one value feeds members of different
         * types.
         */
        @ConfigurationPropertyNameAware("poller.interval")
        private long interval;

        private Map<String, ?> changed;

        /**
         * Stores the changed map, then runs the refresh; without refresh.execute() the interval
         * would keep its old value.
         */
        public void onNewConfiguration(Executable<Void> refresh, Map<String, ?> properties) {
            changed = properties;
            refresh.execute();
        }
    }

    /** Runs the refresh it is handed and counts the calls. */
    public static class Explicit implements ConfigurationExplicitRefreshable {
        @ConfigurationPropertyNameAware("poller.interval")
        private Integer interval;

        private int calls;

        /**
         * Counts calls so tests can show that a refresh with no changes does not call back.
         */
        public void onNewConfiguration(Executable<Void> refresh) {
            calls++;
            refresh.execute();
        }
    }

    /** The module's beans as a caller's application declares them. */
    @Configuration
    static class Beans {
        @Bean
        static RefreshableConfigurationPostProcessor postProcessor(ConfigurationFacade facade) {
            RefreshableConfigurationPostProcessor postProcessor = new RefreshableConfigurationPostProcessor();
            postProcessor.setCfgFacade(facade);
            postProcessor.setScopeFactory(ConfigurationScopeFactory.instance());
            return postProcessor;
        }

        @Bean
        ScopeFactory scopeFactory() {
            return ConfigurationScopeFactory.instance();
        }

        @Bean
        ConfigurationRefresherImpl refresher() {
            return new ConfigurationRefresherImpl();
        }

        @Bean
        ConfigurationRefresherInvokerImpl invoker() {
            return new ConfigurationRefresherInvokerImpl();
        }

        @Bean
        Poller poller() {
            return new Poller();
        }

        @Bean
        Internal internal() {
            return new Internal();
        }

        @Bean
        Explicit explicit() {
            return new Explicit();
        }
    }

    /**
     * Kept separate so only the polling test starts a background manager.
     */
    @Configuration
    static class Polling {
        /**
         * init starts polling when the context starts, and destroy stops it when the context
         * closes.
         */
        @Bean(initMethod = "init", destroyMethod = "destroy")
        ConfigurationRefreshManagerImpl manager(ConfigurationRefresherInvoker invoker) {
            ConfigurationRefreshManagerImpl manager = new ConfigurationRefreshManagerImpl();
            manager.setEnabled(true);
            manager.setTaskExecutor(new SimpleAsyncTaskExecutor());
            manager.setCfgRefresherInvoker(invoker);
            manager.setPollingIntervalSeconds(1);
            return manager;
        }
    }

    /**
     * Fresh per test, as JUnit makes a new instance for each test method.
     */
    private final MapConfiguration store = new MapConfiguration();

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

    @Before
    public void setUp() {
        store.setProperty(TOP, "poller.interval", "30");
        store.setProperty(TOP, "poller.url", "http://a");
        store.setProperty(TOP, "other", "x");
        // Registered before the context refreshes so beans created during refresh can obtain it.
        context.getBeanFactory().registerSingleton("configuration", store);
    }

    @After
    public void close() {
        context.close();
    }

    /**
     * Register then refresh, done once per test: a plain Spring context cannot be refreshed twice.
     */
    private void start(Class<?>... configurations) {
        context.register(configurations);
        context.refresh();
    }

    @Test
    public void setsAnnotatedMembersAtStart() {
        start(Beans.class);
        Poller poller = context.getBean(Poller.class);
        assertEquals(30, poller.interval);
        assertEquals("http://a", poller.url);
        assertEquals(30L, context.getBean(Internal.class).interval);
        assertEquals(Integer.valueOf(30), context.getBean(Explicit.class).interval);
        // The three writes in setUp leave the highest revision at 2; the post-processor and the
        // invoker agree on it.
        assertEquals(Long.valueOf(2), context.getBean(RefreshableConfigurationPostProcessor.class).getHighestPropertyRevision());
        assertEquals(Long.valueOf(2), context.getBean(ConfigurationRefresherInvoker.class).getHighestPropertyRevision());
    }

    @Test
    public void refreshesPropertiesChangedSinceHighestRevision() {
        start(Beans.class);
        ConfigurationRefresherInvoker invoker = context.getBean(ConfigurationRefresherInvoker.class);
        Internal internal = context.getBean(Internal.class);
        Explicit explicit = context.getBean(Explicit.class);
        store.setProperty(TOP, "poller.interval", "45");
        store.setProperty("poller.url", "http://default");

        invoker.refreshConfiguration();
        assertEquals(45, context.getBean(Poller.class).interval);
        assertEquals("http://a", context.getBean(Poller.class).url);
        assertEquals(45L, internal.interval);
        // The changed map holds the raw stored string "45", not the converted long.
        assertEquals("45", internal.changed.get("poller.interval"));
        assertEquals(1, explicit.calls);
        assertEquals(Integer.valueOf(45), explicit.interval);
        assertEquals(Long.valueOf(4), invoker.getHighestPropertyRevision());

        // With no writes since revision 4, the second refresh leaves the changed map null and the
        // explicit call count at 1.
        internal.changed = null;
        invoker.refreshConfiguration();
        assertNull(internal.changed);
        assertEquals(1, explicit.calls);
    }

    @Test
    public void managerPollsAndCanBePausedResumedAndStopped() throws Exception {
        start(Beans.class, Polling.class);
        ConfigurationRefreshManager manager = context.getBean(ConfigurationRefreshManager.class);
        Poller poller = context.getBean(Poller.class);
        assertTrue(manager.isRunning());
        store.setProperty(TOP, "poller.interval", "60");
        // Polling runs every second on another thread, so the test waits instead of asserting at
        // once.
        await(() -> poller.interval == 60);

        manager.pauseRefreshing();
        assertFalse(manager.isRunning());
        // After the pause, 2.5 seconds covers more than two polling intervals, and the value must
        // still be 60.
        Thread.sleep(300);
        store.setProperty(TOP, "poller.interval", "90");
        Thread.sleep(2500);
        assertEquals(60, poller.interval);

        manager.startOrResumeManager();
        assertTrue(manager.isRunning());
        await(() -> poller.interval == 90);

        // Closing the context runs the destroy method, which stops the manager.
        context.close();
        assertFalse(manager.isRunning());
    }

    /**
     * Polls up to 100 times, 100 ms apart, so about 10 seconds at most, then asserts once more so
     * a timeout fails with a clear result.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
