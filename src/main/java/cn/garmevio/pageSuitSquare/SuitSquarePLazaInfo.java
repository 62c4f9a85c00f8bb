/*
 * Declares an empty class in the suit square package, with no members.
 */
package cn.garmevio.pageSuitSquare;

public class SuitSquarePLazaInfo {
}
