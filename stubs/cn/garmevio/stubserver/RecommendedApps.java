/*
 * Part of the backend stand-in (see StubServer): the recommended apps that the app market page lists (route
 * "App/GetRecommendApp"). Apps are published through publish(), each with an icon served here; the reply groups them
 * by type (1..3) as the app reads it: [{type, list:[{app_name, description, icon, download_url}]}].
 */
package cn.garmevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecommendedApps
{
	static final List<JsonObject> apps = new ArrayList<>();

	/** Publishes an app of a type (1..3) with its download link; returns its icon's URL. */
	public static synchronized String publish(int type, String name, String description, String downloadUrl)
	{
		String icon = "/apps/icon" + apps.size() + ".png";
		StubServer.files.put(icon, Files.png());
		apps.add(Api.obj("type", String.valueOf(type), "app_name", name, "description", description, "icon", StubServer.baseUrl() + icon,
				"download_url", downloadUrl));
		return StubServer.baseUrl() + icon;
	}

	static synchronized JsonArray list()
	{
		Map<String, JsonArray> groups = new TreeMap<>();
		for(JsonObject app : apps) groups.computeIfAbsent(Api.s(app, "type"), t -> new JsonArray()).add(app);
		JsonArray out = new JsonArray();
		for(Map.Entry<String, JsonArray> g : groups.entrySet()) out.add(Api.obj("type", g.getKey(), "list", g.getValue()));
		return out;
	}
}
