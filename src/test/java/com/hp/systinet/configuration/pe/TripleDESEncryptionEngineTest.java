/*
 * Tests TripleDESEncryptionEngine with the two passphrase loaders: the client one reads a system
 * property and the server one reads the first line of a Spring Resource. Small builders wire a
 * loader into an engine and an engine into an EncryptionPasswordManager. The manager builder is
 * public and static so the other tests in this package share it. The tests cover a round trip, the
 * prefix and passphrase hash, trimming of the first line, the messages for missing or empty
 * passphrases, and failure under a wrong passphrase.
 */
package com.hp.systinet.configuration.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class TripleDESEncryptionEngineTest {

    /**
     * Gives each test a fresh directory that is deleted afterwards, so passphrase files do not
     * leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A password manager as the server joins it: the passphrase on the first line of a resource.
     */
    public static EncryptionPasswordManager manager(String passphrase) {
        EncryptionPasswordManager manager = new EncryptionPasswordManager();
        // The trailing newline mimics a real passphrase file; the server loader keeps only the
        // first line.
        manager.setEncryptionEngine(engine(server(new ByteArrayResource((passphrase + "\n").getBytes()))));
        return manager;
    }

    private static TripleDESEncryptionEngine engine(PassphraseLoader loader) {
        TripleDESEncryptionEngine engine = new TripleDESEncryptionEngine();
        engine.setPassphraseLoader(loader);
        return engine;
    }

    private static ServerPassphraseLoader server(Resource file) {
        ServerPassphraseLoader loader = new ServerPassphraseLoader();
        loader.setPassphraseFileLocation(file);
        return loader;
    }

    private static ClientPassphraseLoader client(String property) {
        ClientPassphraseLoader loader = new ClientPassphraseLoader();
        loader.setPassphraseProperty(property);
        return loader;
    }

    @Test
    public void encryptsAndDecryptsWithPassphraseFromSystemProperty() throws Exception {
        // The property is cleared in finally so later tests that expect it unset are not affected.
        System.setProperty("test.pe.passphrase", "secret");
        try {
            TripleDESEncryptionEngine engine = engine(client("test.pe.passphrase"));
            // The non-ASCII ö and the space check that the round trip keeps characters beyond
            // plain ASCII.
            String encrypted = engine.encrypt("pa55 w\u00f6rd");
            assertNotEquals("pa55 w\u00f6rd", encrypted);
            assertEquals("pa55 w\u00f6rd", engine.decrypt(encrypted));
            assertEquals("{3DES}", engine.getPrefix());
            // The expected hash is Base64 of the SHA-1 digest of the UTF-8 bytes of "secret",
            // computed here with the standard JDK APIs.
            byte[] hash = MessageDigest.getInstance("SHA-1").digest("secret".getBytes(StandardCharsets.UTF_8));
            assertEquals(Base64.getEncoder().encodeToString(hash), engine.hashPassphrase("secret"));
        } finally {
            System.clearProperty("test.pe.passphrase");
        }
    }

    @Test
    public void serverLoaderTakesFirstLineOfFileTrimmed() throws Exception {
        File file = folder.newFile("passphrase");
        // Leading and trailing spaces and a second line together show that only the first line is
        // used, and that it is trimmed.
        Files.write(file.toPath(), "  secret \nsecond line\n".getBytes());
        assertEquals("secret", server(new FileSystemResource(file)).getPasswordProtectionPassphrase());
        String encrypted = engine(server(new FileSystemResource(file))).encrypt("pw");
        // encrypt returns the bare ciphertext; the manager expects the "{3DES}" prefix, so it is
        // added before the value is handed over.
        assertEquals("pw", manager("secret").decrypt("{3DES}" + encrypted));
    }

    @Test
    public void missingOrEmptyPassphraseIsRefusedWithBundleMessage() throws Exception {
        // Three distinct failures, each with its own message: an unset property, a missing file,
        // and an empty file whose first line is blank.
        assertRefused(client("test.pe.unset"),
                "The password protection passphrase is missing: system property test.pe.unset is not set or empty.");
        File missing = new File(folder.getRoot(), "missing");
        assertRefused(server(new FileSystemResource(missing)),
                "The password protection passphrase file [" + missing.getAbsolutePath() + "] does not exist.");
        File empty = folder.newFile("empty");
        assertRefused(server(new FileSystemResource(empty)),
                "The password protection passphrase file [" + empty.getAbsolutePath()
                        + "] holds no passphrase on its first line.");
        // A loader failure surfaces through the engine as the same PasswordEncryptionException
        // type.
        try {
            engine(client("test.pe.unset")).encrypt("pw");
            fail();
        } catch (PasswordEncryptionException expected) {
        }
    }

    private static void assertRefused(PassphraseLoader loader, String message) {
        try {
            loader.getPasswordProtectionPassphrase();
            fail();
        } catch (PasswordEncryptionException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void wrongPassphraseCannotDecrypt() {
        // A resource without a trailing newline still yields its only line as the passphrase.
        String encrypted = engine(server(new ByteArrayResource("secret".getBytes()))).encrypt("pw");
        try {
            engine(server(new ByteArrayResource("other".getBytes()))).decrypt(encrypted);
            fail();
        } catch (PasswordEncryptionException e) {
            // The message quotes only the ciphertext and gives no passphrase detail.
            assertEquals("Could not decrypt the value " + encrypted + ".", e.getMessage());
        }
    }
}
