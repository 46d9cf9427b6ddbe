/*
 * Stand-in for the maker's I/O library, which lies outside this module and is served by no
 * registry.
 */
package com.hp.systinet.io;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * Copies all bytes of the input to the output.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        ByteStreams.copy(in, out);
    }
}
