/*
 * An unchecked exception declaring only a serialization version id.
 */
package cn.garmevio.svg;

public class SVGParseException extends RuntimeException 
{
	private static final long serialVersionUID = -3218510215166634280L;
}
