/*
 * Checks how BinaryValueSupport turns a property value into either an inline string or typed
 * bytes, and how it reads those bytes back. Short strings stay as sValue; long strings, streams,
 * holders, numbers, booleans and lists become bValue with a PropertyType of STRING, BINARY or XML.
 * Related checks cover empty and broken input, BinaryValueHolderImpl loading from a URL once, file
 * names that avoid names already on disk, and ConfigurationUtils building streams and holders from
 * serialized values.
 */
package com.hp.systinet.configuration.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.PropertyType;
import com.hp.systinet.configuration.iterate.PropertyValueHolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinaryValueSupportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Asserts that the value went to the binary form with the expected type, then deserializes it,
     * so each caller checks only the value it gets back.
     */
    private static Object roundTrip(Object value, PropertyType expectedType) {
        BinaryValueSupport.Serialized serialized = BinaryValueSupport.serialize("p", value);
        assertNull(serialized.sValue);
        assertEquals(expectedType, serialized.bType);
        return BinaryValueSupport.deserialize("p", serialized.bValue, serialized.bType);
    }

    /**
     * Streams come back from deserialize as Object; this reads them fully for comparison.
     */
    private static byte[] read(Object stream) throws Exception {
        return BinaryValueSupport.readBytes((InputStream) stream);
    }

    @Test
    public void serializesEachKindOfValueAndReadsItBack() throws Exception {
        BinaryValueSupport.Serialized shortString = BinaryValueSupport.serialize("p", "short");
        assertEquals("short", shortString.sValue);
        assertNull(shortString.bValue);

        // 1025 copies of é: the 1024-character substring is still kept as sValue, while the full
        // string goes binary with type STRING, so the inline limit lies between those lengths.
        char[] chars = new char[1025];
        Arrays.fill(chars, '\u00e9');
        String longString = new String(chars);
        assertEquals(1024, BinaryValueSupport.serialize("p", longString.substring(1)).sValue.length());
        assertEquals(longString, roundTrip(longString, PropertyType.STRING));

        byte[] bytes = {1, 2, 3};
        assertArrayEquals(bytes, read(roundTrip(new ByteArrayInputStream(bytes), PropertyType.BINARY)));
        // A wrapped stream is serialized like a raw stream, as BINARY.
        assertArrayEquals(bytes, read(roundTrip(new InputStreamWrapper(new ByteArrayInputStream(bytes)), PropertyType.BINARY)));
        // A holder keeps its own type and bytes rather than being typed by content.
        BinaryValueSupport.Serialized held = BinaryValueSupport.serialize("p", new BinaryValueHolderImpl("p", bytes, PropertyType.XML));
        assertEquals(PropertyType.XML, held.bType);
        assertArrayEquals(bytes, held.bValue);

        // Integer, Long and Boolean each round-trip as XML back to an equal value of the same
        // class.
        for (Object value : new Object[] {42, 7L, Boolean.TRUE}) {
            assertEquals(value, roundTrip(value, PropertyType.XML));
        }
        List<String> list = Arrays.asList("a", "b");
        assertEquals(list, roundTrip(list, PropertyType.XML));
    }

    @Test
    public void deserializesEmptyDataAsNullAndRefusesBrokenXml() {
        // An empty byte array reads as null, but an empty stream reads as the empty string: the
        // two inputs take different paths.
        assertNull(BinaryValueSupport.deserialize("p", new byte[0], PropertyType.STRING));
        assertEquals("", BinaryValueSupport.deserialize("p", new ByteArrayInputStream(new byte[0]), PropertyType.STRING));
        try {
            BinaryValueSupport.deserialize("p", "<broken".getBytes(), PropertyType.XML);
            fail();
        } catch (ConfigurationException e) {
            assertEquals("Could not read the XML value of property p.", e.getMessage());
        }
    }

    @Test
    public void holderLoadsFromUrlOnce() throws Exception {
        File file = folder.newFile("value.xml");
        // Writes the XML bytes for 42 so the holder can load and decode them from the file URL.
        Files.write(file.toPath(), BinaryValueSupport.serialize("p", 42).bValue);
        BinaryValueHolderImpl holder = new BinaryValueHolderImpl("p", file.toURI().toURL(), PropertyType.XML);
        byte[] bytes = holder.getBytes();
        assertEquals(42, holder.getValue());
        file.delete();
        // assertEquals on arrays compares references, so this shows the holder returns its cached
        // array and does not read the file again after it was deleted.
        assertEquals(bytes, holder.getBytes());

        // A new holder on the deleted file has nothing cached, so getBytes fails and names the
        // property and the URL.
        BinaryValueHolderImpl missing = new BinaryValueHolderImpl("p", file.toURI().toURL(), PropertyType.BINARY);
        try {
            missing.getBytes();
            fail();
        } catch (ConfigurationException e) {
            assertEquals("Could not load the value of property p from " + file.toURI().toURL().toExternalForm() + ".",
                    e.getMessage());
        }
    }

    @Test
    public void fileNameSkipsNamesTakenOnDisk() throws Exception {
        File root = folder.getRoot();
        // Names are relative to the root under data/, with .bin for BINARY.
        assertEquals("data/p.bin", BinaryValueSupport.createFileName(root, "p", PropertyType.BINARY));
        folder.newFolder("data");
        folder.newFile("data/p.bin");
        folder.newFile("data/p1.bin");
        // p.bin and p1.bin exist, so the counter moves on to 2; STRING uses .txt, whose base name
        // is still free.
        assertEquals("data/p2.bin", BinaryValueSupport.createFileName(root, "p", PropertyType.BINARY));
        assertEquals("data/p.txt", BinaryValueSupport.createFileName(root, "p", PropertyType.STRING));
    }

    @Test
    public void valuesTurnIntoStreamsAndHolders() throws Exception {
        // When both forms are set, the string wins; with the string removed the bytes are used,
        // and with neither set the call throws IllegalStateException.
        BinaryValueSupport.Serialized both = new BinaryValueSupport.Serialized();
        both.sValue = "s";
        both.bValue = new byte[] {9};
        assertArrayEquals("s".getBytes(), read(ConfigurationUtils.valueToStream(both)));
        both.sValue = null;
        assertArrayEquals(new byte[] {9}, read(ConfigurationUtils.valueToStream(both)));
        try {
            ConfigurationUtils.valueToStream(new BinaryValueSupport.Serialized());
            fail();
        } catch (IllegalStateException expected) {
        }

        PropertyValueHolder text = ConfigurationUtils.fromObject("v");
        assertEquals(PropertyType.STRING, text.getPropertyType());
        assertEquals("v", text.getString());
        // A wrapped stream becomes a STRING holder whose text is the stream content.
        PropertyValueHolder stream = ConfigurationUtils.fromObject(new InputStreamWrapper(new ByteArrayInputStream("abc".getBytes())));
        assertEquals(PropertyType.STRING, stream.getPropertyType());
        assertEquals("abc", stream.getString());
        PropertyValueHolder held = ConfigurationUtils.fromObject(new BinaryValueHolderImpl("p", "x".getBytes(), PropertyType.XML));
        assertEquals(PropertyType.XML, held.getPropertyType());
        assertEquals("x", held.getString());
        try {
            // A plain Integer is not accepted and ends in IllegalStateException.
            ConfigurationUtils.fromObject(42);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
