/*
 * Encrypts and decrypts strings with Triple DES. Encryption turns text into UTF-8 bytes, enciphers
 * them and Base64-encodes the result, and decryption reverses those steps. The key comes from the
 * passphrase loader: its passphrase is SHA-1 hashed and stretched to 24 bytes. Each cipher is
 * built and cached on first use, so setPassphraseLoader must be called before the first encrypt or
 * decrypt, and a later loader change does not affect a cipher already created. It also hashes
 * passphrases to Base64 text and exposes a fixed prefix through getPrefix.
 */
package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.L10nConfiguration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * <code>EncryptionEngine</code> using Triple DES.
 */
public class TripleDESEncryptionEngine implements EncryptionEngine {

    private static final String KEY_TYPE = "DESede";

    private static final String HASH_TYPE = "SHA-1";

    private static final String ENCRYPTED_PREFIX = "{3DES}";

    private PassphraseLoader passphraseLoader = null;

    private Cipher cipherEnc;

    private Cipher cipherDec;

    private MessageDigest hash;


    /**
     * Requesting a DESede cipher up front makes construction fail with PasswordEncryptionException
     * on a platform without Triple DES, instead of failing on first use.
     */
    public TripleDESEncryptionEngine() throws PasswordEncryptionException {
        try {
            // find out whether Triple DES is supported
            Cipher.getInstance(KEY_TYPE);
        }
        catch (GeneralSecurityException e) {
            throw new PasswordEncryptionException(e);
        }
    }

    public String getPrefix() {
        return ENCRYPTED_PREFIX;
    }

    public String encrypt(String openText)
            throws PasswordEncryptionException {
        try {
            // first encode input to UTF8 byte stream
            byte[] openUTF8 = openText.getBytes("UTF8");

            // then encrypt these bytes
            byte[] encryptedBytes = getCipherEnc().doFinal(openUTF8);

            // finally base64 encodes encrypted bytes to safe string
            return new String(Base64.encodeBase64(encryptedBytes));
        }
        catch (UnsupportedEncodingException e) {
            throw new PasswordEncryptionException(e);
        } catch (GeneralSecurityException e) {
            throw new PasswordEncryptionException(e);
        }
    }

    public String decrypt(String encrypted)
            throws PasswordEncryptionException {
        // A GeneralSecurityException, for example a cipher failure on text made under another key,
        // is wrapped with a message carrying the encrypted input. The IOException branch covers
        // the charset lookup.
        try {
            // first base64 bytes of safe string to encrypted byte stream
            byte[] encryptedBytes = Base64.decodeBase64(encrypted.getBytes());

            // then decrypt it
            byte[] openUTF8 = getCipherDec().doFinal(encryptedBytes);

            // finally decode UTF8 to string
            return new String(openUTF8, "UTF8");
        }
        catch (IOException e) {
            throw new PasswordEncryptionException(e);
        } catch (GeneralSecurityException e) {
            throw new PasswordEncryptionException(
                    new L10nConfiguration("configuration.pe.could-not-decrypt", encrypted),
                    e);
        }
    }

    /**
     * The 20-byte SHA-1 digest always encodes to 28 Base64 characters.
     */
    public String hashPassphrase(String passphrase) throws PasswordEncryptionException {
        return new String(Base64.encodeBase64(hashString(passphrase)));
    }

    private byte[] hashString(String text) throws PasswordEncryptionException {
        try {
            byte[] textUTF8 = text.getBytes("UTF8");

            // The digest instance is created once and reused. digest() resets it after each call,
            // so earlier input does not carry into the next hash.
            if (hash == null) {
                hash = MessageDigest.getInstance(HASH_TYPE);
            }

            return hash.digest(textUTF8);
        }
        catch (UnsupportedEncodingException e) {
            throw new PasswordEncryptionException(e);
        } catch (GeneralSecurityException e) {
            throw new PasswordEncryptionException(e);
        }
    }

    private Cipher getCipherEnc()
            throws PasswordEncryptionException {
        try {
            if (cipherEnc == null) {
                SecretKeySpec secretKey = getSecreteKey();

                cipherEnc = Cipher.getInstance(secretKey.getAlgorithm());
                cipherEnc.init(Cipher.ENCRYPT_MODE, secretKey);
            }
            return cipherEnc;
        } catch (GeneralSecurityException e) {
            // wrap up GeneralSecurityException
            throw new PasswordEncryptionException(e);
        }
    }

    /**
     * Reads the passphrase on every call. Each cipher getter calls this once when it builds its
     * cipher, so the loader is consulted up to twice per instance.
     */
    private SecretKeySpec getSecreteKey() {
        String passPhrase = passphraseLoader.getPasswordProtectionPassphrase();

        byte[] passHash = hashString(passPhrase);

        // 24-byte DESede key built from the 20-byte SHA-1 hash
        byte[] key = new byte[24];
        // Hash bytes 0-15 fill key bytes 0-15, and hash bytes 0-7 are repeated as key bytes 16-23,
        // so the third DES key equals the first. Hash bytes 16-19 are not used.
        System.arraycopy(passHash, 0, key, 0, 16);
        System.arraycopy(passHash, 0, key, 16, 8);

        return new SecretKeySpec(key, KEY_TYPE);
    }

    private Cipher getCipherDec() throws PasswordEncryptionException {
        try {
            if (cipherDec == null) {
                SecretKeySpec secretKey = getSecreteKey();

                cipherDec = Cipher.getInstance(secretKey.getAlgorithm());
                cipherDec.init(Cipher.DECRYPT_MODE, secretKey);
            }
            return cipherDec;
        } catch (GeneralSecurityException e) {
            // wrap up GeneralSecurityException
            throw new PasswordEncryptionException(e);
        }
    }

    public void setPassphraseLoader(PassphraseLoader passphraseLoader) {
        this.passphraseLoader = passphraseLoader;
    }
}
