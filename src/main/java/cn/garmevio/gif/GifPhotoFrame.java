package cn.garmevio.gif;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Overlay bitmaps drawn above each frame, chosen by frame index. alignment picks their placement.
 */
public class GifPhotoFrame {
		public int alignment = 0; // 0 = fill all; 1 = center; 2 = LeftToTop; 3 = RightToTop; 4 = LeftToBottom; 5 = RightToBottom
		public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(); // 存放像框

}
