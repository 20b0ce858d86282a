package com.fenrovik.configurationserver;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A configuration that the server stores as XML. Non-fatal problems are added to the given
 * collection; only fatal ones are thrown.
 */
public interface SerializableConfiguration extends Configuration {

	/**
	 * Appends this configuration's element(s) to parent.
	 */
	void serialize(Document document, Element parent, Collection<ConfigFileException> exceptions) throws ConfigFileException;

	/**
	 * Reads the children of element.
	 */
	void deserialize(Element element, Collection<ConfigFileException> exceptions) throws ConfigFileException;
}
