/*
 * An empty class: it declares no fields, methods or constructors.
 */
package cn.garmevio.puzzle;

public class PuzzleMode {
}
