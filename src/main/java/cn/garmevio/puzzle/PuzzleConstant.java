/*
 * Maps names to drawable resource ids and font file names for the puzzle screens through two
 * independent static lookups that share no state. getWatermarkResId turns a watermark name into a
 * drawable id by substring tests. mapFontFileName turns a few display-named font files into short
 * file names and passes any other name through.
 */
package cn.garmevio.puzzle;

import cn.garmevio.janeplus.R;

public class PuzzleConstant {
    /**
     * Returns the drawable for the first key, in test order, that the name contains, or -1 for a
     * null name or a name that contains no key. Because contains is used, a name with extra text
     * around a key still matches; for example, "res/PuzzleWatermarkType9Horizontal.png" gives the
     * type9 horizontal drawable.
     */
    public static int getWatermarkResId(String watermarkName) {
        if (watermarkName != null) {
            // No key is a substring of another, so the order of these tests matters only for a
            // name that contains two keys. A new key that contains an existing one must be tested
            // before it.
            if (watermarkName.contains("PuzzleWatermarkHorizontal")) {
                return R.drawable.puzzle_water_mark_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkVertical")) {
                return R.drawable.puzzle_water_mark_vertical;
            } else if (watermarkName.contains("PuzzleWatermarkType2Horizontal")) {
                return R.drawable.puzzle_water_mark_type2_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType2Vertical")) {
                return R.drawable.puzzle_water_mark_type2_vertical;
            } else if (watermarkName.contains("PuzzleWatermarkType3Horizontal")) {
                return R.drawable.puzzle_water_mark_type3_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType4Horizontal")) {
                return R.drawable.puzzle_water_mark_type4_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType5Horizontal")) {
                return R.drawable.puzzle_water_mark_type5_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType6Vertical")) {
                return R.drawable.puzzle_water_mark_type6_vertical;
            } else if (watermarkName.contains("PuzzleWatermarkType7Vertical")) {
                return R.drawable.puzzle_water_mark_type7_vertical;
            } else if (watermarkName.contains("PuzzleWatermarkType11Vertical")) {
                return R.drawable.puzzle_water_mark_type11_vertical;
            } else if (watermarkName.contains("PuzzleWatermarkType12Horizontal")) {
                return R.drawable.puzzle_water_mark_type12_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType9Horizontal")) {
                return R.drawable.puzzle_water_mark_type9_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType20Vertical")) {
                return R.drawable.puzzle_water_mark_type20_vertical;
            } else if (watermarkName.contains("PuzzleWatermarkType21Horizontal")) {
                return R.drawable.puzzle_water_mark_type21_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType21Vertical")) {
                return R.drawable.puzzle_water_mark_type21_vertical;
            } else if (watermarkName.contains("PuzzleWatermarkType22Horizontal")) {
                return R.drawable.puzzle_water_mark_type22_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType23Horizontal")) {
                return R.drawable.puzzle_water_mark_type23_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType24Horizontal")) {
                return R.drawable.puzzle_water_mark_type24_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType8Horizontal")) {
                return R.drawable.puzzle_water_mark_type8_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType13Horizontal")) {
                return R.drawable.puzzle_water_mark_type13_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType14Horizontal")) {
                return R.drawable.puzzle_water_mark_type14_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType15Horizontal")) {
                return R.drawable.puzzle_water_mark_type15_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType17Horizontal")) {
                return R.drawable.puzzle_water_mark_type17_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType18Vertical")) {
                return R.drawable.puzzle_water_mark_type18_vertical;
            } else if (watermarkName.contains("PuzzleWatermarkType19Horizontal")) {
                return R.drawable.puzzle_water_mark_type19_horizontal;
            } else if (watermarkName.contains("PuzzleWatermarkType37Vertical")) {
                return R.drawable.puzzle_water_mark_type37_vertical;
            }
        }
        // -1 marks both a null name and a name that matches no key.
        return -1;
    }

    /**
     * Compares the whole name exactly, case included, against six display-named font files and
     * returns the short name on a match, or the argument unchanged otherwise. A null argument
     * throws NullPointerException at the first equals call.
     */
    public static String mapFontFileName(String fileName) {
        if (fileName.equals("钟齐李洤标准草书符号_0.ttf")) {
            fileName = "zqlqbzcsfh.ttf";
        } else if (fileName.equals("造字工房尚黑G0v1细体.otf")) {
            fileName = "zzgfshG0v1xt.otf";
        } else if (fileName.equals("造字工房悦黑体验版纤细体.otf")) {
            fileName = "zzgfyhtybxxt.otf";
        } else if (fileName.equals("造字工房俊雅锐宋字体.otf")) {
            fileName = "zzgfjyrstybcgt.otf";
        } else if (fileName.equals("系统默认字体.otf")) {
            fileName = "Default";
        } else if (fileName.equals("青鸟华光简报宋二.TTF")) {
            fileName = "qnhgjbs2.TTF";
        }

        return fileName;
    }
}
