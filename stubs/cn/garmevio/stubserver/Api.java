/*
 * Part of the backend stand-in (see StubServer): the app's JSON API. Checks the envelope and its sign_code, and
 * answers each route from the in-memory state: users, SMS codes, sessions, profile, credit, works and plaza, cloud
 * folders and photos, upload tokens, notices, switches and the app update. Replies as the app parses them:
 * {code:200, message, data:{ret_code, ret_msg, ret_notice, ret_data}}; ret_code 0 is success, 205 an expired
 * access token, 216 a dead session.
 */
package cn.garmevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Api
{
	/** Seconds an access token lives; an older one gets 205 and the app refreshes it. */
	static long tokenLifetime = 7200;
	static final long MAX_VOLUME = 1024L * 1024 * 1024;
	/** Credit earned per action id (CreditIncome, Credit/Trigger) and spent per action id (CreditConsumer: the app's
	 *  one, 1050, unlocks a template or suit for the 60 that its unlock pages ask). */
	static final int INCOME = 10, COST = 60;
	/** Square categories: id and name. */
	static final String[][] CATEGORIES = {{"1", "情感"}, {"2", "旅行"}, {"3", "生活"}, {"4", "节日"}};

	static class Fail extends RuntimeException
	{
		final int code;
		JsonElement data = new JsonObject();

		Fail(int code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	static class User
	{
		String id, password = "";
		JsonObject profile = new JsonObject();
		int credit;
		Set<String> earned = new HashSet<>();
		List<JsonObject> notices = new ArrayList<>();
		int unread;
	}

	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, String> phones = new HashMap<>(), partners = new HashMap<>(), refreshTokens = new HashMap<>();
	/** access token -> {user id, expiry in ms} */
	static final Map<String, Object[]> tokens = new HashMap<>();
	/** zone-phone -> {code, type, time ms} */
	static final Map<String, Object[]> sms = new HashMap<>();
	static final Map<String, JsonObject> works = new LinkedHashMap<>(), folders = new LinkedHashMap<>(), photos = new LinkedHashMap<>();
	static final List<JsonObject> reports = new ArrayList<>();
	/** Upload credentials handed out: OSS security tokens and Qiniu upload tokens, with the user they belong to. */
	static final Map<String, String> uploadTokens = new HashMap<>();
	/** switch id -> unlock ("yes" or "no"): 1 plaza, 2 theme square, 4 recommend, 6 app icon */
	static final Map<String, String> switches = new LinkedHashMap<>();
	static String releaseVersion = "1.0.0", releaseNotes = "";
	static int nextId = 10000;
	static final Random random = new Random();

	static synchronized void reset()
	{
		users.clear();
		phones.clear();
		partners.clear();
		refreshTokens.clear();
		tokens.clear();
		sms.clear();
		works.clear();
		folders.clear();
		photos.clear();
		reports.clear();
		uploadTokens.clear();
		switches.clear();
		for(String id : new String[]{"1", "2", "4", "6"}) switches.put(id, "yes");
		releaseVersion = "1.0.0";
		releaseNotes = "";
	}

	static
	{
		reset();
	}

	static synchronized String smsCode(String zone, String phone)
	{
		Object[] s = sms.get(zone + "-" + phone);
		return s == null ? null : (String)s[0];
	}

	static JsonObject obj(Object... kv)
	{
		JsonObject o = new JsonObject();
		for(int i = 0; i < kv.length; i += 2) o.add((String)kv[i], StubServer.el(kv[i + 1]));
		return o;
	}

	static String envelope(int retCode, String msg, JsonElement retData)
	{
		JsonObject data = obj("ret_code", retCode, "ret_msg", msg, "ret_notice", msg, "ret_data", retData);
		return obj("code", 200, "message", "", "data", data).toString();
	}

	/** One API call: route r, the "req" text (plain JSON or Base64 of it). */
	static synchronized String call(String route, String req)
	{
		if(req == null) return StubServer.el(obj("code", 400, "message", "no req")).toString();
		if(!req.trim().startsWith("{")) req = new String(Base64.getDecoder().decode(req.trim()), StandardCharsets.UTF_8);
		JsonObject env = StubServer.parse(req);
		String raw = StubServer.rawMember(req, "param");
		String sign = env.has("sign_code") ? env.get("sign_code").getAsString() : "";
		if(raw == null || !sign.equals(StubServer.sign("poco_" + raw + "_app")))
		{
			return obj("code", 401, "message", "sign_code mismatch").toString();
		}
		JsonObject p = env.getAsJsonObject("param");
		try
		{
			JsonElement data = route(route, p, env.has("version") ? env.get("version").getAsString() : "");
			return envelope(0, "success", data);
		}
		catch(Fail f)
		{
			return envelope(f.code, f.getMessage(), f.data);
		}
	}

	static String s(JsonObject p, String key)
	{
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject p, String key, int def)
	{
		try
		{
			return Integer.parseInt(s(p, key));
		}
		catch(NumberFormatException e)
		{
			return def;
		}
	}

	static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	static String id()
	{
		return String.valueOf(++nextId);
	}

	static String hex(int bytes)
	{
		StringBuilder sb = new StringBuilder();
		for(int k = 0; k < bytes; k++) sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	/** The session's user; 216 when the token is unknown or not this user's, 205 when it has expired. */
	static User auth(JsonObject p)
	{
		Object[] t = tokens.get(s(p, "access_token"));
		if(t == null || !t[0].equals(s(p, "user_id"))) throw new Fail(216, "登录已失效，请重新登录");
		if((Long)t[1] < System.currentTimeMillis()) throw new Fail(205, "access_token expired");
		return users.get((String)t[0]);
	}

	static JsonObject accessInfo(User u)
	{
		String access = hex(16), refresh = String.valueOf(random.nextInt(Integer.MAX_VALUE)); // CheckPartnerLoginAccount's reader takes it as a number
		long expire = now() + tokenLifetime;
		tokens.put(access, new Object[]{u.id, expire * 1000});
		refreshTokens.values().remove(u.id);
		refreshTokens.put(refresh, u.id);
		return obj("user_id", u.id, "access_token", access, "expire_time", expire, "refresh_token", refresh);
	}

	static JsonObject login(User u)
	{
		return obj("user_id", u.id, "access_info", accessInfo(u));
	}

	static User newUser(String nickname)
	{
		User u = new User();
		u.id = id();
		u.profile = obj("user_id", u.id, "nickname", nickname, "user_icon", "", "sex", "", "mobile", "", "zone_num", "",
				"signature", "", "birthday_year", "", "birthday_month", "", "birthday_day", "", "location_id", "",
				"user_space", "", "reg_time", now());
		users.put(u.id, u);
		notice(u, "欢迎", "欢迎使用本应用", "");
		return u;
	}

	static void notice(User u, String title, String desc, String link)
	{
		u.notices.add(0, obj("add_time", date(now()), "title", title, "desc", desc, "link", link));
		u.unread++;
	}

	static String phoneKey(JsonObject p, String zoneKey, String phoneKey)
	{
		String zone = s(p, zoneKey);
		return (zone.isEmpty() ? "86" : zone) + "-" + s(p, phoneKey);
	}

	/** An SMS code is good for 10 minutes, for the phone it was sent to. */
	static void checkCode(String phoneKey, String code)
	{
		Object[] c = sms.get(phoneKey);
		if(c == null || !c[0].equals(code) || (Long)c[2] < System.currentTimeMillis() - 600000) throw new Fail(10007, "验证码错误");
	}

	static void setPhone(User u, String key)
	{
		String old = s(u.profile, "zone_num") + "-" + s(u.profile, "mobile");
		phones.remove(old);
		phones.put(key, u.id);
		u.profile.addProperty("zone_num", key.substring(0, key.indexOf('-')));
		u.profile.addProperty("mobile", key.substring(key.indexOf('-') + 1));
	}

	static User byPhone(String key)
	{
		String uid = phones.get(key);
		if(uid == null) throw new Fail(10003, "账号不存在");
		return users.get(uid);
	}

	static JsonElement route(String r, JsonObject p, String version)
	{
		switch(r)
		{
			case "App/GetRecommendApp":
				return RecommendedApps.list();
			case "MessageVerify/SendSmsVerifyCode":
			{
				String key = phoneKey(p, "zone_num", "phone"), type = s(p, "type");
				boolean registered = phones.containsKey(key);
				if(registered && (type.equals("register") || type.equals("bind_mobile"))) throw new Fail(10100, "该手机号码已注册");
				if(!registered && type.equals("find")) throw new Fail(10101, "该手机号码未注册");
				String code = String.format("%06d", random.nextInt(1000000));
				sms.put(key, new Object[]{code, type, System.currentTimeMillis()});
				System.out.println("[stub sms] " + key + " code " + code + " (" + type + ")");
				return new JsonObject();
			}
			case "MessageVerify/CheckSmsVerifyCode":
				checkCode(phoneKey(p, "zone_num", "phone"), s(p, "verify_code"));
				return obj("check_result", "1");
			case "OAuth/Register":
			{
				String key = phoneKey(p, "zone_num", "phone");
				checkCode(key, s(p, "verify_code"));
				if(phones.containsKey(key)) return login(users.get(phones.get(key)));
				User u = newUser("用户" + s(p, "phone").substring(Math.max(0, s(p, "phone").length() - 4)));
				setPhone(u, key);
				return login(u);
			}
			case "OAuth/Login":
			{
				User u = byPhone(phoneKey(p, "zone_num", "phone"));
				if(u.password.isEmpty() || !u.password.equals(s(p, "password"))) throw new Fail(10005, "密码错误");
				return login(u);
			}
			case "OAuth/Forget":
			{
				String key = phoneKey(p, "zone_num", "phone");
				User u = byPhone(key);
				checkCode(key, s(p, "verify_code"));
				u.password = s(p, "password");
				return login(u);
			}
			case "OAuth/RefreshToken":
			{
				String uid = refreshTokens.get(s(p, "refresh_token"));
				if(uid == null || !uid.equals(s(p, "user_id"))) throw new Fail(216, "登录已失效，请重新登录");
				return accessInfo(users.get(uid));
			}
			case "OAuth/RegisterUserInfo":
			{
				User u = auth(p);
				u.profile.addProperty("nickname", s(p, "nickname"));
				u.profile.addProperty("user_icon", s(p, "user_icon"));
				u.password = s(p, "pwd");
				return new JsonObject();
			}
			case "OAuth/ChangePassword":
			{
				User u = auth(p);
				if(!u.password.equals(s(p, "old_pwd"))) throw new Fail(10002, "原密码不正确");
				u.password = s(p, "new_pwd");
				return new JsonObject();
			}
			case "OAuth/BindMobile":
			case "User/BindMobile":
			{
				// After a code login (OAuth/Register) or a third-party login: the phone, checked by its SMS code, and a
				// password are set for the user.
				User u = users.get(s(p, "user_id"));
				if(u == null) throw new Fail(10003, "账号不存在");
				String key = r.equals("User/BindMobile") ? phoneKey(p, "zone_num", "mobile") : phoneKey(p, "zone_num", "phone");
				if(!r.equals("User/BindMobile") || s(p, "b_check_verify_code").equals("true")) checkCode(key, s(p, "verify_code"));
				if(phones.containsKey(key) && !phones.get(key).equals(u.id)) throw new Fail(10100, "该手机号码已注册");
				setPhone(u, key);
				u.password = s(p, "password");
				if(!s(p, "nickname").isEmpty()) u.profile.addProperty("nickname", s(p, "nickname"));
				return new JsonObject();
			}
			case "User/VerifyPassword":
			{
				User u = auth(p);
				if(p.has("pwd") && !u.password.equals(s(p, "pwd"))) throw new Fail(10005, "密码错误");
				return new JsonObject();
			}
			case "User/ChangeBindPhone":
			{
				User u = auth(p);
				String old = phoneKey(p, "old_zone_num", "old_phone"), key = phoneKey(p, "new_zone_num", "new_phone");
				if(s(p, "b_check_mobile_old").equals("true") && !u.id.equals(phones.get(old))) throw new Fail(10101, "原手机号码不正确");
				if(phones.containsKey(key)) throw new Fail(10100, "该手机号码已注册");
				setPhone(u, key);
				return new JsonObject();
			}
			case "TPOAuth/Auth":
			{
				String key = s(p, "partner") + ":" + s(p, "openid");
				String nickname = Platforms.nicknameOf(s(p, "access_token"), s(p, "openid"));
				if(nickname == null) throw new Fail(10011, "第三方授权无效");
				boolean first = !partners.containsKey(key);
				if(first) partners.put(key, newUser(nickname).id);
				User u = users.get(partners.get(key));
				JsonObject ret = obj("user_info", obj("user_id", u.id, "is_first", first), "access_info", accessInfo(u));
				if(!s(u.profile, "mobile").isEmpty()) ret.add("check_mobile", obj("zone_num", s(u.profile, "zone_num"), "mobile", s(u.profile, "mobile")));
				return ret;
			}
			case "TPOAuth/CheckPartnerLoginAccount":
			{
				// A partner account seen for the first time gets a user without a phone, to which the app binds one.
				String key = s(p, "partner") + ":" + s(p, "openid");
				if(!partners.containsKey(key)) partners.put(key, newUser(Platforms.nickname(s(p, "partner"), s(p, "openid"))).id);
				User u = users.get(partners.get(key));
				boolean mobile = !s(u.profile, "mobile").isEmpty();
				JsonObject ret = obj("partner_status", 1, "mobile_status", mobile ? 1 : 0), at = ret;
				if(mobile) ret.add("mobile_data", at = obj("mobile", s(u.profile, "mobile"), "zone_num", s(u.profile, "zone_num")));
				at.add("partner_data", obj("openid", s(p, "openid"), "partner", s(p, "partner"), "user_id", u.id, "access_info", accessInfo(u))); // read inside mobile_data when that is there
				return ret;
			}
			case "User/GetUserInfo":
			{
				User u = auth(p);
				JsonObject info = u.profile.deepCopy();
				info.addProperty("free_credit", String.valueOf(u.credit));
				return info;
			}
			case "User/UpdateUserInfo":
			{
				User u = auth(p);
				for(String k : new String[]{"nickname", "user_icon", "sex", "signature", "birthday_year", "birthday_month", "birthday_day", "location_id", "user_space"})
				{
					if(p.has(k)) u.profile.addProperty(k, s(p, k));
				}
				return new JsonObject();
			}
			case "Credit/Trigger":
			case "Credit/CreditIncome":
				return income(auth(p), s(p, "action_id"), s(p, "unique_code"), r.equals("Credit/Trigger"));
			case "WapDuty/List":
				return WapDuty.list(auth(p)); // served as the page StubServer renders with WapDuty.page
			case "Credit/CreditConsumer":
			{
				User u = auth(p);
				String once = s(p, "action_id") + "/" + s(p, "unique_code");
				if(!u.earned.contains("-" + once))
				{
					if(u.credit < COST) throw new Fail(10202, "积分不足");
					u.credit -= COST;
					u.earned.add("-" + once);
				}
				return obj("credit_total", String.valueOf(u.credit), "credit_message", "消耗" + COST + "积分");
			}
			case "Common/AliyunOSSToken":
			case "Common/AliyunOSSTokenNew":
			case "Common/GetBeautyOssToken":
			{
				User u = auth(p);
				String ak = "STS." + hex(8), secret = hex(16), token = hex(24);
				uploadTokens.put(token, u.id);
				List<String> names = new ArrayList<>(), urls = new ArrayList<>();
				for(int k = Math.max(1, i(p, "file_base_name_count", 1)); k > 0; k--)
				{
					names.add("janeplus/" + u.id + "/" + hex(8));
					urls.add(StubServer.baseUrl() + "/" + Files.BUCKET + "/" + names.get(names.size() - 1));
				}
				return obj("access_key_id", ak, "access_key_secret", secret, "security_token", token, "expire_in", "3600",
						"bucket_name", Files.BUCKET, "endpoint", Files.ossEndpoint(), "img_endpoint", StubServer.baseUrl(),
						"file_base_name_arr", names, "file_base_name_url_arr", urls);
			}
			case "Common/GetQiniuOssUploadToken":
			{
				User u = auth(p);
				String prefix = "janeplus/" + u.id + "/" + hex(6), key = prefix + ".zip";
				String policy = obj("scope", Files.BUCKET + ":" + key, "deadline", now() + 3600).toString();
				// The token has the three colon-separated parts of a Qiniu upload token, with the
				// URL-safe Base64 put policy last, but its first part is the fixed text "stub" and
				// its middle part is random hex rather than the access key and the HMAC-SHA1
				// signature of the encoded policy that Qiniu checks, so only this stub's own
				// upload handling can accept it, not a real Qiniu server.
				String token = "stub:" + hex(10) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
				uploadTokens.put(token, key);
				return obj("upload_token", token, "prefix", prefix, "url_prefix", StubServer.baseUrl() + "/" + Files.QINIU + prefix + "/", "key", key);
			}
			case "Common/QiniuOssUnzip":
				auth(p);
				if(!Files.unzip(s(p, "key"), s(p, "prefix"))) throw new Fail(10301, "文件不存在");
				return new JsonObject();
			case "Portfolio/AddPortfolio":
			{
				User u = auth(p);
				JsonObject w = obj("portfolio_id", id(), "user_id", u.id, "portfolio_name", s(p, "portfolio_name"), "cat_id", s(p, "cat_id"),
						"cover_img_url", s(p, "cover_img_url"), "portfolio_url", s(p, "portfolio_url"), "portfolio_url_nocdn", s(p, "portfolio_url_nocdn"),
						"source_portfolio_url", s(p, "portfolio_url_nocdn"), "prefix", s(p, "prefix"), "is_private", i(p, "is_private", 0),
						"is_apply", i(p, "is_apply", 0), "hit_count", 0, "add_time", now(), "update_time", now());
				works.put(s(w, "portfolio_id"), w);
				return w;
			}
			case "Portfolio/GetPortfolio":
			{
				User u = auth(p);
				JsonArray list = new JsonArray();
				for(JsonObject w : works.values())
				{
					if(!s(w, "user_id").equals(u.id)) continue;
					JsonObject o = w.deepCopy();
					o.addProperty("cat_name", catName(s(w, "cat_id")));
					o.addProperty("add_time", w.get("add_time").getAsString()); // epoch seconds: the portfolio grid shows it as a date
					o.addProperty("update_time", date(w.get("update_time").getAsLong()));
					list.add(o);
				}
				return list;
			}
			case "Portfolio/DelPortfolio":
				works.remove(s(ownWork(auth(p), p, "portfolio_id"), "portfolio_id"));
				return new JsonObject();
			case "Portfolio/ChangeIsPublicStatus":
			{
				JsonObject w = ownWork(auth(p), p, "portfolio_id");
				w.addProperty("is_private", s(p, "status").equals("public") ? 0 : 1);
				w.addProperty("update_time", now());
				return new JsonObject();
			}
			case "Portfolio/getPlazaPortfolio":
			{
				int cat = i(p, "cat_id", 0), page = Math.max(1, i(p, "page_no", 1)), size = Math.max(1, i(p, "page_size", 20));
				List<JsonObject> plaza = plaza(cat);
				JsonArray list = new JsonArray();
				for(int k = (page - 1) * size; k < Math.min(plaza.size(), page * size); k++)
				{
					JsonObject w = plaza.get(k).deepCopy();
					User owner = users.get(s(w, "user_id"));
					w.addProperty("nickname", owner == null ? "" : s(owner.profile, "nickname"));
					w.addProperty("user_icon", owner == null ? "" : s(owner.profile, "user_icon"));
					w.addProperty("cat_name", catName(s(w, "cat_id")));
					w.addProperty("is_hot", w.get("hit_count").getAsInt() >= 100 ? "1" : "0");
					w.addProperty("is_delete", "0");
					w.addProperty("check_status", "1");
					list.add(w);
				}
				return obj("data_list", list);
			}
			case "Portfolio/GetSquareCategory":
			{
				JsonArray square = new JsonArray();
				for(String[] c : CATEGORIES)
				{
					square.add(obj("cat_id", c[0], "cat_name", c[1], "art_count", String.valueOf(plaza(Integer.parseInt(c[0])).size()), "add_time", "0", "update_time", String.valueOf(now())));
				}
				return obj("square", square, "publish", square);
			}
			case "Portfolio/UserReport":
				reports.add(p);
				return new JsonObject();
			case "CloudPhotos/GetFolderList":
			{
				User u = auth(p);
				List<JsonObject> mine = new ArrayList<>();
				for(JsonObject f : folders.values())
				{
					if(s(f, "user_id").equals(u.id)) mine.add(0, folderOut(f)); // newest first: the app takes the first as the one just made
				}
				return page(mine, i(p, "page", 1), i(p, "page_count", 100));
			}
			case "CloudPhotos/createFolder":
			{
				User u = auth(p);
				JsonObject f = obj("folder_id", id(), "user_id", u.id, "name", s(p, "name"), "summary", s(p, "summary"),
						"cover_img_url", s(p, "cover_img_url"), "cat_id", s(p, "cat_id").isEmpty() ? "0" : s(p, "cat_id"),
						"add_time", String.valueOf(now()), "update_time", String.valueOf(now()));
				folders.put(s(f, "folder_id"), f);
				return folderOut(f);
			}
			case "CloudPhotos/UpdateFolder":
			{
				JsonObject f = folder(auth(p), s(p, "folder_id"));
				for(String k : new String[]{"name", "summary", "cover_img_url", "cat_id"})
				{
					if(p.has(k) && !p.get(k).isJsonNull()) f.addProperty(k, s(p, k)); // null: unchanged
				}
				f.addProperty("update_time", String.valueOf(now()));
				return folderOut(f);
			}
			case "CloudPhotos/DeleteFolder":
			{
				JsonObject f = folder(auth(p), s(p, "folder_id"));
				folders.remove(s(f, "folder_id"));
				photos.values().removeIf(ph -> s(ph, "folder_id").equals(s(f, "folder_id")));
				return new JsonObject();
			}
			case "CloudPhotos/SavePhoto":
			{
				User u = auth(p);
				JsonObject f = folder(u, s(p, "folder_id"));
				byte[] data = Files.uploaded(s(p, "img"));
				if(data == null) throw new Fail(10301, "文件不存在");
				if(used(u) + data.length > MAX_VOLUME) throw new Fail(10302, "空间不足");
				String img = s(p, "img");
				JsonObject ph = obj("photo_id", id(), "user_id", u.id, "folder_id", s(f, "folder_id"), "photo_url", img, "big_photo_url", img,
						"source_photo_url", img, "add_time", String.valueOf(now()), "create_at", s(p, "date").isEmpty() ? String.valueOf(now()) : s(p, "date"),
						"update_time", String.valueOf(now()), "photo_volume", String.valueOf(data.length), "width", s(p, "width"), "height", s(p, "height"));
				photos.put(s(ph, "photo_id"), ph);
				if(s(f, "cover_img_url").isEmpty()) f.addProperty("cover_img_url", img);
				f.addProperty("update_time", String.valueOf(now()));
				return ph;
			}
			case "CloudPhotos/GetPhotoInfo":
			{
				User u = auth(p);
				JsonObject ph = photos.get(s(p, "photo_id"));
				if(ph == null || !s(ph, "user_id").equals(u.id)) throw new Fail(10303, "相片不存在");
				return ph;
			}
			case "CloudPhotos/GetFolderImgList":
			{
				JsonObject f = folder(auth(p), s(p, "folder_id"));
				String order = i(p, "order_index", 1) == 2 ? "create_at" : "add_time";
				List<JsonObject> list = new ArrayList<>();
				for(JsonObject ph : photos.values())
				{
					if(s(ph, "folder_id").equals(s(f, "folder_id"))) list.add(ph);
				}
				// newest first; photos of the same second keep the newest upload first
				List<JsonObject> sorted = new ArrayList<>(list);
				java.util.Collections.reverse(sorted);
				sorted.sort((a, b) -> Long.compare(Long.parseLong(s(b, order)), Long.parseLong(s(a, order))));
				return obj("img_data", page(sorted, i(p, "page", 1), i(p, "page_count", 20)));
			}
			case "CloudPhotos/DelPhoto":
			case "CloudPhotos/movePhoto":
			{
				User u = auth(p);
				boolean move = r.endsWith("movePhoto");
				JsonObject from = folder(u, s(p, move ? "old_folder_id" : "folder_id"));
				JsonObject to = move ? folder(u, s(p, "new_folder_id")) : null;
				for(String pid : s(p, "photo_ids").split(","))
				{
					JsonObject ph = photos.get(pid.trim());
					if(ph == null || !s(ph, "folder_id").equals(s(from, "folder_id"))) continue;
					if(move) ph.addProperty("folder_id", s(to, "folder_id"));
					else photos.remove(pid.trim());
				}
				return new JsonObject();
			}
			case "CloudPhotos/GetVolume":
			{
				User u = auth(p);
				long used = used(u);
				int photoCount = 0, folderCount = 0;
				for(JsonObject ph : photos.values()) if(s(ph, "user_id").equals(u.id)) photoCount++;
				for(JsonObject f : folders.values()) if(s(f, "user_id").equals(u.id)) folderCount++;
				boolean mb = !s(p, "volume_unit").equalsIgnoreCase("B");
				return obj("user_id", u.id, "used_volume", mb ? mb(used) : String.valueOf(used), "free_volume", mb ? mb(MAX_VOLUME - used) : String.valueOf(MAX_VOLUME - used),
						"max_volume", mb ? mb(MAX_VOLUME) : String.valueOf(MAX_VOLUME), "format_used_volume", String.valueOf(used / 1048576),
						"format_free_volume", String.valueOf((MAX_VOLUME - used) / 1048576), "format_max_volume", String.valueOf(MAX_VOLUME / 1048576),
						"photo_count", String.valueOf(photoCount), "folder_count", String.valueOf(folderCount), "add_time", s(u.profile, "reg_time"), "update_time", String.valueOf(now()));
			}
			case "Notice/GetNoticeList":
			{
				User u = auth(p);
				u.unread = 0;
				return page(u.notices, i(p, "page", 1), i(p, "page_size", 20));
			}
			case "Notice/unreadcount":
				return obj("count", auth(p).unread);
			case "switch/init/getdata":
			{
				JsonArray other = new JsonArray();
				for(Map.Entry<String, String> e : switches.entrySet()) other.add(obj("id", e.getKey(), "unlock", e.getValue()));
				return obj("other", other);
			}
			case "Init/UpdateApp":
			{
				boolean newer = compareVersions(releaseVersion, version) > 0;
				if(!newer) throw new NoUpdate();
				List<String> notes = new ArrayList<>();
				for(String line : releaseNotes.split("\n")) if(!line.isEmpty()) notes.add(line);
				return obj("update_type", 1, "pop_version", releaseVersion, "version", obj("val", releaseVersion),
						"details", obj("is_show", 1, "val", notes), "details_url_btn", obj("val", "", "is_show", 0),
						"download_url_btn", obj("val", Files.apkUrl(), "is_show", 1), "is_ignore", obj("is_show", 1));
			}
			default:
				throw new Fail(404, "unknown route " + r);
		}
	}

	/** "Already up to date": ret_code 0, update_type 0. */
	static class NoUpdate extends Fail
	{
		NoUpdate()
		{
			super(0, "不需要更新");
			data = obj("update_type", 0);
		}
	}

	static JsonObject income(User u, String actionIds, String unique, boolean single)
	{
		JsonObject detail = new JsonObject();
		JsonObject last = null;
		for(String a : actionIds.split(","))
		{
			String action = a.trim();
			if(action.isEmpty()) continue;
			if(u.earned.add(action + "/" + unique))
			{
				u.credit += INCOME;
				last = obj("credit_value", INCOME, "credit_message", "获得积分+" + INCOME); // the app splits text and value at "+"
				detail.add(action, obj("ret_code", 0, "ret_msg", "success", "ret_data", last));
				notice(u, "积分", "获得" + INCOME + "积分", "");
			}
			else
			{
				detail.add(action, obj("ret_code", 10201, "ret_msg", "already earned"));
			}
		}
		if(single)
		{
			if(last == null) throw new Fail(10201, "already earned");
			return last;
		}
		return obj("credit_total", u.credit, "credit_detail", detail);
	}

	static JsonObject ownWork(User u, JsonObject p, String key)
	{
		JsonObject w = works.get(s(p, key));
		if(w == null || !s(w, "user_id").equals(u.id)) throw new Fail(10401, "作品不存在");
		return w;
	}

	/** Public works applied to the plaza, newest first (cat 0: all). */
	static List<JsonObject> plaza(int cat)
	{
		List<JsonObject> list = new ArrayList<>();
		for(JsonObject w : works.values())
		{
			if(w.get("is_apply").getAsInt() == 1 && w.get("is_private").getAsInt() == 0 && (cat == 0 || s(w, "cat_id").equals(String.valueOf(cat)))) list.add(0, w);
		}
		return list;
	}

	static String catName(String id)
	{
		for(String[] c : CATEGORIES) if(c[0].equals(id)) return c[1];
		return "";
	}

	static String date(long seconds)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	static JsonObject folder(User u, String id)
	{
		JsonObject f = folders.get(id);
		if(f == null || !s(f, "user_id").equals(u.id)) throw new Fail(10304, "相册不存在");
		return f;
	}

	static JsonObject folderOut(JsonObject f)
	{
		JsonObject o = f.deepCopy();
		int count = 0;
		long size = 0;
		for(JsonObject ph : photos.values())
		{
			if(s(ph, "folder_id").equals(s(f, "folder_id")))
			{
				count++;
				size += Long.parseLong(s(ph, "photo_volume"));
			}
		}
		o.addProperty("photo_count", String.valueOf(count));
		o.addProperty("size", String.valueOf(size));
		return o;
	}

	static long used(User u)
	{
		long used = 0;
		for(JsonObject ph : photos.values()) if(s(ph, "user_id").equals(u.id)) used += Long.parseLong(s(ph, "photo_volume"));
		return used;
	}

	static String mb(long bytes)
	{
		return String.format(java.util.Locale.US, "%.2f", bytes / 1048576.0);
	}

	static JsonArray page(List<JsonObject> list, int page, int count)
	{
		JsonArray a = new JsonArray();
		page = Math.max(1, page);
		count = Math.max(1, count);
		for(int k = (page - 1) * count; k < Math.min(list.size(), page * count); k++) a.add(list.get(k));
		return a;
	}

	/** Compares dotted versions part by part as numbers (missing parts count as 0). */
	static int compareVersions(String a, String b)
	{
		String[] x = a.split("\\."), y = b.split("\\.");
		for(int k = 0; k < Math.max(x.length, y.length); k++)
		{
			long m = k < x.length ? num(x[k]) : 0, n = k < y.length ? num(y[k]) : 0;
			if(m != n) return Long.compare(m, n);
		}
		return 0;
	}

	static long num(String s)
	{
		String d = s.replaceAll("\\D.*", "");
		return d.isEmpty() ? 0 : Long.parseLong(d);
	}
}
