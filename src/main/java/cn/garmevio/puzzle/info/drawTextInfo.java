/*
 * Lays out and draws a polygon template's text entries onto a Canvas. Each entry caches its
 * wrapped lines, x positions, baseline, line height, spacing and Paint, so later frames can redraw
 * without measuring again. setup must run first, because context and template are transient and
 * drawTexts does nothing while template is null. For each entry, drawTexts chooses between a full
 * layoutText pass and a redraw from that cache. layoutText resolves the label, picks a text size
 * that fits the entry's region, wraps the text and aligns each line. Entry points are fractions of
 * the width and height of bounds.
 */
package cn.garmevio.puzzle.info;

import cn.garmevio.utils.UtilsIni;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Data2StringUtils;
import cn.garmevio.utils.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class drawTextInfo extends PolygonInfoBase implements Serializable {
    private transient Context context;
    private transient PolygonTemplate template;
    /**
     * Labels that a preview layout draws as empty strings; unlike context and template, this field
     * is serialized with the object.
     */
    private ArrayList<String> unSaveTexts;

    /**
     * Must be called before drawTexts and again after deserialization. It restores the transient
     * context and template and sets the bounds that scale every point into pixels.
     */
    public void setup(Context context, PolygonTemplate template, Rect bounds) {
        this.context = context;
        this.template = template;
        this.bounds = bounds;
    }

    /**
     * Per entry: full layout on first draw or after a text, font, align or size change; recolour
     * in the entry's colour on colorChanged; otherwise redraw the cached lines. titleColor is not
     * read; textAlignStr is stored on the colour path only.
     */
    public void drawTexts(Canvas canvas, int titleColor, String textAlignStr, int lvTop, float lvBottom, boolean onScrolling) {
        // Nothing is drawn while no template has been set up or the template has no text entries.
        if (template != null && template.texts != null && template.texts.size() > 0) {
            for (int i = 0; i < template.texts.size(); i++) {
                // Culling runs only while scrolling with bounds set, and only on this path are
                // entries with null or fewer than three points skipped. Point y values are
                // fractions of the bounds height, offset by lvBottom. An entry is skipped when its
                // point 2 lands at or above lvTop, or its point 0 at or below the screen height
                // plus lvTop minus 74 dp. For example, with height 1000, lvBottom -500 and lvTop
                // 0, a point 2 at 0.3 gives -200 and is skipped.
                if (bounds != null && onScrolling) {
                    if (template.texts.get(i) == null || template.texts.get(i).points == null || template.texts.get(i).points.length < 3) {
                        continue;
                    }
                    // skip texts outside the visible area
                    if (template.texts.get(i).points[2].y * bounds.height() + lvBottom <= lvTop
                            || template.texts.get(i).points[0].y * bounds.height() + lvBottom >= ShareData.screenHeight + lvTop - UtilsIni.dpToPx(74)) {
                        continue;
                    }
                }
                // Empty cached x positions together with a baseY of -1 mean the entry was never
                // laid out. This branch and the next read bounds without a null check, so setup
                // must have supplied bounds.
                if (template.texts.get(i).lineXs.size() == 0 && template.texts.get(i).baseY == -1) {
                    layoutText(canvas, i, bounds.width(), bounds.height(), bounds, false);
                } else if (template.texts.get(i).textChanged || template.texts.get(i).fontChanged || template.texts.get(i).alignChanged || template.texts.get(i).sizeChanged) {
                    layoutText(canvas, i, bounds.width(), bounds.height(), bounds, false);
                    template.texts.get(i).textChanged = false;
                    template.texts.get(i).fontChanged = false;
                    template.texts.get(i).alignChanged = false;
                    template.texts.get(i).sizeChanged = false;

                } else if (template.texts.get(i).colorChanged) {
                    // The entry's own colour (a pick in the editor, or the colour applyColorToAll
                    // gave every entry) goes on the cached paint, so later redraws keep it.
                    // textAlignStr is only stored; cached x positions are reused here.
                    if (template.texts.get(i).lines.size() > 0) {
                        float lineHeight = template.texts.get(i).lineHeight;
                        float defaultSpacing = template.texts.get(i).lineSpacing;
                        Paint painter = template.texts.get(i).paint;
                        // fontColor is parsed as hex, and 0xff000000 is added before the cast to
                        // int, giving an RRGGBB value full alpha; for example, "ff0000" gives
                        // 0xffff0000. A null or non-hex string throws NumberFormatException.
                        painter.setColor((int) (Long.parseLong(template.texts.get(i).fontColor, 16) + Long.parseLong("ff000000", 16)));
                        template.texts.get(i).textAlign = textAlignStr;
                        boolean isSingleLine = template.texts.get(i).singleLine;
                        for (int j = 0; j < template.texts.get(i).lines.size(); j++) {
                            float y = template.texts.get(i).baseY + lineHeight * j + defaultSpacing * j;
                            canvas.drawText(template.texts.get(i).lines.get(j), template.texts.get(i).lineXs.get(j).floatValue(), y, painter);

                            // A single-line entry draws only its first cached line.
                            if(isSingleLine){
                                break;
                            }
                        }
                    }
                    // colorChanged is cleared even when the entry has no cached lines, so this
                    // branch runs once per change.
                    template.texts.get(i).colorChanged = false;
                } else {
                    if (template.texts.get(i).lines.size() > 0) {
                        float lineHeight = template.texts.get(i).lineHeight;
                        float defaultSpacing = template.texts.get(i).lineSpacing;
                        Paint painter = template.texts.get(i).paint;
                        boolean isSingleLine = template.texts.get(i).singleLine;
                        for (int j = 0; j < template.texts.get(i).lines.size(); j++) {
                            String text = template.texts.get(i).lines.get(j);
                            float x = template.texts.get(i).lineXs.get(j).floatValue();
                            float y = template.texts.get(i).baseY + lineHeight * j + defaultSpacing * j;
                            // Any exception from drawText is caught and ignored, so one failing
                            // line does not stop the remaining lines and entries.
                            try{
                                canvas.drawText(text, x, y, painter);
                            }catch(Exception e){}
                            if(isSingleLine){
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Largest value of a non-empty array; an empty array throws ArrayIndexOutOfBoundsException at
     * t[0].
     */
    public static float maxOf(float[] t) {
        float maxValue = t[0];
        for (int i = 1; i < t.length; i++) {
            if (t[i] > maxValue) {
                maxValue = t[i];
            }
        }
        return maxValue;
    }

    /**
     * Smallest value, with the same non-empty requirement as maxOf.
     */
    public static float minOf(float[] t) {
        float minValue = t[0];
        for (int i = 1; i < t.length; i++) {
            if (t[i] < minValue) {
                minValue = t[i];
            }
        }
        return minValue;
    }

    /**
     * Resolves the label, then sizes and wraps it into the bounding box of the entry's four points
     * and draws the lines from the top of that box. Unless isPreview is set, it stores the lines,
     * x positions, baseline, line height, spacing, paint and any shrunk fontSize in the entry for
     * drawTexts to replay. A preview leaves that cache and fontSize untouched.
     */
    private void layoutText(Canvas canvas, int Index, int templateWidth, int templateHeight, Rect groupRect, boolean isPreview) {
        Painter.getColor(template, Index);
        // pluginWidth, maxTextSize and minTextSize are the reference units from which
        // maxTextSizeReal and minTextSizeReal are scaled below.
        int pluginWidth = Painter.getWidthUnits(template, Index);
        Painter.getHeightUnits(template, Index);
        int maxTextSize = Painter.getLeftUnits(template, Index);
        int minTextSize = Painter.getTopUnits(template, Index);
        Painter.getPoints(template, Index);
        String fontName = Painter.getFontName(template, Index);
        String textAlign = Painter.getText(template, Index);//text alignment
        // Requires at least four points. The box spanned by their minimum and maximum x and y, as
        // fractions of the template size, is the region the text must fit.
        float[] xs = {template.texts.get(Index).points[0].x, template.texts.get(Index).points[1].x, template.texts.get(Index).points[2].x, template.texts.get(Index).points[3].x};
        float[] ys = {template.texts.get(Index).points[0].y, template.texts.get(Index).points[1].y, template.texts.get(Index).points[2].y, template.texts.get(Index).points[3].y};
        float minX = minOf(xs);
        float minY = minOf(ys);
        float maxX = maxOf(xs);
        float maxY = maxOf(ys);

        //get label to draw
        String labelStr = "";
        // Label precedence: a non-null getFontPath result is used as the text as is. Otherwise the
        // entry's data converted by Data2StringUtils.toText is used and written back to the
        // entry's text. Failing that, the default label after fixText is used.
        if (Painter.getFontPath(template, Index) != null) {
            labelStr = Painter.getFontPath(template, Index);
        } else {
            String defLabel = Painter.getLabel(template, Index);
            defLabel = fixText(defLabel);
            labelStr = Data2StringUtils.toText(template.texts.get(Index).data);
            if (labelStr != null) {
                template.texts.get(Index).text = labelStr;
            } else {
                labelStr = defLabel;
            }
        }
        // In a preview, a label equal to any of unSaveTexts becomes empty, so the entry lays out
        // and draws nothing visible.
        if (isPreview) {// texts that are not to be saved are drawn blank
            for (int i = 0; i < unSaveTexts.size(); i++) {
                if (labelStr.equals(unSaveTexts.get(i))) {
                    labelStr = "";
                    break;
                }
            }
        }
        Utils.isLettersOnly(labelStr);

        Paint painter;
        // A new Paint is built when none is cached, when size, text or font changed, or in a
        // preview, so a preview never alters the cached paint. Otherwise the cached paint is
        // reused, and a set fontSize is applied at half scale; for example, fontSize 40 gives a
        // paint size of 20. The same factor of 0.5 applies to every size below.
        if (template.texts.get(Index).paint == null || template.texts.get(Index).sizeChanged || template.texts.get(Index).textChanged || template.texts.get(Index).fontChanged || isPreview) {
            painter = Painter.createPaint(context, template, Index, templateHeight, bounds.height(), labelStr);
        } else {
            painter = template.texts.get(Index).paint;
            if (template.texts.get(Index).fontSize != -1) {
                painter.setTextSize(template.texts.get(Index).fontSize * 0.5f);
            }
        }
        // fitWidth here and lineSpaceRaw below are the region's width and height in pixels; for
        // example, templateWidth 1000 with minX 0.1 and maxX 0.6 gives 500.
        float fitWidth = templateWidth * maxX - templateWidth * minX;
        // -ascent is the distance from the top of a line to its baseline, so drawing at startY +
        // baseLine puts the first line's top at the region's top.
        float baseLine = -painter.ascent();
        Paint.FontMetrics fm = painter.getFontMetrics();
        float lineHeight = fm.bottom - fm.top;

        int line;
        float lineSpaceRaw = templateHeight * maxY - templateHeight * minY;
        float defaultLineSpacing = 0;
        // Extra spacing of 20% of the line height is added only when getLineSpacing is non-zero
        // and the font name contains none of the four names listed; fontName must not be null
        // here.
        if (Painter.getLineSpacing(template, Index) != 0) {
            if (fontName.indexOf("ZpixEX2_EX.ttf") != -1 || fontName.indexOf("Default") != -1 || fontName.indexOf("zzgfjyrstybcgt.otf") != -1 || fontName.indexOf("BNHRDFAN.TTF") != -1) {
                //DO NOTHING
            } else {
                defaultLineSpacing = (float) (0.2 * lineHeight);
            }
        }
        // Line capacity: below 1 it is rounded half-up, so a region at least half a line tall
        // still gets one line and a smaller one gets none; from 1 up it is truncated. For example,
        // a 100-pixel region with lineHeight 30 and spacing 6 gives 2.78, so 2 lines.
        float fitLines = lineSpaceRaw / (lineHeight + defaultLineSpacing);
        if (fitLines < 1) {
            BigDecimal bigDecimal = new BigDecimal("" + fitLines);
            line = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else {
            line = (int) fitLines;
        }

        // The float cast keeps the division fractional. For example, maxTextSize 60, pluginWidth
        // 600 and templateHeight 1000 give 100, applied to the paint as 50; integer division would
        // give 0.
        float maxTextSizeReal = (float) maxTextSize / pluginWidth * templateHeight;
        float minTextSizeReal = (float) minTextSize / pluginWidth * templateHeight;

        // With fixedFontSize this zero stands and nothing is drawn; otherwise the loop below
        // recomputes line.
        if (lineHeight > lineSpaceRaw && painter.getTextSize() > maxTextSizeReal * 0.5) {//适配字体太大而无法正常显示
            line = 0;
        }
        // One third of the size range, so up to three shrinks step from the maximum to the
        // minimum. With max 100 and min 40 the step is 20: sizes 100, 80 and 60 are measured, and
        // text that still overflows is left at 40 without a fourth measurement. Without
        // fixedFontSize, every layout starts again from the maximum.
        float textSizeStep = (maxTextSizeReal - minTextSizeReal) / 3;
        if (!template.texts.get(Index).fixedFontSize) {
            painter.setTextSize(maxTextSizeReal * 0.5f);
            // shrink the text size in up to three steps until the text fits
            for (int k = 0; k < 3; k++) {
                Paint.FontMetrics fm1 = painter.getFontMetrics();
                lineHeight = fm1.bottom - fm1.top;
                float count = lineSpaceRaw / (lineHeight + defaultLineSpacing);
                if (count < 1) {
                    BigDecimal bigDecimal = new BigDecimal("" + count);
                    line = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                } else {
                    line = (int) count;
                }
                // This pass only counts the lines the wrapping pass below would produce, using the
                // same rules. posNum is the position within the current line, and lastSpacePos is
                // the position of its last space, or -1 when there is none.
                int lineCount = 1;
                int posNum = -1;
                int lastSpacePos = -1;
                float realTextWidth = 0;
                int numText = labelStr.length();
                float[] widthBufArray = new float[numText];
                painter.getTextWidths(labelStr, widthBufArray);
                for (int index = 0; index < numText; index++) {
                    posNum++;
                    char content = labelStr.charAt(index);
                    // Each character's width is rounded up before summing, and a character fits
                    // while the running width stays at or under fitWidth.
                    realTextWidth += (float) Math.ceil(widthBufArray[index]);
                    if (realTextWidth <= fitWidth) {
                        if (content != '\n' && content != '\r') {
                            if (content == ' ') {
                                lastSpacePos = posNum;
                            }
                        } else {
                            // A newline or carriage return starts a new line at zero width, so a
                            // CR LF pair counts as two breaks.
                            realTextWidth = 0;
                            lineCount++;
                            posNum = 0;
                            lastSpacePos = -1;
                        }
                    } else {
                        if (content != '\n' && content != '\r') {
                            // On overflow at a letter, the letter starts the new line by itself
                            // unless the previous character is also a letter and the line has a
                            // space. In that case the word after the space moves down, and its
                            // width is summed from the space to this letter. Any other overflowing
                            // character starts the new line by itself.
                            if (Utils.isLettersOnly(String.valueOf(content))) {
                                String beforeThisLetter = index > 0 ? String.valueOf(labelStr.charAt(index - 1)).toString() : "";
                                if (!Utils.isLettersOnly(beforeThisLetter) || lastSpacePos == -1) {
                                    realTextWidth = widthBufArray[index];
                                    lineCount++;
                                    posNum = 0;
                                    lastSpacePos = -1;
                                } else if (lastSpacePos != -1) {
                                    realTextWidth = 0;
                                    int borderPos = index - (posNum - lastSpacePos);
                                    for (int pos = borderPos; pos <= index; pos++) {
                                        realTextWidth += widthBufArray[pos];
                                    }
                                    lineCount++;
                                    posNum = 0;
                                    lastSpacePos = -1;
                                }

                            } else {
                                realTextWidth = widthBufArray[index];
                                lineCount++;
                                posNum = 0;
                                lastSpacePos = -1;
                            }
                        } else {
                            realTextWidth = 0;
                            lineCount++;
                            posNum = 0;
                            lastSpacePos = -1;
                        }
                    }
                }
                // Stop once the counted lines fit the capacity. Otherwise shrink one step, store
                // the shrunk size as fontSize outside a preview, and recompute the capacity for
                // the smaller line height before the next count.
                if (lineCount <= line) {
                    break;
                } else if (lineCount > line) {
                    if (!isPreview)
                        template.texts.get(Index).fontSize = maxTextSizeReal - (textSizeStep * (k + 1));
                    painter.setTextSize((maxTextSizeReal - (textSizeStep * (k + 1))) * 0.5f);//adapt to the larger font
                    Paint.FontMetrics fm2 = painter.getFontMetrics();
                    lineHeight = fm2.bottom - fm2.top;
                    count = lineSpaceRaw / (lineHeight + defaultLineSpacing);
                    if (count < 1) {
                        BigDecimal bigDecimal = new BigDecimal("" + count);
                        line = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    } else {
                        line = (int) count;
                    }
                }
            }
            // The baseline is taken again because the text size may have changed.
            baseLine = -painter.ascent();
        }
        StringBuilder strLine = new StringBuilder();
        float realTextWidth = 0;
        int numText = labelStr.length();
        float[] widthBufArray = new float[numText];
        ArrayList<StringBuilder> stringBuilderList = new ArrayList<>();
        painter.getTextWidths(labelStr, widthBufArray);
        int lastSpacePos = -1;
        int lineCount = 1;
        // The wrapping pass builds the lines themselves, one StringBuilder per line, with the same
        // fit rules as the counting pass.
        for (int index = 0; index < numText; index++) {
            char content = labelStr.charAt(index);
            realTextWidth += (float) Math.ceil(widthBufArray[index]);
            if (realTextWidth <= fitWidth) {
                if (content != '\n' && content != '\r') {
                    strLine.append(content);
                    if (content == ' ') {
                        lastSpacePos = strLine.length() - 1;
                    }
                } else {
                    lineCount++;
                    stringBuilderList.add(strLine);
                    strLine = new StringBuilder();
                    realTextWidth = 0;
                    lastSpacePos = -1;
                }
            } else {
                if (content != '\n' && content != '\r') {
                    if (Utils.isLettersOnly(String.valueOf(content))) {
                        String beforeThisLetter = strLine.toString();
                        String temp = "";
                        if (beforeThisLetter != null && beforeThisLetter.length() > 0) {
                            temp = beforeThisLetter.substring(beforeThisLetter.length() - 1, beforeThisLetter.length());
                        }
                        if (!Utils.isLettersOnly(temp) || lastSpacePos == -1) {
                            lineCount++;
                            stringBuilderList.add(strLine);
                            strLine = new StringBuilder();
                            strLine.append(content);
                            realTextWidth = widthBufArray[index];
                            lastSpacePos = -1;
                        } else if (lastSpacePos != -1) {
                            // wrap the current word at the last space
                            lineCount++;
                            realTextWidth = 0;
                            // borderPos is the position of the line's last space in labelStr. For
                            // example, a current line "ab cd" with its space at 2 and index 10
                            // gives 10 - (5 - 2) = 7, so the new width sums characters 7 to 10
                            // (the space, c, d and the current letter) from unrounded widths.
                            int borderPos = index - (beforeThisLetter.length() - lastSpacePos);
                            for (int pos = borderPos; pos <= index; pos++) {
                                realTextWidth += widthBufArray[pos];
                            }
                            // The text from the space onward, space included, moves to the new
                            // line followed by the current letter, and the old line is cut at the
                            // space.
                            if (lastSpacePos >= 0 && lastSpacePos < beforeThisLetter.length()) {
                                String resStr = beforeThisLetter.substring(lastSpacePos, beforeThisLetter.length());
                                strLine.replace(lastSpacePos, strLine.length(), "");
                                stringBuilderList.add(strLine);
                                strLine = new StringBuilder();
                                strLine.append(resStr);
                                strLine.append(content);
                                lastSpacePos = -1;
                            }
                        }
                    } else {
                        lineCount++;
                        stringBuilderList.add(strLine);
                        strLine = new StringBuilder();
                        strLine.append(content);
                        realTextWidth = widthBufArray[index];
                        lastSpacePos = -1;
                    }
                } else {
                    lineCount++;
                    stringBuilderList.add(strLine);
                    strLine = new StringBuilder();
                    realTextWidth = 0;
                    lastSpacePos = -1;
                }
            }
        }
        // StringBuilder does not override equals, so contains compares identity: the open line is
        // appended unless that same builder was already added. A trailing line break therefore
        // leaves an empty last line.
        if (!stringBuilderList.contains(strLine)) {
            stringBuilderList.add(strLine);
        }

        float startX = minX * templateWidth;
        float endX = maxX * templateWidth;
        float startY = minY * templateHeight;
        float newStartX = 0;

        // Outside a preview, the cached lines and positions are cleared and the final paint and
        // spacing are stored; a preview keeps the entry's previous cache.
        if (!isPreview) {
            template.texts.get(Index).lines.clear();
            template.texts.get(Index).lineXs.clear();
            template.texts.get(Index).paint = painter;
            template.texts.get(Index).lineSpacing = defaultLineSpacing;//initialize the line spacing
        }
        for (int lineIndex = 0; lineIndex < stringBuilderList.size(); lineIndex++) {
            // When the capacity is not exactly one, the first line-count wrapped lines are drawn
            // and cached and the rest are dropped, so a capacity of 0 draws nothing and caches no
            // lines. A capacity of one draws only the first wrapped line and marks the entry
            // singleLine.
            if (line != 1) {
                if (lineIndex < line) {
                    labelStr = stringBuilderList.get(lineIndex).toString();
                    numText = labelStr.length();
                    widthBufArray = new float[numText];
                    painter.getTextWidths(labelStr, widthBufArray);
                    realTextWidth = 0;
                    for (int index = 0; index < numText; index++) {
                        realTextWidth += (float) Math.ceil(widthBufArray[index]);
                    }
                    // Offsets are relative to startX: Left is 0, Center is half the spare width,
                    // Right is all of it. For example, a 500-pixel region with a 200-pixel line
                    // gives 150 and 300. Any other value keeps newStartX from the previous line,
                    // which starts at 0.
                    if (textAlign.equals("Left")) {

                        newStartX = 0;
                    } else if (textAlign.equals("Center")) {
                        newStartX = (endX - startX) / 2 - realTextWidth / 2;
                    } else if (textAlign.equals("Right")) {
                        newStartX = endX - startX - realTextWidth;
                    }
                    if (!isPreview) {
                        template.texts.get(Index).lines.add(labelStr);
                        template.texts.get(Index).lineXs.add(newStartX + startX);
                        // baseY and lineHeight are the same for every line; drawTexts rebuilds
                        // each y from them and lineSpacing.
                        template.texts.get(Index).baseY = baseLine + startY;
                        template.texts.get(Index).lineHeight = lineHeight;
                        template.texts.get(Index).singleLine = false;
                    }
                    // The same y as the cached redraw in drawTexts: the first baseline plus
                    // lineIndex times line height and spacing.
                    canvas.drawText(labelStr, newStartX + startX, baseLine + startY + lineHeight * lineIndex + defaultLineSpacing * lineIndex, painter);
                }
            } else {
                labelStr = stringBuilderList.get(0).toString();
                numText = labelStr.length();
                widthBufArray = new float[numText];
                painter.getTextWidths(labelStr, widthBufArray);
                realTextWidth = 0;
                for (int index = 0; index < numText; index++) {
                    realTextWidth += (float) Math.ceil(widthBufArray[index]);
                }
                if (textAlign.equals("Left")) {
                    newStartX = 0;
                } else if (textAlign.equals("Center")) {
                    newStartX = (endX - startX) / 2 - realTextWidth / 2;
                } else if (textAlign.equals("Right")) {
                    newStartX = endX - startX - realTextWidth;
                }
                if (!isPreview) {
                    template.texts.get(Index).lines.add(labelStr);
                    template.texts.get(Index).lineXs.add(newStartX + startX);
                    template.texts.get(Index).baseY = baseLine + startY;
                    template.texts.get(Index).lineHeight = lineHeight;
                    template.texts.get(Index).singleLine = true;
                }
                canvas.drawText(labelStr, newStartX + startX, baseLine + startY, painter);
                break;
            }
        }

    }

    /**
     * A label containing each of the first three characters is replaced by a fixed string that
     * starts with four line breaks; the wrapping passes turn these into four empty lines before
     * the text. A label containing each of the next three characters becomes that fixed text. The
     * second test runs on the result of the first, and a null label throws NullPointerException.
     */
    public static String fixText(String labelStr) {
        if (labelStr.contains("第") && labelStr.contains("6") && labelStr.contains("回")) {
            labelStr = "\n\n\n\n第6回";
        }
        if (labelStr.contains("味") && labelStr.contains("之") && labelStr.contains("选")) {
            labelStr = "味之选";
        }

        return labelStr;
    }
}
