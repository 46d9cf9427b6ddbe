/*
 * Configuration error raised when a stored property value cannot be decrypted, carrying a
 * localized message.
 */
package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.L10nConfiguration;

public class ConfigurationDecryptException extends ConfigurationException {

    public ConfigurationDecryptException(L10nConfiguration l10nConfiguration) {
        super(l10nConfiguration);
    }
}
