/*
 * Checks FeedParser on feeds written to a temporary file and read through a file: URI. The helper
 * wraps the given items in a channel that has a title and link before them and a description after
 * them. The tests check how descriptions are kept, where teaser images and page URLs come from,
 * and that text outside items is dropped.
 */
package com.valdevel.android.wda.nativeapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class FeedParserTest {

	private static List<Item> parse(String items) throws Exception {
		File feed = File.createTempFile("feed", ".xml");
		// The file is deleted when the JVM exits, so each call leaves nothing behind.
		feed.deleteOnExit();
		Files.write(feed.toPath(), ("<rss><channel><title>Channel</title><link>http://site/</link>"
				+ items + "<description>After the items</description></channel></rss>").getBytes("UTF-8"));
		return new FeedParser().parse(feed.toURI().toString());
	}

	@Test
	public void keepsDescriptionsOfFiveToFortyCharacters() throws Exception {
		List<Item> items = parse("<item><description> four </description></item>"
				+ "<item><description> five5 </description></item>"
				+ "<item><description>" + "forty-characters-long-description-text-4" + "</description></item>"
				+ "<item><description>" + "forty-one-characters-long-description-txt" + "</description></item>");
		// Descriptions are trimmed, then kept only at 5 to 40 characters: " four " trims to 4 and
		// is dropped, 5 and 40 are kept, 41 is dropped.
		assertNull(items.get(0).mDescription);
		assertEquals("five5", items.get(1).mDescription);
		assertEquals("forty-characters-long-description-text-4", items.get(2).mDescription);
		assertNull(items.get(3).mDescription);
	}

	@Test
	public void takesTeaserAndPageFromImagesAndEnclosures() throws Exception {
		List<Item> items = parse("<item><link>http://site/a</link><image source='http://site/a.png'/></item>"
				+ "<item><image source='http://site/b.png'/><enclosure url='http://site/b.jpg' type='image/jpeg'/></item>"
				+ "<item><enclosure url='http://site/c.jpg' type='IMAGE/JPG'/><enclosure url='http://site/c.gif' type='image/gif'/></item>"
				+ "<item><link>http://site/d</link><enclosure url='http://youtube.com/watch?v=d' type='video/youtube'/></item>");
		assertEquals("http://site/a.png", items.get(0).mTeaserImageUrl);
		assertEquals("http://site/a", items.get(0).mWebContentUrl);
		// An image enclosure wins over an earlier image element.
		assertEquals("http://site/b.jpg", items.get(1).mTeaserImageUrl);
		// The upper-case IMAGE/JPG type is still taken as an image.
		assertEquals("http://site/c.jpg", items.get(2).mTeaserImageUrl);
		// A video/youtube enclosure replaces the item's link as its page URL.
		assertEquals("http://youtube.com/watch?v=d", items.get(3).mWebContentUrl);
	}

	@Test
	public void dropsTextOutsideItems() throws Exception {
		List<Item> items = parse("<item><title> One </title></item><item><url>http://site/2</url></item>");
		assertEquals(2, items.size());
		assertEquals("One", items.get(0).mTitle);
		// A url element also gives the page URL.
		assertEquals("http://site/2", items.get(1).mWebContentUrl);
		// Not the channel's title or link before the items, nor its description after them
		assertNull(items.get(1).mTitle);
		assertNull(items.get(0).mWebContentUrl);
		assertNull(items.get(1).mDescription);
	}
}
