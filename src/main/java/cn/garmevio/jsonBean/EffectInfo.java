/*
 * Holds one effect name and its opacity, parsed from asset JSON.
 */
package cn.garmevio.jsonBean;

public class EffectInfo
{
	public String effect;
	
	public int opacity;
}
