/*
 * Declares an empty SVG class with no fields or methods.
 */
package cn.garmevio.svg;

public class SVG 
{
   
}
