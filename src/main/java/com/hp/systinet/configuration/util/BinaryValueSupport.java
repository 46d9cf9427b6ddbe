/*
 * Converts property values between in-memory objects and their stored forms. serialize puts short
 * strings into a text field and everything else into bytes tagged with a PropertyType: long
 * strings as UTF-8, holder bytes as they are, streams read fully as BINARY, and other objects
 * marshalled to XML with Castor inside a BinaryValue bean. The two deserialize methods reverse
 * this by type. createFileName picks a free file path under the data directory. Stream reads share
 * a per-thread buffer.
 */
package com.hp.systinet.configuration.util;

import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.L10nConfiguration;
import com.hp.systinet.configuration.PropertyType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLException;

/**
 * Utility class for implementation of BinaryValueHolderImpl.
 *
 */
public class BinaryValueSupport {

    private static final Log log = LogFactory.getLog(BinaryValueSupport.class);
    private static final String UTF_8 = "UTF-8";

    /**
     * Path to directory from root of partition, where binary or text properties are stored.
     */
    public static final String BINARY_FILE_DEFAULT_DIR = "data";

    /**
     * The limit counts chars, not bytes. A 1024-char string stays in sValue, while a 1025-char
     * string is stored as UTF-8 bytes with type STRING.
     */
    private static final int MAX_SVALUE_LENGTH = 1024;  // 1K

    /**
     * Serves as the size of the per-thread read buffer and as the starting capacity of the output
     * buffers.
     */
    private static final int USUAL_BINARY_VALUE_LENGTH = 8196;

    /**
     * Shared result of readBytes for a stream that is empty from the start.
     */
    private static final byte[] NO_DATA = new byte[0];

    /**
     * Each thread gets its own buffer, so concurrent reads do not overwrite each other's data.
     */
    private static ThreadLocal<byte[]> bValueBuffer = new ThreadLocal<byte[]>();

    /**
     * Deserialize property value from stream.
     *
     * @param name   name of the property
     * @param stream object to deserialize
     * @param type   type of the property value
     * @return string value in case of string type property, input stream for binary type, deserialized oject otherwise
     */
    public static Object deserialize(String name, InputStream stream, PropertyType type) {
        try {
            // A null stream gives null for every type. A BINARY stream is returned unread and
            // still open, so closing it is left to the caller; the STRING path reads the stream
            // and closes it.
            if (stream == null) {
                return null;
            }

            if (PropertyType.BINARY.equals(type)) {
                return stream;
            }
            if (PropertyType.STRING.equals(type)) {
                return readString(stream);
            }

            return unmarshall(name, stream);
        } catch (IOException e) {
            throw new ConfigurationException(new L10nConfiguration("configuration.db.error-reading-bvalue", name), e);
        }
    }

    /**
     * Deserialize property value from bytes.
     *
     * @param name  name of the property
     * @param data data bytes
     * @param type  type of the property value
     * @return object value
     */
    public static Object deserialize(String name, byte[] data, PropertyType type) {
        // Null and empty data both give null, so an empty STRING value comes back as null rather
        // than "".
        if (data == null || data.length == 0) {
            return null;
        }

        if (PropertyType.BINARY.equals(type)) {
            return new ByteArrayInputStream(data);
        }
        if (PropertyType.STRING.equals(type)) {
            try {
                return new String(data, UTF_8);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        return unmarshall(name, new ByteArrayInputStream(data));
    }

    /**
     * Unmarshall property bytes to objects.
     *
     * @param name  name of the property
     * @param value stream to unmarshall
     * @return unmarshalled object value
     */
    public static Object unmarshall(String name, InputStream value) {
        try {
            BinaryValue result = (BinaryValue) Unmarshaller.unmarshal(BinaryValue.class, new InputStreamReader(value));
            // The bean holds either a single value or a list, and the single value wins when it is
            // non-null.
            return result.getValue() != null ? result.getValue() : result.getListValue();
        } catch (XMLException e) {
            throw new ConfigurationException(new L10nConfiguration("configuration.db.unmarshalling-error", name), e);
        }
    }

    /**
     * Tries "data/<name>.<ext>", then "data/<name>1.<ext>", then "data/<name>2.<ext>" and so on,
     * until no such file exists under rootPath. For example, if the first two exist, the third
     * candidate is returned. With a null type the extension is empty and the name ends in a dot.
     * The result is relative to rootPath.
     */
    public static String createFileName(File rootPath, String name, PropertyType bType) {
        int i = 0;
        String fileName;
        do {
            final String ext = bType == null ? "" : bType.getTextRepresentation();
            fileName = BINARY_FILE_DEFAULT_DIR + '/' + name + (i == 0 ? "" : Integer.toString(i)) + '.' + ext;
            i++;
        } while (new File(rootPath, fileName).exists());
        return fileName;
    }


    public static class Serialized {
        public String sValue;
        public byte[] bValue;
        public PropertyType bType;
    }

    /**
     * Serialize object to sValue, bValue.
     *
     * @param name  name of the property
     * @param value object to serialize
     * @return serialized object
     */
    public static Serialized serialize(String name, Object value) {
        // A wrapper is unwrapped into a fresh stream over its bytes and then handled as an
        // InputStream below. The value must not be null, because its class is read next.
        if (value instanceof InputStreamWrapper) {
            value = ((InputStreamWrapper)value).getData();
        }

        final Class clazz = value.getClass();

        try {
            final Serialized result = new Serialized();

            InputStream bValueS = null;

            if (value instanceof String) {
                if (((String) value).length() <= MAX_SVALUE_LENGTH) {
                    result.sValue = (String) value;
                } else {
                    result.bValue = getBytes((String) value);
                    result.bType = PropertyType.STRING;
                }
            } else if (value instanceof BinaryValueHolderImpl) {
                BinaryValueHolderImpl holder = (BinaryValueHolderImpl) value;
                // Holder bytes keep the holder's own type; for a URL-built holder this call loads
                // the URL content.
                result.bType = holder.getType();
                result.bValue = holder.getBytes();
            } else if (InputStream.class.isAssignableFrom(clazz)) {
                bValueS = (InputStream) value;
                result.bType = PropertyType.BINARY;
            } else {
                Exception ex = null;
                try {
                    final BinaryValue bean = new BinaryValue();
                    // Lists go into the list slot of the bean, which unmarshall returns only when
                    // the single value is null.
                    if (List.class.isAssignableFrom(clazz)) {
                        bean.setListValue((List) value);
                    } else {
                        bean.setValue(value);
                    }
                    final ByteArrayOutputStream bytes = new ByteArrayOutputStream(USUAL_BINARY_VALUE_LENGTH);
                    final OutputStreamWriter out = new OutputStreamWriter(bytes);
                    Marshaller.marshal(bean, out);
                    out.close();
                    result.bValue = bytes.toByteArray();
                    result.bType = PropertyType.XML;

                    if (log.isDebugEnabled()) {
                        log.debug(name + " -> \n" + new String(bytes.toByteArray()));
                    }
                } catch (MarshalException e) {
                    ex = e;
                } catch (ValidationException e) {
                    ex = e;
                } catch (IOException e) {
                    ex = e;
                }
                // Each of the three marshalling failures is rethrown as one ConfigurationException
                // that names the property.
                if (ex != null) {
                    throw new ConfigurationException(new L10nConfiguration("configuration.db.marshalling-error", name), ex);
                }
            }

            // Only the InputStream branch sets bValueS, so the stream is read fully here and
            // closed by readBytes, while the other branches keep the bValue they already set.
            result.bValue = bValueS != null ? readBytes(bValueS) : result.bValue;

            return result;
        } catch (IOException e) {
            throw new ConfigurationException(new L10nConfiguration("configuration.db.error-setting-bvalue", name), e);
        }
    }

    private static String readString(InputStream in) throws IOException {
        final byte[] bValueBuffer = getBuffer();
        try {
            // Returns "" when the stream is empty at once; otherwise it collects every chunk and
            // decodes the whole as UTF-8. The stream is closed in every case.
            int len = in.read(bValueBuffer);
            if (len == -1) {
                return "";
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream(USUAL_BINARY_VALUE_LENGTH);
            while (true) {
                out.write(bValueBuffer, 0, len);
                len = in.read(bValueBuffer);
                if (len == -1) {
                    break;
                }
            }
            return out.toString(UTF_8);
        } finally {
            in.close();
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        // A null stream gives null, an empty one the shared NO_DATA array, and a non-empty one a
        // new array. The stream is closed in every case, including a failed read.
        if (in == null) {
            return null;
        }
        final byte[] bValueBuffer = getBuffer();
        try {
            int len = in.read(bValueBuffer);
            if (len == -1) {
                return NO_DATA;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream(USUAL_BINARY_VALUE_LENGTH);
            while (true) {
                out.write(bValueBuffer, 0, len);
                len = in.read(bValueBuffer);
                if (len == -1) {
                    break;
                }
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static byte[] getBytes(String s) {
        try {
            return s.getBytes(UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new ConfigurationException(e);
        }
    }

    private static byte[] getBuffer() {
        // Allocated on a thread's first read and then reused by that thread for every later read.
        byte[] buffer = bValueBuffer.get();
        if (buffer == null) {
            buffer = new byte[USUAL_BINARY_VALUE_LENGTH];
            bValueBuffer.set(buffer);
        }
        return buffer;
    }

}
