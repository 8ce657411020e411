/*
 * Converts an update descriptor between XML and an Updater object. parse walks a UTF-8 pull-parser
 * stream and creates the Updater when it meets an "update" start tag. For each known child tag, it
 * steps one event forward and stores that event's text. If the stream has no "update" element,
 * parse returns null. serialize writes the same four fields back inside an "update" element, and
 * because parse matches tags by name, the element order need not match.
 */
package com.solvefen;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MyUpdaterParser implements UpdaterParser {
	@Override
	public Updater parse(InputStream inputStream) throws Exception {
		Updater updater = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("update")) {
					updater = new Updater();
				} else if (parser.getName().equals("url")) {
					// Moves from the start tag to its text event so getText returns the element's
					// content.
					parser.next();
					updater.setUrl(parser.getText());

				} else if (parser.getName().equals("forceUpdate")) {
					parser.next();
					// Boolean.valueOf yields true only for "true" in any case; any other text
					// becomes false.
					updater.setForceUpdate(Boolean.valueOf(parser.getText()));

				} else if (parser.getName().equals("versionNumber")) {
					parser.next();
					updater.setVersionNumber(parser.getText());

				} else if (parser.getName().equals("description")) {
					parser.next();
					updater.setDescription(parser.getText());
				}
				break;
			}
			// Advancing here covers every event type, so the loop reaches END_DOCUMENT.
			type = parser.next();
		}
		return updater;
	}

	@Override
	public String serialize(Updater updater) throws Exception {
	    XmlSerializer xmlSerializer = Xml.newSerializer();
	            StringWriter stringWriter = new StringWriter();
	            xmlSerializer.setOutput(stringWriter);
	            // Declares UTF-8 with standalone set to true, matching the encoding parse reads
	            // with.
	            xmlSerializer.startDocument("UTF-8", true);
	                xmlSerializer.startTag("", "update");
	                    xmlSerializer.startTag("", "forceUpdate");
	                    xmlSerializer.text(String.valueOf(updater.isForceUpdate()));
	                        xmlSerializer.endTag("", "forceUpdate");
	                        xmlSerializer.startTag("", "versionNumber");
	                        xmlSerializer.text(updater.getVersionNumber());
	                        xmlSerializer.endTag("", "versionNumber");
	                        xmlSerializer.startTag("", "url");
	                        xmlSerializer.text(updater.getUrl());
	                        xmlSerializer.endTag("", "url");
	                        xmlSerializer.startTag("", "description");
	                        xmlSerializer.text(updater.getDescription());
	                        xmlSerializer.endTag("", "description");
	                xmlSerializer.endTag("", "update");
	            xmlSerializer.endDocument();
	        return stringWriter.toString();
	}

}
