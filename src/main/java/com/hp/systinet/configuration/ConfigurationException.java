/*
 * Unchecked exception of the configuration whose message is the text of an L10n, resolved by
 * getString when the exception is built; the cause-only constructor leaves the message to
 * Throwable, which takes it from the cause.
 */
package com.hp.systinet.configuration;

import org.hp.systinet.localization.L10n;

/**
 * Unchecked exception of the configuration, with a localized message.
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(L10n message) {
        super(message.getString());
    }

    public ConfigurationException(L10n message, Throwable cause) {
        super(message.getString(), cause);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
