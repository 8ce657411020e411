/*
 * Reads and writes an update description as XML: an update element with versionNumber, url,
 * description, fileSize, forceUpdate and develop children. parse walks pull-parser events,
 * creating the Updater when update starts and filling one field from each known child tag's text.
 * serialize writes the same six children in that order, so its output can be fed back to parse.
 */
package com.gallano.update;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MyUpdaterParser implements UpdaterParser {

	@Override
	public Updater parse(InputStream is) throws Exception {
		// A null stream returns null without parsing. update stays null until an update start tag
		// is seen, so the child tags must come inside it.
		Updater update = null;
		if (is != null) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser(); 
			parser.setInput(is, "UTF-8"); 
			int type = parser.getEventType(); 
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) { 
				case XmlPullParser.START_TAG: 
					if (parser.getName().equals("update")) {
						update = new Updater();
					} else if (parser.getName().equals("versionNumber")) { 
						// next() moves onto the element's text event, and getText() reads its
						// content. For an empty element, next() reaches END_TAG instead and
						// getText() returns null.
						type = parser.next(); 
						update.setVersionNumber(parser.getText());
					} else if (parser.getName().equals("url")) { 
						type = parser.next(); 
						update.setUrl(parser.getText()); 
					} else if (parser.getName().equals("description")) {
						type = parser.next(); 
						update.setDescription(parser.getText()); 
					} else if (parser.getName().equals("fileSize")) { 
						type = parser.next(); 
						update.setFileSize(parser.getText()); 
					} else if (parser.getName().equals("forceUpdate")) { 
						// Boolean.valueOf gives true only for "true", ignoring case; any other
						// text becomes false. Any exception here is swallowed and parsing goes on
						// with the next event.
						try {
							type = parser.next(); 
							update.setForceUpdate(Boolean.valueOf(parser.getText()));
						} catch (Exception e) {
						}
					} else if (parser.getName().equals("develop")) { 
						try {
							type = parser.next(); 
							update.setDevVersion(Boolean.valueOf(parser.getText()))
									;
						} catch (Exception e) {
						}
					}
					break;
				} 
				// After a handled child tag, this step moves from its text to the END_TAG. Text,
				// end-tag and unknown-tag events simply pass through to the next event.
				type = parser.next(); 
			}
		}
		return update;
	}

	/**
	 * 序列化xml <update>
	 * <versionNumber>0.1.2</versionNumber> <url>...</url>
	 * <description>新版本描述</description> <fileSize>2M</fileSize>
	 * <forceUpdate>false</forceUpdate> <develop>false</develop> </update>
	 */

	@Override
	public String serialize(Updater update) throws Exception {
		// Each getter's value becomes element text. The standalone flag in startDocument adds
		// standalone="yes" to the UTF-8 XML declaration.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "update");

		serializer.startTag("", "versionNumber");
		serializer.text(update.getVersionNumber());
		serializer.endTag("", "versionNumber");

		serializer.startTag("", "url");
		serializer.text(update.getUrl());
		serializer.endTag("", "url");

		serializer.startTag("", "description");
		serializer.text(update.getDescription());
		serializer.endTag("", "description");

		serializer.startTag("", "fileSize");
		serializer.text(update.getFileSize());
		serializer.endTag("", "fileSize");

		serializer.startTag("", "forceUpdate");
		// Booleans are written as "true" or "false", which parse reads back through
		// Boolean.valueOf.
		serializer.text(Boolean.toString(update.isForceUpdate()));
		serializer.endTag("", "forceUpdate");

		serializer.startTag("", "develop");
		serializer.text(Boolean.toString(update.isDevVersion()));
		serializer.endTag("", "develop");

		serializer.endTag("", "update");
		serializer.endDocument();
		return writer.toString();
	}

}
