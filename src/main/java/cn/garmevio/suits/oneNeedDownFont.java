/*
 * Instances sit in OneSuitsPackage.fontList; both fields start null until set, and a shallow
 * package copy shares the same objects.
 */
package cn.garmevio.suits;

/**
 * 描述：一个需要下载的字体，保存字体名称以及下载地址
 */
public class oneNeedDownFont {
    private String fontName;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    private String fontPath;

}
