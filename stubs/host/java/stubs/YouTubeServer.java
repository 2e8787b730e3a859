/*
 * Stands in for the YouTube Data API v3 (https://www.googleapis.com/youtube/v3), the gdata
 * playlists feed (https://gdata.youtube.com/feeds/api) and the video thumbnail images, for the
 * requests the app's wrapper/dataapi classes and PlaylistListFragment build. It works on a small
 * catalog read from stubs/data/youtube.json (relative to the working directory, the project root):
 * videos, channels, playlists and video categories. Inserted playlist items stay in memory.
 * Tokens: a run signs in through Robolectric's AccountManager and registers the same token here
 * with addToken; every registered token belongs to the catalog's "account" channel. No token (or
 * an empty one) is anonymous; any other token gets 401.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers YouTube Data API, gdata playlist feed and thumbnail requests from a catalog loaded once
 * in register, and keeps playlist inserts only in memory. Each API request has its token checked,
 * is routed by method and resource, and is built as JSON through the page and list helpers, with
 * ApiError carrying any failure into the error reply. The handlers read the static catalog and
 * base, so register must run before the server starts.
 */
public class YouTubeServer {

	private static final String DATA = "stubs/data/";
	private static final String API = "/youtube/v3/";
	private static final String FEEDS = "/feeds/api/";
	private static final String THUMBNAILS = "/vi/";

	private static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<String>());

	private static Catalog catalog;
	private static byte[] thumbnail;
	private static String base;

	// The catalog file's shape.
	private static class Catalog {
		String account;
		List<Category> videoCategories;
		List<Channel> channels;
		List<Video> videos;
		List<Playlist> playlists;
	}

	private static class Category {
		String id;
		String title;
	}

	private static class Channel {
		String id;
		String title;
		String user;
		String favorites;
	}

	private static class Video {
		String id;
		String title;
		String description;
		String channelId;
		long viewCount;
		String duration;
		String categoryId;
	}

	private static class Playlist {
		String id;
		String title;
		String channelId;
		String privacyStatus;
		List<String> videoIds;
	}

	// An error reply: {"error":{"errors":[{"reason":..,"message":..}],"code":..,"message":..}}.
	private static class ApiError extends Exception {
		final int code;
		final String reason;

		ApiError(int code, String reason, String message) {
			super(message);
			this.code = code;
			this.reason = reason;
		}

		JsonObject toJson() {
			JsonObject err = new JsonObject();
			err.addProperty("reason", reason);
			err.addProperty("message", getMessage());
			JsonArray errors = new JsonArray();
			errors.add(err);
			JsonObject error = new JsonObject();
			error.add("errors", errors);
			error.addProperty("code", code);
			error.addProperty("message", getMessage());
			JsonObject ret = new JsonObject();
			ret.add("error", error);
			return ret;
		}
	}

	public static void register(HttpServer server, String base) throws IOException {
		YouTubeServer.base = base;
		catalog = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA + "youtube.json")), StandardCharsets.UTF_8), Catalog.class);
		thumbnail = Files.readAllBytes(Paths.get(DATA + "thumbnail.jpg"));
		server.createContext(API, YouTubeServer::api);
		server.createContext(FEEDS, YouTubeServer::feeds);
		server.createContext(THUMBNAILS, YouTubeServer::thumbnail);
	}

	/**
	 * Makes token valid, as the signed-in account's token.
	 */
	public static void addToken(String token) {
		TOKENS.add(token);
	}

	private static synchronized void api(HttpExchange exchange) throws IOException {
		String resource = exchange.getRequestURI().getPath().substring(API.length());
		// The part parameter is never read, so each resource always comes with the fixed fields
		// built below, while the real API returns only the parts asked for and rejects a request
		// without part.
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		String method = exchange.getRequestMethod();
		JsonObject reply;
		try {
			String token = token(exchange, params);
			// Every token registered through addToken is accepted as the catalog account's own,
			// where the real API checks each token with Google and maps it to its user.
			if (!token.isEmpty() && !TOKENS.contains(token)) {
				throw new ApiError(401, "authError", "Invalid Credentials");
			}
			if ("POST".equals(method) && "playlistItems".equals(resource)) {
				reply = insertPlaylistItem(exchange, token);
			} else if (!"GET".equals(method)) {
				throw new ApiError(405, "methodNotAllowed", "Method not allowed");
			} else if ("search".equals(resource)) {
				reply = search(params);
			} else if ("videos".equals(resource)) {
				reply = videos(params);
			} else if ("videoCategories".equals(resource)) {
				reply = videoCategories();
			} else if ("channels".equals(resource)) {
				reply = channels(params, token);
			} else if ("playlists".equals(resource)) {
				reply = playlists(params, token);
			} else if ("playlistItems".equals(resource)) {
				reply = playlistItems(params, token);
			} else {
				throw new ApiError(404, "notFound", "Not Found");
			}
			send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (ApiError e) {
			send(exchange, e.code, "application/json; charset=UTF-8", e.toJson().toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	// search: every word of q (and videoCategoryId, if given) must match; catalog order.
	private static JsonObject search(Map<String, String> params) throws ApiError {
		// Only catalog videos are searched, by whole words in title and description, and each
		// result holds just kind and videoId; the real search also returns channels and playlists
		// unless type is limited, ranks results by relevance and can add a snippet.
		Set<String> words = words(params.get("q"));
		String category = params.get("videoCategoryId");
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Video video : catalog.videos) {
			if ((category == null || category.equals(video.categoryId))
					&& words(video.title + " " + video.description).containsAll(words)) {
				JsonObject id = new JsonObject();
				id.addProperty("kind", "youtube#video");
				id.addProperty("videoId", video.id);
				JsonObject item = new JsonObject();
				item.addProperty("kind", "youtube#searchResult");
				item.add("id", id);
				items.add(item);
			}
		}
		return page(items, params);
	}

	// videos: by id list (unknown ids left out, no paging), or chart=mostPopular by views.
	private static JsonObject videos(Map<String, String> params) throws ApiError {
		List<JsonObject> items = new ArrayList<JsonObject>();
		if (params.containsKey("id")) {
			for (String id : params.get("id").split(",")) {
				Video video = video(id);
				if (video != null) {
					items.add(videoItem(video));
				}
			}
			return list(items);
		}
		if (!"mostPopular".equals(params.get("chart"))) {
			throw new ApiError(400, "missingRequiredParameter", "No filter selected. Expected one of: id, chart");
		}
		// Category 0 (or none) is the whole chart.
		String category = params.get("videoCategoryId");
		List<Video> chart = new ArrayList<Video>();
		for (Video video : catalog.videos) {
			if (category == null || "0".equals(category) || category.equals(video.categoryId)) {
				chart.add(video);
			}
		}
		if (chart.isEmpty()) {
			throw new ApiError(400, "videoChartNotFound", "The requested video chart is not supported or is not available.");
		}
		chart.sort((a, b) -> Long.compare(b.viewCount, a.viewCount));
		for (Video video : chart) {
			items.add(videoItem(video));
		}
		return page(items, params);
	}

	private static JsonObject videoCategories() {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Category category : catalog.videoCategories) {
			JsonObject snippet = new JsonObject();
			snippet.addProperty("title", category.title);
			JsonObject item = new JsonObject();
			item.addProperty("kind", "youtube#videoCategory");
			item.addProperty("id", category.id);
			item.add("snippet", snippet);
			items.add(item);
		}
		return list(items);
	}

	// channels mine=true: the account's channel with its related playlists.
	private static JsonObject channels(Map<String, String> params, String token) throws ApiError {
		requireToken(token);
		requireMine(params);
		Channel channel = channel(catalog.account);
		JsonObject related = new JsonObject();
		related.addProperty("favorites", channel.favorites);
		JsonObject contentDetails = new JsonObject();
		contentDetails.add("relatedPlaylists", related);
		JsonObject item = new JsonObject();
		item.addProperty("kind", "youtube#channel");
		item.addProperty("id", channel.id);
		item.add("contentDetails", contentDetails);
		return list(Collections.singletonList(item));
	}

	// playlists mine=true: the account's own playlists, related playlists left out.
	private static JsonObject playlists(Map<String, String> params, String token) throws ApiError {
		requireToken(token);
		requireMine(params);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Playlist playlist : catalog.playlists) {
			if (catalog.account.equals(playlist.channelId) && !isRelated(playlist)) {
				JsonObject snippet = new JsonObject();
				snippet.addProperty("title", playlist.title);
				snippet.add("thumbnails", thumbnails(playlistThumbnail(playlist)));
				JsonObject contentDetails = new JsonObject();
				contentDetails.addProperty("itemCount", playlist.videoIds.size());
				JsonObject item = new JsonObject();
				item.addProperty("kind", "youtube#playlist");
				item.addProperty("id", playlist.id);
				item.add("snippet", snippet);
				item.add("contentDetails", contentDetails);
				items.add(item);
			}
		}
		return page(items, params);
	}

	// playlistItems list: public playlists for anyone, private ones only with a token.
	private static JsonObject playlistItems(Map<String, String> params, String token) throws ApiError {
		// Only the playlistId filter is served here, while the real API also lists items by id.
		if (!params.containsKey("playlistId")) {
			throw new ApiError(400, "missingRequiredParameter", "No filter selected. Expected one of: playlistId, id");
		}
		Playlist playlist = playlist(params.get("playlistId"));
		if (playlist == null) {
			throw new ApiError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
		}
		if ("private".equals(playlist.privacyStatus)) {
			requireToken(token);
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (String videoId : playlist.videoIds) {
			JsonObject contentDetails = new JsonObject();
			contentDetails.addProperty("videoId", videoId);
			JsonObject item = new JsonObject();
			item.addProperty("kind", "youtube#playlistItem");
			item.add("contentDetails", contentDetails);
			items.add(item);
		}
		return page(items, params);
	}

	// playlistItems insert: adds snippet.resourceId.videoId to one of the account's playlists at
	// snippet.position (the end if absent).
	private static JsonObject insertPlaylistItem(HttpExchange exchange, String token) throws IOException, ApiError {
		requireToken(token);
		String playlistId;
		String videoId;
		int position;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject snippet = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("snippet");
			playlistId = snippet.get("playlistId").getAsString();
			videoId = snippet.getAsJsonObject("resourceId").get("videoId").getAsString();
			position = snippet.has("position") ? snippet.get("position").getAsInt() : Integer.MAX_VALUE;
		} catch (RuntimeException e) {
			throw new ApiError(400, "parseError", "Parse Error");
		}
		Playlist playlist = playlist(playlistId);
		if (playlist == null) {
			throw new ApiError(404, "playlistNotFound", "Playlist not found.");
		}
		if (!catalog.account.equals(playlist.channelId)) {
			throw new ApiError(403, "playlistItemsNotAccessible", "The request is not properly authorized to insert into this playlist.");
		}
		if (video(videoId) == null) {
			throw new ApiError(404, "videoNotFound", "Video not found.");
		}
		position = Math.max(0, Math.min(position, playlist.videoIds.size()));
		playlist.videoIds.add(position, videoId);

		JsonObject resourceId = new JsonObject();
		resourceId.addProperty("kind", "youtube#video");
		resourceId.addProperty("videoId", videoId);
		JsonObject snippet = new JsonObject();
		snippet.addProperty("playlistId", playlistId);
		snippet.addProperty("position", position);
		snippet.add("resourceId", resourceId);
		// The reply holds no id or etag, unlike the real insert, which returns the whole new
		// playlistItem resource.
		JsonObject reply = new JsonObject();
		reply.addProperty("kind", "youtube#playlistItem");
		reply.add("snippet", snippet);
		return reply;
	}

	// gdata: /feeds/api/users/<user>/playlists, the user's public playlists as an Atom feed.
	private static synchronized void feeds(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(FEEDS.length()).split("/");
		Channel channel = null;
		if (path.length == 3 && "users".equals(path[0]) && "playlists".equals(path[2])) {
			for (Channel c : catalog.channels) {
				if (path[1].equals(c.user)) {
					channel = c;
				}
			}
		}
		if (channel == null) {
			send(exchange, 404, "text/plain; charset=UTF-8", "User not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version='1.0' encoding='UTF-8'?>\n");
		xml.append("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/' xmlns:yt='http://gdata.youtube.com/schemas/2007'>\n");
		xml.append("<title>Playlists of ").append(xml(channel.title)).append("</title>\n");
		for (Playlist playlist : catalog.playlists) {
			if (channel.id.equals(playlist.channelId) && "public".equals(playlist.privacyStatus) && !isRelated(playlist)) {
				// The app's parser needs each entry's title first and the thumbnail's url first.
				xml.append("<entry>\n");
				xml.append("<title>").append(xml(playlist.title)).append("</title>\n");
				xml.append("<yt:countHint>").append(playlist.videoIds.size()).append("</yt:countHint>\n");
				xml.append("<media:group><media:thumbnail url='").append(xml(playlistThumbnail(playlist)))
						.append("' height='90' width='120' yt:name='default'/></media:group>\n");
				xml.append("<yt:playlistId>").append(xml(playlist.id)).append("</yt:playlistId>\n");
				xml.append("</entry>\n");
			}
		}
		xml.append("</feed>\n");
		send(exchange, 200, "application/atom+xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	// /vi/<videoId>/default.jpg: the one image, for every catalog video.
	private static void thumbnail(HttpExchange exchange) throws IOException {
		// Sends the same image for every catalog video, unlike YouTube, which serves each video's
		// own thumbnail.
		String[] path = exchange.getRequestURI().getPath().substring(THUMBNAILS.length()).split("/");
		if (path.length == 2 && video(path[0]) != null && "default.jpg".equals(path[1])) {
			send(exchange, 200, "image/jpeg", thumbnail);
		} else {
			send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/*
	 * HELPERS
	 */

	// One page: maxResults (default 5, 0..50) items from the pageToken's offset; nextPageToken
	// ("p" + offset of the next page) only when more remain.
	private static JsonObject page(List<JsonObject> items, Map<String, String> params) throws ApiError {
		int max = 5;
		int start = 0;
		try {
			if (params.containsKey("maxResults")) {
				max = Integer.parseInt(params.get("maxResults"));
			}
		} catch (NumberFormatException e) {
			max = -1;
		}
		if (max < 0 || max > 50) {
			throw new ApiError(400, "invalidParameter", "Invalid value for parameter maxResults");
		}
		String token = params.get("pageToken");
		if (token != null) {
			// Page tokens are plain offsets such as p5, while the real API's tokens are opaque
			// strings.
			start = token.matches("p[0-9]{1,9}") ? Integer.parseInt(token.substring(1)) : -1;
			if (start < 0 || start > items.size()) {
				throw new ApiError(400, "invalidPageToken", "The request specifies an invalid page token.");
			}
		}
		int end = Math.min(items.size(), start + max);
		JsonObject reply = list(items.subList(start, end));
		if (end < items.size()) {
			reply.addProperty("nextPageToken", "p" + end);
		}
		return reply;
	}

	/**
	 * Replies hold only items and, when built by page, nextPageToken, while real list replies also
	 * carry kind, etag and pageInfo.
	 */
	private static JsonObject list(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("items", array);
		return reply;
	}

	private static JsonObject videoItem(Video video) {
		JsonObject snippet = new JsonObject();
		snippet.addProperty("title", video.title);
		snippet.addProperty("channelTitle", channel(video.channelId).title);
		snippet.add("thumbnails", thumbnails(thumbnailUrl(video.id)));
		JsonObject contentDetails = new JsonObject();
		contentDetails.addProperty("duration", video.duration);
		JsonObject statistics = new JsonObject();
		statistics.addProperty("viewCount", String.valueOf(video.viewCount));
		JsonObject item = new JsonObject();
		item.addProperty("kind", "youtube#video");
		item.addProperty("id", video.id);
		item.add("snippet", snippet);
		item.add("contentDetails", contentDetails);
		item.add("statistics", statistics);
		return item;
	}

	/**
	 * Only the default 120x90 size is given, where real replies also list larger sizes such as
	 * medium and high.
	 */
	private static JsonObject thumbnails(String url) {
		JsonObject thumbnail = new JsonObject();
		thumbnail.addProperty("url", url);
		thumbnail.addProperty("width", 120);
		thumbnail.addProperty("height", 90);
		JsonObject thumbnails = new JsonObject();
		thumbnails.add("default", thumbnail);
		return thumbnails;
	}

	private static String thumbnailUrl(String videoId) {
		return base + THUMBNAILS + videoId + "/default.jpg";
	}

	// The first video's thumbnail; an empty playlist's URL has no image (404).
	private static String playlistThumbnail(Playlist playlist) {
		return playlist.videoIds.isEmpty() ? base + THUMBNAILS + "no_thumbnail.jpg" : thumbnailUrl(playlist.videoIds.get(0));
	}

	// Lower-case words with the diacritics dropped, so "Hà Nội" also matches "ha noi".
	private static Set<String> words(String text) {
		Set<String> ret = new HashSet<String>();
		if (text != null) {
			String folded = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
					.replaceAll("\\p{M}", "").replace('đ', 'd');
			for (String word : folded.split("[^\\p{L}\\p{N}]+")) {
				if (!word.isEmpty()) {
					ret.add(word);
				}
			}
		}
		return ret;
	}

	// The access_token parameter, else the Authorization: Bearer header; "" when neither.
	private static String token(HttpExchange exchange, Map<String, String> params) {
		if (params.containsKey("access_token")) {
			return params.get("access_token");
		}
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("Bearer ")) {
			return header.substring("Bearer ".length()).trim();
		}
		return "";
	}

	private static void requireToken(String token) throws ApiError {
		if (token.isEmpty()) {
			throw new ApiError(401, "required", "Login Required");
		}
	}

	/**
	 * Channels and playlists are served only for mine=true, though the real API also filters them
	 * by id and other parameters.
	 */
	private static void requireMine(Map<String, String> params) throws ApiError {
		if (!"true".equals(params.get("mine"))) {
			throw new ApiError(400, "missingRequiredParameter", "No filter selected. Expected one of: mine");
		}
	}

	private static boolean isRelated(Playlist playlist) {
		for (Channel channel : catalog.channels) {
			if (playlist.id.equals(channel.favorites)) {
				return true;
			}
		}
		return false;
	}

	private static Video video(String id) {
		for (Video video : catalog.videos) {
			if (video.id.equals(id)) {
				return video;
			}
		}
		return null;
	}

	private static Channel channel(String id) {
		for (Channel channel : catalog.channels) {
			if (channel.id.equals(id)) {
				return channel;
			}
		}
		return null;
	}

	private static Playlist playlist(String id) {
		for (Playlist playlist : catalog.playlists) {
			if (playlist.id.equals(id)) {
				return playlist;
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) {
					params.put(pair, "");
				} else {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
