/*
 * A template's id and path; Suit.copy duplicates both into a new instance.
 */
package cn.garmevio.suits;

public class SuitOneTemplate {

	public String templateId;
	public String templatePath;
	
}
