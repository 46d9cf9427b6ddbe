package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.filter.PropertyFilter;

/**
 * <code>PropertyFilter</code> used for encrypting password properties.
 *
 * Only properties with password keyword in property name (see {@link com.hp.systinet.configuration.pe.EncryptedPasswordHelper})
 * are encrypted, other are left unchanged.
 */
public class PropertyEncryptor implements PropertyFilter {

    private EncryptionPasswordManager passwordManager;


    public PropertyEncryptor(EncryptionPasswordManager passwordManager) {
        this.passwordManager = passwordManager;
    }

    public <T> T process(String propertyName, T propertyValue) {
        if (EncryptedPasswordHelper.isPasswordProperty(propertyName) &&
                !passwordManager.isEncrypted(propertyValue)) {
            return (T) passwordManager.encrypt((String) propertyValue);
        }

        return propertyValue;
    }
}
