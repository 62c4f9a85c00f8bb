/*
 * Applies named color presets to bitmaps by chaining image effects, and blends two bitmaps with a
 * named blend mode. A preset's colorName becomes a code string through getColorTypeCode. That code
 * keys the shared static map effectInfosByColor to an ordered list of EffectInfo steps. Each
 * step's effect name becomes an integer code through getEffectCode and runs through
 * applyEffectCode, which sharpens, calls ImageProcessor, or blends the result over a saved copy of
 * the input. The static fields must be assigned before applyEffectAt or processEffectItem run, and
 * several methods may recycle the bitmap passed in, so callers should use only the returned
 * bitmap.
 */
package cn.garmevio.ImageEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.image.filter;
import cn.garmevio.jsonBean.EffectInfo;
import cn.garmevio.jsonBean.EffectItem;

import java.util.HashMap;
import java.util.List;

public class MakeMixAndEffect {
	private static final String TAG = MakeMixAndEffect.class.getSimpleName();
	/**
	 * Keyed by the codes from getColorTypeCode, such as "F1"; processEffectItem calls get on it
	 * without a null test, so it must be set before any preset with a known color name is
	 * processed.
	 */
	public static HashMap<String, List<EffectInfo>> effectInfosByColor;
	/**
	 * Read by position in applyEffectAt and searched by colorName in indexOfColor.
	 */
	public static List<EffectItem> effectItems;

	/**
	 * 叠加混合
	 * 
	 * @param dst
	 *            底图
	 * @param src
	 *            覆盖图
	 * @param blend
	 *            混合类型
	 * @param opacity
	 *            不透明度
	 */
	public static Bitmap blendBitmaps(Bitmap dst, Bitmap src, int x, String blend, float opacity) {
		if (dst == null || src == null) {
			return null;
		}
		// Unknown names yield -1, which is passed on to filter.composite as is; a null blend
		// throws here.
		int blendMode = getBlendMode(blend);
		// Scales 0..1 to 0..255 by truncation, e.g. 0.5f gives 127.5 and then 127; values outside
		// 0..1 are not clamped.
		int opacitydata = (int) (opacity * 255f);
		// 如果目标图片不是ARGB_8888则先转成ARGB_8888
		if (dst.getConfig() != Bitmap.Config.ARGB_8888) {
			// The caller's dst is recycled once copied, so an old reference to it must not be used
			// afterwards; the same holds for src below.
			Bitmap temp = dst.copy(Bitmap.Config.ARGB_8888, true);
			if (dst != null) {
				dst.recycle();
			}
			dst = temp;
		}
		if (src.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap temp = src.copy(Bitmap.Config.ARGB_8888, true);
			if (src != null) {
				src.recycle();
			}
			src = temp;
		}

		// x is handed to composite unchanged.
		return filter.composite(dst, src, x, blendMode, opacitydata);
	}

	/*
	 * 按位置取特效列表中的特效并应用到图片上，位置无效时返回原图
	 */
	public static Bitmap applyEffectAt(Context context, Bitmap src, int position, boolean flag) {
		Bitmap effectBitmap = src;
		// Returns src itself when the list is unset, the bitmap is recycled, or position is out of
		// range; a null src yields null.
		if (effectItems != null && effectBitmap != null && !effectBitmap.isRecycled()) {
			if (position >= 0 && position < effectItems.size()) {
				effectBitmap = applyEffectItem(context, effectBitmap, effectItems.get(position), flag);
			}
		}
		return effectBitmap;
	}

	/**
	 * Replaces the RGB of every nonzero pixel with the tint's RGB while keeping that pixel's
	 * alpha; the tint's own alpha is ignored and the input is left intact.
	 */
	public static final Bitmap tintBitmap(Bitmap inBitmap, int tintColor) {
		int width = inBitmap.getWidth();
		int height = inBitmap.getHeight();
		int[] inPixels = new int[width * height];
		int outPixels = 0x00000000;
		int outColor = tintColor;
		int r = Color.red(outColor);
		int g = Color.green(outColor);
		int b = Color.blue(outColor);
		inBitmap.getPixels(inPixels, 0, inBitmap.getWidth(), 0, 0, inBitmap.getWidth(), inBitmap.getHeight());
		int pixel = 0;
		int a = 0;
		for (int i = 0; i < inPixels.length; i++) {
			pixel = inPixels[i];
			if (pixel != 0) {
				// The arithmetic shift sign-extends, e.g. 0x80123456 gives a = 0xFFFFFF80, but
				// shifting back left by 24 restores 0x80000000, so with a green tint the pixel
				// becomes 0x8000FF00.
				a = (pixel & 0xff000000) >> 24;
				outPixels = (a << 24) | (r << 16) | (g << 8) | b;
			} else {
				// Only fully zero pixels, i.e. transparent black, keep their value.
				outPixels = pixel;
			}
			inPixels[i] = outPixels;
		}
		return Bitmap.createBitmap(inPixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/*
	 * 对图片应用一个特效项
	 */
	public static Bitmap applyEffectItem(Context context, Bitmap src, EffectItem effectItem, boolean flag) {
		// Result is exactly that of processEffectItem.
		return processEffectItem(context, src, effectItem);
	}

	/*
	 * 返回处理后的图片
	 */
	public static Bitmap processEffectItem(Context context, Bitmap src, EffectItem effectItem) {
		Bitmap backToReturn = null;
		if (effectItem == null || src == null || src.isRecycled()) {
			backToReturn = null;
		} else {
			// A null colorName throws here, and "ORIGINAL" maps to an empty code, which returns
			// null below just like an unknown name.
			String szColorCode = getColorTypeCode(effectItem.colorName);
			if (szColorCode == null || szColorCode.equals("")) {
				return null;
			}
			List<EffectInfo> infos = effectInfosByColor.get(szColorCode);
			// With no steps for this code, null is returned and src is left untouched.
			if (infos != null) {
				Bitmap originalBitmap = src;// 原始的图

				// A non-ARGB_8888 input is swapped for a copy and the caller's src is recycled; on
				// OutOfMemoryError the source is recycled and null returned.
				if (originalBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
					try {
						Bitmap temp = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
						if (originalBitmap != null && !originalBitmap.isRecycled()) {
							originalBitmap.recycle();
						}
						originalBitmap = temp;
					} catch (OutOfMemoryError e) {
						if (originalBitmap != null && !originalBitmap.isRecycled()) {
							originalBitmap.recycle();
						}
						return null;
					}
				}
				if (originalBitmap == null || originalBitmap.isRecycled()) {
					return null;
				}
				/*
				 * 保存原图副本，按不透明度混合时作为底图
				 */

				Bitmap baseBitmap = null;
				// baseBitmap keeps the unprocessed image as the base for every partial-opacity effect in
				// the chain. It is recycled after the loop.
				try {
					// On OutOfMemoryError the working bitmap, which may be the caller's src, is
					// recycled before returning null.
					baseBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
				} catch (OutOfMemoryError e) {
					originalBitmap.recycle();
					return null;
				}
				if (baseBitmap == null || baseBitmap.isRecycled()) {
					// If no base copy exists, the converted input is returned with no effects
					// applied.
					return originalBitmap;
				}
				// Starts as the input itself, so the first step that yields a new bitmap recycles
				// the caller's src when it was already ARGB_8888.
				Bitmap effectBitmap = originalBitmap;//效果图
				for (int i = 0; i < infos.size(); i++) {
					EffectInfo info = infos.get(i);
					String effect = info.effect;// 特效的字符串key
					int opacity = info.opacity;
					// Steps with a null or empty effect name are skipped.
					if (effect == null || effect.length() <= 0) {
						continue;
					}// 旧特效的图，每附加一次特效则销毁一次，作为下一次特效的底图
					// Each step receives the previous result and the unchanged base; an opacity of
					// 100 or more applies the effect fully.
					Bitmap temp = applyEffectByName(context, effectBitmap, baseBitmap, effect, opacity);
					// The previous bitmap is freed only when the step returned a distinct live
					// bitmap; code 0 returns the same object, which is kept, and a null result
					// carries into the next step.
					if (effectBitmap != null	&& !effectBitmap.isRecycled() 
							&& temp != null && !temp.isRecycled() 
							&& !temp.equals(effectBitmap)) {
						PLog.logDebug("COLOR", "原图");
						effectBitmap.recycle();
						effectBitmap = temp;
					}else {
						effectBitmap = temp;
					}
				}
				backToReturn = effectBitmap;
				// Only the base is freed here; the returned bitmap belongs to the caller.
				if (baseBitmap != null && !baseBitmap.isRecycled()) {
					baseBitmap.recycle();
				}
			} else {
				backToReturn = null;
			}
		}
		return backToReturn;
	}

	/**
	 * 应用默认特效
	 */
	public static Bitmap applyDefaultFilter(Bitmap image) {
		if (image != null && !image.isRecycled()) {
			// Sharpens with a fixed strength of 50, then recycles the input, so the caller keeps
			// only the returned bitmap.
			Bitmap src = filter.sharpen(image, 50);
			image.recycle();

			return src;
		}
		return null;
	}

	/**
	 * 根据特效名称应用特效
	 */
	public static Bitmap applyEffectByName(Context context, Bitmap src, Bitmap baseBitmap, String type, int opacity) {
		return applyEffectCode(context, src, baseBitmap, getEffectCode(type), opacity);
	}

	public static Bitmap applyEffectCode(Context context, Bitmap src, Bitmap baseBitmap, int colors, int opacity) {
		PLog.logDebug("EFFVIEW", "colors==>" + colors);
		Bitmap clone = src;
		// Code 0 (原图) returns src unchanged.
		if (colors != 0) {
			// Code 12292, from "锐化", uses opacity as the sharpen strength instead of blending, and
			// recycles src when a distinct result comes back.
			if (colors == 12292) {
				Bitmap temp = filter.sharpen(src, opacity);
				if (src != null && !src.isRecycled() && !temp.equals(src)) {
					src.recycle();
					clone = temp;
				} else {
					clone = temp;
				}
			} else {
				// Every other code, including 12291 and -1 from an unrecognised name, is handed to
				// ImageProcessor.applyEffect.
				if (opacity >= 100) {
					clone = ImageProcessor.applyEffect(context, colors, src);
				} else {
					// Below 100, the effect result is blended over baseBitmap at that opacity, and the
					// intermediate bitmap is freed.
					Bitmap originalIPBitmap = ImageProcessor.applyEffect(context, colors, src);
					// src is not recycled on this path; processEffectItem frees it when the
					// blended result differs, e.g. opacity 60 blends the effect over the base at
					// 60.
					clone = ImageProcessor.blendWithOpacity(baseBitmap, originalIPBitmap, opacity);
					originalIPBitmap.recycle();
				}
			}
		}
		return clone;
	}

	/**
	 * Returns the first index whose colorName equals s, e.g. 0 when the first item matches; -1 for
	 * null s, an unset or empty list, or no match, and an item with a null colorName throws.
	 */
	public static int indexOfColor(String s) {
		if (s != null) {
			if (effectItems != null && effectItems.size() > 0) {
				for (int i = 0; i < effectItems.size(); i++) {
					EffectItem ei = effectItems.get(i);
					if (ei.colorName.equals(s)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * 根据混合模式名称获得当前模式
	 */
	private static int getBlendMode(String name) {
		// Both "变亮" and "线性变亮" map to 33; a null name throws, and unmatched names are logged and
		// give -1.
		if (name.equals("变暗")) {
			return 20;
		} else if (name.equals("变亮") || name.equals("线性变亮")) {
			return 33;
		} else if (name.equals("差值")) {
			return 26;
		} else if (name.equals("强光")) {
			return 30;
		} else if (name.equals("叠加")) {
			return 41;
		} else if (name.equals("滤色")) {
			return 45;
		} else if (name.equals("柔光")) {
			return 46;
		} else if (name.equals("正常")) {
			return 1;
		} else if (name.equals("排除")) {
			return 29;
		} else if (name.equals("线性加深")) {
			return 62;
		} else if (name.equals("线性减淡")) {
			return 61;
		} else if (name.equals("线性光")) {
			return 34;
		} else if (name.equals("亮光")) {
			return 59;
		} else if (name.equals("点光")) {
			return 60;
		} else if (name.equals("正片叠底")) {
			return 38;
		} else if (name.equals("颜色加深")) {
			return 8;
		} else if (name.equals("颜色减淡")) {
			return 9;
		} else {
			PLog.logDebug("without + blend: " + name);
			return -1;
		}
	}

	/**
	 * 根据特效名称映射真正的特效代码
	 */
	private static int getEffectCode(String name) {
		// "原图" gives 0, which applyEffectCode treats as a no-op; a null name throws, and unmatched
		// names are logged and give -1.
		if (name.equals("原图")) {
			return 0;
		} else if (name.equals("胶片")) {
			return 8193;
		} else if (name.equals("日系风")) {
			return 8196;
		} else if (name.equals("橄榄青")) {
			return 8232;
		} else if (name.equals("反转片")) {
			return 8235;
		} else if (name.equals("文艺")) {
			return 8247;
		} else if (name.equals("华丽重彩")) {
			return 8229;
		} else if (name.equals("乡村")) {
			return 8233;
		} else if (name.equals("青绿")) {
			return 8238;
		} else if (name.equals("LOMO")) {
			return 8194;
		} else if (name.equals("颜色鲜艳")) {
			return 8213;
		} else if (name.equals("美食特效")) {
			return 8231;
		} else if (name.equals("美白嫩肤")) {
			return 8220;
		} else if (name.equals("夏日风")) {
			return 8234;
		} else if (name.equals("绿野")) {
			return 8245;
		} else if (name.equals("记忆")) {
			return 8237;
		} else if (name.equals("黑白人像")) {
			return 8342;
		} else if (name.equals("魔幻紫色")) {
			return 8217;
		} else if (name.equals("厚重黄")) {
			return 8250;
		} else if (name.equals("黑白纪实")) {
			return 8243;
		} else if (name.equals("暗角魅蓝")) {
			return 8214;
		} else if (name.equals("HDR轻")) {
			return 8223;
		} else if (name.equals("老照片")) {
			return 8195;
		} else if (name.equals("古典黄")) {
			return 8221;
		} else if (name.equals("黑白素描")) {
			return 8202;
		} else if (name.equals("牛皮纸")) {
			return 8197;
		} else if (name.equals("老旧黑白")) {
			return 8203;
		} else if (name.equals("往时回忆")) {
			return 8206;
		} else if (name.equals("渲染溢光")) {
			return 8204;
		} else if (name.equals("小资绿")) {
			return 8198;
		} else if (name.equals("小资黄")) {
			return 8199;
		} else if (name.equals("HDR红")) {
			return 8215;
		} else if (name.equals("怀旧蓝")) {
			return 8222;
		} else if (name.equals("色彩明亮")) {
			return 8230;
		} else if (name.equals("黑白漏光")) {
			return 8240;
		} else if (name.equals("纯白")) {
			return 8236;
		} else if (name.equals("雅淡")) {
			return 8239;
		} else if (name.equals("粉红世界")) {
			return 8241;
		} else if (name.equals("迷幻浅蓝")) {
			return 8242;
		} else if (name.equals("夕阳")) {
			return 8210;
		} else if (name.equals("浓墨")) {
			return 8244;
		} else if (name.equals("哑光绿")) {
			return 8246;
		} else if (name.equals("朴素")) {
			return 8249;
		} else if (name.equals("去紫边")) {
			return 12291;
		} else if (name.equals("锐化")) {
			return 12292;
		} else {
			PLog.logDebug("without+effect:" + name);
			return -1;
		}
	}

	/**
	 * Unknown names are logged and give null, and a null argument throws; "ORIGINAL" gives an
	 * empty string, which processEffectItem treats as unknown.
	 */
	public static String getColorTypeCode(String str) {
		String s = null;
		if (str.equals("ORIGINAL")) {
			s = "";
		} else if (str.equals("OLINA")) {
			s = "F1";
		} else if (str.equals("SARAH")) {
			s = "F2";
		} else if (str.equals("LISA")) {
			s = "F3";
		} else if (str.equals("BRETT")) {
			s = "F4";
		} else if (str.equals("ANNE")) {
			s = "R1";
		} else if (str.equals("ROSE")) {
			s = "R2";
		} else if (str.equals("CARRIE")) {
			s = "R3";
		} else if (str.equals("TESS")) {
			s = "M1";
		} else if (str.equals("EMMA")) {
			s = "M2";
		} else if (str.equals("JENNIE")) {
			s = "M3";
		} else if (str.equals("KATE")) {
			s = "G1";
		} else if (str.equals("SUE")) {
			s = "G2";
		} else if (str.equals("HELEN")) {
			s = "G3";
		} else if (str.equals("GINA")) {
			s = "G4";
		} else if (str.equals("NINA")) {
			s = "W1";
		} else {
			s = null;
			PLog.logDebug("without+type:" + str);
		}
		return s;
	}

}
