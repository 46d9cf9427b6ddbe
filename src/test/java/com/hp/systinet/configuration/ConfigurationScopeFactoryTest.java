/*
 * Tests the shared ConfigurationScopeFactory: the current scope under the client resolver and
 * under a resolver that names a user, parent domains, the dimension order and text form of user
 * scopes, the rejection of bad domain ids, and which scope ConfigurationUtils.isSecondSubscope
 * counts as a subscope of another under each scope fallback strategy. The factory is one instance
 * for all tests, so a test that changes its resolver must put back the client resolver.
 */
package com.hp.systinet.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.configuration.domain.ClientResolver;
import com.hp.systinet.configuration.scope.ConfigurationScope;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.scope.ScopeDimension;
import com.hp.systinet.configuration.strategy.ScopeFallbackStrategy;
import com.hp.systinet.configuration.util.ConfigurationUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ConfigurationScopeFactoryTest {

    private final ConfigurationScopeFactory factory = ConfigurationScopeFactory.instance();

    @Test
    public void createsDomainAndUserScopes() {
        Scope current = factory.getCurrentScope();
        // With the client resolver the current scope is the domain scope of topLevelDomain, which
        // has no parent domains and is not an owner scope.
        assertEquals(factory.getCurrentDomainScope(), current);
        assertEquals("topLevelDomain", current.getDomain());
        assertEquals(Collections.emptyList(), current.getParentDomains());
        assertFalse(current.isOwnerScope());

        assertEquals(Collections.singletonList("topLevelDomain"), factory.getDomainScope("d").getParentDomains());

        Scope user = factory.getUserScope("u", "d");
        assertEquals(Arrays.asList(ScopeDimension.DOMAIN, ScopeDimension.USER), Arrays.asList(user.getDimensions().toArray()));
        assertEquals("u", user.getOwner());
        // The text form lists the DOMAIN dimension before USER, with exactly this spacing.
        assertEquals(" {  DOMAIN : d }  {  USER : u } ", user.toString());
    }

    @Test
    public void currentScopeIsUserScopeWhenResolverNamesUser() {
        // A resolver that returns a user name turns the current scope into that user's scope in
        // topLevelDomain.
        factory.setUserResolver(() -> "alice");
        try {
            Scope current = factory.getCurrentScope();
            assertEquals(factory.getUserScope("alice", "topLevelDomain"), current);
            assertEquals("alice", current.getDimensionValue(ScopeDimension.USER));
        } finally {
            factory.setUserResolver(new ClientResolver());
        }
    }

    @Test
    public void refusesEmptyOrSpacedDomainId() {
        for (String domainId : new String[] {"", "a b"}) {
            try {
                factory.getDomainScope(domainId);
                // AssertionError is not an IllegalArgumentException, so it escapes the catch below
                // and fails the test when an id is accepted.
                throw new AssertionError("accepted " + domainId);
            } catch (IllegalArgumentException expected) {
            }
            try {
                factory.getUserScope("u", domainId);
                throw new AssertionError("accepted " + domainId);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /**
     * isSecondSubscope takes ConfigurationScope while the factory returns the Scope interface, so
     * the cast expects that class.
     */
    private ConfigurationScope domain(String id) {
        return (ConfigurationScope) factory.getDomainScope(id);
    }

    private ConfigurationScope user(String id, String domainId) {
        return (ConfigurationScope) factory.getUserScope(id, domainId);
    }

    @Test
    public void subscopeUnderUserDomain() {
        ScopeFallbackStrategy s = ScopeFallbackStrategy.USER_DOMAIN;
        // Under USER_DOMAIN a user scope counts as a subscope of a domain scope whether the user's
        // domain is a child or the parent, d counts under topLevelDomain but not the reverse, and
        // a user scope covers only the same user, not a domain scope.
        assertTrue(ConfigurationUtils.isSecondSubscope(domain("topLevelDomain"), user("u", "d"), s));
        assertTrue(ConfigurationUtils.isSecondSubscope(domain("d"), user("u", "topLevelDomain"), s));
        assertTrue(ConfigurationUtils.isSecondSubscope(domain("topLevelDomain"), domain("d"), s));
        assertFalse(ConfigurationUtils.isSecondSubscope(domain("d"), domain("topLevelDomain"), s));
        assertTrue(ConfigurationUtils.isSecondSubscope(user("u", "d"), user("u", "d"), s));
        assertFalse(ConfigurationUtils.isSecondSubscope(user("u", "d"), user("v", "d"), s));
        assertFalse(ConfigurationUtils.isSecondSubscope(user("u", "topLevelDomain"), domain("d"), s));
    }

    @Test
    public void subscopeUnderDomainUser() {
        ScopeFallbackStrategy s = ScopeFallbackStrategy.DOMAIN_USER;
        // Under DOMAIN_USER a user in topLevelDomain covers domain d, but a user in d does not
        // cover d itself, and topLevelDomain still covers a user in d.
        assertFalse(ConfigurationUtils.isSecondSubscope(domain("d"), domain("topLevelDomain"), s));
        assertTrue(ConfigurationUtils.isSecondSubscope(user("u", "d"), user("u", "d"), s));
        assertFalse(ConfigurationUtils.isSecondSubscope(user("u", "d"), user("v", "d"), s));
        assertFalse(ConfigurationUtils.isSecondSubscope(user("u", "d"), domain("d"), s));
        assertTrue(ConfigurationUtils.isSecondSubscope(user("u", "topLevelDomain"), domain("d"), s));
        assertTrue(ConfigurationUtils.isSecondSubscope(domain("topLevelDomain"), user("u", "d"), s));
    }
}
