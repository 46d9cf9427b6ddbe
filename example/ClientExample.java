/*
 * The short example: a client-side use of the configuration module. The password protection
 * passphrase comes from the system property password.encryption.passphrase; a password property
 * is stored encrypted and read back plain, a plain property passes unchanged. Run it as the
 * README says.
 */
import com.hp.systinet.configuration.ConfigurationScopeFactory;
import com.hp.systinet.configuration.filter.CombinedFilter;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.pe.ClientPassphraseLoader;
import com.hp.systinet.configuration.pe.Constants;
import com.hp.systinet.configuration.pe.EncryptionPasswordManager;
import com.hp.systinet.configuration.pe.PropertyDecryptor;
import com.hp.systinet.configuration.pe.PropertyEncryptor;
import com.hp.systinet.configuration.pe.TripleDESEncryptionEngine;

import java.util.Properties;
import java.util.TreeSet;

public class ClientExample {

    public static void main(String[] args) {
        ClientPassphraseLoader loader = new ClientPassphraseLoader();
        loader.setPassphraseProperty(Constants.CLIENT_PE_PASSPHRASE_PROPERTY);
        TripleDESEncryptionEngine engine = new TripleDESEncryptionEngine();
        engine.setPassphraseLoader(loader);
        EncryptionPasswordManager manager = new EncryptionPasswordManager();
        manager.setEncryptionEngine(engine);

        PropertyFilter encryptor = new PropertyEncryptor(manager);
        // the chain leaves encrypted values encrypted and then decrypts them
        PropertyFilter reader = new CombinedFilter(encryptor, new PropertyDecryptor(true, manager, false, "example"));

        Properties properties = new Properties();
        properties.setProperty("db.user", "sa");
        properties.setProperty("db.password", "s3cret");
        for (String name : new TreeSet<String>(properties.stringPropertyNames())) {
            String stored = encryptor.process(name, properties.getProperty(name));
            System.out.println(name + " = " + properties.getProperty(name));
            System.out.println("  stored as    " + stored);
            System.out.println("  read back as " + reader.process(name, stored));
        }
        System.out.println("current scope:" + ConfigurationScopeFactory.instance().getCurrentScope());
    }
}
