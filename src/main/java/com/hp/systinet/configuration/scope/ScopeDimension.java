package com.hp.systinet.configuration.scope;

/**
 * Dimensions of a scope, in the order scopes print and iterate them.
 */
public enum ScopeDimension {
    DOMAIN,
    USER
}
