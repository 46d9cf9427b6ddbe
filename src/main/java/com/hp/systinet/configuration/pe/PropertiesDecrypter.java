package com.hp.systinet.configuration.pe;

import java.util.Properties;

/**
 * A Properties object (specified by encryptedProperties) may contain encrypted data.
 * Calling 'getDecryptedProperties' decrypts all keys that have a value associated with
 * them and returns a new list that contains the decrypted data. A value that cannot be decrypted
 * fails the call with its ConfigurationException.
 */
public class PropertiesDecrypter {
    private EncryptionPasswordManager passwordManager;
    private Properties encryptedProperties;

    public EncryptionPasswordManager getPasswordManager() {
        return passwordManager;
    }

    public void setPasswordManager(EncryptionPasswordManager passwordManager) {
        this.passwordManager = passwordManager;
    }

    public Properties getEncryptedProperties() {
        return encryptedProperties;
    }

    public void setEncryptedProperties(Properties encryptedProperties) {
        this.encryptedProperties = encryptedProperties;
    }

    public Properties getDecryptedProperties() {
        Properties decryptedProperties = new Properties();
        for (Object key : encryptedProperties.keySet()) {
            Object value = encryptedProperties.get(key);
            if (value != null) {
                if (value instanceof String) {
                    value = passwordManager.decrypt((String) value);
                }
                decryptedProperties.put(key, value);
            }
        }
        return decryptedProperties;
    }
}
