package com.hp.systinet.configuration.pe;

/**
 * Encrypts and decrypts password texts.
 */
public interface EncryptionEngine {

    /**
     * The prefix that marks a value encrypted by this engine.
     */
    String getPrefix();

    String encrypt(String openText) throws PasswordEncryptionException;

    String decrypt(String encrypted) throws PasswordEncryptionException;
}
