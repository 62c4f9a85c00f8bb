package cn.garmevio.ui.pickerview.adapter;

/** The numbers minValue..maxValue for a WheelView, each followed by label, e.g. "2016年". */
public class NumericWheelAdapter
{
	private int minValue;
	private int maxValue;
	private String label;

	public NumericWheelAdapter(int minValue, int maxValue, String label)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.label = label;
	}

	public int getItemsCount()
	{
		return maxValue - minValue + 1;
	}

	public String getItem(int index)
	{
		return (minValue + index) + (label != null ? label : "");
	}
}
