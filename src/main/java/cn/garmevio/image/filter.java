/*
 * Per-pixel colour filters on Android bitmaps. Pixels are read into an int array of packed ARGB
 * (pixels), changed channel by channel, and written either into a new bitmap (toBitmap) or back
 * into the caller's bitmap. Most named effects run one adjust pass for saturation, contrast and
 * per-channel gain and offset. Some then add a vignette, or call blendNew, which lays one or two
 * mask pictures over the result through composite and the formulas of blendChannel. applyMask and
 * applyShapeMatting share cut, which rewrites only alpha; every other pass except the box blur
 * keeps each pixel's alpha.
 */
package cn.garmevio.image;

import android.graphics.Bitmap;

/**
 * Image filters of the app, done in Java on the pixels (a native library in the original build).
 * Colour effects return a new ARGB_8888 bitmap and leave the input as it is; applyMask,
 * applyShapeMatting, applyShade and composite change their first bitmap, which must be mutable.
 * Mask bitmaps are expected at the size of the image; a smaller mask covers only its own area.
 */
public class filter
{
	// blend modes, numbered as MakeMixAndEffect.getBlendMode names them
	public static final int NORMAL = 1, COLOR_BURN = 8, COLOR_DODGE = 9, DARKEN = 20, DIFFERENCE = 26, EXCLUSION = 29,
			HARD_LIGHT = 30, LIGHTEN = 33, LINEAR_LIGHT = 34, MULTIPLY = 38, OVERLAY = 41, SCREEN = 45, SOFT_LIGHT = 46,
			VIVID_LIGHT = 59, PIN_LIGHT = 60, LINEAR_DODGE = 61, LINEAR_BURN = 62;

	/**
	 * Copies the whole bitmap with a stride of its width, so pixel (x, y) sits at index y * w + x,
	 * the layout every loop below indexes by.
	 */
	private static int[] pixels(Bitmap bmp)
	{
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return px;
	}

	/**
	 * Builds a new, mutable ARGB_8888 bitmap from an array of at least w * h pixels, so adjust's
	 * results can later be changed in place by vignette, composite and setPixel.
	 */
	private static Bitmap toBitmap(int[] px, int w, int h)
	{
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Rounds to the nearest integer and clamps to a channel byte: 127.6 gives 128, -3 gives 0, 300
	 * gives 255.
	 */
	private static int clamp(float v)
	{
		return v < 0 ? 0 : (v > 255 ? 255 : (int)(v + 0.5f));
	}

	/** One channel of blend (b) over base (a), both 0..255. */
	static int blendChannel(int mode, int a, int b)
	{
		// NORMAL and any mode not listed fall to the default and take the blend value as it is.
		switch(mode)
		{
			// The b == 0 test avoids dividing by zero; a = 100, b = 200 gives 255 - 155 * 255 /
			// 200 = 57.4, so 57.
			case COLOR_BURN: return b == 0 ? 0 : clamp(255 - (255 - a) * 255f / b);
			// The b == 255 test avoids dividing by zero; a = 100, b = 128 gives 100 * 255 / 127 =
			// 200.8, so 201.
			case COLOR_DODGE: return b == 255 ? 255 : clamp(a * 255f / (255 - b));
			case DARKEN: return Math.min(a, b);
			case DIFFERENCE: return Math.abs(a - b);
			case EXCLUSION: return clamp(a + b - 2f * a * b / 255);
			// Overlay with base and blend swapped, so the branch is chosen by the blend value
			// instead of the base.
			case HARD_LIGHT: return blendChannel(OVERLAY, b, a);
			case LIGHTEN: return Math.max(a, b);
			case LINEAR_LIGHT: return clamp(a + 2 * b - 255);
			// Integer division truncates: 200 * 100 / 255 gives 78.
			case MULTIPLY: return a * b / 255;
			// Below 128 the base is multiplied, above it screened: a = 100, b = 200 gives 156; a =
			// 200, b = 200 gives 255 - 6050 / 255 = 232.
			case OVERLAY: return a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255;
			case SCREEN: return 255 - (255 - a) * (255 - b) / 255;
			// Blend values below 128 pull the base down by at most a * (255 - a) / 255, values
			// above push it toward 255 * sqrt(a / 255); b = 128 leaves the base almost unchanged.
			case SOFT_LIGHT: return clamp(b < 128 ? a - (255 - 2 * b) * a / 255f * (255 - a) / 255f : a + (2 * b - 255) * ((float)Math.sqrt(a / 255f) * 255 - a) / 255f);
			// Each half of the blend range is stretched to 0..254 and handed to burn (dark half)
			// or dodge (light half).
			case VIVID_LIGHT: return b < 128 ? blendChannel(COLOR_BURN, a, 2 * b) : blendChannel(COLOR_DODGE, a, 2 * (b - 128));
			// Dark blend values cap the base at 2 * b, light ones raise it to at least 2 * (b -
			// 128): b = 64 turns a = 200 into 128.
			case PIN_LIGHT: return b < 128 ? Math.min(a, 2 * b) : Math.max(a, 2 * (b - 128));
			case LINEAR_DODGE: return Math.min(255, a + b);
			case LINEAR_BURN: return Math.max(0, a + b - 255);
			default: return b;
		}
	}

	/**
	 * Blends src onto dst from column x, in the given mode, at opacity 0..255 times src's own
	 * alpha. dst keeps its alpha. Returns dst.
	 */
	public static Bitmap composite(Bitmap dst, Bitmap src, int x, int blendMode, int opacity)
	{
		int w = dst.getWidth(), h = dst.getHeight();
		int[] d = pixels(dst), s = pixels(src);
		int sw = src.getWidth(), sh = src.getHeight();
		// Rows stop at the shorter bitmap; columns start at max(0, x), so a negative x drops src's
		// left columns. Dst width 100, src width 30 and x = 80 cover dst columns 80..99 with src
		// columns 0..19.
		for(int row = 0; row < h && row < sh; row++)
		{
			for(int col = Math.max(0, x); col < w && col - x < sw; col++)
			{
				int dp = d[row * w + col], sp = s[row * sw + col - x];
				// Weight of the blended colour: src alpha 255 at opacity 200 gives k = 0.78; a
				// transparent src pixel gives 0 and leaves dst unchanged.
				float k = (sp >>> 24) / 255f * opacity / 255f;
				int r = 0;
				// Shifts 0, 8 and 16 cover blue, green and red; the alpha byte is never blended.
				for(int shift = 0; shift <= 16; shift += 8)
				{
					int a = (dp >> shift) & 0xff;
					int b = blendChannel(blendMode, a, (sp >> shift) & 0xff);
					// Linear mix from base toward the blended value: a = 100, b = 200, k = 0.5
					// gives 150.
					r |= clamp(a + (b - a) * k) << shift;
				}
				d[row * w + col] = (dp & 0xff000000) | r;
			}
		}
		// The whole array goes back into dst, so dst must be mutable; setPixels throws on an
		// immutable bitmap.
		dst.setPixels(d, 0, w, 0, 0, w, h);
		return dst;
	}

	private static Bitmap blendNew(Bitmap bmp, Bitmap mask, int mode, int opacity)
	{
		// A null mask returns bmp itself. An immutable bmp is copied first, leaving the caller's
		// bitmap as it is, while a mutable one, such as adjust's result, is blended in place.
		return mask == null ? bmp : composite(bmp.isMutable() ? bmp : bmp.copy(Bitmap.Config.ARGB_8888, true), mask, 0, mode, opacity);
	}

	/**
	 * Colour adjustment: saturation (1 keeps), contrast around mid grey (1 keeps), then each
	 * channel times mul plus add. Returns a new bitmap.
	 */
	private static Bitmap adjust(Bitmap src, float sat, float contrast, float rMul, float gMul, float bMul, float rAdd, float gAdd, float bAdd)
	{
		int w = src.getWidth(), h = src.getHeight();
		int[] px = pixels(src);
		for(int i = 0; i < px.length; i++)
		{
			int p = px[i];
			float r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			// Luma with the BT.601 weights; saturation scales each channel's distance from it, so
			// sat 0 gives grey.
			float grey = 0.299f * r + 0.587f * g + 0.114f * b;
			// Contrast then scales the distance from 128: a grey pixel at 200 with contrast 1.2
			// becomes 128 + 72 * 1.2 = 214.4.
			r = ((grey + (r - grey) * sat) - 128) * contrast + 128;
			g = ((grey + (g - grey) * sat) - 128) * contrast + 128;
			b = ((grey + (b - grey) * sat) - 128) * contrast + 128;
			// Gain and offset come last and only here is each channel clamped; alpha comes from
			// the input pixel.
			px[i] = (p & 0xff000000) | clamp(r * rMul + rAdd) << 16 | clamp(g * gMul + gAdd) << 8 | clamp(b * bMul + bAdd);
		}
		return toBitmap(px, w, h);
	}

	/** Darkens the corners: strength 0..1 at the farthest corner. Changes bmp (mutable). */
	private static Bitmap vignette(Bitmap bmp, float strength)
	{
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = pixels(bmp);
		// max is the squared distance from the centre to a corner, so k runs from 1 at the centre
		// to 1 - strength at the corners: strength 0.4 leaves corners at 60%.
		float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				int p = px[y * w + x];
				float k = 1 - strength * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				px[y * w + x] = (p & 0xff000000) | clamp(((p >> 16) & 0xff) * k) << 16 | clamp(((p >> 8) & 0xff) * k) << 8 | clamp((p & 0xff) * k);
			}
		}
		// Writes into bmp itself, so it must be mutable; the effects pass it adjust's new bitmap.
		bmp.setPixels(px, 0, w, 0, 0, w, h);
		return bmp;
	}

	/** Draws color (with its alpha) over the picture. Returns a new mutable bitmap. */
	public static Bitmap applyColorOverlay(Bitmap src, int color)
	{
		// Each channel becomes c * (1 - a / 255) + colourChannel * a / 255: colour 0x80FF0000
		// turns red 200 into 99.6 + 128, so 228. Alpha 0 leaves the picture as it is.
		int a = color >>> 24;
		return adjust(src, 1, 1, 1 - a / 255f, 1 - a / 255f, 1 - a / 255f, ((color >> 16) & 0xff) * a / 255f, ((color >> 8) & 0xff) * a / 255f, (color & 0xff) * a / 255f);
	}

	/** Frosted glass: a box blur (radius 1/40 of the shorter side) with color laid over it. */
	public static Bitmap applyFakeGlass(Bitmap src, int color)
	{
		int w = src.getWidth(), h = src.getHeight();
		// 800 x 600 gives radius 15; a shorter side under 80 pixels still gets radius 1.
		int radius = Math.max(1, Math.min(w, h) / 40);
		int[] px = pixels(src);
		int[] tmp = new int[px.length];
		// Separable blur: a horizontal pass into tmp, then a vertical pass back into px, together
		// averaging a square window.
		boxBlur(px, tmp, w, h, radius, true);
		boxBlur(tmp, px, w, h, radius, false);
		return applyColorOverlay(toBitmap(px, w, h), color);
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal)
	{
		// Swaps roles so one loop serves both passes: h lines of w pixels across, or w lines of h
		// down.
		int lines = horizontal ? h : w, len = horizontal ? w : h;
		for(int line = 0; line < lines; line++)
		{
			for(int i = 0; i < len; i++)
			{
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges and n counts only the pixels summed, so
				// radius 2 at i = 0 sums j = 0..2 with n = 3 instead of padding.
				for(int j = Math.max(0, i - radius); j <= Math.min(len - 1, i + radius); j++, n++)
				{
					int p = in[horizontal ? line * w + j : j * w + line];
					a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
				}
				// Integer division truncates each average; alpha is averaged too, so transparent
				// areas bleed into their neighbours.
				out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	/** Sharpens with a 3x3 kernel; amount 0..100 is the strength. Returns a new bitmap. */
	public static Bitmap sharpen(Bitmap src, int amount)
	{
		int w = src.getWidth(), h = src.getHeight();
		// out starts as a copy, so the one-pixel border, which the loops skip, keeps its input
		// values.
		int[] px = pixels(src), out = px.clone();
		float k = amount / 100f;
		for(int y = 1; y < h - 1; y++)
		{
			for(int x = 1; x < w - 1; x++)
			{
				int i = y * w + x, p = px[i], r = 0;
				for(int shift = 0; shift <= 16; shift += 8)
				{
					int c = (p >> shift) & 0xff;
					// The four direct neighbours are read from px, not out, so sharpened pixels
					// don't feed into their neighbours.
					int around = ((px[i - 1] >> shift) & 0xff) + ((px[i + 1] >> shift) & 0xff) + ((px[i - w] >> shift) & 0xff) + ((px[i + w] >> shift) & 0xff);
					// Adds k times the Laplacian: c = 100, neighbours summing to 360, amount 50
					// give 100 + 0.5 * 40 = 120.
					r |= clamp(c + k * (4 * c - around)) << shift;
				}
				out[i] = (p & 0xff000000) | r;
			}
		}
		return toBitmap(out, w, h);
	}

	/** Cuts bmp to the mask: each pixel's alpha is multiplied by the mask's brightness and alpha. */
	public static void applyMask(Bitmap bmp, Bitmap mask)
	{
		cut(bmp, mask, true);
	}

	/** Cuts dst to the shape of src (src's alpha). Returns dst. */
	public static Bitmap applyShapeMatting(Bitmap dst, Bitmap src)
	{
		return cut(dst, src, false);
	}

	private static Bitmap cut(Bitmap bmp, Bitmap mask, boolean byBrightness)
	{
		// Only the overlap is processed, with the overlap's width as stride, so a smaller mask
		// changes only the top-left area of its own size.
		int w = Math.min(bmp.getWidth(), mask.getWidth()), h = Math.min(bmp.getHeight(), mask.getHeight());
		int[] px = new int[w * h], m = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		mask.getPixels(m, 0, w, 0, 0, w, h);
		for(int i = 0; i < px.length; i++)
		{
			int k = m[i] >>> 24;
			if(byBrightness)
			{
				// Mask alpha times mask luma (weights summing to 1000), scaled back to 0..255:
				// opaque grey 128 gives 255 * 128000 / 1000 / 255 = 128.
				k = k * (((m[i] >> 16) & 0xff) * 299 + ((m[i] >> 8) & 0xff) * 587 + (m[i] & 0xff) * 114) / 1000 / 255;
			}
			// Only alpha changes, by k / 255: alpha 200 with k = 128 becomes 100.
			px[i] = ((px[i] >>> 24) * k / 255) << 24 | (px[i] & 0xffffff);
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
		return bmp;
	}

	/** Shades bmp with the shade picture (multiply), keeping bmp's alpha. */
	public static void applyShade(Bitmap bmp, Bitmap shade)
	{
		// At opacity 255 only the shade's own alpha decides how strongly each pixel is multiplied.
		composite(bmp, shade, 0, MULTIPLY, 255);
	}

	public static Bitmap applyOverlay(Bitmap src, Bitmap mask)
	{
		// Like the effects below: an adjust recipe, then an optional mask blend. Here 1.1 and 1.1
		// raise saturation and contrast by 10%, and a null mask returns the adjusted picture
		// alone.
		return blendNew(adjust(src, 1.1f, 1.1f, 1, 1, 1, 0, 0, 0), mask, OVERLAY, 255);
	}

	public static Bitmap applyXProII(Bitmap src)
	{
		// Red gain 1.05 and blue gain 0.85 plus 10 warm the picture, then the corners drop to 60%.
		return vignette(adjust(src, 1.2f, 1.3f, 1.05f, 1.0f, 0.85f, 0, 0, 10), 0.4f);
	}

	public static Bitmap applyLomoFi(Bitmap src)
	{
		return vignette(adjust(src, 1.3f, 1.4f, 1, 1, 1, 0, 0, 0), 0.6f);
	}

	public static Bitmap applyLomo2(Bitmap src, Bitmap mask)
	{
		return blendNew(adjust(src, 1.2f, 1.3f, 1, 1, 0.95f, 0, 0, 0), mask, MULTIPLY, 255);
	}

	public static Bitmap applyStudio(Bitmap src)
	{
		return adjust(src, 0.9f, 1.15f, 1, 1, 1, 8, 8, 8);
	}

	public static Bitmap applyCerbbeanNoon(Bitmap src, Bitmap mask)
	{
		return blendNew(adjust(src, 1.1f, 1.05f, 1.05f, 1.0f, 0.9f, 10, 5, 0), mask, SOFT_LIGHT, 255);
	}

	public static Bitmap applyPolaroidGreen(Bitmap src)
	{
		return adjust(src, 0.85f, 0.95f, 0.95f, 1.05f, 0.95f, 5, 15, 10);
	}

	public static Bitmap applyPolaroidYellow(Bitmap src)
	{
		return adjust(src, 0.85f, 0.95f, 1.05f, 1.02f, 0.85f, 15, 10, 0);
	}

	public static Bitmap applyColorFeverGray(Bitmap src, Bitmap mask)
	{
		return blendNew(adjust(src, 0, 1.2f, 1, 1, 1, 0, 0, 0), mask, SCREEN, 255);
	}

	public static Bitmap applyColorFeverRed(Bitmap src, Bitmap mask)
	{
		return blendNew(adjust(src, 1.3f, 1.1f, 1.15f, 0.95f, 0.95f, 10, 0, 0), mask, SCREEN, 255);
	}

	public static Bitmap applyColorFeverGreen(Bitmap src, Bitmap mask)
	{
		return blendNew(adjust(src, 1.3f, 1.1f, 0.95f, 1.15f, 0.95f, 0, 10, 0), mask, SCREEN, 255);
	}

	public static Bitmap applyXiyang(Bitmap src)
	{
		return adjust(src, 1.1f, 1.05f, 1.12f, 1.0f, 0.82f, 20, 5, 0);
	}

	public static Bitmap applyPro(Bitmap src, Bitmap mask)
	{
		return blendNew(adjust(src, 1.15f, 1.2f, 1, 1, 1, 0, 0, 0), mask, OVERLAY, 255);
	}

	/** Pencil sketch: grey, then dodge-blended with its own blurred inverse. */
	public static Bitmap applySketch(Bitmap src)
	{
		Bitmap grey = adjust(src, 0, 1, 1, 1, 1, 0, 0, 0);
		// Inverts the grey copy (gain -1, offset 255 gives 255 - c) and blurs it; colour 0 has
		// alpha 0, so the overlay changes nothing.
		Bitmap inverse = applyFakeGlass(adjust(grey, 1, 1, -1, -1, -1, 255, 255, 255), 0);
		// Dodging a value by its own inverse gives white (a = 100, b = 155: 100 * 255 / 100 =
		// 255), so flat areas turn white and only edges, where the blur differs, stay dark.
		composite(grey, inverse, 0, COLOR_DODGE, 255);
		// Only grey is returned; the blurred inverse is not needed once composited into it.
		inverse.recycle();
		return grey;
	}

	public static Bitmap applyPureWhite(Bitmap src, Bitmap mask)
	{
		return blendNew(adjust(src, 0.8f, 0.9f, 1, 1, 1, 25, 25, 25), mask, SCREEN, 255);
	}

	public static Bitmap applyTrudirectComposite(Bitmap src, Bitmap mask1, Bitmap mask2)
	{
		return blendNew(blendNew(adjust(src, 1.1f, 1.1f, 1, 1, 1, 0, 0, 0), mask1, SOFT_LIGHT, 255), mask2, SCREEN, 255);
	}

	public static Bitmap applyPinkWorld(Bitmap src, Bitmap mask1, Bitmap mask2)
	{
		return blendNew(blendNew(adjust(src, 1.0f, 1.0f, 1.08f, 0.95f, 1.02f, 15, 0, 10), mask1, SCREEN, 255), mask2, SOFT_LIGHT, 255);
	}

	public static Bitmap applyDarkGreen(Bitmap src, Bitmap mask)
	{
		return blendNew(adjust(src, 0.8f, 1.1f, 0.9f, 1.05f, 0.95f, 0, 5, 0), mask, MULTIPLY, 255);
	}

	public static Bitmap applyVivo(Bitmap src, Bitmap mask)
	{
		return blendNew(adjust(src, 1.4f, 1.15f, 1, 1, 1, 0, 0, 0), mask, OVERLAY, 255);
	}

	public static Bitmap applyCate(Bitmap src)
	{
		return adjust(src, 1.15f, 1.05f, 1.08f, 1.03f, 0.92f, 5, 3, 0);
	}

	/** Old film: faded sepia with thin vertical scratches every 1/7 of the width. */
	public static Bitmap applyScratches(Bitmap src)
	{
		Bitmap out = adjust(src, 0.3f, 0.9f, 1.07f, 1.0f, 0.85f, 12, 8, 0);
		int w = out.getWidth(), h = out.getHeight();
		// Step w / 7 + 1: width 700 paints columns 100, 201, 302, 403, 504 and 605; a width under
		// 7 starts at 0 with step 1 and paints every column.
		for(int x = w / 7; x < w; x += w / 7 + 1)
		{
			for(int y = 0; y < h; y++)
			{
				// Light grey with the pixel's alpha kept; setPixel works because adjust's result
				// is mutable.
				out.setPixel(x, y, (out.getPixel(x, y) & 0xff000000) | 0xdddddd);
			}
		}
		return out;
	}

	public static Bitmap applySplitGradient(Bitmap src, Bitmap mask1, Bitmap mask2)
	{
		// Overlay at opacity 200, about 78%, before the soft-light second mask.
		return blendNew(blendNew(adjust(src, 1.05f, 1.05f, 1, 1, 1, 0, 0, 0), mask1, OVERLAY, 200), mask2, SOFT_LIGHT, 255);
	}

	public static Bitmap applySimpleElegant(Bitmap src, Bitmap mask1, Bitmap mask2)
	{
		return blendNew(blendNew(adjust(src, 0.75f, 1.0f, 1, 1, 1, 10, 10, 10), mask1, SOFT_LIGHT, 255), mask2, SCREEN, 180);
	}

	public static Bitmap applySimpleElegant3(Bitmap src)
	{
		return adjust(src, 0.7f, 0.95f, 1.0f, 1.0f, 1.02f, 12, 12, 14);
	}

	// numbered effects of the effect list (ImageProcessor's ids)
	public static Bitmap applyEffect8213(Bitmap src) { return adjust(src, 1.2f, 1.1f, 1.0f, 1.0f, 1.0f, 0, 0, 0); }
	public static Bitmap applyEffect8214(Bitmap src) { return adjust(src, 0.8f, 1.0f, 1.0f, 1.0f, 1.1f, 0, 0, 10); }
	public static Bitmap applyEffect8215(Bitmap src) { return adjust(src, 1.0f, 1.25f, 1.0f, 1.0f, 1.0f, 0, 0, 0); }
	public static Bitmap applyEffect8217(Bitmap src) { return adjust(src, 1.1f, 1.0f, 1.1f, 1.0f, 0.9f, 10, 0, 0); }
	/**
	 * Saturation 0 makes this effect greyscale, with 10% more contrast.
	 */
	public static Bitmap applyEffect8220(Bitmap src) { return adjust(src, 0.0f, 1.1f, 1.0f, 1.0f, 1.0f, 0, 0, 0); }
	public static Bitmap applyEffect8221(Bitmap src) { return adjust(src, 0.0f, 1.0f, 1.08f, 1.0f, 0.85f, 20, 10, 0); }
	public static Bitmap applyEffect8222(Bitmap src) { return adjust(src, 0.9f, 0.9f, 1.0f, 1.0f, 1.0f, 20, 20, 20); }
	public static Bitmap applyEffect8223(Bitmap src) { return adjust(src, 1.3f, 1.2f, 1.0f, 1.0f, 1.0f, -10, -10, -10); }
	public static Bitmap applyEffect8233(Bitmap src) { return adjust(src, 1.0f, 1.0f, 0.9f, 1.0f, 1.1f, 0, 5, 15); }
	public static Bitmap applyEffect8234(Bitmap src) { return adjust(src, 1.1f, 1.05f, 1.0f, 1.08f, 1.0f, 0, 10, 0); }
	public static Bitmap applyEffect8235(Bitmap src) { return adjust(src, 0.6f, 1.1f, 1.05f, 1.0f, 0.95f, 5, 0, 0); }
	public static Bitmap applyEffect8242(Bitmap src) { return adjust(src, 1.15f, 0.95f, 1.05f, 0.95f, 1.05f, 10, 0, 10); }
	public static Bitmap applyEffect8243(Bitmap src) { return adjust(src, 1.0f, 1.15f, 0.95f, 1.0f, 1.05f, 0, 0, 5); }
	public static Bitmap applyEffect8245(Bitmap src) { return adjust(src, 0.85f, 1.0f, 1.0f, 1.0f, 1.0f, 15, 12, 5); }
	public static Bitmap applyEffect8246(Bitmap src) { return adjust(src, 1.25f, 1.0f, 1.0f, 1.0f, 1.0f, 5, 5, 5); }
	public static Bitmap applyEffect8249(Bitmap src) { return adjust(src, 0.5f, 1.2f, 1.0f, 1.0f, 1.0f, 0, 0, 0); }
	public static Bitmap applyEffect8250(Bitmap src) { return adjust(src, 1.1f, 1.1f, 1.1f, 1.05f, 0.9f, 0, 0, 0); }
	public static Bitmap applyEffect8342(Bitmap src) { return adjust(src, 0.95f, 1.05f, 0.92f, 1.0f, 1.08f, 0, 0, 10); }
	/**
	 * Gains of 1 and offsets of 12: a plain brighten, where 250 clamps to 255.
	 */
	public static Bitmap applyEffect12291(Bitmap src) { return adjust(src, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 12, 12, 12); }
}
