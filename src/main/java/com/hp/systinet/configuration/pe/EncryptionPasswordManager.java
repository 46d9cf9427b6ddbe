package com.hp.systinet.configuration.pe;

/**
 * Encrypts password values with its engine and marks them with the engine's prefix, and decrypts
 * marked values. Values without the prefix pass through decryption unchanged.
 */
public class EncryptionPasswordManager {

    private EncryptionEngine encryptionEngine;

    public void setEncryptionEngine(EncryptionEngine encryptionEngine) {
        this.encryptionEngine = encryptionEngine;
    }

    /**
     * @return true if the value is a String with the engine's prefix
     */
    public boolean isEncrypted(Object value) {
        return value instanceof String && ((String) value).startsWith(encryptionEngine.getPrefix());
    }

    /**
     * @return the prefix followed by the encrypted text of the value
     */
    public Object encrypt(Object value) throws PasswordEncryptionException {
        return encryptionEngine.getPrefix() + encryptionEngine.encrypt((String) value);
    }

    /**
     * @return the decrypted text of an encrypted value, any other value unchanged
     */
    public String decrypt(String value) throws PasswordEncryptionException {
        return (String) decrypt((Object) value);
    }

    public Object decrypt(Object value) throws PasswordEncryptionException {
        if (!isEncrypted(value)) {
            return value;
        }
        return encryptionEngine.decrypt(((String) value).substring(encryptionEngine.getPrefix().length()));
    }
}
