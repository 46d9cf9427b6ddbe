/*
 * Reads an XML resource into a flat Properties object through SAX, with PropertiesXMLHandler
 * turning the path of nested element names below the root into a dot-joined key holding that
 * element's trimmed text, so <root><db><url> x </url></db></root> gives db.url=x. setLocation must
 * be called before getProperties, which parses the resource afresh on each call and wraps SAX and
 * I/O failures in ConfigurationException. main turns an XML file into a properties file with the
 * keys written in sorted order.
 */
package com.hp.systinet.configuration.xml;

import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.PropertiesReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class PropertiesXMLReader implements PropertiesReader {

    private Resource location;

    public Resource getLocation() {
        return location;
    }

    public void setLocation(Resource location) {
        this.location = location;
    }


    public Properties getProperties() {
        try {
            PropertiesXMLHandler handler = new PropertiesXMLHandler();

            XMLReader parser = XMLReaderFactory.createXMLReader();
            // do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            parser.setContentHandler(handler);

            // The handler fills its Properties while the parser runs, so its result is read only
            // after parse returns.
            parser.parse(new InputSource(location.getInputStream()));

            return handler.getProperties();
        } catch (SAXException e) {
            throw new ConfigurationException(e);
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * @param args  1. Input xml file
     *              2. Output properties file
     */
    public static void main(String args[]) throws Exception{
        // Exactly two arguments are needed; with any other count the usage text is printed and
        // nothing is written.
        if (args.length != 2){
            System.out.println("Concerts a XML like file to a property like file \n " +
                    "Usage: PropertiesXMLReader <input xml file> <output propertis file>");
            return;
        }
        File input = new File(args[0]);
        if (!input.exists()){
            throw new FileNotFoundException("Input file:" + args[0] + " doesn't exists!");

        }
        PropertiesXMLReader reader = new PropertiesXMLReader();
        reader.setLocation(new FileSystemResource(input));
        // Overrides keys() and entrySet() to give the properties in sorted order.
        Properties sortedProperties = new Properties(){
            @Override
            public synchronized Enumeration<Object> keys() {
                // The handler stores only String keys, so the sort compares them alphabetically.
                ArrayList keys = Collections.list(super.keys());
                Collections.sort(keys);
                return Collections.enumeration(keys);
            }

            // store() writes the entries in the order of entrySet(), so it gives them sorted too.
            @Override
            public Set<Map.Entry<Object, Object>> entrySet() {
                // A new TreeMap is built on each call, ordering the entries by key without
                // changing the stored table.
                TreeMap<Object, Object> sorted = new TreeMap<Object, Object>();
                for (Map.Entry<Object, Object> entry : super.entrySet()) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
                return sorted.entrySet();
            }
        };
        // putAll copies the parsed entries into the sorting subclass, so store then writes them
        // through the overridden ordering.
        sortedProperties.putAll(reader.getProperties());
        FileOutputStream output = new FileOutputStream(args[1]);
        // The stream is closed in finally, even when store fails.
        try {
            sortedProperties.store(output, null);
        } finally {
            output.close();
        }
    }
}
