/*
 * Stand-in for the app's backend (the real servers can't be had): a small HTTP server on 127.0.0.1 (a free port),
 * run in-process by the tests and the launcher, or on its own through main(). It keeps its state in memory while
 * it runs and answers the app's own requests, written from the app's callers (apiManage, login2, storage2, api,
 * net/api, httpService Qiniu, download, updateVersion, versionUp, storage, adsense, statisticsII):
 * - the JSON API (".../api/public/index.php?r=<Route>", form "req=" or Base64 "req"), sign_code checked as the app
 *   makes it; users, SMS codes, sessions, profile, credit, portfolio and plaza, cloud album, notices, update (Api);
 *   the integral task page that the app's web view loads (WapDuty);
 * - uploads: the OSS PUT and the Qiniu form upload land here and are served back, with the Qiniu download token;
 * - material lists and the files they name, the H5 script, the old XML update service and an APK to fetch (Files);
 * - the sign-in platforms' profile calls (QQ, Weibo, WeChat, Facebook): a plain stand-in answering from the tokens
 *   that the platform SDK stand-ins hand out (Platforms);
 * - SMS sending, ads and statistics are plain stand-ins (an SMS code is logged and kept for smsCode(); the ad service
 *   lists the ads published through publishAd(); the statistics host answers {"code":"0"} and keeps each log_type).
 * Point the app at it with cn.garmevio.apiManage.APIConfig.serverBaseUrl = StubServer.start().
 */
package cn.garmevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer
{
	private static HttpServer server;
	private static String baseUrl;
	/** Files uploaded or made by the server, by URL path. */
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** The log_type of each statistics log received (stand-in for the statistics host). */
	static final List<String> statLogs = new CopyOnWriteArrayList<>();
	/** Ads published for the ad service stand-in, by position (hp1...). */
	static final Map<String, JsonObject> ads = new ConcurrentHashMap<>();

	/** Starts the server (once) on 127.0.0.1 with a free port; returns its base URL, e.g. http://127.0.0.1:41234 */
	public static synchronized String start()
	{
		if(server == null)
		{
			try
			{
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			}
			catch(IOException e)
			{
				throw new IllegalStateException(e);
			}
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
			server.createContext("/", StubServer::handle);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
			Files.init();
		}
		return baseUrl;
	}

	/** Stops the server and forgets all its state. */
	public static synchronized void stop()
	{
		if(server != null)
		{
			server.stop(0);
			server = null;
			Api.reset();
			files.clear();
			statLogs.clear();
			ads.clear();
			RecommendedApps.apps.clear();
		}
	}

	public static String baseUrl()
	{
		return baseUrl;
	}

	/** The last SMS code sent to a phone (the SMS service is a stand-in that logs the code), or null. */
	public static String smsCode(String zoneNum, String phone)
	{
		return Api.smsCode(zoneNum, phone);
	}

	/** Publishes a release: the update services offer it (when newer than the app) and serve its APK. */
	public static void publishRelease(String version, String notes)
	{
		synchronized(Api.class)
		{
			Api.releaseVersion = version;
			Api.releaseNotes = notes;
		}
	}

	/** Publishes an ad at a position (e.g. "hp1") for the ad service to list, its picture served here; returns the picture URL. */
	public static String publishAd(String pos, String click)
	{
		String pic = "/ads/" + pos + ".png";
		files.put(pic, Files.png());
		long now = System.currentTimeMillis();
		JsonArray adm = new JsonArray();
		adm.add(URLEncoder.encode(baseUrl + pic, StandardCharsets.UTF_8));
		ads.put(pos, Api.obj("pos", pos, "begin_time", String.valueOf(now), "end_time", String.valueOf(now + 86400000L),
				"click_monitor", new JsonArray(), "show_monitor", new JsonArray(), "data", Api.obj("adm", adm, "click", click)));
		return baseUrl + pic;
	}

	/** The log_type of each statistics log received so far, in order. */
	public static List<String> statLogs()
	{
		return new ArrayList<>(statLogs);
	}

	/** Seconds an access token lives before the app has to refresh it (205). */
	public static void setTokenLifetime(long seconds)
	{
		synchronized(Api.class)
		{
			Api.tokenLifetime = seconds;
		}
	}

	public static void main(String[] args) throws Exception
	{
		System.out.println("stub server: " + start());
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			if(ex.getRequestURI().getAuthority() != null) path = "/" + ex.getRequestURI().getAuthority() + path; // a target of "//a/b"
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> q = query(query);
			byte[] body = readAll(ex);
			String method = ex.getRequestMethod();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if(method.equals("PUT"))
			{
				Files.ossPut(ex, path, body);
			}
			else if(path.startsWith("/collect"))
			{
				JsonObject log = parse(new String(body, StandardCharsets.UTF_8));
				statLogs.add(log.has("log_type") ? log.get("log_type").getAsString() : "");
				send(ex, 200, "application/json", "{\"code\":\"0\"}".getBytes(StandardCharsets.UTF_8));
			}
			else if(path.equals("/qiniu/getDowntoken"))
			{
				send(ex, 200, "application/json", Files.downToken(form(body).get("req")).getBytes(StandardCharsets.UTF_8));
			}
			else if(path.equals("/") && method.equals("POST") && type != null && type.startsWith("multipart/form-data"))
			{
				Files.qiniuUpload(ex, type, body);
			}
			else if("api/tpad/data/list".equals(q.get("r")))
			{
				// Ad service stand-in: the envelope with the published ads at the positions asked for.
				JsonArray list = new JsonArray();
				for(String pos : String.valueOf(q.get("pos")).split(",")) if(ads.containsKey(pos)) list.add(ads.get(pos));
				send(ex, 200, "application/json", Api.envelope(0, "", Api.obj("ad_monitor", new JsonArray(), "ads", list)).getBytes(StandardCharsets.UTF_8));
			}
			else if("WapDuty/List".equals(q.get("r")))
			{
				send(ex, 200, "text/html; charset=utf-8", WapDuty.page(Api.call("WapDuty/List", q.get("req"))).getBytes(StandardCharsets.UTF_8));
			}
			else if(q.containsKey("r"))
			{
				String req = q.get("req");
				if(req == null)
				{
					req = form(body).get("req");
				}
				send(ex, 200, "application/json", Api.call(q.get("r"), req).getBytes(StandardCharsets.UTF_8));
			}
			else if(!Files.serve(ex, path, q) && !Platforms.serve(ex, path, q, body))
			{
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try(OutputStream out = ex.getResponseBody())
		{
			out.write(data);
		}
	}

	private static byte[] readAll(HttpExchange ex) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while((n = ex.getRequestBody().read(buf)) > 0)
		{
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Query parameters; a value is URL-decoded only where it holds escapes (a Base64 "+" stays "+"). */
	static Map<String, String> query(String raw)
	{
		Map<String, String> map = new HashMap<>();
		if(raw != null)
		{
			for(String kv : raw.split("&"))
			{
				int eq = kv.indexOf('=');
				if(eq > 0)
				{
					map.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
				}
			}
		}
		return map;
	}

	/** A form body: key=value pairs; a value that is already plain JSON is taken as sent. */
	static Map<String, String> form(byte[] body)
	{
		Map<String, String> map = new HashMap<>();
		String s = new String(body, StandardCharsets.UTF_8);
		int at = 0;
		while(at < s.length())
		{
			int eq = s.indexOf('=', at);
			if(eq < 0) break;
			String key = s.substring(at, eq);
			int end = s.startsWith("{", eq + 1) ? s.length() : s.indexOf('&', eq);
			if(end < 0) end = s.length();
			String val = s.substring(eq + 1, end);
			try
			{
				map.put(key, val.startsWith("{") ? val : URLDecoder.decode(val, "UTF-8"));
			}
			catch(Exception e)
			{
				map.put(key, val);
			}
			at = end + 1;
		}
		return map;
	}

	private static String decode(String s)
	{
		try
		{
			return s.indexOf('%') >= 0 ? URLDecoder.decode(s.replace("+", "%2B"), "UTF-8") : s;
		}
		catch(Exception e)
		{
			return s;
		}
	}

	static String md5(String s)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for(byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch(Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The app's sign: md5 of the text, characters 5 to len-8. */
	static String sign(String text)
	{
		String m = md5(text);
		return m.substring(5, m.length() - 8);
	}

	static String b64(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * The raw text of a top-level member of a JSON object text (the app signs "param" as it serialized it, so it is
	 * checked as sent, not as re-serialized here).
	 */
	static String rawMember(String json, String name)
	{
		int depth = 0;
		String lastString = null;
		for(int i = 0; i < json.length(); i++)
		{
			char c = json.charAt(i);
			if(c == '"')
			{
				int j = i + 1;
				StringBuilder sb = new StringBuilder();
				while(json.charAt(j) != '"')
				{
					if(json.charAt(j) == '\\') j++;
					sb.append(json.charAt(j++));
				}
				lastString = sb.toString();
				i = j;
			}
			else if(c == '{' || c == '[')
			{
				depth++;
			}
			else if(c == '}' || c == ']')
			{
				depth--;
			}
			else if(c == ':' && depth == 1 && name.equals(lastString))
			{
				int start = i + 1;
				while(Character.isWhitespace(json.charAt(start))) start++;
				int d = 0;
				boolean inString = false;
				for(int k = start; k < json.length(); k++)
				{
					char e = json.charAt(k);
					if(inString)
					{
						if(e == '\\') k++;
						else if(e == '"') inString = false;
					}
					else if(e == '"') inString = true;
					else if(e == '{' || e == '[') d++;
					else if(e == '}' || e == ']')
					{
						if(d == 0) return json.substring(start, k).trim();
						if(--d == 0) return json.substring(start, k + 1);
					}
					else if(e == ',' && d == 0) return json.substring(start, k).trim();
				}
			}
		}
		return null;
	}

	static JsonElement el(Object v)
	{
		if(v == null) return JsonNull.INSTANCE;
		if(v instanceof JsonElement) return (JsonElement)v;
		if(v instanceof Number) return new JsonPrimitive((Number)v);
		if(v instanceof Boolean) return new JsonPrimitive((Boolean)v);
		if(v instanceof Collection)
		{
			JsonArray a = new JsonArray();
			for(Object o : (Collection<?>)v) a.add(el(o));
			return a;
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	static JsonObject parse(String json)
	{
		return JsonParser.parseString(json).getAsJsonObject();
	}
}
