/*
 * Shows a dimmed overlay with a white panel at the bottom holding year, month and day wheels, used
 * to pick a date from 1900 up to the current year. The constructor builds the views and records
 * today's date, which also sets the top of the year range. setDate must then be called to fill the
 * wheels and attach listeners that resize the day wheel when the year or month changes. getTime
 * reads the wheels and replaces any date after today with today, and onBack parses that string and
 * hands the Date to the registered listener.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.ui.pickerview.adapter.NumericWheelAdapter;
import cn.garmevio.ui.pickerview.lib.WheelView;
import cn.garmevio.ui.pickerview.listener.OnItemSelectedListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期拾取类
 */
public class PickerDatePage extends FrameLayout implements IPage
{
	/**
	 * Shared by every instance and used only in onBack to parse the string built by getTime.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Context context;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	/**
	 * Set on the root overlay, so a tap on the dimmed area triggers the activity's back press.
	 */
	View.OnClickListener outsideClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(view != panel)
			{
				MainActivity.activity.onBackPressed();
			}
		}
	};
	private FrameLayout panel;

	public PickerDatePage(Context context)
	{
		super(context);
		this.context = context;
		buildUi();
		// Runs after buildUi and sets maxYear to the current year, replacing the 2016 default
		// before setDate builds the year adapter.
		initCurrentDate();
	}

	private void initCurrentDate()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based and matches the month wheel index directly; Calendar.DATE is
		// 1-based, one more than the day wheel index.
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DATE);
		maxYear = currentYear;
	}

	private void buildUi()
	{
		FrameLayout.LayoutParams flp = null;
		// 0x60000000 is black at about 38 percent alpha, dimming whatever lies behind the picker.
		this.setBackgroundColor(0x60000000);
		this.setOnClickListener(outsideClickListener);
		{
			// The panel is full width and pinned to the bottom; the wheel row is centred inside
			// it.
			flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);
			panel = new FrameLayout(context);
			this.addView(panel, flp);
			panel.setBackgroundColor(0xffffffff);
			// 中间布局
			flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);
			flp.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout center_layout = new LinearLayout(context);
			panel.addView(center_layout, flp);
			center_layout.setOrientation(LinearLayout.HORIZONTAL);

			// 年份布局
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Equal weights share spare width among the three wheels; the year is right-aligned
			// and the day left-aligned so both lean toward the month in the middle.
			ll.weight = 1;
			yearWheel = new WheelView(context);
			center_layout.addView(yearWheel, ll);
			yearWheel.setGravity(Gravity.RIGHT);

			// 月份布局
			LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ll2.weight = 1;
			monthWheel = new WheelView(context);
			center_layout.addView(monthWheel, ll2);

			// 日期布局
			LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ll3.weight = 1;
			dayWheel = new WheelView(context);
			center_layout.addView(dayWheel, ll3);
			dayWheel.setGravity(Gravity.LEFT);
		}
	}

	private OnTimeSelectListener timeSelectListener;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	/**
	 * Year wheel index i stands for year minYear + i.
	 */
	private int minYear = 1900;
	private int maxYear = 2016;
	/**
	 * year must lie within minYear..maxYear, because the year wheel index is year - minYear. month
	 * and day are 1-based, so the wheel indexes are month - 1 and day - 1.
	 */
	public void setDate(int year, int month, int day)
	{
		// Months with 31 and 30 days are kept as strings and matched through
		// String.valueOf(month); any other month is treated as February.
		String str31[] = new String[] { "1", "3", "5", "7", "8", "10", "12" };
		String str30[] = new String[] { "4", "6", "9", "11" };

		List<String> list31 = Arrays.asList(str31);
		List<String> list30 = Arrays.asList(str30);

		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear, "年"));
		// Example: with minYear 1900, year 1990 selects index 90.
		yearWheel.setCurrentItem(year - minYear);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "月"));
		monthWheel.setCurrentItem(month - 1);
		if(list31.contains(String.valueOf(month)))
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "日"));
		}
		else if(list30.contains(String.valueOf(month)))
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "日"));
		}
		else
		{
			// 判断大小月及是否闰年,用来确定"日"的数据
			if((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
			{
				// Gregorian leap rule: 1996 and 2000 get 29 days, while 1900 gets 28 because it
				// divides by 100 but not by 400.
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "日"));
			}
			else
			{
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "日"));
			}
		}
		// Set after the day adapter is chosen, so the index refers to the list just built.
		dayWheel.setCurrentItem(day - 1);

		// When the year changes, the day list is rebuilt for the selected month and the day index
		// is clamped. Example: day 29 of February in a leap year, then a non-leap year: dayLength
		// 28, index 28 > 27, so the day moves to the 28th.
		OnItemSelectedListener yearListener = new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(int index)
			{
				int year_num = index + minYear;
				int dayLength = 31;
				if(list31.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
				{
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "日"));
				}
				else if(list30.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
				{
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "日"));
					dayLength = 30;
				}
				else
				{
					// 判断大小月及是否闰年,用来确定"日"的数据
					if((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
					{
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "日"));
						dayLength = 29;
					}
					else
					{
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "日"));
						dayLength = 28;
					}
				}
				// dayLength starts at 31 and is lowered only in the 30, 29 and 28 branches, so the
				// clamp always matches the adapter just set.
				if(dayWheel.getCurrentItem() > (dayLength - 1))
				{
					dayWheel.setCurrentItem(dayLength - 1);
				}
			}
		};
		// Works like the year listener but keyed on the new month and the selected year. Example:
		// the 31st of January, then April: 30 days, index 30 clamps to 29, which is the 30th.
		OnItemSelectedListener monthListener = new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(int index)
			{
				int month_num = index + 1;
				int dayLength = 31;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if(list31.contains(String.valueOf(month_num)))
				{
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "日"));
				}
				else if(list30.contains(String.valueOf(month_num)))
				{
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "日"));
					dayLength = 30;
				}
				else
				{
					if(((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear) % 100 != 0) ||
					   (yearWheel.getCurrentItem() + minYear) % 400 == 0)
					{
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29, "日"));
						dayLength = 29;
					}
					else
					{
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "日"));
						dayLength = 28;
					}
				}
				if(dayWheel.getCurrentItem() > (dayLength - 1))
				{
					dayWheel.setCurrentItem(dayLength - 1);
				}
			}
		};

		// Only year and month get listeners, because the day range depends on them and not the
		// other way round.
		yearWheel.setOnItemSelectedListener(yearListener);
		monthWheel.setOnItemSelectedListener(monthListener);

		dayWheel.setCustomTextSizeEnable(true);
		monthWheel.setCustomTextSizeEnable(true);
		yearWheel.setCustomTextSizeEnable(true);

		dayWheel.setTextSize(20);
		monthWheel.setTextSize(20);
		yearWheel.setTextSize(20);
	}

	/**
	 * Applies the same wrap-around setting to all three wheels, which the constructor has already
	 * created.
	 */
	public void setCyclic(final boolean cyclic)
	{
		yearWheel.setCyclic(cyclic);
		monthWheel.setCyclic(cyclic);
		dayWheel.setCyclic(cyclic);
	}

	/**
	 * Builds text like "1990-3-7 " with no zero padding and a trailing space. The check compares
	 * the month index with the 0-based currentMonth and day index + 1 with currentDay. Example:
	 * currentMonth 5 and currentDay 10, with the wheels on the current year, month index 5 and day
	 * index 11 (the 12th): that is later than today, so today's values are used instead.
	 */
	public String getTime()
	{
		StringBuffer sb = new StringBuffer();
		// a date later than today falls back to today
		if(yearWheel.getCurrentItem() + minYear == currentYear &&
		   (monthWheel.getCurrentItem() > currentMonth ||
		    (monthWheel.getCurrentItem() == currentMonth && (dayWheel.getCurrentItem() + 1) > currentDay)))
		{
			sb.append(currentYear).append("-").append(currentMonth + 1).append("-").append(currentDay).append(" ");
		}
		else
		{
			sb.append(yearWheel.getCurrentItem() + minYear).append("-").append(monthWheel.getCurrentItem() + 1).append(
					"-").append((dayWheel.getCurrentItem() + 1)).append(" ");
		}
		return sb.toString();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener)
	{
		this.timeSelectListener = timeSelectListener;
	}
	@Override
	public boolean onBack()
	{
		// Without a listener nothing happens. DateFormat.parse(String) reads from the start and
		// need not consume all the text, so the trailing space is accepted, and SimpleDateFormat
		// reads a one-digit month for "MM" when parsing. On a parse failure the trace is printed
		// and no callback fires; false is returned in every case.
		if(timeSelectListener != null)
		{
			try
			{
				Date date = dateFormat.parse(getTime());
				timeSelectListener.onTimeSelected(date);
			}
			catch(ParseException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public void onClose()
	{

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	/**
	 * 选择日期的回调接口
	 */
	public interface OnTimeSelectListener
	{
		void onTimeSelected(Date date);
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

}
