package com.hp.systinet.configuration.strategy;

/**
 * Whether a read gives the property's default value.
 */
public enum DefaultFallbackStrategy {
    /**
     * The value in the scope, else the default value.
     */
    FALLBACK_TO_DEFAULT,
    /**
     * The default value only.
     */
    DEFAULT_ONLY,
    /**
     * The value in the scope only.
     */
    NO_DEFAULT
}
