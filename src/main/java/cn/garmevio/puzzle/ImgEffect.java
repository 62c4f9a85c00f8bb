/*
 * Pairs an effect id with a position that defaults to -1.
 */
package cn.garmevio.puzzle;

public class ImgEffect {
    public int effectId;
    public int position = -1;
}
