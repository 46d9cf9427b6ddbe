package com.hp.systinet.configuration.strategy;

/**
 * Order in which the scopes are searched for a property: the user's scopes before the domains,
 * or the domains before the user's scopes.
 */
public enum ScopeFallbackStrategy {
    USER_DOMAIN,
    DOMAIN_USER
}
