package com.hp.systinet.configuration.xml;

import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Maps nested elements to dotted property names, leaving out the root:
 * <c><db><url>x</url></db></c> gives db.url=x.
 */
public class PropertiesXMLHandler extends DefaultHandler {

    private int level;
    private Stack stack = new Stack();
    private Properties properties = new Properties();
    private boolean elementWithText;

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // the root element is not part of the property names
        if (level > 0){
            elementWithText = false;
            stack.push(localName);
        }
        level++;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        level--;
        String name = getStackPropertyName();
        String text = properties.getProperty(name);
        if (text != null){
            // The text gathered from all the chunks is trimmed once; whitespace-only text is not stored.
            text = text.trim();
            if (text.length() > 0){
                properties.setProperty(name, text);
            } else {
                properties.remove(name);
            }
        }
        if (level > 0){
            if (!elementWithText){
                // An element with no character data at all is still recorded, with an empty value.
                properties.setProperty(name, "");
            }
            stack.pop();
            // the enclosing element holds this one, so it is not empty
            elementWithText = true;
        }
    }

    private String getStackPropertyName() {
        StringBuilder name = new StringBuilder(20 * stack.size());
        for (Iterator iter = stack.iterator(); iter.hasNext();) {
            name.append(iter.next());
            if (iter.hasNext()) {
                name.append('.');
            }
        }
        return name.toString();
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        elementWithText =  true;
        String name = getStackPropertyName();
        String value = new String(ch, start, length);
        String exval = properties.getProperty(name);
        // Text can arrive in several chunks (at entity references and line breaks); each is appended
        // as it stands to what is already stored, and the whole is trimmed when the element ends.
        properties.setProperty(name, exval == null? value : exval + value);
    }

    public Properties getProperties() {
        return properties;
    }
}
