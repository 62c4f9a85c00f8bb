/*
 * Keeps one shared, static list of card entries and moves it to and from a JSON file.
 * loadCardsFrom parses an array of one-entry objects into cards, then makes sure each of the
 * thirteen keys from getDefaultNames is present, so the list is non-null after a load that returns
 * normally. saveCardsTo writes the list back in the shape the loader reads, so a save followed by
 * a load restores keys, values and selection flags but not display names.
 */
package cn.garmevio.cardpage;

import android.os.Build;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardResource
{
	/**
	 * Starts as null; loadCardsFrom replaces it only when the file holds a non-empty JSON array,
	 * and otherwise keeps whatever it held before.
	 */
	public static List<CardInfo> cards;
	private static final String tag = CardResource.class.getSimpleName();

	public static String getLabel(String key)
	{
		HashMap<String, String> map = getDefaultNames();
		return map.get(key);
	}

	/**
	 * Builds a new mutable map on each call; its iteration order is HashMap order, not the order
	 * entries are put.
	 */
	public static HashMap<String, String> getDefaultNames()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("card_name1", "姓名");
		map.put("card_mobile1", "手机");
		map.put("card_weibo1", "微博号");
		map.put("card_weixin1", "微信号");
		map.put("card_qq1", "QQ");
		map.put("card_mail1", "邮箱");
		map.put("card_web1", "个人主页");
		map.put("card_taobao1", "淘宝主页");
		map.put("card_weidian1", "微店主页");
		map.put("card_company1", "公司");
		map.put("card_address1", "地址");
		map.put("card_phone1", "固话");
		map.put("card_fax1", "传真");
		return map;
	}

	public static void loadCards()
	{
		String path = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/CardIcon/card.json";
		loadCardsFrom(path);
	}

	/**
	 * A missing file, empty text, text the JSONArray constructor rejects or an empty array all
	 * leave cards as it was, and the fallback step below then fills or tops it up.
	 */
	public static void loadCardsFrom(String path)
	{
		if (path != null && new File(path).exists())
		{
			String jsonString = FileUtils.readTextFile(path);
			// A leading byte-order mark is dropped only on API levels below 14; on later levels
			// the text reaches the parser unchanged.
			if(jsonString != null && jsonString.startsWith("\ufeff")){ //UTF-8 BOM头转换问题
				if(Build.VERSION.SDK_INT < 14){
					jsonString = jsonString.substring(1);
				}
			}
			if (jsonString != null && jsonString.length() > 0)
			{
				try
				{
					JSONArray jsonArray = new JSONArray(jsonString);
					if (jsonArray != null && jsonArray.length() > 0)
					{
						List<String> keys = new ArrayList<String>();
						// Assigned before the loop, so a JSONException on a later element leaves
						// cards holding only the entries parsed so far.
						cards = new ArrayList<CardInfo>();
						for (int j = 0; j < jsonArray.length(); j++)
						{
							JSONObject object = jsonArray.getJSONObject(j);
							if (object != null)
							{
								// Each object is read as one data field plus an optional isSel; if
								// it holds several data fields, the one the iterator yields last
								// wins, and an object with only isSel leaves key null and is
								// skipped.
								Iterator<String> JSONKeys = object.keys();
								String key = null;
								String value = null;
								boolean isSel = false;
								while (JSONKeys.hasNext())
								{
									String name = JSONKeys.next();
									// A value getBoolean cannot read as a boolean throws
									// JSONException and abandons the rest of the array.
									if (name.equals("isSel"))
									{
										isSel = object.getBoolean("isSel");
									}
									else
									{
										key = name;
										value = object.getString(name);
									}
								}

								if (!TextUtils.isEmpty(key) && value != null)
								{
									// Keeps the first occurrence of a key: for
									// [{"card_qq1":"1"},{"card_qq1":"2"}] only "1" is kept. Parsed
									// entries get no itemName; it stays empty.
									if (!keys.contains(key))
									{
										CardInfo info = new CardInfo();
										info.key = key;
										info.itemValue = value;
										info.isSel = isSel;
										cards.add(info);
										keys.add(key);
									}
								}
							}
						}
						keys.clear();
					}
				}
				catch (JSONException e)
				{
					PLog.logVerbose(tag, "parseCardJson erro" + e);
				}
			}
		}


		// No list exists: build all thirteen defaults with display names and empty values, in a
		// fixed order.
		if (cards == null)
		{
			cards = new ArrayList<CardInfo>();
			CardInfo card1 = new CardInfo();
			card1.key = "card_name1";
			card1.itemName = "姓名";
			cards.add(card1);

			CardInfo card2 = new CardInfo();
			card2.key = "card_mobile1";
			card2.itemName = "手机";
			cards.add(card2);

			CardInfo card3 = new CardInfo();
			card3.key = "card_weibo1";
			card3.itemName = "微博号";
			cards.add(card3);

			CardInfo card4 = new CardInfo();
			card4.key = "card_weixin1";
			card4.itemName = "微信号";
			cards.add(card4);

			CardInfo card5 = new CardInfo();
			card5.key = "card_qq1";
			card5.itemName = "QQ";
			cards.add(card5);

			CardInfo card6 = new CardInfo();
			card6.key = "card_mail1";
			card6.itemName = "邮箱";
			cards.add(card6);

			CardInfo card7 = new CardInfo();
			card7.key = "card_web1";
			card7.itemName = "个人主页";
			cards.add(card7);

			CardInfo card8 = new CardInfo();
			card8.key = "card_taobao1";
			card8.itemName = "淘宝主页";
			cards.add(card8);

			CardInfo card9 = new CardInfo();
			card9.key = "card_weidian1";
			card9.itemName = "微店主页";
			cards.add(card9);

			CardInfo card10 = new CardInfo();
			card10.key = "card_company1";
			card10.itemName = "公司";
			cards.add(card10);

			CardInfo card11 = new CardInfo();
			card11.key = "card_address1";
			card11.itemName = "地址";
			cards.add(card11);

			CardInfo card12 = new CardInfo();
			card12.key = "card_phone1";
			card12.itemName = "固话";
			cards.add(card12);

			CardInfo card13 = new CardInfo();
			card13.key = "card_fax1";
			card13.itemName = "传真";
			cards.add(card13);
		}
		else {
			// A list exists: collect default keys absent from it and append them with display
			// names, in HashMap order. A file of [{"isSel":true}] yields an empty list, so all
			// thirteen are appended here.
			HashMap<String,String> map = getDefaultNames();

			List<String> errors = new ArrayList<>();
			for(Map.Entry<String,String> s:map.entrySet()) {
				if(s != null){
					String key = s.getKey();
					boolean exist = false;
					for(int j = 0;j < cards.size();j++){
						CardInfo info = cards.get(j);
						if(info.key.equals(key)){
							exist = true;
							break;
						}
					}
					if(!exist){
						errors.add(key);
					}
				}
			}

			if(errors != null && errors.size() > 0) {
				for(int j = 0;j < errors.size();j++){
					String key = errors.get(j);
					String value = map.get(key);

					CardInfo info = new CardInfo();
					info.key = key;
					info.itemName = value;
					cards.add(info);
				}
				errors.clear();
			}
		}
	}

	public static void saveCards()
	{
		String path = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/CardIcon/card.json";
		saveCardsTo(path);
	}

	/**
	 * Does nothing for a null or empty path or a null or empty list, so the file keeps its old
	 * contents in those cases.
	 */
	public static void saveCardsTo(String path)
	{
		if(path != null && !path.equals("")) {
			if(cards != null && cards.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < cards.size(); i++) {
					CardInfo info = cards.get(i);
					if (info != null) {
						JSONObject object2 = new JSONObject();
						try {
							// Each card becomes {key: itemValue, "isSel": flag}, the shape
							// loadCardsFrom reads back; itemName is not written. A card whose put
							// fails is left out and the rest are still written.
							object2.put(info.key, info.itemValue);
							object2.put("isSel", info.isSel);

							jsonArray.put(object2);
						} catch (JSONException e) {
							PLog.logVerbose(tag, "saveCardInfo2Json putJsonObject erro" + e);
						}
					}
				}

				if (jsonArray != null) {
					String jsonString = jsonArray.toString();
					File file = new File(path);
					// Creates missing parent directories, then overwrites the whole file; write
					// errors are only logged, so callers get no signal that saving failed.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}

					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						fos.write(jsonString.getBytes());
						fos.flush();
					} catch (FileNotFoundException e1) {
						PLog.logVerbose(tag, "saveCardInfo2Json FileNotFoundException erro" + e1);
					} catch (IOException e1) {
						PLog.logVerbose(tag, "saveCardInfo2Json IOException erro" + e1);
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e1) {
								PLog.logVerbose(tag, "saveCardInfo2Json IOException erro" + e1);
							}
						}
					}
				}
			}
		}
	}
}
