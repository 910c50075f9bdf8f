package com.lanbezo.attractionseekermobile.Handler;

import com.lanbezo.attractionseekermobile.Attraction;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a feed into Attractions. Every element child of the document root is one record; inside
 * a record, each element named like a public field of Attraction sets that field to its full text.
 * Other elements are skipped and absent fields stay "".
 */
public class XMLParser {

	private static final HashMap<String, Field> fields = new HashMap<String, Field>();

	static {
		for (Field f : Attraction.class.getFields()) {
			if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
				fields.put(f.getName(), f);
			}
		}
	}

	/**
	 * Returns null when the text is null, empty or not well-formed XML, and an empty list when the
	 * root holds no records.
	 */
	public ArrayList<Attraction> parseAttractionResponse(String xml) {
		if (xml == null || xml.length() == 0) {
			return null;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			ArrayList<Attraction> attractions = new ArrayList<Attraction>();
			for (Node record = root.getFirstChild(); record != null; record = record.getNextSibling()) {
				if (record.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Attraction attraction = new Attraction();
				for (Node value = record.getFirstChild(); value != null; value = value.getNextSibling()) {
					Field f = fields.get(value.getNodeName());
					if (value.getNodeType() == Node.ELEMENT_NODE && f != null) {
						f.set(attraction, value.getTextContent());
					}
				}
				attractions.add(attraction);
			}
			return attractions;
		} catch (Exception e) {
			return null;
		}
	}
}
