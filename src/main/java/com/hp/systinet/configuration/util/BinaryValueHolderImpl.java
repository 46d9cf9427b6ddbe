/*
 * Holds a named, typed property value given either as raw bytes or as a URL to load them from.
 * getBytes loads the URL content once and keeps it, and getValue decodes those bytes through
 * BinaryValueSupport.deserialize and keeps the result. Both are synchronized, so concurrent
 * callers share one load.
 */
package com.hp.systinet.configuration.util;

import com.hp.systinet.configuration.BinaryValueHolder;
import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.L10nConfiguration;
import com.hp.systinet.configuration.PropertyType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.hp.systinet.localization.L10n;

public class BinaryValueHolderImpl implements BinaryValueHolder {
    private String name;

    private PropertyType type;

    private URL source;

    private byte[] bytes;

    /**
     * Set once getValue has kept a decoded result; it stays false for stream results, so each such
     * call decodes again.
     */
    private boolean resolved = false;
    private Object value;


    public BinaryValueHolderImpl(String name, URL source, PropertyType type) {
        this.name = name;
        this.type = type;
        this.source = source;
    }

    public BinaryValueHolderImpl(String name, byte[] bytes, PropertyType type) {
        this.name = name;
        this.type = type;
        this.bytes = bytes;
    }

    


    /**
     * Get bytes representation.
     * @return bytes representation.
     */
    public synchronized byte[] getBytes() {
        // Only a URL-built holder loads; bytes given to the constructor are returned as they are.
        // The stream is closed even when reading fails, and a failure to close is ignored.
        if (bytes == null && source != null) {
            try {
                final InputStream in = source.openStream();
                try {
                    bytes = BinaryValueSupport.readBytes(in);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                }
            } catch (IOException e) {
                final L10n message = source != null
                        ? new L10nConfiguration("configuration.error-loading-bvalue", name, source.toExternalForm())
                        : new L10nConfiguration("configuration.error-reading-bvalue", name);
                throw new ConfigurationException(message, e);
            }
        }
        return bytes;
    }

    /**
     * Get unmarshalled representation.
     * @return unmarshalled representation.
     */
    public synchronized Object getValue() {
        if (!resolved) {
            value = BinaryValueSupport.deserialize(name, getBytes(), type);
            // A BINARY value comes back as a new ByteArrayInputStream over the bytes and is not
            // kept, so each caller gets a stream that starts at the beginning rather than one
            // another caller has already read.
            if (!(value instanceof InputStream)) {
                resolved = true;
            }
        }
        return value;
    }

    public URL getSource() {
        return source;
    }

    public PropertyType getType() {
        return type;
    }
}
