/*
 * Checks that the application configuration writes its salt under an element named
 * "connectionPoolAppExtConfiguration" and reads the same salt back from it. It also checks that
 * reading gives its encrypter to the pool passed to the constructor, so profiles are written with
 * that encrypter.
 */
package com.fenrovik.connectionpool.configuration;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConnectionPoolAppExtConfigurationTest extends TestCase {

	/**
	 * The salt is written under the element the application's configuration reads back, and the
	 * read encrypter is the one the profiles are written with.
	 */
	public void testSaltReadBackAndHandedToProfiles() throws Exception {
		ConnectionPoolAppExtConfiguration written = new ConnectionPoolAppExtConfiguration(new ConnectionPoolConfiguration(null));
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("exaplus");
		List<ConfigFileException> problems = new ArrayList<ConfigFileException>();
		written.serialize(document, root, problems);
		// serialize adds its element as the first child of the given root.
		Element element = (Element) root.getFirstChild();
		assertEquals("connectionPoolAppExtConfiguration", element.getNodeName());

		ConnectionPoolConfiguration profiles = new ConnectionPoolConfiguration(null);
		ConnectionPoolAppExtConfiguration read = new ConnectionPoolAppExtConfiguration(profiles);
		read.deserialize(element, problems);
		// The one list gathers problems from both writing and reading, so "[]" means neither step
		// reported any.
		assertEquals("[]", problems.toString());
		assertEquals(written.getSalt(), read.getSalt());
		assertSame(read.getEncrypter(), profiles.getEncrypter());
	}
}
