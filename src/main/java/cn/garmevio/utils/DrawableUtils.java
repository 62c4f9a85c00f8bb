/*
 * Builds a ColorStateList that shows selected while pressed and normal in any other enabled state.
 */
package cn.garmevio.utils;

import android.content.res.ColorStateList;

@SuppressWarnings("unused")
public class DrawableUtils
{
	private static int defaultValue = 15;

	public static ColorStateList createColorStateList(int normal, int selected)
	{
		// Order matters: the first matching state set wins, so the pressed entry must come before
		// the enabled one.
		int[][] state = new int[][] { new int[] { android.R.attr.state_pressed/* 这里分成两种状态1.按下状态。2.可用状态 */
		}, new int[] { android.R.attr.state_enabled } };

		// 给每组状态设置颜色
		int[] colors = new int[] { selected, normal };

		return new ColorStateList(state, colors);
	}

}
