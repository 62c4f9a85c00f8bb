/*
 * Part of the backend stand-in (see StubServer): the files it holds and serves. Uploads (the OSS PUT of a photo or
 * avatar, the Qiniu form upload of a work's zip, unzipped on QiniuOssUnzip) land here and are served back by path;
 * the Qiniu download token; the material lists (themes, suits, music, templates, fonts) and the files they name, made
 * here (suit zip of its JSON, thumbnail, a silent MP3 and its pages' template styles; each template's zip of its style
 * JSON and thumbnail; the one font is this machine's DejaVu Sans TTF, copied at start, or none); the H5 scripts (the app's
 * bundled ones, read from src/main/assets) and icons an uploaded work's page loads; the login mode text; the old XML update service and the APK of the published release
 * (its size is the Content-Length).
 */
package cn.garmevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class Files
{
	static final String BUCKET = "janeplus-oss", QINIU = "qiniu/file/";
	static final String SUITS = "/o/beauty_material/app/suits/", MUSIC = "/o/beauty_material/app/music/";
	static final String TEMPLATES = "/o/beauty_material/app/templates/", FONTS = "/o/beauty_material/app/fonts/";
	/** The template catalog: tracking id (hex), theme name as restype, type (-1 recommended, shown in the list), name;
	 *  a fifth column is the template's lock (how it is unlocked). One recommended template a theme the app lists, and on the cover three more (SLOTS). */
	static final String[][] TEMPLATE_CATALOG = {{"2001", "旅行", "-1", "旅程"}, {"2002", "情感", "0", "双图"},
			{"2003", "封面", "-1", "封面"}, {"2004", "情感", "-1", "爱情"}, {"2005", "婚礼", "-1", "婚礼"}, {"2006", "亲子", "-1", "家庭"},
			{"2007", "个人", "-1", "我"}, {"2008", "聚会", "-1", "派对"}, {"2009", "其他", "-1", "好评", "appComment"},
			{"2010", "封面", "-1", "长图"}, {"2011", "封面", "-1", "二维码"}, {"2012", "封面", "-1", "名片"}};
	/** Two photos side by side under the title, above the slot below them (the style file's point entry, opened). */
	static final String ABOVE_SLOT = "{\"point\":{\"2\":[\"0.1,0.35,0.5,0.35,0.5,0.6,0.1,0.6\",\"0.5,0.35,0.9,0.35,0.9,0.6,0.5,0.6\"]},";
	/** What some templates hold besides two photos side by side under a title, in the style file's keys: stacked
	 *  photos; under the photos a QR code slot, or a business card slot with a head photo slot below it (rects in pixels of the 1151x2048 page). */
	static final Map<String, String> SLOTS = Map.of(
			"2010", "{\"point\":{\"2\":[\"0.1,0.35,0.9,0.35,0.9,0.65,0.1,0.65\",\"0.1,0.65,0.9,0.65,0.9,0.95,0.1,0.95\"]}}",
			"2011", ABOVE_SLOT + "\"QRCodes\":{\"2\":{\"rect\":\"256,1280,640,640\"}}}",
			"2012", ABOVE_SLOT + "\"visitingCard\":{\"2\":{\"rect\":\"115,1229,921,615\",\"maxOptionCount\":3,\"textColor\":\"000000\"}},"
					+ "\"userHeader\":{\"point\":{\"2\":\"0.411,0.9,0.589,0.9,0.589,1,0.411,1\"}}}");
	static final String FONT_ID = "3001";
	/** File name of the one font served, or null when this machine has no DejaVu Sans. */
	static String font;
	/** The material catalog: suit id, name, music file; a fourth column "theme" marks a theme that is no package
	 *  (bundled, as the app's JPSTheme.json; new works start from it), listed among the themes only; "download" a
	 *  package only the server has (the app downloads its zip), recommended in the suit square, with a fifth column
	 *  its lock (previewLock: "WeiChatFriends" share, "appComment" rate). */
	static final String[][] CATALOG = {{"4001", "简约", "music1.mp3"}, {"4002", "清新", "music1.mp3", "theme"},
			{"4003", "玫瑰", "music1.mp3", "download", "appComment"}};
	/** Songs on the music list besides the suits' own: file, title. */
	static final String[][] SONGS = {{"music2.mp3", "微风"}};
	/** Login mode served as user_mode.txt: "0" puts the phone login first. */
	static String userMode = "1";

	static void init()
	{
		Map<String, byte[]> files = StubServer.files;
		for(String[] suit : CATALOG)
		{
			byte[] png = thumb(suit[0]), mp3 = mp3();
			JsonArray pages = new JsonArray();
			java.util.List<Object> entries = new java.util.ArrayList<>();
			for(int k = 1; k <= 2; k++)
			{
				// each page a template of its own id (the bundled 4001's are 200001, 200002), its one-photo style in a folder of that id
				String template = String.valueOf(200000 + (Integer.parseInt(suit[0]) - 4001) * 2 + k);
				pages.add(Api.obj("template", template, "delayTime", 0.5, "bgdelayTime", 0, "fgdelayTime", 0, "PicAnimation", "1&2&3"));
				entries.add(template + "/" + (k == 1 ? "Cover" : "Emotion") + ".json");
				entries.add("{\"sizeRatio\":{\"1\":\"0.5622\"},\"point\":{\"1\":[\"0.1,0.1,0.9,0.1,0.9,0.9,0.1,0.9\"]},\"bgcolor\":\"ffffff\"}".getBytes(StandardCharsets.UTF_8));
			}
			JsonObject json = Api.obj("name", suit[1], "rhythm", "1", "musicName", suit[2], "page", 2, "TitleAnimation", "1&2",
					"TextAnimation", "1&2", "IntervalAnimation", "1&2", "data", pages);
			files.put(SUITS + suit[0] + "/thumb.png", png);
			files.put(SUITS + suit[0] + "/" + suit[0] + ".json", json.toString().getBytes(StandardCharsets.UTF_8));
			files.put(SUITS + suit[0] + "/" + suit[2], mp3);
			entries.addAll(0, java.util.List.of(suit[0] + ".json", json.toString().getBytes(StandardCharsets.UTF_8), "thumb.png", png, suit[2], mp3));
			files.put(SUITS + suit[0] + ".zip", zip(entries.toArray()));
			files.put(MUSIC + suit[2], mp3);
		}
		for(String[] song : SONGS)
		{
			files.put(MUSIC + song[0], mp3());
		}
		font = null;
		try
		{
			files.put(FONTS + (font = "DejaVuSans.ttf"), java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/usr/share/fonts/truetype/dejavu", font)));
		}
		catch(IOException e)
		{
			font = null;
		}
		files.put(FONTS + "thumb.png", font == null ? png() : named("DejaVu", files.get(FONTS + font)));
		for(String[] t : TEMPLATE_CATALOG)
		{
			String text = Api.obj("Frame", "0.1,0.1,0.9,0.1,0.9,0.3,0.1,0.3", "Font", font == null ? "none" : font, "FontColor", "ff000000",
					"autoStr", t[3], "leftLineDistance", "0", "LayoutHeight", "100", "LayoutWidth", "600", "MaxFontSize", "60", "MinFontSize", "20",
					"linespace", "0", "alignment", "0", "textType", "name").toString();
			JsonObject style = StubServer.parse("{\"minPicNum\":\"2\",\"maxPicNum\":\"2\",\"thumbs\":{\"2\":\"thumb.png\"},\"bgcolor\":\"ffffff\",\"sizeRatio\":{\"2\":\"0.5622\"},"
					+ "\"point\":{\"2\":[\"0.1,0.35,0.5,0.35,0.5,0.9,0.1,0.9\",\"0.5,0.35,0.9,0.35,0.9,0.9,0.5,0.9\"]},\"textDic\":{\"2\":[" + text + "]}}");
			StubServer.parse(SLOTS.getOrDefault(t[0], "{}")).entrySet().forEach(e -> style.add(e.getKey(), e.getValue()));
			byte[] png = thumb(t[0]);
			files.put(TEMPLATES + t[0] + "/thumb.png", png);
			files.put(TEMPLATES + t[0] + ".zip", zip(t[0] + ".json", style.toString().getBytes(StandardCharsets.UTF_8), "thumb.png", png));
		}
		try
		{
			// the player's scripts as the app bundles them, from the project's assets (the server runs in the project's folder)
			for(String js : new String[]{"janeplushx1_4.js", "janeplushx0.js"})
			{
				files.put("/o/beauty_material/janek/h5/js/" + js, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/h5Floder/pocojs/" + js)));
			}
		}
		catch(IOException e)
		{
			throw new IllegalStateException(e);
		}
		for(String icon : new String[]{"music_open", "music_sing", "slip_icon", "slip_icon0", "circle1_icon", "circle2_icon"})
		{
			files.put("/o/beauty_material/janek/h5/images/" + icon + ".png", png());
		}
		// the closing page's pictures, each the size of the box that the page writer gives it (the player shows a box's window of its file)
		int[][] last = {{226, 125}, {368, 103}, {115, 115}, {274, 41}, {750, 510}};
		for(int i = 0; i < last.length; i++) files.put("/o/beauty_material/janek/h5/images/lastpage" + i + ".png", png(last[i][0], last[i][1], 0xC0C0C0));
	}

	static String base()
	{
		return StubServer.baseUrl();
	}

	static String apkUrl()
	{
		return base() + "/app/janeplus_" + Api.releaseVersion + ".apk";
	}

	/** Bytes of an uploaded file named by its full URL on this server, or null. */
	static byte[] uploaded(String url)
	{
		return url.startsWith(base()) ? StubServer.files.get(url.substring(base().length()).replaceAll("\\?.*", "")) : null;
	}

	/** The OSS endpoint handed out: a host name, not an IP, so the OSS SDK puts to /object on it (as to a CNAME). */
	static String ossEndpoint()
	{
		return base().replace("127.0.0.1", "localhost");
	}

	/** OSS PUT of /object (or /bucket/object), allowed with a security token this server handed out. */
	static void ossPut(HttpExchange ex, String path, byte[] body) throws IOException
	{
		if(!path.startsWith("/" + BUCKET + "/")) path = "/" + BUCKET + path;
		String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
		synchronized(Api.class)
		{
			String uid = token == null ? null : Api.uploadTokens.get(token);
			if(uid == null || !path.startsWith("/" + BUCKET + "/janeplus/" + uid + "/"))
			{
				StubServer.send(ex, 403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		StubServer.files.put(path, body);
		ex.getResponseHeaders().set("ETag", "\"" + StubServer.md5(new String(body, StandardCharsets.ISO_8859_1)).toUpperCase() + "\"");
		ex.getResponseHeaders().set("x-oss-request-id", Api.hex(12));
		StubServer.send(ex, 200, "application/xml", new byte[0]);
	}

	/** Qiniu form upload: multipart token, key, file; the token must be the one handed out for that key. */
	static void qiniuUpload(HttpExchange ex, String type, byte[] body) throws IOException
	{
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String token = null, key = null;
		byte[] file = null;
		for(String part : text.split(java.util.regex.Pattern.quote(boundary)))
		{
			int head = part.indexOf("\r\n\r\n");
			if(head < 0) continue;
			String name = part.substring(0, head).replaceAll("(?s)^.*?\\bname=\"([^\"]*)\".*", "$1");
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if(name.equals("token")) token = value;
			else if(name.equals("key")) key = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			else if(name.equals("file")) file = value.getBytes(StandardCharsets.ISO_8859_1);
		}
		ex.getResponseHeaders().set("X-Reqid", Api.hex(8));
		synchronized(Api.class)
		{
			if(token == null || key == null || file == null || !key.equals(Api.uploadTokens.get(token)))
			{
				StubServer.send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		StubServer.files.put("/" + QINIU + key, file);
		String hash = StubServer.md5(new String(file, StandardCharsets.ISO_8859_1));
		StubServer.send(ex, 200, "application/json", Api.obj("hash", hash, "key", key).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** POST /qiniu/getDowntoken, req={ctime, sign_code, param{key}} signed as Qiniu.postSignedRequest signs it. */
	static String downToken(String req)
	{
		if(req == null) return "{}";
		JsonObject env = StubServer.parse(req);
		String param = StubServer.rawMember(req, "param"), ctime = StubServer.rawMember(req, "ctime");
		String sign = env.has("sign_code") ? env.get("sign_code").getAsString() : "";
		if(param == null || !sign.equals(StubServer.sign("YOUR_SIGN_KEY_" + param + "_chatroom_" + ctime)))
		{
			return Api.obj("code", 401, "message", "sign_code mismatch").toString();
		}
		String key = Api.s(env.getAsJsonObject("param"), "key");
		if(!StubServer.files.containsKey("/" + QINIU + key)) return Api.obj("code", 404, "message", "no such key").toString();
		String url = base() + "/" + QINIU + key;
		return Api.obj("url", url, "small_url", url + "?imageView2/2/w/260").toString();
	}

	/** Unzips an uploaded Qiniu zip (key) into prefix/ beside it. */
	static boolean unzip(String key, String prefix)
	{
		byte[] zip = StubServer.files.get("/" + QINIU + key);
		if(zip == null) return false;
		try(ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
		{
			ZipEntry e;
			while((e = in.getNextEntry()) != null)
			{
				if(!e.isDirectory() && !e.getName().contains("..")) StubServer.files.put("/" + QINIU + prefix + "/" + e.getName(), in.readAllBytes());
			}
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	static boolean serve(HttpExchange ex, String path, Map<String, String> q) throws IOException
	{
		String text = null;
		if(path.startsWith("/jane_admin/material/app_api/") || path.equals("/API/jianpin/font/android.php"))
		{
			text = materialList(path.startsWith("/API/") ? "font" : path.replaceAll(".*app_api/([a-z]+)/.*", "$1"));
		}
		else if(path.equals("/theme/user_mode.txt"))
		{
			text = userMode;
		}
		else if(path.startsWith("/andupdate/update_jk"))
		{
			// Old update service: the published release; the app compares it with its own version.
			byte[] xml = ("<update>\n<ver>" + Api.releaseVersion + "</ver>\n<url>" + apkUrl() + "</url>\n<info>" + Api.releaseNotes.replace("\n", " ")
					+ "</info>\n</update>\n").getBytes(Charset.forName("GBK"));
			StubServer.send(ex, 200, "text/xml; charset=GBK", xml);
			return true;
		}
		if(text != null)
		{
			StubServer.send(ex, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			return true;
		}
		byte[] data = StubServer.files.get(path);
		if(data == null && path.endsWith("_s260")) data = StubServer.files.get(path.substring(0, path.length() - 5));
		if(data == null && path.equals("/app/janeplus_" + Api.releaseVersion + ".apk"))
		{
			data = zip("AndroidManifest.xml", ("janeplus " + Api.releaseVersion).getBytes(StandardCharsets.UTF_8), "classes.dex", new byte[4096]);
		}
		if(data == null) return false;
		StubServer.send(ex, 200, contentType(path), data);
		return true;
	}

	static String materialList(String kind)
	{
		JsonArray list = new JsonArray();
		if(kind.equals("template") || kind.equals("font")) return previewList(kind);
		for(String[] s : CATALOG)
		{
			String zip = base() + SUITS + s[0] + ".zip";
			boolean download = s.length > 3 && s[3].equals("download");
			String thumb = download ? base() + SUITS + s[0] + "/thumb.png" : s[0] + "/thumb.png", lock = s.length > 4 ? s[4] : "0";
			if(kind.equals("theme"))
			{
				list.add(Api.obj("TJcode", "", "themeId", s[0], "themeStoreType", download ? "1" : "0", "isPackage", s.length < 4 || download, "themeName", s[1],
						"themeThumbImage", download ? thumb : "suits/" + thumb, "res_url", zip, "previewLock", lock, // the app reads a suit's lock from its theme
						"themeUnitArray", java.util.Collections.singletonList(Api.obj("themeUnitId", "1", "themeUnitData", s[0] + ".json"))));
			}
			else if(kind.equals("suit") && (s.length < 4 || download))
			{
				list.add(Api.obj("TJcode", "", "packageThemeId", s[0], "packageStoreType", download ? "1" : "0", "packageThumbImage", thumb,
						"res_url", zip, "previewLock", lock, "recommend", download ? "1" : "0", "packagePortfolioUrl", base() + SUITS + s[0] + "/thumb.png"));
			}
			else if(kind.equals("music") && s.length < 4)
			{
				list.add(song(list.size() + 1, s[2], s[1]));
			}
		}
		for(int k = 0; kind.equals("music") && k < SONGS.length; k++)
		{
			list.add(song(list.size() + 1, SONGS[k][0], SONGS[k][1]));
		}
		return list.toString();
	}

	/** A row of the music list: the app downloads the file from music_url. */
	static JsonObject song(int id, String file, String title)
	{
		return Api.obj("tracking_code", "", "id", String.valueOf(id), "name", file, "title", title, "restype", "0", "music_url", base() + MUSIC + file);
	}

	/** Template or font list, as the app's TemplatePreview reads it: res_arr[0].info names the zip (template) or TTF (font). */
	static String previewList(String kind)
	{
		JsonArray list = new JsonArray();
		for(String[] t : kind.equals("font") ? (font == null ? new String[0][] : new String[][]{{FONT_ID, "English", "0", font}}) : TEMPLATE_CATALOG)
		{
			String dir = kind.equals("font") ? FONTS : TEMPLATES + t[0] + "/", url = base() + (kind.equals("font") ? FONTS + t[3] : TEMPLATES + t[0] + ".zip");
			JsonObject res = Api.obj("info", url, "proportion", "1", "minPicNum", 2, "maxPicNum", 2);
			if(t.length > 4) res.add("previewDic", Api.obj("previewLock", t[4], "previewTitle", t[3]));
			list.add(Api.obj("name", t[3], "type", Integer.parseInt(t[2]), "restype", t[1], "order", list.size() + 1, "tracking_code", Integer.parseInt(t[0]),
					"file_tracking_id", t[0], "thumb_80", base() + dir + "thumb.png", "thumb_120", base() + dir + "thumb.png",
					"size", StubServer.files.get(url.substring(base().length())).length, "needFontId", font == null || kind.equals("font") ? "" : FONT_ID,
					"res_arr", java.util.Collections.singletonList(res)));
		}
		return list.toString();
	}

	static String contentType(String path)
	{
		String ext = path.substring(path.lastIndexOf('.') + 1);
		switch(ext)
		{
			case "js": return "application/javascript";
			case "json": return "application/json";
			case "png": return "image/png";
			case "jpg": return "image/jpeg";
			case "mp3": return "audio/mpeg";
			case "ttf": return "font/ttf";
			case "html": return "text/html; charset=UTF-8";
			case "zip": return "application/zip";
			case "apk": return "application/vnd.android.package-archive";
			default: return "application/octet-stream";
		}
	}

	/** A zip of name, bytes pairs. */
	static byte[] zip(Object... entries)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try(ZipOutputStream out = new ZipOutputStream(bos))
		{
			for(int k = 0; k < entries.length; k += 2)
			{
				out.putNextEntry(new ZipEntry((String)entries[k]));
				out.write((byte[])entries[k + 1]);
				out.closeEntry();
			}
		}
		catch(IOException e)
		{
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	/** A 16x16 grey PNG. */
	static byte[] png()
	{
		return png(16, 16, 0xC0C0C0);
	}

	/** A font's 240x32 preview, as the bundled Fonts/BAUBODN.png: its name in white on dark grey, drawn in the font (ttf). */
	static byte[] named(String name, byte[] ttf)
	{
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(240, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(0x404040));
		g.fillRect(0, 0, 240, 32);
		g.setColor(java.awt.Color.WHITE);
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			g.setFont(java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(ttf)).deriveFont(15f));
			g.drawString(name, (240 - g.getFontMetrics().stringWidth(name)) / 2, 21);
			javax.imageio.ImageIO.write(img, "png", bos);
		}
		catch(java.awt.FontFormatException | IOException e)
		{
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	/** A 16x16 thumbnail in a colour of its own, made from the template's or suit's id. */
	static byte[] thumb(String id)
	{
		return png(16, 16, Integer.parseInt(id) * 0x9E3779B9 >>> 8);
	}

	/** A plain placeholder of w x h pixels in the colour rgb (0xRRGGBB). */
	static byte[] png(int w, int h, int rgb)
	{
		byte[] raw = new byte[h * (w * 3 + 1)];
		for(int k = 0; k < raw.length; k++) raw[k] = (byte)(k % (w * 3 + 1) == 0 ? 0 : rgb >> 8 * (2 - (k % (w * 3 + 1) - 1) % 3));
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.writeBytes(new byte[]{(byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(bos, "IHDR", new byte[]{0, 0, (byte)(w >> 8), (byte)w, 0, 0, (byte)(h >> 8), (byte)h, 8, 2, 0, 0, 0});
		chunk(bos, "IDAT", idat);
		chunk(bos, "IEND", new byte[0]);
		return bos.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream bos, String type, byte[] data)
	{
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		bos.writeBytes(int32(data.length));
		bos.writeBytes(t);
		bos.writeBytes(data);
		bos.writeBytes(int32((int)crc.getValue()));
	}

	private static byte[] int32(int v)
	{
		return new byte[]{(byte)(v >>> 24), (byte)(v >>> 16), (byte)(v >>> 8), (byte)v};
	}

	/** About a second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
	static byte[] mp3()
	{
		byte[] data = new byte[417 * 38];
		for(int k = 0; k < data.length; k += 417)
		{
			data[k] = (byte)0xFF;
			data[k + 1] = (byte)0xFB;
			data[k + 2] = (byte)0x90;
			data[k + 3] = (byte)0x64;
		}
		return data;
	}
}
