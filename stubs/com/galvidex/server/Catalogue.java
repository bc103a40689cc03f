/*
 * Part of the small working replacement of the app's API server for this machine: it also stands
 * in for the outside services the canvas composer calls by their fixed addresses, which are not
 * reachable here: the iTunes top songs feed and song search (itunes.apple.com), GIPHY's GIF search
 * (api.giphy.com) and Bing's image search (api.datamarket.azure.com). A run points those names at
 * this machine through the JVM's hosts file (pom.xml) and LocalApiServer answers them on port 443
 * with its own key. Answers are written from the app's request classes and the parsers that read
 * them, and come from a small catalogue of its own, filtered by the query and the paging
 * parameters sent: an entry matches when each word of the query begins a word of its name, artist,
 * album or tags. The pictures, GIFs and preview sounds they point at are files served here under
 * /files/ on the same host: one solid colour each, the previews half a second of silence.
 */
package com.galvidex.server;

import static com.galvidex.server.LocalApiServer.jsonObject;

import com.galvidex.server.LocalApiServer.Answer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalogue {
	static final String ITUNES = "itunes.apple.com";
	static final String GIPHY = "api.giphy.com";
	static final String BING = "api.datamarket.azure.com";
	/** The port of the https addresses the app calls. */
	static final int PORT = 443;

	private static final Pattern TOP_SONGS = Pattern.compile("/([^/]+)/rss/topsongs/limit=(\\d+)/json");
	private static final Pattern FILE = Pattern.compile("/files/([a-z-]+)-(\\d+)\\.(png|gif|wav)");

	/** A song, GIF or picture: the name of its files, its words (title first) and its colour. */
	private static final class Entry {
		final String id;
		final String[] words;
		final int rgb;

		Entry(String id, int rgb, String... words) {
			this.id = id;
			this.rgb = rgb;
			this.words = words;
		}

		/** Each word of the query begins one of the entry's words; an empty query matches nothing. */
		boolean matches(String query) {
			List<String> own = Arrays.asList(String.join(" ", words).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
			String[] asked = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
			boolean any = false;
			for (String word : asked) {
				if (!word.isEmpty()) {
					any = true;
					if (own.stream().noneMatch(w -> w.startsWith(word))) {
						return false;
					}
				}
			}
			return any;
		}
	}

	/** Songs: title, artist, album. */
	private static final List<Entry> SONGS = Arrays.asList(
			new Entry("morning-light", 0xF4D35E, "Morning Light", "The Harbour Lights", "Coastline"),
			new Entry("rain-on-the-river", 0x3A86FF, "Rain on the River", "Ada Wren", "Rivers"),
			new Entry("river-road", 0x2A9D8F, "River Road", "Ada Wren", "Rivers"),
			new Entry("night-drive", 0x6A4C93, "Night Drive", "Neon Owls", "Frequencies"),
			new Entry("paper-boats", 0xCED4DA, "Paper Boats", "The Harbour Lights", "Coastline"),
			new Entry("golden-hour", 0xF77F00, "Golden Hour", "Mara Sol", "Summer Tapes"),
			new Entry("slow-dance", 0xFF8FAB, "Slow Dance", "Mara Sol", "Summer Tapes"),
			new Entry("blue-static", 0x1D3557, "Blue Static", "Neon Owls", "Frequencies"));
	/** GIFs: title, tags. */
	private static final List<Entry> GIFS = Arrays.asList(
			new Entry("dancing-cat", 0xFFB703, "Dancing cat", "party fun"),
			new Entry("sleepy-cat", 0x8ECAE6, "Sleepy cat", "cute"),
			new Entry("happy-dog", 0xE76F51, "Happy dog", "fun"),
			new Entry("thumbs-up", 0x80B918, "Thumbs up", "cool"),
			new Entry("applause", 0xB5179E, "Applause", "amazing"),
			new Entry("laughing", 0xFB8500, "Laughing", "lol laugh funny"));
	/** Pictures: title, tags. */
	private static final List<Entry> PICTURES = Arrays.asList(
			new Entry("red-fox", 0xD62828, "Red fox", "animal nature"),
			new Entry("snowy-mountain", 0xE9ECEF, "Snowy mountain", "nature winter"),
			new Entry("mountain-lake", 0x457B9D, "Mountain lake", "nature water"),
			new Entry("city-lights", 0x14213D, "City lights", "night"),
			new Entry("sunflower-field", 0xFFD60A, "Sunflower field", "nature summer"),
			new Entry("sea-shells", 0xF1C0E8, "Sea shells", "beach"),
			new Entry("blurry-city", 0x4361EE, "Blurry city", "night lights bokeh"),
			new Entry("cute-baby", 0xFFC8DD, "Cute baby", "smile"),
			new Entry("couple-at-sunset", 0xE63946, "Couple at sunset", "romantic sexy photography"),
			new Entry("love-quote", 0x9D4EDD, "Love quote", "pinterest quotes"),
			new Entry("green-valley", 0x52B788, "Green valley", "gorgeous landscapes nature"));

	static boolean serves(String host) {
		return Arrays.asList(ITUNES, GIPHY, BING).contains(host.split(":")[0].toLowerCase(Locale.ROOT));
	}

	Answer serve(String path, Map<String, String> query, String host) throws JSONException, IOException {
		String base = "https://" + host;
		Matcher top = TOP_SONGS.matcher(path);
		Matcher wanted = FILE.matcher(path);
		if (wanted.matches()) {
			return file(wanted.group(1), Integer.parseInt(wanted.group(2)), wanted.group(3));
		} else if (host.startsWith(ITUNES) && top.matches()) {
			return json(topSongs(base, Integer.parseInt(top.group(2))));
		} else if (host.startsWith(ITUNES) && "/search".equals(path)) {
			return json(songSearch(base, query));
		} else if (host.startsWith(GIPHY) && "/v1/gifs/search".equals(path)) {
			return json(gifSearch(base, query));
		} else if (host.startsWith(BING) && "/Bing/Search/v1/Image".equals(path)) {
			return json(imageSearch(base, query));
		}
		return new Answer(404, ("no such address here: " + host + path).getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	/** The feed RssTopSongsRequest reads: the first limit songs of the catalogue, for every country. */
	private JSONObject topSongs(String base, int limit) throws JSONException {
		JSONArray entries = new JSONArray();
		for (Entry song : SONGS.subList(0, Math.min(limit, SONGS.size()))) {
			String art60 = url(base, song, 60, "png");
			entries.put(jsonObject("im:name", label(song.words[0]), "im:artist", label(song.words[1]),
					"im:collection", jsonObject("im:name", label(song.words[2])),
					"im:image", new JSONArray().put(image(art60, 55)).put(image(art60, 60)).put(image(url(base, song, 170, "png"), 170)),
					"link", new JSONArray().put(jsonObject("attributes", jsonObject("rel", "alternate", "type", "text/html", "href", storePage(base, song))))
							.put(jsonObject("title", "Preview", "attributes", jsonObject("rel", "enclosure", "type", "audio/x-wav", "href", url(base, song, 1, "wav"))))));
		}
		return jsonObject("feed", jsonObject("title", label("Top Songs"), "entry", entries));
	}

	/** The iTunes search answer ITunesSearchLoader reads: the songs the term matches, at most limit (50). */
	private JSONObject songSearch(String base, Map<String, String> query) throws JSONException {
		JSONArray results = new JSONArray();
		for (Entry song : page(SONGS, query.get("term"), 0, number(query.get("limit"), 50))) {
			results.put(jsonObject("wrapperType", "track", "kind", "song", "trackName", song.words[0], "artistName", song.words[1],
					"collectionName", song.words[2], "trackViewUrl", storePage(base, song), "artworkUrl60", url(base, song, 60, "png"),
					"artworkUrl100", url(base, song, 100, "png"), "previewUrl", url(base, song, 1, "wav")));
		}
		return jsonObject("resultCount", results.length(), "results", results);
	}

	/** The GIPHY answer GiphySearchRequest reads: the GIFs q matches, limit (25) of them from offset. */
	private JSONObject gifSearch(String base, Map<String, String> query) throws JSONException {
		int offset = number(query.get("offset"), 0);
		JSONArray data = new JSONArray();
		for (Entry gif : page(GIFS, query.get("q"), offset, number(query.get("limit"), 25))) {
			data.put(jsonObject("type", "gif", "id", gif.id, "url", url(base, gif, 200, "gif"), "images",
					jsonObject("original", gifImage(url(base, gif, 200, "gif"), 200), "fixed_width_downsampled", gifImage(url(base, gif, 100, "gif"), 100))));
		}
		return jsonObject("data", data, "meta", jsonObject("status", 200, "msg", "OK"),
				"pagination", jsonObject("total_count", page(GIFS, query.get("q"), 0, GIFS.size()).size(), "count", data.length(), "offset", offset));
	}

	/** The Bing answer BingSearchServiceImpl.parseResults reads: the pictures Query matches, $top (50) from $skip. */
	private JSONObject imageSearch(String base, Map<String, String> query) throws JSONException {
		JSONArray results = new JSONArray();
		for (Entry picture : page(PICTURES, unquote(query.get("Query")), number(query.get("$skip"), 0), number(query.get("$top"), 50))) {
			results.put(jsonObject("ID", picture.id, "Title", picture.words[0], "MediaUrl", url(base, picture, 320, "png"), "ContentType", "image/png",
					"Width", 320, "Height", 320, "Thumbnail", jsonObject("MediaUrl", url(base, picture, 80, "png"), "ContentType", "image/png",
							"Width", 80, "Height", 80)));
		}
		return jsonObject("d", jsonObject("results", results));
	}

	private static List<Entry> page(List<Entry> entries, String query, int skip, int take) {
		List<Entry> found = new ArrayList<>();
		for (Entry entry : entries) {
			if (entry.matches(query)) {
				found.add(entry);
			}
		}
		return found.subList(Math.min(Math.max(skip, 0), found.size()), Math.min(Math.max(skip, 0) + Math.max(take, 0), found.size()));
	}

	/** A placeholder file of an entry: a square picture or GIF of its colour, or a silent preview. */
	private static Answer file(String id, int size, String type) throws IOException {
		for (List<Entry> entries : Arrays.asList(SONGS, GIFS, PICTURES)) {
			for (Entry entry : entries) {
				if (entry.id.equals(id) && "wav".equals(type)) {
					return new Answer(200, silence(), "audio/x-wav");
				} else if (entry.id.equals(id) && size > 0 && size <= 1024) {
					BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
					for (int i = 0; i < size * size; i++) {
						image.setRGB(i % size, i / size, entry.rgb);
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(image, type, out);
					return new Answer(200, out.toByteArray(), "image/" + type);
				}
			}
		}
		return new Answer(404, ("no such file: " + id).getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	/** Half a second of silence: 8 kHz, 8 bit, mono PCM in a WAV file. */
	private static byte[] silence() {
		int samples = 4000;
		byte[] wav = new byte[44 + samples];
		Arrays.fill(wav, 44, wav.length, (byte) 0x80);
		String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
		int[] at = {0, 8, 12, 36};
		for (int t = 0; t < tags.length; t++) {
			System.arraycopy(tags[t].getBytes(StandardCharsets.US_ASCII), 0, wav, at[t], 4);
		}
		int[][] fields = {{4, 36 + samples, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 8000, 4}, {32, 1, 2}, {34, 8, 2}, {40, samples, 4}};
		for (int[] f : fields) {
			for (int b = 0; b < f[2]; b++) {
				wav[f[0] + b] = (byte) (f[1] >> (8 * b));
			}
		}
		return wav;
	}

	private static String url(String base, Entry entry, int size, String type) {
		return base + "/files/" + entry.id + "-" + size + "." + type;
	}

	/** The song's store page address (a link the app passes on; no page is served here). */
	private static String storePage(String base, Entry song) {
		return base + "/song/" + song.id;
	}

	private static JSONObject label(String text) {
		return jsonObject("label", text);
	}

	private static JSONObject image(String url, int height) {
		return jsonObject("label", url, "attributes", jsonObject("height", String.valueOf(height)));
	}

	private static JSONObject gifImage(String url, int size) {
		return jsonObject("url", url, "width", String.valueOf(size), "height", String.valueOf(size), "frames", "1");
	}

	/** Bing takes its string parameters in single quotes. */
	private static String unquote(String value) {
		return value != null && value.length() >= 2 && value.startsWith("'") && value.endsWith("'") ? value.substring(1, value.length() - 1) : value;
	}

	private static int number(String value, int fallback) {
		try {
			return value == null ? fallback : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Answer json(JSONObject json) {
		return new Answer(200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}
}
