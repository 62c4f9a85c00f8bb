/*
 * Pairs a foreground image file path with its rectangle given as text.
 */
package cn.garmevio.jsonBean;

public class VariableFgBean
{
	public String filePath; 
	public String rect;
}
