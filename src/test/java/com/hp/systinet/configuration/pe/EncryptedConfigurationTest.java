/*
 * Checks that EncryptedConfiguration, placed in front of a MapConfiguration store, writes
 * password-like properties to the store encrypted under a "{3DES}" prefix and hands them back
 * plain through every read path. The read paths are single gets, GetCommand gets, property info,
 * scoped iteration and full iteration. The encrypted helper always sets the enabled flag in the
 * store before the wrapper is attached, because the wrapper reads that flag when setConfiguration
 * is called. Other tests cover values encrypted under a foreign passphrase, the disabled mode, and
 * argument checks made before the wrapped configuration is reached.
 */
package com.hp.systinet.configuration.pe;

import static com.hp.systinet.configuration.pe.TripleDESEncryptionEngineTest.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import com.hp.systinet.configuration.Configuration;
import com.hp.systinet.configuration.ConfigurationScopeFactory;
import com.hp.systinet.configuration.MapConfiguration;
import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.command.IterateCommand;
import com.hp.systinet.configuration.command.ListCommand;
import com.hp.systinet.configuration.iterate.ConfigurationRecord;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class EncryptedConfigurationTest {

    /**
     * Domain scope shared by every test here; scoped writes and reads must use this same instance
     * to meet.
     */
    private final Scope scope = ConfigurationScopeFactory.instance().getDomainScope("d");

    /**
     * Backing store that the wrapper writes through to; asserting on it directly shows what is
     * really persisted, as opposed to what the wrapper returns.
     */
    private final MapConfiguration store = new MapConfiguration();

    /**
     * Order matters: the flag goes into the store first and setConfiguration comes last, so the
     * wrapper sees the flag when it is attached. The encrypter uses passphrase "secret", so
     * foreign values made under "other" cannot be read.
     */
    private EncryptedConfiguration encrypted(boolean enabled) {
        store.setProperty(Constants.PASSWORD_ENCRYPTION_ENABLED, String.valueOf(enabled));
        EncryptedConfiguration configuration = new EncryptedConfiguration();
        configuration.setEncrypter(manager("secret"));
        configuration.setConfiguration(store);
        return configuration;
    }

    @Test
    public void storesPasswordsEncryptedAndReadsThemPlain() {
        // Covers all four write methods, scoped and unscoped single writes and scoped and unscoped
        // map writes, so each of them is shown to encrypt.
        EncryptedConfiguration configuration = encrypted(true);
        configuration.setProperty(scope, "db.password", "pw");
        configuration.setProperty("db.user", "sa");
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ws.credentials", "cred");
        properties.put(Constants.PASSWORD_ENCRYPTION_PASSPHRASE, "phrase");
        configuration.setProperties(scope, properties);
        configuration.setProperties(Collections.singletonMap("mail.password", "mpw"));

        // Only names holding "password" or "credentials" get the prefix; db.user and the
        // passphrase setting are stored exactly as given.
        assertTrue(store.<String>getProperty(scope, "db.password").startsWith("{3DES}"));
        assertTrue(store.<String>getProperty(scope, "ws.credentials").startsWith("{3DES}"));
        assertTrue(store.<String>getProperty("mail.password").startsWith("{3DES}"));
        assertEquals("sa", store.getProperty("db.user"));
        assertEquals("phrase", store.getProperty(scope, Constants.PASSWORD_ENCRYPTION_PASSPHRASE));

        // Reads strip the prefix and decrypt, so callers get back the original text even though
        // the store holds ciphertext.
        assertEquals("pw", configuration.getProperty(scope, "db.password"));
        assertEquals("mpw", configuration.getProperty("mail.password"));
        assertEquals("cred", configuration.getProperty(new GetCommand(scope, "ws.credentials")));
        assertEquals("pw", configuration.getPropertyInfo(new GetCommand(scope, "db.password")).getValue());

        // TreeMap on both sides makes the equality check independent of iteration order; the
        // scoped iteration must yield exactly these three scoped entries, decrypted.
        Map<String, Object> expected = new TreeMap<String, Object>();
        expected.put("db.password", "pw");
        expected.put("ws.credentials", "cred");
        expected.put(Constants.PASSWORD_ENCRYPTION_PASSPHRASE, "phrase");
        final Map<String, Object> seen = new TreeMap<String, Object>();
        PropertyCallbackProcessor collect = (s, name, value) -> seen.put(name, value);
        configuration.iterateScopes(new IterateCommand(collect, Collections.singletonList(scope)));
        assertEquals(expected, seen);
        // The iterable form takes a null callback and must give the same decrypted values as the
        // callback form.
        for (ConfigurationRecord record : configuration.getIterableScopes(
                new IterateCommand(null, Collections.singletonList(scope)))) {
            assertEquals(expected.get(record.getName()), record.getValueHolder().getString());
        }

        // Full iteration also covers unscoped entries and the enabled flag; counting records
        // proves the iterable yields exactly as many entries as the callback saw.
        seen.clear();
        configuration.iterateAll(collect);
        assertEquals("mpw", seen.get("mail.password"));
        assertEquals("pw", seen.get("db.password"));
        int records = 0;
        for (ConfigurationRecord record : configuration.getIterable()) {
            assertEquals(seen.get(record.getName()), record.getValueHolder().getString());
            records++;
        }
        assertEquals(seen.size(), records);
    }

    @Test
    public void valueUnderAnotherPassphraseFailsUnlessErrorsAreIgnored() {
        EncryptedConfiguration configuration = encrypted(true);
        // Ciphertext made under passphrase "other" carries the right prefix but cannot be
        // decrypted with "secret", so both a get and an iteration must throw.
        String foreign = manager("other").encrypt("pw").toString();
        store.setProperty(scope, "db.password", foreign);
        try {
            configuration.getProperty(scope, "db.password");
            fail();
        } catch (PasswordEncryptionException expected) {
        }
        try {
            configuration.iterateAll((s, name, value) -> { });
            fail();
        } catch (PasswordEncryptionException expected) {
        }
        // With decrypt errors ignored, a direct get returns the stored ciphertext unchanged, while
        // iteration drops the unreadable entry: only the enabled flag set by the helper is left.
        configuration.setIgnoreDecryptErrors(true);
        assertEquals(foreign, configuration.getProperty(new GetCommand(scope, "db.password")));
        final Map<String, Object> seen = new HashMap<String, Object>();
        configuration.iterateAll((s, name, value) -> seen.put(name, value));
        assertEquals(Collections.singletonMap(Constants.PASSWORD_ENCRYPTION_ENABLED, "true"), seen);
        for (ConfigurationRecord record : configuration.getIterable()) {
            assertEquals(Constants.PASSWORD_ENCRYPTION_ENABLED, record.getName());
        }
    }

    @Test
    public void nothingIsEncryptedWhenDisabled() {
        // With the flag "false" both scoped and map writes reach the store unchanged.
        EncryptedConfiguration configuration = encrypted(false);
        configuration.setProperty(scope, "db.password", "pw");
        configuration.setProperties(Collections.singletonMap("mail.password", "mpw"));
        assertEquals("pw", store.getProperty(scope, "db.password"));
        assertEquals("mpw", store.getProperty("mail.password"));
    }

    @Test
    public void invalidCallsAreRefusedBeforeTheWrappedConfiguration() {
        // A mock stands in for the store so the test can prove that refused calls never reach it.
        Configuration wrapped = mock(Configuration.class);
        EncryptedConfiguration configuration = new EncryptedConfiguration();
        configuration.setEncrypter(manager("secret"));
        configuration.setConfiguration(wrapped);
        // The only contact expected during setup is the single read of the enabled flag made by
        // setConfiguration.
        verify(wrapped).getProperty(Constants.PASSWORD_ENCRYPTION_ENABLED);

        // Each entry has a null name, a null scope, a null stream argument or a null scope list,
        // and each must end in IllegalArgumentException.
        Runnable[] invalid = {
            () -> configuration.getProperty((String) null),
            () -> configuration.setProperty(scope, null, "v"),
            () -> configuration.removeProperty(null),
            () -> configuration.getProperty(new GetCommand(null, "name")),
            () -> configuration.getPropertyInfo(new GetCommand(scope, null)),
            () -> configuration.getPropertyAsStream(null),
            () -> configuration.listProperties(new ListCommand(null, 0)),
            () -> configuration.iterateScopes(new IterateCommand((s, n, v) -> { }, null)),
        };
        for (Runnable call : invalid) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // Proves that every refused call was rejected inside the wrapper and never passed on.
        verifyNoMoreInteractions(wrapped);

        // Valid arguments, by contrast, are forwarded as given: the same scope, name and
        // ListCommand instance arrive at the wrapped configuration.
        configuration.removeProperty(scope, "name");
        ListCommand list = new ListCommand(scope, 3);
        configuration.listProperties(list);
        verify(wrapped).removeProperty(scope, "name");
        verify(wrapped).listProperties(list);
    }
}
