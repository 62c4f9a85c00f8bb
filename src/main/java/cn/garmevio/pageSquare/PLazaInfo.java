/*
 * Declares an empty type with no fields or methods.
 */
package cn.garmevio.pageSquare;

public class PLazaInfo {}
