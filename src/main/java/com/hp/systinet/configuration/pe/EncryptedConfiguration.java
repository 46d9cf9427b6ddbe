/*
 * Wraps another configuration so that password-like property values are encrypted on write and
 * every value read is passed through the encrypter's decrypt. Writes go through encryptValue,
 * which runs only while encryption is enabled and only for names that EncryptedPasswordHelper
 * flags. Single reads, callback iteration and iterables all decrypt before handing values out. The
 * enabled flag is taken from the wrapped configuration inside setConfiguration. setEncrypter must
 * be called before any read, and before any write while encryption is enabled.
 */
package com.hp.systinet.configuration.pe;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.hp.systinet.configuration.Configuration;
import com.hp.systinet.configuration.ConfigurationWrapper;
import com.hp.systinet.configuration.PropertyInfo;
import com.hp.systinet.configuration.PropertyType;
import com.hp.systinet.configuration.command.GetCommand;
import com.hp.systinet.configuration.command.IterateCommand;
import com.hp.systinet.configuration.iterate.ConfigurationRecord;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.iterate.PropertyValueHolder;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.util.ConfigurationUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Configuration encryption/decryption wrapper.
 *
 * This wrapper encrypts / decrypts the property values depending on that, whether
 * property name contain password or credentials keyword.
 */
public class EncryptedConfiguration extends ConfigurationWrapper {

    /**
     * Decides only whether the setters encrypt; reads decrypt regardless of this flag.
     */
    private boolean encryptionEnabled;

    /**
     * When true, a failed decryption is not thrown: single reads return the stored value and
     * callback iteration skips the property. Iterables drop undecryptable records whatever this
     * flag says.
     */
    private boolean ignoreDecryptErrors;

    private EncryptionPasswordManager encrypter;

    public void setEncrypter(EncryptionPasswordManager encrypter) {
        this.encrypter = encrypter;
    }

    public void setIgnoreDecryptErrors(boolean ignoreDecryptErrors) {
        this.ignoreDecryptErrors = ignoreDecryptErrors;
    }

    /**
     * We need to get encryptionEnabled property after
     * underlying configuration is available
     *
     * @param configuration set configuration
     */
    @Override
    public void setConfiguration(Configuration configuration) {
        // The wrapped configuration is stored before the flag is read. Boolean.valueOf yields true
        // only for the text "true" in any letter case, so a missing property (null) leaves
        // encryption disabled.
        super.setConfiguration(configuration);

        // read encryptionEnabled directly from base configuration
        setEncryptionEnabled(Boolean.valueOf((String) configuration.getProperty(Constants.PASSWORD_ENCRYPTION_ENABLED)));
    }

    public void setEncryptionEnabled(Boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
    }

    @Override
    public <T> T getProperty(Scope scope, String name) {
        ConfigurationUtils.validatePropertyName(name);
        Validate.notNull(scope, "scope");

        return (T) decryptValue(configuration.getProperty(scope, name));
    }

    @Override
    public <T> T getProperty(String name) {
        ConfigurationUtils.validatePropertyName(name);

        return (T) decryptValue(configuration.getProperty(name));
    }

    @Override
    public <T> T getProperty(GetCommand command) {
        ConfigurationUtils.validateCommand(command);

        return (T) decryptValue(configuration.getProperty(command));
    }

    @Override
    public PropertyInfo getPropertyInfo(GetCommand command) {
        ConfigurationUtils.validateCommand(command);

        PropertyInfo pi = configuration.getPropertyInfo(command);
        // A missing property yields null, which is returned as is. Otherwise the value inside the
        // info object is replaced with its decrypted form.
        if (pi != null)
            pi.setValue(decryptValue(pi.getValue()));

        return pi;
    }

    /**
     * Shared by the getProperty variants and getPropertyInfo. A PasswordEncryptionException is
     * rethrown unless ignoreDecryptErrors is set, in which case the stored value comes back
     * unchanged, possibly still encrypted.
     */
    private Object decryptValue(Object value) {
        try {
            return encrypter.decrypt(value);
        } catch (PasswordEncryptionException e) {
            if (!ignoreDecryptErrors)
                throw e;

            return value;
        }
    }

    @Override
    public void setProperty(Scope scope, String name, Object value) {
        ConfigurationUtils.validatePropertyName(name);
        Validate.notNull(scope, "scope");
        Validate.notNull(value, "value");

        configuration.setProperty(scope, name,
                (encryptionEnabled) ? encryptValue(name, value) : value);
    }

    @Override
    public void setProperty(String name, Object value) {
        ConfigurationUtils.validatePropertyName(name);
        Validate.notNull(value, "value");

        configuration.setProperty(name,
                (encryptionEnabled) ? encryptValue(name, value) : value);
    }

    @Override
    public void setProperties(Scope scope, Map<String, ?> properties) {
        // Unlike the single-property setters, no name or null checks run here. With encryption on,
        // the caller's map is left untouched and a new map is passed down.
        configuration.setProperties(scope,
                (encryptionEnabled) ? encryptProperties(properties) : properties);
    }

    @Override
    public void setProperties(Map<String, ?> properties) {
        configuration.setProperties(
                (encryptionEnabled) ? encryptProperties(properties) : properties);
    }

    private Map<String, ?> encryptProperties(Map<String, ?> properties) {
        Map<String, Object> encryptedProperties = new HashMap<String, Object>();
        for (Map.Entry<String, ?> e : properties.entrySet()) {
            String name = e.getKey();
            Object value = e.getValue();
            encryptedProperties.put(name, encryptValue(name, value));
        }

        return encryptedProperties;
    }

    private Object encryptValue(String name, Object value) {
        // Encrypts only when the name counts as a password and the value is not already encrypted,
        // so rewriting an encrypted value stores it as is. For example, "db.Password" is encrypted
        // because the check lowercases the name, "db.url" is not, and
        // "password.encryption.enabled" is excluded by name.
        return (EncryptedPasswordHelper.isPasswordProperty(name) && !encrypter.isEncrypted(value)) ?
                encrypter.encrypt(value) : value;
    }

    @Override
    public void iterateScopes(final IterateCommand command) {
        ConfigurationUtils.validateCommand(command);
        // The caller's processor is wrapped in a new command with the same scopes, so the
        // underlying configuration drives iteration while each value is decrypted just before
        // delivery.
        Validate.notNull(command.getPropertyCallbackProcessor(), "IterateCommand.propertyCallbackProcessor==null");

        // here we decrypt properties and pass them for processing
        configuration.iterateScopes(new IterateCommand(
                new PropertyCallbackProcessor() {
                    public void onProperty(Scope dstScope, String name, Object value) {
                        try {
                            command.getPropertyCallbackProcessor().onProperty(dstScope, name, encrypter.decrypt(value));
                        } catch (PasswordEncryptionException e) {
                            // When errors are ignored, the property is skipped entirely rather
                            // than delivered with its stored value, unlike decryptValue.
                            if (!ignoreDecryptErrors)
                                throw e;
                        }
                    }
                }, command.getScopes()));
    }

    @Override
    public void iterateAll(final PropertyCallbackProcessor processor) {
        Validate.notNull(processor, "processor==null");

        // here we decrypt properties and pass them for processing
        configuration.iterateAll(new PropertyCallbackProcessor() {
            public void onProperty(Scope dstScope, String name, Object value) {
                try {
                    processor.onProperty(dstScope, name, encrypter.decrypt(value));
                } catch (PasswordEncryptionException e) {
                    if (!ignoreDecryptErrors)
                        throw e;
                }
            }
        });
    }

    @Override
    public Iterable<ConfigurationRecord> getIterable() {
        // Guava transform and filter build lazy views, so decryption runs each time the iterable
        // is walked. Records whose decryption failed are removed by NON_NULL_PRED.
        return Iterables.filter(Iterables.transform(configuration.getIterable(), DECRYPT_FN), NON_NULL_PRED);
    }

    Function<ConfigurationRecord, ConfigurationRecord> DECRYPT_FN = new Function<ConfigurationRecord, ConfigurationRecord>() {
        @Override
        public ConfigurationRecord apply(ConfigurationRecord from) {
            // Only STRING records are decrypted; records of any other type pass through untouched.
            if (from.getValueHolder().getPropertyType() != PropertyType.STRING) {
                return from;
            }

            String encrypted = from.getValueHolder().getString();
            // Failures here never propagate, whatever ignoreDecryptErrors says.
            try {
                String decrypted = encrypter.decrypt(encrypted);
                // The decrypted text is stored as bytes in the platform default charset inside a
                // new record; the source record is not altered.
                return new ConfigurationRecord(from.getScope(), from.getName(),
                        new PropertyValueHolder(PropertyType.STRING, decrypted.getBytes()));
            } catch (PasswordEncryptionException ex) {
                // no value holder: NON_NULL_PRED leaves the record out
                return new ConfigurationRecord(from.getScope(), from.getName(), null);
            }
        }
    };

    Predicate<ConfigurationRecord> NON_NULL_PRED = new Predicate<ConfigurationRecord>() {

        @Override
        public boolean apply(final ConfigurationRecord from) {
            return from.getValueHolder() != null;
        }
    };

    @Override
    public Iterable<ConfigurationRecord> getIterableScopes(IterateCommand command) {
        // Scoped counterpart of getIterable, with the same lazy decryption and removal of failed
        // records.
        return Iterables.filter(Iterables.transform(configuration.getIterableScopes(command), DECRYPT_FN), NON_NULL_PRED);
    }
}
