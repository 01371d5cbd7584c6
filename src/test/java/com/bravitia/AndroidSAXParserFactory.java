package com.bravitia;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host setting, not app code: Android's default SAXParserFactory reports local names (its reader processes
 * namespaces unless told otherwise), the JVM's does not. The tests' JVM uses this factory
 * (-Djavax.xml.parsers.SAXParserFactory in the pom) so that the app's parsers see what they see on a device.
 */
public class AndroidSAXParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance does not look up the javax.xml.parsers.SAXParserFactory property, which
	 * names this class, so making the delegate cannot recurse into this constructor.
	 */
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	public AndroidSAXParserFactory() {
		// Android's default: handlers get local names.
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// The settings are copied on every call, because callers may change them after
		// construction.
		factory.setNamespaceAware(isNamespaceAware());
		factory.setValidating(isValidating());
		return factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return factory.getFeature(name);
	}
}
