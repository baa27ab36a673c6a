/*
 * Stand-in for the site the app reads: a server on 127.0.0.1 that serves the four feeds from
 * stubs/site/feeds, the products search and the teaser images. The app reaches it through the
 * JVM's http.proxyHost/http.proxyPort, so each request comes with its whole URL, host included.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SiteServer implements HttpHandler {

	private static final Pattern ITEM = Pattern.compile("\\s*<item>.*?</item>", Pattern.DOTALL);

	/** Every URL asked for since the last start, in order. */
	public static final List<String> sRequests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the site on a free port and points the JVM's HTTP proxy setting at it. */
	public static void start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new SiteServer());
		server.start();
		sRequests.clear();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		sRequests.add(uri.toString());
		String path = uri.getPath();
		byte[] body;

		if (path.startsWith("/img/")) {
			// A teaser of one colour, named by its hex code and format: /img/3366cc.png
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(new Color(Integer.parseInt(path.substring(5, 11), 16)));
			graphics.fillRect(0, 0, 64, 64);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, path.substring(12), out);
			body = out.toByteArray();

		} else if (path.startsWith("/feeds/")) {
			String feed = path.substring(7).replace("/search", "");
			String xml = new String(Files.readAllBytes(Paths.get("stubs/site/feeds", feed + ".xml")),
					"UTF-8").replace("HOST", uri.getHost());
			if (path.endsWith("/search")) {
				// Only the items whose text holds the query
				String query = URLDecoder.decode(uri.getRawQuery().substring(2), "UTF-8");
				Matcher item = ITEM.matcher(xml);
				StringBuffer found = new StringBuffer();
				while (item.find()) {
					item.appendReplacement(found,
							item.group().contains(query) ? Matcher.quoteReplacement(item.group()) : "");
				}
				xml = item.appendTail(found).toString();
			}
			body = xml.getBytes("UTF-8");

		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
