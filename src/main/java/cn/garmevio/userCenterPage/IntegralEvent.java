/*
 * Carries a points change: the amount, and whether points were gained or deducted.
 */
package cn.garmevio.userCenterPage;

/**
 * 积分发生改变
 */
public class IntegralEvent
{
	public IntegralEvent(int integral, boolean isIncome)
	{
		this.points = integral;
		this.isIncome = isIncome;
	}

	//false扣除,true获得
	public boolean isIncome;
	//积分数量
	public int points;
}
