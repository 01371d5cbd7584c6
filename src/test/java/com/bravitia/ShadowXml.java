package com.bravitia;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import android.util.Xml;

/**
 * Host setting, not app code: android.util.Xml.parse runs the device's native Expat reader, which Robolectric does
 * not have (UnsatisfiedLinkError in ExpatParser). This shadow (robolectric.properties) parses with the JVM's reader
 * set as Expat is on a device: namespaces processed, the encoding given by the caller.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws IOException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
		// Expat on a device processes namespaces. Without this, handlers get empty local names.
		factory.setNamespaceAware(true);
		XMLReader reader;
		try {
			reader = factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			// parse declares only IOException and SAXException.
			throw new SAXException(e);
		}
		reader.setContentHandler(contentHandler);
		InputSource source = new InputSource(in);
		// Xml.Encoding names use "_", for example UTF_8 becomes UTF-8. The caller's encoding takes
		// precedence over the document's declaration.
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
