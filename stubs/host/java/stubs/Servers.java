/*
 * Starts the replacements of the app's outside servers on this machine (127.0.0.1, a free port)
 * and points the app at them through its settings; the real addresses stay the defaults:
 * - the community server (KaraokeServer): the plain-http hosts the code names are reached through
 *   the JVM's proxy settings (http.proxyHost/http.proxyPort), which this server answers for;
 *   https.proxyHost points here too, so no https request leaves the machine;
 * - the YouTube Data API and feeds (YouTubeServer): the settings youtube.api and youtube.feeds.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Starts one local HTTP server per JVM on a free port and points the proxy properties and YouTube
 * settings at it.
 */
public class Servers {

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String port = String.valueOf(server.getAddress().getPort());
		String base = "http://127.0.0.1:" + port;
		YouTubeServer.register(server, base);
		KaraokeServer.register(server);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("youtube.api", base + "/youtube/v3");
		System.setProperty("youtube.feeds", base + "/feeds/api");
	}
}
