/*
 * Part of the backend stand-in (see StubServer): the integral task page (route "WapDuty/List") that the app's
 * IntegralPage loads in its web view. The page is HTML: its title is what the app shows as the page's title
 * ("温馨提示" tells it the session is dead), it shows the user's credit and one row per credit action the app knows
 * (UserIntegralManager.ActionId), each but the install rows a link to the jack:// action that IntegralPage runs for it.
 */
package cn.garmevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class WapDuty
{
	static final String USER_CENTER = "jack://action_userCenter/", HOME = "jack://action_ad_index/?position=0",
			MAKE = "jack://action_model/?index=0", CLOUD = "jack://action_cloudAlbum/";

	/** Action ids of the apps whose install earns credit (the app's install receiver reports them). */
	static final String[] APPS = {"1008", "1009", "1012", "1013", "1014", "1015", "1053", "1054"};

	/** Action id, title, link: the credit actions, each with the place where the app earns it. */
	static List<String[]> duties()
	{
		String share = "jack://action_share/?shareplatform=weixin&weixinuser=0&sharetxt=" + enc("一起来做H5")
				+ "&shareimg=" + enc(Files.base() + Files.FONTS + "thumb.png") + "&sharelink=" + enc(Files.apkUrl());
		List<String[]> list = new ArrayList<>(Arrays.asList(new String[][]{{"1001", "第三方账号登录", USER_CENTER}, {"1002", "手机号注册", USER_CENTER},
				{"1011", "关联手机号", USER_CENTER}, {"1003", "修改性别", USER_CENTER}, {"1004", "修改所在地", USER_CENTER}, {"1005", "填写生日", USER_CENTER},
				{"1016", "每日打开应用", HOME}, {"1047", "观看首页广告", HOME}, {"1041", "分享作品", MAKE}, {"1042", "使用新功能", MAKE},
				{"1043", "使用新素材", MAKE}, {"1052", "使用并保存素材", MAKE}, {"1045", "新建云相册", CLOUD}, {"1010", "导入照片至云相册", CLOUD},
				{"1044", "邀请好友下载应用", share}}));
		// The install earns it: the row has no link.
		for(String app : APPS) list.add(new String[]{app, "安装应用", ""});
		return list;
	}

	static String enc(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** The route's data: the user's credit and the rows, each marked done once the user has earned it. */
	static JsonObject list(Api.User u)
	{
		JsonArray rows = new JsonArray();
		for(String[] d : duties())
		{
			boolean done = u.earned.stream().anyMatch(e -> e.startsWith(d[0] + "/"));
			rows.add(Api.obj("action_id", d[0], "title", d[1], "credit", Api.INCOME, "done", done, "link", d[2]));
		}
		return Api.obj("credit_total", u.credit, "duty_list", rows);
	}

	/** The page for the API's reply to WapDuty/List; a refused call (sign, session) gets the notice page. */
	static String page(String reply)
	{
		JsonElement data = StubServer.parse(reply).get("data");
		JsonObject d = data == null ? null : data.getAsJsonObject();
		if(d == null || d.get("ret_code").getAsInt() != 0)
		{
			return html("温馨提示", "<p>" + esc(d == null ? "请求无效" : Api.s(d, "ret_msg")) + "</p>");
		}
		JsonObject list = d.getAsJsonObject("ret_data");
		StringBuilder body = new StringBuilder("<p>我的积分 <b id=\"credit\">" + Api.s(list, "credit_total") + "</b></p><ul>");
		for(JsonElement e : list.getAsJsonArray("duty_list"))
		{
			JsonObject row = e.getAsJsonObject();
			String link = Api.s(row, "link");
			body.append("<li id=\"").append(Api.s(row, "action_id")).append("\"><a").append(link.isEmpty() ? "" : " href=\"" + esc(link) + "\"").append(">")
					.append(esc(Api.s(row, "title"))).append(" +").append(Api.s(row, "credit"))
					.append(row.get("done").getAsBoolean() ? " 已完成" : "").append("</a></li>");
		}
		return html("积分", body.append("</ul>").toString());
	}

	static String html(String title, String body)
	{
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}
}
