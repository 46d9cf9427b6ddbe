package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.L10nConfiguration;

/**
 * A <code>PassphraseLoader</code> that gets the password protection passphrase
 * from a system property.
 *
 * This loader is used on client side.
 */
public class ClientPassphraseLoader implements PassphraseLoader {

    private String passphraseProperty;


    /**
     * Get the property to be used as password protection passphrase.
     *
     * @return The name of the system property.
     */
    public String getPassphraseProperty() {
        return passphraseProperty;
    }

    /**
     * Set the name of the property to be used to get the password
     * protection passphrase.
     *
     * @param passphraseProperty The name of the system property.
     */
    public void setPassphraseProperty(String passphraseProperty) {
        this.passphraseProperty = passphraseProperty;
    }

    public String getPasswordProtectionPassphrase() throws PasswordEncryptionException {
        String passphrase = System.getProperty(passphraseProperty);

        if (passphrase == null || passphrase.length() == 0) {
            throw new PasswordEncryptionException(
                    new L10nConfiguration("configuration.pe.missing-passphrase-property")
                            .arg(passphraseProperty));
        }

        return passphrase;
    }
}
