/*
 * Stand-in for the video feed API server (http, alt=jsonc) that ListActivity calls, over the
 * made-up videos in videos.tsv (id, uploader, uploaded, viewCount, title, description): keyword
 * search and channel uploads, ordered and paged, plus a solid-colour thumbnail per video.
 * Run from the project root: java stubs/server/feed/FeedServer.java PORT
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FeedServer {
	private static final Pattern UPLOADS = Pattern.compile("/feeds/api/users/([^/]+)/uploads");
	private static final Pattern THUMBNAIL = Pattern.compile("/vi/([^/]+)/hqdefault\\.png");

	public static HttpServer start(int port) throws IOException {
		List<String[]> videos = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/feed/videos.tsv"))) {
			if (!line.isEmpty()) {
				videos.add(line.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, videos);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("feed stand-in on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
	}

	private static void handle(HttpExchange exchange, List<String[]> videos) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		Matcher uploads = UPLOADS.matcher(path);
		Matcher thumbnail = THUMBNAIL.matcher(path);
		if (thumbnail.matches()) {
			// Each thumbnail is a flat 120x90 PNG in one colour taken from the id's hash, whereas
			// the real service serves a 480x360 JPEG still for hqdefault.
			BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(new Color(thumbnail.group(1).hashCode() & 0xffffff));
			g.fillRect(0, 0, 120, 90);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, "image/png", png.toByteArray());
			return;
		}
		if (!uploads.matches() && !path.equals("/feeds/api/videos")) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		List<String> words = words(query.getOrDefault("q", ""));
		List<String[]> found = new ArrayList<>();
		Map<String[], Long> score = new HashMap<>();
		for (String[] video : videos) {
			List<String> text = words(video[4] + " " + video[5]);
			if (uploads.matches() ? video[1].equals(uploads.group(1)) : text.containsAll(words)) {
				found.add(video);
				score.put(video, text.stream().filter(words::contains).count());
			}
		}
		String orderby = query.getOrDefault("orderby", "relevance");
		if (orderby.equals("published")) {
			found.sort(Comparator.comparing((String[] v) -> v[2]).reversed());
		} else if (orderby.equals("viewCount")) {
			found.sort(Comparator.comparingLong((String[] v) -> v[3].matches("\\d+") ? Long.parseLong(v[3]) : -1).reversed());
		} else {
			found.sort(Comparator.comparingLong((String[] v) -> score.get(v)).reversed());
		}
		int start = Integer.parseInt(query.getOrDefault("start-index", "1"));
		int max = Integer.parseInt(query.getOrDefault("max-results", "25"));
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		StringBuilder items = new StringBuilder();
		for (String[] v : found.subList(Math.min(start - 1, found.size()), Math.min(start - 1 + max, found.size()))) {
			items.append(items.length() == 0 ? "" : ",").append(String.format(
					"{\"id\":%s,\"uploader\":%s,\"uploaded\":%s,\"title\":%s,\"description\":%s,\"viewCount\":%s,"
							+ "\"thumbnail\":{\"hqDefault\":\"%s/vi/%s/hqdefault.png\"},\"player\":{\"default\":\"%s/watch?v=%s\"}}",
					quote(v[0]), quote(v[1]), quote(v[2]), quote(v[4]), quote(v[5]), v[3].matches("\\d+") ? v[3] : quote(v[3]),
					host, v[0], host, v[0]));
		}
		// Answers JSON-C whatever alt says, where the real API defaults to Atom XML. Each item
		// also carries fewer fields than the real feed, for example no duration or category.
		send(exchange, "application/json; charset=UTF-8", String.format(
				"{\"apiVersion\":\"2.1\",\"data\":{\"totalItems\":%d,\"startIndex\":%d,\"itemsPerPage\":%d,\"items\":[%s]}}",
				found.size(), start, max, items).getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<>();
		for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}
}
