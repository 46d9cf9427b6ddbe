package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.L10nConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.springframework.core.io.Resource;

/**
 * A <code>PassphraseLoader</code> that gets the password protection passphrase
 * from a file at the given location.
 *
 * This loader is used on server side and loads the passphrase from the
 * {@code passphraseFileLocation} file.
 */
public class ServerPassphraseLoader implements PassphraseLoader {

    private Resource passphraseFileLocation;


    /**
     * Get the location of the password protection passphrase file.
     *
     * @return The location of the password protection passphrase file.
     */
    public Resource getPassphraseFileLocation() {
        return passphraseFileLocation;
    }

    /**
     * Set the path to a file where password protection passphrase is stored.
     *
     * @param passphraseFileLocation The path to a file where password protection passphrase is
     *                               stored.
     */
    public void setPassphraseFileLocation(Resource passphraseFileLocation) {
        this.passphraseFileLocation = passphraseFileLocation;
    }

    public String getPasswordProtectionPassphrase() throws PasswordEncryptionException {
        if (!passphraseFileLocation.exists()) {
            throw new PasswordEncryptionException(
                    new L10nConfiguration("configuration.pe.missing-passphrase-file")
                            .arg(passphraseFileLocation));
        }

        InputStream in = null;
        try {
            in = passphraseFileLocation.getInputStream();

            BufferedReader r
                    = new BufferedReader(new InputStreamReader(in));
            String ppKey = r.readLine();

            if (ppKey == null || (ppKey = ppKey.trim()).length() == 0) {
                throw new PasswordEncryptionException(
                    new L10nConfiguration("configuration.pe.incorrect-passphrase-file")
                            .arg(passphraseFileLocation));
            }

            return ppKey;
        } catch (IOException e) {
            throw new PasswordEncryptionException (e);
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
        }
    }
}
