/*
 * Builds a JSON description of a multi-page theme and writes it as UTF-8 to a file. save stores
 * the output path and page data in static fields, then calls writeJsonFile. writeJsonFile mixes
 * that data with static settings and the shared suit's animation lists. The helper methods turn
 * lists and per-page beans into '&'-joined strings, which go under top-level keys and into one
 * object per page under "data".
 */
package cn.garmevio.suits;

import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.config.Constant;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.fgBean;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class writeApplyJSON {
	
	/**
	 * Output path read by writeJsonFile; it keeps the value from the last save call.
	 */
	public static String filePath;
	private static AllPageBean pageBean;
	
	/**
	 * Sets the static state that writeJsonFile reads, so it must run before any direct call to
	 * writeJsonFile. Returns false when the file could not be written.
	 */
	public static boolean save(String ret, AllPageBean data) {
		filePath = ret;
		pageBean = data;
		return writeJsonFile();
	}
	
	/**
	 * Joins the shared suit's title animation entries with '&' and no trailing separator, so
	 * ["a","b"] gives "a&b" and an empty list gives "".
	 */
	public static String joinTitleAnimations() {
		String s = "";
		for (int i = 0; i < AllSuits.suit.titleAnimationJsonList.size(); i++) {
			if(i == AllSuits.suit.titleAnimationJsonList.size()-1){
				s += AllSuits.suit.titleAnimationJsonList.get(i);
			} else {
				s += AllSuits.suit.titleAnimationJsonList.get(i) + "&";
			}
		}
		return s;
	}
	
	/**
	 * Same joining as joinTitleAnimations, over the text animation list.
	 */
	public static String joinTextAnimations() {
		String s = "";
		for (int i = 0; i < AllSuits.suit.textAnimationJsonList.size(); i++) {
			if (i == AllSuits.suit.textAnimationJsonList.size()-1){
				s += AllSuits.suit.textAnimationJsonList.get(i);
			} else {
				s += AllSuits.suit.textAnimationJsonList.get(i) + "&";
			}
		}
		return s;
	}
	
	/**
	 * Same joining, over the up interval animation list.
	 */
	public static String joinIntervalAnimations() {
		String s = "";
		for (int i = 0; i < AllSuits.suit.intervalAnimationUp.size(); i++) {
			if (i == AllSuits.suit.intervalAnimationUp.size()-1){
				s += AllSuits.suit.intervalAnimationUp.get(i);
			} else {
				s += AllSuits.suit.intervalAnimationUp.get(i) + "&";
			}
		}
		return s;
	}
	
	/**
	 * Joins the page ids with '&'; null ids give "".
	 */
	public static String buildPicAnimation(OnePageBean page) {
		String s = "";
		if (page.ids != null) {
			for (int i = 0; i < page.ids.size(); i++) {
				if (i == page.ids.size()-1) {
					s += page.ids.get(i);
				} else {
					s += page.ids.get(i) + "&";
				}
			}
		}
		return s;
	}
	
	/**
	 * Rounds the first foreground image delay half up to two decimals, so 0.456 gives 0.46. It
	 * returns 0 when imgsC is empty or its first entry is null.
	 */
	public static float getFgDelayTime(OnePageBean page){
		float res = 0.0f;
		if(page.imgsC.size() > 0 && page.imgsC.get(0) != null){
			BigDecimal bb = new BigDecimal(page.imgsC.get(0).delay);
			bb = bb.setScale(2, BigDecimal.ROUND_HALF_UP);
			res = (float) bb.doubleValue();
		}
		
		return res;
	}
	
	/**
	 * Unlike the foreground delay, the first background image delay is returned without rounding.
	 */
	public static float getBgDelayTime(OnePageBean page){
		float res = 0.0f;
		if(page.imgsA.size() > 0 && page.imgsA.get(0) != null){
			res = page.imgsA.get(0).delay;
		}
		
		
		return res;
	}
	
	/**
	 * Packs eight fields into one '&'-joined string, truncating speed and the start position to
	 * int. For example, leaf, 1, 2, isAgain true, 5, 3.7, 10.9 and 0 give
	 * "leaf.png&1&2&repeat&5&3&10&0". A null bean gives "".
	 */
	public static String buildFgAnimation(fgBean fbean) {
		String s = "";
		if (fbean != null) {
			String moving = "norepeat";
			if (fbean.isAgain) {
				moving = "repeat";
			}
			s = fbean.fgName + ".png" + "&" + fbean.startWaitNum + "&" + fbean.intervalWaitNum + "&" + moving + "&" + fbean.picNum + "&" + (int) fbean.speed + "&" + (int) fbean.fgStartX + "&" + (int) fbean.fgStartY;
		}
		return s;
	}
	
	/**
	 * Gives name.png, frame count and frame rate joined with '&'.
	 */
	public static String buildFrameAnimation(SpecialFrameAnimation animation) {
		return animation.animationName + ".png&" + animation.frameCount  + "&" + animation.frameRate;
	}
	
	/**
	 * Any failure is printed and gives false; an earlier file is then left as it was, and with
	 * none an empty one may be left.
	 */
	public static boolean writeJsonFile() {
		Suit suit = AllSuits.suit;
		try {
			File file = new File(filePath);//输出一个 .json文件
			// A bare file name has no parent, so this throws, and the outer catch returns false.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}
			
			try {
				JSONObject object = new JSONObject();
				
				object.put("os", "android");
				object.put("version", ApplyConstant.version);
				object.put("changedThemeID", ApplyConstant.tempPath);
				// A non-numeric savePath throws here, so the outer catch skips writing and the
				// earlier file is kept.
				if (Integer.parseInt(ApplyConstant.savePath) < 40000) {
					object.put("sourceThemeID", ApplyConstant.savePath);
				}
				object.put("themeJsonIndex", ApplyConstant.widthIndex);
				object.put("name", pageBean.htmlPath);
				// rhythm and page are stored as strings, not numbers.
				object.put("rhythm", pageBean.pageType + "");
				object.put("musicName", pageBean.bgJsPath);
				object.put("page", pageBean.flags + "");
				object.put("TitleAnimation", joinTitleAnimations());
				object.put("TextAnimation", joinTextAnimations());
				object.put("IntervalAnimation", joinIntervalAnimations());
				
				JSONArray data = new JSONArray();
				for (int ii = 0; ii < pageBean.pages.size(); ii ++) {
					OnePageBean p = pageBean.pages.get(ii);
					JSONObject pageObject = new JSONObject();
					
					//前景动画
					if (p.fgBeans.size() > 0) {
						JSONArray fgAnimations = new JSONArray();
						for (int j = 0; j < p.fgBeans.size(); j++) {
							fgAnimations.put(buildFgAnimation(p.fgBeans.get(j)));
						}
						
						pageObject.put("fgAnimation", fgAnimations);
					}
					
					if (p.frameAnimation.enabled) {
						pageObject.put("FrameAnimation", buildFrameAnimation(p.frameAnimation));
					}
					
					// Numeric templates above Constant.maxFileSize are shifted down by it: with a
					// limit of 100, "130" becomes "30". A non-numeric netPath throws, ending the
					// whole write with false.
					String template = Integer.parseInt(p.netPath) > Constant.maxFileSize ? "" + (Integer.parseInt(p.netPath) - Constant.maxFileSize) : p.netPath;
					pageObject.put("template", template);
					
					// bgColor and wenliID are written only for enabled pages.
					if (p.enabled) {
						pageObject.put("bgColor", p.name);
						pageObject.put("wenliID", p.path);
					}
					
					pageObject.put("delayTime", p.scale);
					pageObject.put("fgdelayTime", getFgDelayTime(p));
					pageObject.put("bgdelayTime", getBgDelayTime(p));
					pageObject.put("PicAnimation", buildPicAnimation(p));
					
					data.put(pageObject);
				}
				object.put("data", data);
				// The old file is deleted only after the whole JSON is built, so a build failure
				// leaves it intact.
				if (file.exists()) {
					file.delete();
				}
				H5DraftBoxUtils.writeStringToFileWithCharset(object.toString(), file, "UTF-8");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
