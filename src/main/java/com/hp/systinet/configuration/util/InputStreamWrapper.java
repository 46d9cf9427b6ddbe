/*
 * Reads the given stream fully into memory once, and getData returns a new stream over those bytes
 * on every call, so the content can be read repeatedly.
 */
package com.hp.systinet.configuration.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream wrapper.
 *
 */
public class InputStreamWrapper {

    private byte[] data;

    public InputStreamWrapper(InputStream data) throws IOException {
        this.data = BinaryValueSupport.readBytes(data);
    }

    public InputStream getData() {
        return new ByteArrayInputStream(data);
    }
}
