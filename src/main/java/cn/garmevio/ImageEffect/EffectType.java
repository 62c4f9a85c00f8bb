/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package cn.garmevio.ImageEffect;

public class EffectType
{
}
