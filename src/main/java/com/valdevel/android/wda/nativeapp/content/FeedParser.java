/*
 * Downloads an RSS-style feed from a URL and turns each item element into an Item through SAX
 * callbacks. parse opens the stream and hands it to a parser with this object as the handler.
 * startElement opens a new Item and reads image and enclosure attributes, and characters
 * accumulates text. endElement assigns the collected text to the current Item and appends that
 * Item when its element closes. All state lives in fields, so the item list keeps growing across
 * calls on the same instance.
 */
package com.valdevel.android.wda.nativeapp.content;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedParser extends DefaultHandler {

	private ArrayList<Item> mItems = new ArrayList<Item>();
	/**
	 * Item being filled; it is null outside an item element, so channel-level title and link
	 * elements before the first item are ignored.
	 */
	private Item mCurrentItem;
	/**
	 * Text collected since the last element end.
	 */
	private StringBuilder mElementText = new StringBuilder();

	public ArrayList<Item> parse(String feedUrl) throws IOException,
			SAXException, ParserConfigurationException {

		URL url = new URL(feedUrl);
		InputStream urlInputStream = url.openStream();

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			if (spf != null) {
				// Android's factory reports localName by itself; others only when namespace-aware
				spf.setNamespaceAware(true);
				// Feed content comes from the network; do not resolve external entities
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();
				sp.parse(urlInputStream, this);
			}
		} finally {
			if (urlInputStream != null)
				urlInputStream.close();
		}

		return mItems;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		// Element names are matched case-insensitively against localName.
		if (localName.equalsIgnoreCase("item")) {
			mCurrentItem = new Item();
		}

		else if (localName.equalsIgnoreCase("image") && mCurrentItem != null) {
			String source = attributes.getValue("source");
			if (source != null) {
				mCurrentItem.mTeaserImageUrl = source;
			}
		}

		else if (localName.equalsIgnoreCase("enclosure") && mCurrentItem != null) {
			String url = attributes.getValue("url").toString();
			String type = attributes.getValue("type");

			// A youtube enclosure sets the web content URL, and a jpg or jpeg enclosure sets the
			// teaser URL; whichever element comes later in the item overwrites the earlier value.
			if (type.equalsIgnoreCase("video/youtube")) {
				mCurrentItem.mWebContentUrl = url;
			}

			if (type.equalsIgnoreCase("image/jpg")
					|| type.equalsIgnoreCase("image/jpeg")) {
				mCurrentItem.mTeaserImageUrl = url;
			}
		}

	}

	/*
	 * END element
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {

		if (mCurrentItem != null) {
			if (localName.equalsIgnoreCase("title")
					|| localName.equalsIgnoreCase("text")) {
				// Both title and text elements set the title; the last one inside the item wins.
				mCurrentItem.mTitle = mElementText.toString().trim();
			}

			else if (localName.equalsIgnoreCase("description")) {
				String description = mElementText.toString().trim();
				// A description is kept only if it has 5 to 40 characters after trimming; a
				// 41-character text is dropped and mDescription stays null.
				if (description.length() <= 40 && description.length() > 4) {
					mCurrentItem.mDescription = description;
				}
			}

			else if (localName.equalsIgnoreCase("link")
					|| localName.equalsIgnoreCase("url")) {
				// A link or url element competes with a youtube enclosure for the same field, and
				// document order decides.
				mCurrentItem.mWebContentUrl = mElementText.toString().trim();
			}

			else if (localName.equalsIgnoreCase("item")) {
				mItems.add(mCurrentItem);
				mCurrentItem = null;
			}
		}
		// Clearing at every end tag, including nested ones, means a field gets only the text after
		// the previous closing tag; for example, <title>a<b>x</b>c</title> yields "c".
		mElementText.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mElementText.append(ch, start, length);
	}
}
