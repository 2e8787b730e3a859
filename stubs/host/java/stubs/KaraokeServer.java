/*
 * Stands in for the app's community server: the API at http://karaoke-server.example/api/<path>
 * that util/KaraokeServerManager calls (POST, form or multipart fields), and the plain-http hosts
 * the fragments and adapters name: avatars at http://karaoke-server.example/<thumbnail> and
 * http://karaoke-site.example/<user_thumbnail>, recordings at http://songs.example/<file>, the
 * post pages /?p=<id> on songs.example and karaoke-site.example, and the app's website
 * http://app-website.example. Requests come through the JVM's proxy settings, so they carry
 * absolute URIs and are told apart by host. Users, posts, likes, comments, fans and stored files
 * live in memory, starting from stubs/data/karaoke.json (relative to the working directory, the
 * project root), whose dates are given as days before the time it is loaded.
 * Replies are UTF-8; errors the app shows as they are stay ASCII.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaraokeServer {

	private static final String DATA = "stubs/data/";
	private static final String SERVER_HOST = "karaoke-server.example";
	private static final String SITE_HOST = "karaoke-site.example";
	private static final String SONGS_HOST = "songs.example";
	private static final String WEBSITE_HOST = "app-website.example";
	private static final String API = "/api/";
	private static final long DAY = 24L * 60 * 60 * 1000;
	// Where stored files are served: a recording's post link is SONGS + "<post id>.<ext>", its
	// file is served at SONGS + "<author id>_<post id>.<ext>" (the path the app builds from the
	// link); an avatar at AVATARS + "<user id>.<ext>".
	private static final String SONGS = "songs/";
	private static final String AVATARS = "avatars/";

	// The seed file's shape, and the state. Dates are set from days_ago when loaded.
	private static class Seed {
		JsonObject update;
		List<Term> categories;
		List<Term> artists;
		List<User> users;
		List<Post> posts;
		List<Comment> comments;
	}

	private static class Term {
		long id;
		String title;
		String playlist;
	}

	private static class User {
		long id;
		String login;
		String password;
		String email;
		String first_name;
		String last_name;
		String description;
		String url;
		// In the seed: a file in stubs/data served as this user's avatar.
		String avatar;
		// The ids of the users this one is a fan of, in the order they were added.
		List<Long> fan_of;
		// The avatar's path on the hosts, "" for none.
		transient String thumbnail;
	}

	private static class Post {
		long id;
		long author;
		String title;
		String content;
		long category;
		// An artist's term id, 0 for none (only seed posts have one).
		long artist;
		String yId;
		long startTime;
		long endTime;
		double days_ago;
		// In the seed: a file in stubs/data served as this post's recording.
		String file;
		List<Like> likes;
		transient long date;
		transient String link;
	}

	private static class Like {
		long user;
		double days_ago;
		transient long date;
	}

	private static class Comment {
		long id;
		long post;
		long user;
		String content;
		double days_ago;
		transient long date;
	}

	private static Seed state;
	// Stored files by their path on the hosts (no leading "/").
	private static Map<String, byte[]> files;

	public static void register(HttpServer server) throws IOException {
		reset();
		server.createContext("/", KaraokeServer::handle);
	}

	/**
	 * Drops every change and loads the seed file again, with its dates counted from now.
	 */
	public static synchronized void reset() throws IOException {
		Seed seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA + "karaoke.json")), StandardCharsets.UTF_8), Seed.class);
		Map<String, byte[]> stored = new HashMap<String, byte[]>();
		long now = System.currentTimeMillis();
		for (User user : seed.users) {
			user.thumbnail = "";
			if (user.avatar != null) {
				user.thumbnail = AVATARS + user.id + "." + extension(user.avatar);
				stored.put(user.thumbnail, Files.readAllBytes(Paths.get(DATA + user.avatar)));
			}
		}
		for (Post post : seed.posts) {
			post.date = ago(now, post.days_ago);
			for (Like like : post.likes) {
				like.date = ago(now, like.days_ago);
			}
			post.link = SONGS + post.id + "." + extension(post.file);
			stored.put(servedPath(post), Files.readAllBytes(Paths.get(DATA + post.file)));
		}
		for (Comment comment : seed.comments) {
			comment.date = ago(now, comment.days_ago);
		}
		state = seed;
		files = stored;
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
		}
		String path = uri.getPath();
		Map<String, String> query = form(uri.getRawQuery());
		boolean community = SERVER_HOST.equals(host) || SITE_HOST.equals(host) || SONGS_HOST.equals(host);
		if (SERVER_HOST.equals(host) && path.startsWith(API)) {
			api(exchange, path.substring(API.length()));
		} else if ((SITE_HOST.equals(host) || SONGS_HOST.equals(host)) && "/".equals(path) && query.containsKey("p")) {
			Post post = post(query.get("p"));
			if (post == null) {
				notFound(exchange);
			} else {
				send(exchange, 200, "text/html; charset=UTF-8", postPage(post));
			}
		} else if (WEBSITE_HOST.equals(host) && "/".equals(path)) {
			send(exchange, 200, "text/html; charset=UTF-8", page("Hát Karaoke",
					"<p>Hát karaoke, thu âm và chia sẻ bài hát của bạn với mọi người.</p>"));
		} else if (community && files.containsKey(path.substring(1))) {
			send(exchange, 200, contentType(path), files.get(path.substring(1)));
		} else {
			notFound(exchange);
		}
	}

	/*
	 * API
	 */

	private static void api(HttpExchange exchange, String name) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> fields;
		// Multipart file parts: field name to {file name, content}.
		Map<String, Object[]> parts = new HashMap<String, Object[]>();
		if (type.startsWith("multipart/form-data")) {
			fields = multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), parts);
		} else {
			fields = form(new String(body, StandardCharsets.ISO_8859_1));
		}
		String reply;
		try {
			switch (name) {
			case "update_info":
				reply = state.update.toString();
				break;
			case "categories":
				reply = categories(number(fields, "type", 1));
				break;
			case "posts":
				reply = posts(number(fields, "count", 50), number(fields, "offset", 0), number(fields, "cat_id", 0));
				break;
			case "user_posts":
				reply = userPosts(number(fields, "count", 50), number(fields, "offset", 0), fields.get("user_id"), number(fields, "cat_id", 0));
				break;
			case "top_posts":
				reply = topPosts(number(fields, "day_ago", 1), number(fields, "count", 100));
				break;
			case "user_info":
				reply = userInfo(fields.get("user_id"));
				break;
			case "change_pass":
				reply = changePass(fields.get("user_id"), fields.get("old_pass"), fields.get("new_pass"));
				break;
			case "fan":
				reply = fan(fields.get("fan_id"), fields.get("user_id"), "true".equals(fields.get("register")));
				break;
			case "update_profile":
				reply = updateProfile(fields, parts.get("avatar"));
				break;
			case "login":
				reply = login(fields.get("username"), fields.get("password"));
				break;
			case "register":
				reply = register(fields.get("username"), fields.get("password"), fields.get("email"));
				break;
			case "like":
				reply = like(fields.get("post_id"), fields.get("user_id"));
				break;
			case "add_comment":
				reply = addComment(fields.get("user_id"), fields.get("post_id"), fields.get("content"));
				break;
			case "comments":
				reply = comments(fields.get("post_id"));
				break;
			case "upload":
				reply = upload(fields, parts.get("file"));
				break;
			default:
				notFound(exchange);
				return;
			}
		} catch (NumberFormatException e) {
			send(exchange, 400, "text/plain; charset=UTF-8", "ERROR".getBytes(StandardCharsets.UTF_8));
			return;
		}
		boolean json = reply.startsWith("{") || reply.startsWith("[");
		send(exchange, 200, json ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	// type 1: the categories, type 2: the artists; count is how many posts carry the id.
	private static String categories(long type) {
		JsonArray array = new JsonArray();
		List<Term> terms = type == 1 ? state.categories : type == 2 ? state.artists : new ArrayList<Term>();
		for (Term term : terms) {
			int count = 0;
			for (Post post : state.posts) {
				if (post.category == term.id || post.artist == term.id) {
					count++;
				}
			}
			JsonObject item = new JsonObject();
			item.addProperty("id", String.valueOf(term.id));
			item.addProperty("title", term.title);
			if (term.playlist != null) {
				item.addProperty("playlist", term.playlist);
			}
			item.addProperty("count", count);
			array.add(item);
		}
		return array.toString();
	}

	// The posts of a category or artist (0: all) that have a YouTube id, newest first, as
	// VideoItem rows the app plays by mId.
	private static String posts(long count, long offset, long catId) {
		List<Post> list = new ArrayList<Post>();
		for (Post post : newest()) {
			if (post.yId != null && (catId == 0 || post.category == catId || post.artist == catId)) {
				list.add(post);
			}
		}
		JsonArray array = new JsonArray();
		for (Post post : page(list, count, offset)) {
			long seconds = Math.max(0, post.endTime - post.startTime) / 1000;
			JsonObject item = new JsonObject();
			item.addProperty("mId", post.yId);
			item.addProperty("mTitle", post.title);
			// Plain http, so the image also comes through the proxy settings.
			item.addProperty("mThumbnailsUrl", "http://i.ytimg.com/vi/" + post.yId + "/default.jpg");
			item.addProperty("mChannelTitle", displayName(user(post.author)));
			item.addProperty("mDuration", String.format("%d : %02d : %02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
			item.addProperty("mViewCount", String.valueOf(post.likes.size()));
			item.addProperty("mVideoLink", servedPath(post));
			item.addProperty("mLikeCount", String.valueOf(post.likes.size()));
			item.addProperty("postID", String.valueOf(post.id));
			array.add(item);
		}
		return array.toString();
	}

	// userId "0" or absent: every user; catId 0: every category. Newest first.
	private static String userPosts(long count, long offset, String userId, long catId) {
		List<Post> list = new ArrayList<Post>();
		for (Post post : newest()) {
			if ((userId == null || "0".equals(userId) || String.valueOf(post.author).equals(userId))
					&& (catId == 0 || post.category == catId)) {
				list.add(post);
			}
		}
		return records(page(list, count, offset));
	}

	// The posts liked within the last dayAgo days, the most such likes first (then the newest).
	private static String topPosts(long dayAgo, long count) {
		final long since = System.currentTimeMillis() - dayAgo * DAY;
		final Map<Post, Integer> recent = new HashMap<Post, Integer>();
		List<Post> list = new ArrayList<Post>();
		for (Post post : newest()) {
			int n = 0;
			for (Like like : post.likes) {
				if (like.date >= since) {
					n++;
				}
			}
			if (n > 0) {
				recent.put(post, n);
				list.add(post);
			}
		}
		list.sort((a, b) -> recent.get(b) - recent.get(a));
		return records(page(list, count, 0));
	}

	private static String userInfo(String userId) {
		User user = user(userId);
		return user == null ? "ERROR: unknown user" : profile(user);
	}

	private static String changePass(String userId, String oldPass, String newPass) {
		User user = user(userId);
		if (user == null) {
			return "ERROR: unknown user";
		}
		if (!user.password.equals(oldPass)) {
			return "ERROR: wrong password";
		}
		if (newPass == null || newPass.isEmpty()) {
			return "ERROR: empty password";
		}
		user.password = newPass;
		return profile(user);
	}

	// register true makes fanId a fan of userId, false ends it. Replies with userId's profile.
	private static String fan(String fanId, String userId, boolean register) {
		User fan = user(fanId);
		User user = user(userId);
		if (fan == null || user == null) {
			return "ERROR: unknown user";
		}
		if (fan == user) {
			return "ERROR: you cannot be your own fan";
		}
		fan.fan_of.remove(user.id);
		if (register) {
			fan.fan_of.add(user.id);
		}
		return profile(user);
	}

	// Absent fields are kept; full_name is stored as first_name.
	private static String updateProfile(Map<String, String> fields, Object[] avatar) {
		User user = user(fields.get("user_id"));
		if (user == null) {
			return "ERROR: unknown user";
		}
		if (!user.password.equals(fields.get("password"))) {
			return "ERROR: wrong password";
		}
		String email = fields.get("user_email");
		if (email != null && !email.equalsIgnoreCase(user.email) && userByEmail(email) != null) {
			return "ERROR: email already used";
		}
		if (email != null) {
			user.email = email;
		}
		if (fields.get("full_name") != null) {
			user.first_name = fields.get("full_name");
		}
		if (fields.get("user_url") != null) {
			user.url = fields.get("user_url");
		}
		if (fields.get("description") != null) {
			user.description = fields.get("description");
		}
		if (avatar != null) {
			user.thumbnail = AVATARS + user.id + "." + extension((String) avatar[0]);
			files.put(user.thumbnail, (byte[]) avatar[1]);
		}
		return profile(user);
	}

	private static String login(String username, String password) {
		User user = userByLogin(username);
		return user != null && user.password.equals(password) ? String.valueOf(user.id) : "ERROR";
	}

	private static String register(String username, String password, String email) {
		if (username == null || username.isEmpty() || password == null || password.isEmpty() || email == null || email.isEmpty()) {
			return "ERROR";
		}
		if (userByLogin(username) != null) {
			return "existing_user_login";
		}
		if (userByEmail(email) != null) {
			return "existing_user_email";
		}
		User user = new User();
		for (User other : state.users) {
			user.id = Math.max(user.id, other.id);
		}
		user.id++;
		user.login = username;
		user.password = password;
		user.email = email;
		user.first_name = "";
		user.last_name = "";
		user.description = "";
		user.url = "";
		user.thumbnail = "";
		user.fan_of = new ArrayList<Long>();
		state.users.add(user);
		return String.valueOf(user.id);
	}

	private static String like(String postId, String userId) {
		Post post = post(postId);
		User user = user(userId);
		if (post == null) {
			return "ERROR__Post not found";
		}
		if (user == null) {
			return "ERROR__User not found";
		}
		for (Like like : post.likes) {
			if (like.user == user.id) {
				return "ERROR__You already liked this song";
			}
		}
		Like like = new Like();
		like.user = user.id;
		like.date = System.currentTimeMillis();
		post.likes.add(like);
		return "OK__" + post.likes.size();
	}

	// Replies with the new comment's id.
	private static String addComment(String userId, String postId, String content) {
		User user = user(userId);
		Post post = post(postId);
		if (user == null || post == null || content == null || content.isEmpty()) {
			return "ERROR";
		}
		Comment comment = new Comment();
		for (Comment other : state.comments) {
			comment.id = Math.max(comment.id, other.id);
		}
		comment.id++;
		comment.post = post.id;
		comment.user = user.id;
		comment.content = content;
		comment.date = System.currentTimeMillis();
		state.comments.add(comment);
		return String.valueOf(comment.id);
	}

	// A post's comments, newest first ([] for an unknown post).
	private static String comments(String postId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment comment : state.comments) {
			if (String.valueOf(comment.post).equals(postId)) {
				list.add(comment);
			}
		}
		list.sort((a, b) -> a.date != b.date ? Long.compare(b.date, a.date) : Long.compare(b.id, a.id));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JsonArray array = new JsonArray();
		for (Comment comment : list) {
			User user = user(comment.user);
			JsonObject item = new JsonObject();
			item.addProperty("comment_ID", String.valueOf(comment.id));
			item.addProperty("comment_author", displayName(user));
			item.addProperty("comment_date", format.format(new Date(comment.date)));
			item.addProperty("comment_content", comment.content);
			item.addProperty("user_thumbnail", user.thumbnail);
			item.addProperty("user_id", String.valueOf(user.id));
			array.add(item);
		}
		return array.toString();
	}

	// Stores the file part as a new post's recording and replies with the post id.
	private static String upload(Map<String, String> fields, Object[] file) {
		User user = user(fields.get("user_id"));
		if (user == null || file == null) {
			return "ERROR";
		}
		Post post = new Post();
		for (Post other : state.posts) {
			post.id = Math.max(post.id, other.id);
		}
		post.id++;
		post.author = user.id;
		post.title = fields.get("title") == null ? "" : fields.get("title");
		post.content = fields.get("content") == null ? "" : fields.get("content");
		post.category = number(fields, "category", 0);
		post.yId = fields.get("yId");
		post.startTime = number(fields, "startTime", 0);
		post.endTime = number(fields, "endTime", 0);
		post.likes = new ArrayList<Like>();
		post.date = System.currentTimeMillis();
		post.link = SONGS + post.id + "." + extension((String) file[0]);
		files.put(servedPath(post), (byte[]) file[1]);
		state.posts.add(post);
		return String.valueOf(post.id);
	}

	/*
	 * REPLIES AND PAGES
	 */

	// RecordItem rows. post_content is the text, "<br>", then the recording's player.
	private static String records(List<Post> posts) {
		JsonArray array = new JsonArray();
		for (Post post : posts) {
			JsonObject item = new JsonObject();
			if (post.yId != null) {
				item.addProperty("yId", post.yId);
			}
			item.addProperty("postID", String.valueOf(post.id));
			item.addProperty("mTitle", post.title);
			item.addProperty("author_id", String.valueOf(post.author));
			item.addProperty("startTime", String.valueOf(post.startTime));
			item.addProperty("endTime", String.valueOf(post.endTime));
			item.addProperty("post_content", postContent(post));
			item.addProperty("author", displayName(user(post.author)));
			item.addProperty("like_count", String.valueOf(post.likes.size()));
			item.addProperty("link", post.link);
			array.add(item);
		}
		return array.toString();
	}

	private static String postContent(Post post) {
		return post.content + "<br><audio controls src=\"http://" + SONGS_HOST + "/" + servedPath(post) + "\"></audio>";
	}

	// fanlist and fan_of are ";id;id", their _name fields ";name;name" in the same order.
	private static String profile(User user) {
		StringBuilder fanlist = new StringBuilder();
		StringBuilder fanlistName = new StringBuilder();
		for (User other : state.users) {
			if (other.fan_of.contains(user.id)) {
				fanlist.append(';').append(other.id);
				fanlistName.append(';').append(displayName(other));
			}
		}
		StringBuilder fanOf = new StringBuilder();
		StringBuilder fanOfName = new StringBuilder();
		for (long id : user.fan_of) {
			fanOf.append(';').append(id);
			fanOfName.append(';').append(displayName(user(id)));
		}
		JsonObject item = new JsonObject();
		item.addProperty("user_id", String.valueOf(user.id));
		item.addProperty("user_nicename", user.login);
		item.addProperty("user_url", user.url);
		item.addProperty("user_email", user.email);
		item.addProperty("description", user.description);
		item.addProperty("last_name", user.last_name);
		item.addProperty("first_name", user.first_name);
		item.addProperty("thumbnail", user.thumbnail);
		item.addProperty("fanlist", fanlist.toString());
		item.addProperty("fan_of", fanOf.toString());
		item.addProperty("fanlist_name", fanlistName.toString());
		item.addProperty("fan_of_name", fanOfName.toString());
		return item.toString();
	}

	private static byte[] postPage(Post post) {
		return page(post.title, "<p>" + html(displayName(user(post.author))) + " - " + post.likes.size() + " like</p>\n<p>"
				+ postContent(post) + "</p>");
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head>\n<body><h1>"
				+ html(title) + "</h1>\n" + body + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	/*
	 * HELPERS
	 */

	// The full name, or the login when it is empty.
	private static String displayName(User user) {
		return user.first_name == null || user.first_name.isEmpty() ? user.login : user.first_name;
	}

	// Newest first; the higher id first for the same date.
	private static List<Post> newest() {
		List<Post> list = new ArrayList<Post>(state.posts);
		list.sort((a, b) -> a.date != b.date ? Long.compare(b.date, a.date) : Long.compare(b.id, a.id));
		return list;
	}

	private static <T> List<T> page(List<T> list, long count, long offset) {
		int from = (int) Math.min(list.size(), Math.max(0, offset));
		int to = (int) Math.min(list.size(), from + Math.max(0, count));
		return list.subList(from, to);
	}

	private static String servedPath(Post post) {
		int slash = post.link.indexOf('/');
		return post.link.substring(0, slash + 1) + post.author + "_" + post.link.substring(slash + 1);
	}

	private static User user(String id) {
		for (User user : state.users) {
			if (String.valueOf(user.id).equals(id)) {
				return user;
			}
		}
		return null;
	}

	private static User user(long id) {
		return user(String.valueOf(id));
	}

	private static User userByLogin(String login) {
		for (User user : state.users) {
			if (user.login.equalsIgnoreCase(login)) {
				return user;
			}
		}
		return null;
	}

	private static User userByEmail(String email) {
		for (User user : state.users) {
			if (user.email.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	private static Post post(String id) {
		for (Post post : state.posts) {
			if (String.valueOf(post.id).equals(id)) {
				return post;
			}
		}
		return null;
	}

	private static long ago(long now, double days) {
		return now - Math.round(days * DAY);
	}

	private static long number(Map<String, String> fields, String name, long absent) {
		return fields.containsKey(name) ? Long.parseLong(fields.get(name)) : absent;
	}

	// The file name's extension in lower case, "mp3" or "jpg" style; "bin" when it has none.
	private static String extension(String name) {
		String ext = name == null ? "" : name.replaceAll("^.*\\.", "").toLowerCase();
		return ext.matches("[a-z0-9]{1,5}") && !ext.equals(name.toLowerCase()) ? ext : "bin";
	}

	private static String contentType(String path) {
		if (path.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (path.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> fields = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) {
					fields.put(pair, "");
				} else {
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return fields;
	}

	// Text parts (UTF-8) go in the result; parts with a filename go in files as {name, bytes}.
	private static Map<String, String> multipart(byte[] body, String boundary, Map<String, Object[]> files) {
		Map<String, String> fields = new HashMap<String, String>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
			String name = headers.replaceAll("(?s).*;\\s*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				files.put(name, new Object[] { headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content });
			} else {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
		return fields;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
