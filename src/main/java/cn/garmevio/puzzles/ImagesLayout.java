/*
 * Holds only a static sequence counter and an empty nested ItemLayout class.
 */
package cn.garmevio.puzzles;

public class ImagesLayout {

    private static int sequence = 0;

    private static class ItemLayout {
    }

}
