package com.pelberio.common;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import android.content.ContentResolver;
import android.net.Uri;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the keyword export file (photosindextags.xml) as a DOM document.
 */
public class XMLParser {

	/**
	 * Returns the parsed document, or null when the address can't be read or parsed.
	 */
	public Document getDomElement(ContentResolver resolver, Uri uri) {
		try (InputStream in = resolver.openInputStream(uri)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the text of the element's first child element of that name, "" when there is none.
	 */
	public String getValue(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getParentNode() == item) {
				return node.getTextContent();
			}
		}
		return "";
	}
}
