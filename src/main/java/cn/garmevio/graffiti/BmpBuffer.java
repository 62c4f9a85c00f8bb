/*
 * Holds an untyped list of items and a counter that starts at one.
 */
package cn.garmevio.graffiti;

import java.util.ArrayList;

public class BmpBuffer
{
	protected ArrayList<Object> items = new ArrayList<Object>();
	protected int counter = 1;// 标号计数
}
