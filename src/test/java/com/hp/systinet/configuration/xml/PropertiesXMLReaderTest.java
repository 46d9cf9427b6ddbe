/*
 * Tests PropertiesXMLReader in two ways: reading an XML resource into Properties, and running it
 * from the command line to write a properties file. Nested element names are joined with dots
 * under the root. Malformed XML must raise ConfigurationException. The command line must refuse a
 * wrong argument count and a missing input file.
 */
package com.hp.systinet.configuration.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.systinet.configuration.ConfigurationException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.ByteArrayResource;

public class PropertiesXMLReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads from an in-memory resource: the location is set first, then getProperties parses it.
     */
    private static Properties read(String xml) {
        PropertiesXMLReader reader = new PropertiesXMLReader();
        reader.setLocation(new ByteArrayResource(xml.getBytes()));
        return reader.getProperties();
    }

    @Test
    public void nestedElementsBecomeDottedNames() {
        Properties expected = new Properties();
        expected.setProperty("db.url", "jdbc:x");
        expected.setProperty("db.pool.size", "5");
        expected.setProperty("db.empty", "");
        expected.setProperty("name", "ab");
        expected.setProperty("note", "Tom & Jerry");
        expected.setProperty("motd", "Welcome\n  aboard");
        // Equality covers every entry, so the traces are exact. " jdbc:x " is trimmed to "jdbc:x".
        // <pool> holds only whitespace around <size>, so only db.pool.size appears. <empty/> gives
        // "", but whitespace-only <blank> gives no entry. Text and CDATA join into "ab", "&amp;"
        // decodes to "&", and the inner newline and indent of motd are kept.
        assertEquals(expected, read("<c><db><url> jdbc:x </url><pool>\n <size>5</size>\n</pool><empty/></db>"
                + "<blank>  </blank><name>a<![CDATA[b]]></name><note>Tom &amp; Jerry</note><motd>Welcome\n  aboard</motd></c>"));
    }

    @Test
    public void brokenXmlIsRefused() {
        try {
            // <db> is never closed.
            read("<c><db></c>");
            fail();
        } catch (ConfigurationException expected) {
        }
    }

    @Test
    public void commandLineWritesSortedProperties() throws Exception {
        File in = folder.newFile("in.xml");
        Files.write(in.toPath(), "<c><zeta>z</zeta><db><user>sa</user><url>u</url></db><alpha>a</alpha></c>".getBytes());
        File out = new File(folder.getRoot(), "out.properties");
        PropertiesXMLReader.main(new String[] {in.getPath(), out.getPath()});
        List<String> lines = Files.readAllLines(out.toPath());
        // Input order zeta, db.user, db.url, alpha must come out sorted by name; the first written
        // line is left out of the comparison.
        assertEquals(Arrays.asList("alpha=a", "db.url=u", "db.user=sa", "zeta=z"), lines.subList(1, lines.size()));
    }

    @Test
    public void commandLineNeedsTwoArgumentsAndAnExistingInput() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Stdout is redirected with autoflush so the usage text is fully captured.
        System.setOut(new PrintStream(printed, true));
        try {
            PropertiesXMLReader.main(new String[] {"only-one"});
        } finally {
            // Restored in finally so a failure here cannot leave stdout redirected for later
            // tests.
            System.setOut(console);
        }
        // Matched as printed, spelling included.
        assertTrue(printed.toString().contains("Usage: PropertiesXMLReader <input xml file> <output propertis file>"));

        File out = new File(folder.getRoot(), "out.properties");
        try {
            PropertiesXMLReader.main(new String[] {new File(folder.getRoot(), "missing.xml").getPath(), out.getPath()});
            fail();
        } catch (FileNotFoundException expected) {
        }
        // A missing input must fail before the output file is created.
        assertFalse(out.exists());
    }
}
