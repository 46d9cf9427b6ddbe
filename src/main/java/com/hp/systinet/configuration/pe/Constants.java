package com.hp.systinet.configuration.pe;

public interface Constants {
    /**
     * Property name that specifies whether configuration password encryption is enabled or not.
     */
    String PASSWORD_ENCRYPTION_ENABLED = "password.encryption.enabled";

    /**
     * Property name for password encryption passphrase and decryption key name.
     */
    String PASSWORD_ENCRYPTION_PASSPHRASE = "password.encryption.passphrase";

    String PASSWORD_ENCRYPTION_PASSPHRASE_DEFAULT = "";

    /**
     * Property name used to specify the name of the property/system property where
     * password protection passphrase is stored.
     */
    String CLIENT_PE_PASSPHRASE_PROPERTY = "password.encryption.passphrase";
}
