/*
 * Signals that a password could not be encrypted or decrypted; as a subclass of
 * ConfigurationException it is unchecked, builds its localized message the same way and is caught
 * by any handler for ConfigurationException.
 */
package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.ConfigurationException;

import org.hp.systinet.localization.L10n;

/**
 * Password encryption or decryption failed.
 */
public class PasswordEncryptionException extends ConfigurationException {

    private static final long serialVersionUID = 1L;

    public PasswordEncryptionException(L10n message) {
        super(message);
    }

    public PasswordEncryptionException(Throwable cause) {
        super(cause);
    }

    public PasswordEncryptionException(L10n message, Throwable cause) {
        super(message, cause);
    }
}
