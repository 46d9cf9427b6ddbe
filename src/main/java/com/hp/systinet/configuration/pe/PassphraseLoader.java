package com.hp.systinet.configuration.pe;

/**
 * Loads the passphrase that protects encrypted passwords.
 */
public interface PassphraseLoader {

    String getPasswordProtectionPassphrase() throws PasswordEncryptionException;
}
