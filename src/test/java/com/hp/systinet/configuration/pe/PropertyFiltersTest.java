/*
 * Tests the name-based property filters and the properties decrypter against managers built on
 * passphrases "secret" and "other". PropertyEncryptor, wrapped in a CombinedFilter, encrypts only
 * password- or credentials-named values that are not yet encrypted. PropertyDecryptor reverses it,
 * and its error text names the property, its value, its source and the reason. PropertiesDecrypter
 * turns a whole Properties set into plain values on each call.
 */
package com.hp.systinet.configuration.pe;

import static com.hp.systinet.configuration.pe.TripleDESEncryptionEngineTest.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.configuration.filter.CombinedFilter;
import com.hp.systinet.configuration.filter.PropertyFilter;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class PropertyFiltersTest {

    /**
     * Shared manager with passphrase "secret"; foreign values are made with "other" so that
     * decryption fails.
     */
    private final EncryptionPasswordManager secret = manager("secret");

    @Test
    public void chainEncryptsPasswordPropertiesAndDecryptsThemBack() {
        PropertyFilter encryptor = new CombinedFilter(new PropertyEncryptor(secret));
        // "db.Password" is matched despite the capital letter, so the name test ignores case.
        String encrypted = encryptor.process("db.Password", "pw");
        assertTrue(encrypted.startsWith("{3DES}"));
        assertEquals("sa", encryptor.process("db.user", "sa"));
        // An already prefixed value is passed through untouched rather than encrypted twice.
        assertEquals(encrypted, encryptor.process("db.Password", encrypted));
        assertEquals("true", encryptor.process(Constants.PASSWORD_ENCRYPTION_ENABLED, "true"));

        // Encryptor then decryptor in one chain gives back the input; a non-string value such as
        // the Integer 5 passes through both filters unchanged.
        PropertyFilter chain = new CombinedFilter(Arrays.<PropertyFilter>asList(
                new PropertyEncryptor(secret), new PropertyDecryptor(true, secret, false, "test")));
        assertEquals("pw", chain.process("x.credentials", "pw"));
        assertEquals(Integer.valueOf(5), chain.process("count", 5));
    }

    @Test
    public void undecryptableValueNamesPropertySourceAndReason() {
        String foreign = manager("other").encrypt("pw").toString();
        // The first constructor flag picks the reason text: true gives "the passphrase is wrong",
        // false gives "no passphrase was given". The last argument is the source named in the
        // message.
        assertDecryptError(new PropertyDecryptor(true, secret, false, "cfg.xml"),
                "Could not decrypt property db.password with value " + foreign + " from cfg.xml: the passphrase is wrong.",
                foreign);
        assertDecryptError(new PropertyDecryptor(false, secret, false, "cfg.xml"),
                "Could not decrypt property db.password with value " + foreign + " from cfg.xml: no passphrase was given.",
                foreign);
        // The third flag set to true turns the decrypt failure into returning the stored value as
        // it is.
        assertEquals(foreign, new PropertyDecryptor(true, secret, true, "cfg.xml").process("db.password", foreign));
    }

    private static void assertDecryptError(PropertyDecryptor decryptor, String message, String value) {
        try {
            decryptor.process("db.password", value);
            fail();
        } catch (ConfigurationDecryptException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void propertiesDecrypterDecryptsAllValuesAndFailsOnForeignOne() {
        Properties encrypted = new Properties();
        encrypted.setProperty("db.password", secret.encrypt("pw").toString());
        encrypted.setProperty("db.user", "sa");
        // Put with an Integer value shows that non-string entries are copied across without being
        // decrypted.
        encrypted.put("timeout", 30);
        PropertiesDecrypter decrypter = new PropertiesDecrypter();
        decrypter.setPasswordManager(secret);
        decrypter.setEncryptedProperties(encrypted);

        Properties expected = new Properties();
        expected.setProperty("db.password", "pw");
        expected.setProperty("db.user", "sa");
        expected.put("timeout", 30);
        assertEquals(expected, decrypter.getDecryptedProperties());

        // Changing the source after the first call still makes the next call fail, so
        // getDecryptedProperties reads the set it was given again each time instead of caching the
        // earlier result.
        encrypted.setProperty("other.password", manager("other").encrypt("x").toString());
        try {
            decrypter.getDecryptedProperties();
            fail();
        } catch (PasswordEncryptionException e) {
            assertTrue(e.getMessage().startsWith("Could not decrypt the value "));
        }
    }
}
