/*
 * Filter that tries to decrypt every String value it sees, whatever the property name, and passes
 * other types through. A failed decryption either returns the value unchanged or raises a
 * ConfigurationDecryptException whose message names the property, its value, the source and a
 * reason.
 */
package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.L10nConfiguration;
import com.hp.systinet.configuration.filter.PropertyFilter;

/**
 * <code>PropertyFilter</code> used for decrypting <code>String</code> type
 * properties.
 *
 * Regardless the property, every <code>String</code> property is
 * decrypted.
 */
public class PropertyDecryptor implements PropertyFilter {

    /**
     * Only selects which localized reason key goes into the error message: PD_reasonBadPass when
     * true, PD_reasonNoPass when false.
     */
    private boolean passphrase;

    private boolean ignoreErrors;

    private EncryptionPasswordManager passwordManager;

    /**
     * Describes where the properties came from; used only in the error message.
     */
    private String sourceInfo;


    public PropertyDecryptor(boolean passphrase,
                             EncryptionPasswordManager passwordManager,
                             boolean ignoreErrors, String sourceInfo) {
        this.passphrase = passphrase;
        this.passwordManager = passwordManager;
        this.ignoreErrors = ignoreErrors;
        this.sourceInfo = sourceInfo;
    }

    public <T> T process(String propertyName, T propertyValue) {
        if (propertyValue instanceof String) {
            try {
                return (T) passwordManager.decrypt((String) propertyValue);
                // property type is not changed
            } catch (PasswordEncryptionException e) {
                if (ignoreErrors) {
                    return propertyValue;
                }
                String reason = new L10nConfiguration(
                        passphrase ? "PD_reasonBadPass" : "PD_reasonNoPass")
                        .getString();
                throw new ConfigurationDecryptException(
                        new L10nConfiguration("PD_errCouldNotDecrypt",
                        propertyName, propertyValue, sourceInfo, reason));
            }
        }

        return propertyValue;
    }
}
