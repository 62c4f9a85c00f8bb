package cn.garmevio.puzzle;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * A view whose polygon regions hold photos, QR codes and cards. Bitmaps come from XqBitmapManager
 * under cacheKey.
 */
public class PolygonPuzzlesView extends View {
    public Rect bounds;
    public boolean needsRefresh;
    private final String cacheKey;
    private final int maxSize;
    private TimerFactory timerFactory;
    private int timerId;
    private Handler handler;
    private PolygonQRCodeInfo[] qrCodeInfos;
    public PolygonImageInfo[] imageInfos;
    private int cacheIndex;
    private boolean isBusy;
    Calendar calendar;
    private int animStep;

    /**
     * Lays out a card by trimming its rows to fit the view, sizing and decoding row icons, and
     * breaking each row's text into at most two lines.
     */
    private void layoutCard(PolygonCardInfo cardInfo) {
        if (cardInfo == null || cardInfo.cardData == null || cardInfo.cardData.points == null) return;
        if (cardInfo.cardData.selectedCardInfos == null || cardInfo.cardData.selectedCardInfos.size() <= 0) {
            return;
        }

        int offsetCount = cardInfo.cardData.cardOffset;
        PolygonCardData cardData = cardInfo.cardData;
        Point[] scaledPoints = scalePoints(cardData.points, bounds.width(), bounds.height());
        Rect cardRect = getBounds(scaledPoints);

        // All card metrics scale with view height over cardStyle. Example: a 640 px view with
        // cardStyle 1280 gives rows of 45, icons of 40, text of 25, a gap of 20, a minimum text
        // size of 11 and itemPadding 2.
        int heightPerCard = (int) (90 * ((float) bounds.height() / cardData.cardStyle));
        int iconHeight = (int) (80 * ((float) bounds.height() / cardData.cardStyle));
        int textHeight = (int) (50 * ((float) bounds.height() / cardData.cardStyle));
        int itemGap = (int) (40 * ((float) bounds.height() / cardData.cardStyle));
        int textMinHeight = (int) (22 * ((float) bounds.height() / cardData.cardStyle));
        int itemPadding = (heightPerCard - iconHeight) / 2;

        // Drop rows until the card fits inside the view
        int bottom = cardRect.top + offsetCount * heightPerCard;
        // Each pass drops the last row until the bottom edge sits at least itemPadding above the
        // view's bottom. Example: top 100, cardOffset 5 and heightPerCard 90 give bottom 550. In a
        // 500 px view with padding 5, one row is dropped, leaving bottom 460 and 4 rows. If the
        // top alone is too low, offsetCount reaches zero or below and every later row loop is
        // skipped.
        while (bottom > bounds.height() - itemPadding) {
            bottom -= heightPerCard;
            offsetCount--;
        }
        cardInfo.index = offsetCount;
        int height2 = bottom - cardRect.top;

        // Overwrites the card's polygon with the trimmed rectangle as fractions of the view size,
        // so a later call starts from this shorter card rather than the first shape.
        cardData.points = new PointF[] {
                new PointF((float) cardRect.left / bounds.width(), (float) cardRect.top / bounds.height()),
                new PointF((float) cardRect.right / bounds.width(), (float) cardRect.top / bounds.height()),
                new PointF((float) cardRect.right / bounds.width(), (float) (cardRect.top + height2) / bounds.height()),
                new PointF((float) cardRect.left / bounds.width(), (float) (cardRect.top + height2) / bounds.height()),
        };

        List<Point> sizes = new ArrayList<Point>();
        // offsetCount must not exceed the number of selected cards, or get throws. Icons that fail
        // to open are skipped, so sizes may hold fewer entries than there are rows.
        for (int i = 0; i < offsetCount; i++) {
            CardInfo info = cardInfo.cardData.selectedCardInfos.get(i);
            if (cardInfo.cardData != null) {
                String iconPath = "CardIcon/" + cardInfo.cardData.title + "_" + info.key + ".png";
                AssetManager am = getContext().getAssets();
                try {
                    InputStream istr = am.open(iconPath);
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(istr, null, op);
                    Point size = new Point();
                    size.x = op.outWidth;
                    size.y = op.outHeight;
                    sizes.add(size);
                } catch (IOException ignore) {
                }
            }
        }

        Point widestPoint = findWidestPoint(sizes);
        if (widestPoint.x != 0) {
            // Scales the widest icon to iconHeight while keeping its aspect, truncated to int.
            // Example: a 120x60 icon with iconHeight 40 becomes 80x40.
            widestPoint.x *= (float)iconHeight / widestPoint.y;
        }
        widestPoint.y = iconHeight;
        cardInfo.iconWidth = widestPoint.x;

        int textWidth;
        if (widestPoint.x > 0) {
            textWidth = cardRect.width() - (widestPoint.x + itemGap);
        } else {
            textWidth = cardRect.width();
        }

        List<XqBitmap> bitmaps = null;
        if ((widestPoint.x > 0) && (offsetCount > 0)) {
            bitmaps = new ArrayList<XqBitmap>();
            XqBitmap bitmap;
            for (int i = 0; i < offsetCount; i++) {
                CardInfo info = cardInfo.cardData.selectedCardInfos.get(i);
                if (cardInfo.cardData != null) {
                    String iconPath = "CardIcon/" + cardInfo.cardData.title + "_" + info.key + ".png";
                    AssetManager am = getContext().getAssets();
                    bitmap = null;
                    try {
                        InputStream istr = am.open(iconPath);
                        bitmap = XqBitmapManager.decodeStreamToSize(cacheKey, istr, widestPoint.x, widestPoint.y);
                        // A nonzero cardCount is passed to applyEffect. The unfiltered icon is
                        // released and the filtered one takes its place.
                        if (null != bitmap && null != bitmap.bitmap && !bitmap.bitmap.isRecycled() && cardData.cardCount != 0) {
                            Bitmap filterBitmap = MakeMixAndEffect.applyEffect(bitmap.bitmap, cardData.cardCount);
                            XqBitmapManager.release(bitmap);
                            bitmap = XqBitmapManager.wrapBitmap(cacheKey, filterBitmap);
                        }

                        if (null != bitmap) {
                            bitmap.setActive(true);
                        }
                    } catch (IOException ignore) {
                    }
                } else {
                    bitmap = null;
                }
                // A null is added for any icon that failed, so bitmaps stays indexed by row.
                bitmaps.add(bitmap);
            }
            cardInfo.bitmaps = bitmaps;
        }

        HashMap<String, CardFontInfo> fontInfos = null;
        // With no rows left this returns before fontInfos is built, leaving the previous value in
        // cardInfo.
        if (((cardInfo.cardData.selectedCardInfos != null) && (cardInfo.cardData.selectedCardInfos.size() > 0)) && (offsetCount > 0)) {
            fontInfos = new HashMap<String, CardFontInfo>();
        } else {
            return;
        }
        for (int i = 0; i < offsetCount; i++) {
            CardInfo info = cardInfo.cardData.selectedCardInfos.get(i);
            // Rows with empty text get no entry in fontInfos.
            if (info == null || TextUtils.isEmpty(info.itemValue)) {
                continue;
            }

            CardFontInfo fontInfo = new CardFontInfo();
            Paint paint = new Paint();
            paint.setTextSize(textHeight);
            paint.setAntiAlias(true);

            String itemValue = info.itemValue;
            List<StringBuilder> lineTexts = new ArrayList<StringBuilder>();
            int newLineIndex = itemValue.indexOf('\n');
            int newLine2Index = itemValue.indexOf('\r');
            int lineIndex = -1;

            // Split at the first line break, whichever of '\n' and '\r' comes first
            if (newLineIndex != -1 || newLine2Index == -1) {
            	if (newLineIndex != -1 && newLine2Index == -1) {
                    lineIndex = newLineIndex;
                } else if (newLineIndex != -1 && newLine2Index != -1) {
                	lineIndex = newLineIndex < newLine2Index ? newLineIndex : newLine2Index;
                }
            } else {
                lineIndex = newLine2Index;
            }

            String[] lines;
            if (lineIndex != -1) {
                lines = new String[2];
                lines[0] = itemValue.substring(0, lineIndex);
                // Everything after the first break becomes the second line with any remaining
                // breaks removed, so there are never more than two source lines.
                lines[1] = itemValue.substring(lineIndex + 1, itemValue.length()).replace("\n", "").replace("\r", "");
            } else {
                lines = new String[] {itemValue};
            }

            int currentHeight;
            int lineCount = 0;
            if (lines.length == 1) {
                String singleLine = lines[0];
                float singleLineTextWidth = paint.measureText(singleLine);
                int adjustedTextHeight = textHeight;
                // Shrinks the font one pixel at a time until the line fits or textMinHeight is
                // reached. The wrapping below handles whatever still does not fit.
                while (singleLineTextWidth > textWidth) {
                    if (adjustedTextHeight - 1 < textMinHeight) {
                        adjustedTextHeight = textMinHeight;
                        break;
                    }
                    paint.setTextSize(--adjustedTextHeight);
                    singleLineTextWidth = paint.measureText(singleLine);
                }
                paint.setTextSize(adjustedTextHeight);
                currentHeight = adjustedTextHeight;

                lineCount++;
                float currentWidth = 0;
                char[] chars = singleLine.toCharArray();
                float[] widths = new float[singleLine.length()];
                paint.getTextWidths(singleLine, widths);
                StringBuilder newLineText = new StringBuilder();
                // Wraps per character, and the character that overflows starts the next line. Once
                // a third line would begin the loop stops, so at most two lines are kept and the
                // rest of the text is dropped.
                for (int i1 = 0, len = singleLine.length(); i1 < len; i1++) {
                    char c = chars[i1];
                    currentWidth += widths[i1];
                    if (currentWidth > textWidth) {
                        lineCount++;
                        lineTexts.add(newLineText);
                        newLineText = new StringBuilder();
                        currentWidth = widths[i1];
                        newLineText.append(c);
                    } else {
                        newLineText.append(c);
                    }

                    if (lineCount > 2) {
                        break;
                    }
                }
                // The trailing piece is kept only if the wrap stopped short of a third line.
                if (lineCount < 3) {
                    if (newLineText != null && newLineText.length() > 0) {
                        lineTexts.add(newLineText);
                    }
                }
            } else {
                // Text with an explicit break is always drawn at the minimum size.
                currentHeight = textMinHeight;
                float singleLineTextWidth;
                String singleLine = lines[0];
                paint.setTextSize(textMinHeight);
                lineCount++;
                singleLineTextWidth = 0;
                char[] chars = singleLine.toCharArray();
                float[] widths = new float[singleLine.length()];
                paint.getTextWidths(singleLine, widths);
                StringBuilder newLineText = new StringBuilder();
                for (int i1 = 0, len = singleLine.length(); i1 < len; i1++) {
                    char c = chars[i1];
                    singleLineTextWidth += widths[i1];
                    if (singleLineTextWidth > textWidth) {
                        lineCount++;
                        lineTexts.add(newLineText);
                        newLineText = new StringBuilder();
                        singleLineTextWidth = widths[i1];
                        newLineText.append(c);
                    } else {
                        newLineText.append(c);
                    }

                    if (lineCount > 2) {
                        break;
                    }
                }
                if (newLineText != null && newLineText.length() > 0) {
                    lineTexts.add(newLineText);
                }

                // The overflow of the first line is carried over into the second line
                String secondLine = lines[1];
                if (lineTexts.size() > 1) {
                    secondLine = lineTexts.get(1).toString() + secondLine;
                    lineTexts.remove(1);
                }
                singleLineTextWidth = 0;
                newLineText = new StringBuilder();
                char[] secondLineChars = secondLine.toCharArray();
                float[] secondLineWidths = new float[secondLine.length()];
                paint.getTextWidths(secondLine, secondLineWidths);
                // The second line is not wrapped. It stops at the first character that would
                // overflow and keeps only what fits.
                for (int j1 = 0, len = secondLine.length(); j1 < len; j1++) {
                    char c = secondLineChars[j1];
                    singleLineTextWidth += secondLineWidths[j1];
                    if (singleLineTextWidth > textWidth) {
                        lineCount++;
                        lineTexts.add(newLineText);
                        break;
                    } else {
                        newLineText.append(c);
                    }

                    if (lineCount > 2) {
                        break;
                    }
                }
                // True only when lineCount is still 1, that is when neither the first nor the
                // second source line overflowed.
                if ((lineCount < 3) && (lineCount == 1)) {
                    if (newLineText != null && newLineText.length() > 0) {
                        lineTexts.add(newLineText);
                    }
                }
            }

            // textSize is the final paint size, shrunk to fit for one source line or textMinHeight
            // for two. Rows that share a key overwrite each other's entry.
            fontInfo.textSize = currentHeight;
            fontInfo.lines = lineTexts;
            fontInfos.put(info.key, fontInfo);
        }
        cardInfo.fontInfos = fontInfos;
    }

    /**
     * Returns the list element itself, not a copy, so changing the result changes the list entry.
     * A null or empty list yields (0,0), ties keep the earliest entry, and a negative width is
     * clamped to 0.
     */
    private Point findWidestPoint(List<Point> points) {
        Point result;
        if (points == null || points.size() == 0) {
            result = new Point();
            result.x = 0;
            result.y = 0;
        } else {
            result = points.get(0);
            for (int i = 1; i < points.size(); i++) {
                if (points.get(i).x > result.x) {
                    result = points.get(i);
                }
            }
            if (result.x < 0) {
                result.x = 0;
            }
        }
        return result;
    }

    /**
     * bitmaps is indexed by row, with nulls for missing icons. index is the number of rows that
     * fit.
     */
    private class PolygonCardInfo {
        PolygonCardData cardData;
        HashMap<String, CardFontInfo> fontInfos;
        List<XqBitmap> bitmaps;
        int iconWidth = 0;
        int index;
    }

    private class PolygonQRCodeInfo {
        Object source;
        PointF[] points;
        XqBitmap bitmap;
    }

    /**
     * Decodes the code image for one region. Without points nothing happens, and an existing
     * bitmap is reused unless reload is set.
     */
    private void loadQrCodeBitmap(PolygonQRCodeInfo qrCodeInfo, boolean reload) {
        if (qrCodeInfo != null) {
            if (qrCodeInfo.points == null) {
                return;
            }

            if ((!reload) && (qrCodeInfo.bitmap != null)) {
                return;
            }

            XqBitmap bitmap = null;
            // The decode limit is the view's longer side divided by half the number of codes, at
            // least 1. This local hides the field of the same name. Example: a 1080x1920 view with
            // 4 codes gives 1920 / 2 = 960.
            int count = (int) (qrCodeInfos.length / 2f);
            if (count < 1) {
                count = 1;
            }
            int maxSize = (bounds.height() > bounds.width() ? bounds.height() : bounds.width()) / count;
            // An Integer source is a resource id, a String under the storage directory is a file,
            // and any other String is an asset path. Other source types leave the bitmap null.
            if (qrCodeInfo.source instanceof Integer) {
                bitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (int)qrCodeInfo.source, maxSize);
            } else if ((qrCodeInfo.source instanceof String)) {
                String path = (String)qrCodeInfo.source;
                if (path.contains(FileUtils.getStorageDir())) {
                    bitmap = XqBitmapManager.decodeFile(cacheKey, path, maxSize);
                } else {
                    AssetManager am = getContext().getAssets();
                    InputStream istr = null;
                    try {
                        istr = am.open(path);
                        bitmap = XqBitmapManager.decodeStreamMaxSize(cacheKey, istr, maxSize);
                        if (istr != null) {
                            istr.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bitmap != null) {
                bitmap.setActive(true);
            }
            Rect cutRect = getBounds(scalePoints(qrCodeInfo.points, bounds.width(), bounds.height()));
            // Crops to the size of the region's bounding box in RGB_565 and releases the full
            // decode. If that is not possible, whatever was decoded, possibly null, is kept as is.
            if (bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && cutRect != null) {
                Bitmap centerCropBitmap = BitmapFactoryUtils.centerCropBitmap(bitmap.bitmap, cutRect.width(), cutRect.height(), Bitmap.Config.RGB_565);
                XqBitmapManager.release(bitmap);
                qrCodeInfo.bitmap = XqBitmapManager.wrapBitmap(cacheKey, centerCropBitmap);
                if (null != qrCodeInfo.bitmap) {
                    qrCodeInfo.bitmap.setActive(true);
                }
            } else {
                qrCodeInfo.bitmap = bitmap;
            }
        }
    }

    private void rotateImage90(PolygonImageInfo imageInfo) {
        if (imageInfo == null || imageInfo.points == null) {
            return;
        }

        if (imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            XqBitmap bitmap = imageInfo.bitmap;
            // The rotated copy is made before the old bitmap is released because the old pixels
            // are its source.
            XqBitmap newBitmap = XqBitmapManager.createBitmap(cacheKey, bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), matrix, false);
            imageInfo.bitmap = newBitmap;
            XqBitmapManager.release(bitmap);

            // Relies on cutRect having been set by updateImageBitmap, because the rotated bitmap
            // is refitted to it.
            Rect rect = imageInfo.cutRect;
            int offsetX = 0;
            int offsetY = 0;
            int newWidth = imageInfo.bitmap.bitmap.getWidth();
            int newHeight = imageInfo.bitmap.bitmap.getHeight();
            float newBitmapRatio = (float) newWidth / newHeight;
            // Cover fit. A picture relatively narrower than the frame is matched to the frame
            // width and overflows vertically, centred by a negative offsetY. Example: a 300x600
            // bitmap in a 400x300 frame becomes 400x800, with offsetY -250 and scale 400/300.
            if (newBitmapRatio < (float) rect.width() / rect.height()) {
                newWidth = rect.width();
                newHeight = (int) (newWidth / newBitmapRatio);
                offsetY = (rect.height() - newHeight) / 2;
            } else {
                newHeight = rect.height();
                newWidth = (int) (newBitmapRatio * newHeight);
                offsetX = (rect.width() - newWidth) / 2;
            }
            // minScale is the cover scale, the smallest zoom at which the picture still fills the
            // frame.
            imageInfo.scale = (float) newWidth / imageInfo.bitmap.bitmap.getWidth();
            imageInfo.minScale = imageInfo.scale;
            imageInfo.offsetX = offsetX;
            imageInfo.offsetY = offsetY;
            imageInfo.rotation += 90;
            // Rotation steps through 0, 90, 180 and 270, then wraps back to 0.
            if (imageInfo.rotation >= 360) {
                imageInfo.rotation = 0;
            }
        }
        // The mask is rotated as well so it stays aligned with the picture, even when the picture
        // itself is absent.
        if (imageInfo.maskBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            XqBitmap bitmap = imageInfo.maskBitmap;
            imageInfo.maskBitmap = XqBitmapManager.createBitmap(cacheKey, bitmap.bitmap, 0, 0, bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(), matrix, false);
            XqBitmapManager.release(bitmap);
        }
    }

    /**
     * Cover-fits the bitmap to the size of its polygon's bounding box, setting scale, minScale and
     * the centring offsets. cutRect is left unchanged.
     */
    private void fitImageToFrame(PolygonImageInfo imageInfo) {
        if (imageInfo.bitmap == null || imageInfo.bitmap.bitmap == null) {
            return;
        }
        Point[] scaledPoints = scalePoints(imageInfo.points, bounds.width(), bounds.height());
        Point[] newPoints = new Point[scaledPoints.length];
        // Starts above any view coordinate so the first point replaces it. The points are then
        // shifted so the region's top-left corner is the origin.
        int minX = 134217727;
        int minY = 134217727;
        for (int i = 0; i < scaledPoints.length; i++) {
            if (scaledPoints[i].x < minX) {
                minX = scaledPoints[i].x;
            }
            if (scaledPoints[i].y < minY) {
                minY = scaledPoints[i].y;
            }
        }
        for (int i = 0; i < scaledPoints.length; i++) {
            newPoints[i] = new Point(scaledPoints[i].x - minX, scaledPoints[i].y - minY);
        }
        Rect rect = getBounds(newPoints);
        int offsetX = 0;
        int offsetY = 0;
        int newWidth = imageInfo.bitmap.bitmap.getWidth();
        int newHeight = imageInfo.bitmap.bitmap.getHeight();
        float newBitmapRatio = (float) newWidth / newHeight;

        if (newBitmapRatio < (float) rect.width() / rect.height()) {
            newWidth = rect.width();
            newHeight = (int) (newWidth / newBitmapRatio);
            offsetY = (rect.height() - newHeight) / 2;

            imageInfo.scale = (float) newWidth / imageInfo.bitmap.bitmap.getWidth();
        } else {
            newHeight = rect.height();
            newWidth = (int) (newBitmapRatio * newHeight);
            offsetX = (rect.width() - newWidth) / 2;

            imageInfo.scale = (float) newHeight / imageInfo.bitmap.bitmap.getHeight();
        }
        imageInfo.minScale = imageInfo.scale;
        imageInfo.offsetX = offsetX;
        imageInfo.offsetY = offsetY;
    }

    /**
     * Decodes the image file within a size limit, applies its stored rotation and flip, then
     * cover-fits it to its region. With notifyUI it always refits and invalidates. Otherwise it
     * refits only a selected image and reports through the handler.
     */
    private void updateImageBitmap(PolygonImageInfo info, boolean notifyUI, boolean apply) {
        if (info == null || info.points == null) {
            return;
        }

        // Each image's decode limit is the view's longer side divided by half the image count (at
        // least 1), minus animStep. Example: a 1080x1920 view with 6 images gives 1920 / 3 = 640
        // before animStep.
        int count = (int)(imageInfos.length / 2f);
        if (count < 1) {
            count = 1;
        }
        int imageAreaMax = (this.bounds.height() > this.bounds.width() ? this.bounds.height() : this.bounds.width()) / count;
        imageAreaMax -= animStep;

        info.bitmap = XqBitmapManager.decodeFileToSize(cacheKey, info.image.path, imageAreaMax, imageAreaMax, Bitmap.Config.ARGB_8888);
        if (info.bitmap != null) {
            info.bitmap.setActive(true);
        }

        // The decoded bitmap can still exceed the limit on either side, so it is scaled down once
        // more and the larger copy is released.
        if (info.bitmap != null && info.bitmap.bitmap != null
                && (info.bitmap.bitmap.getWidth() > imageAreaMax || info.bitmap.bitmap.getHeight() > imageAreaMax)) {
            Bitmap nb = Utils.scaleBitmapToMax(info.bitmap.bitmap, imageAreaMax);
            if (nb != null) {
                XqBitmapManager.release(info.bitmap);
                info.bitmap = null;
                info.bitmap = XqBitmapManager.wrapBitmap(cacheKey, nb);
                if (info.bitmap != null) {
                    info.bitmap.setActive(true);
                }
            }
        }

        // The remainder keeps the sign of the stored rotation, so negative angles turn the other
        // way. Multiples of 360 skip the extra copy.
        int rotateAngle = info.image.rotation % 360;
        if (Math.abs(rotateAngle) != 0 && null != info.bitmap && null != info.bitmap.bitmap) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotateAngle);
            XqBitmap bitmapSrc = info.bitmap;
            info.bitmap = XqBitmapManager.createBitmap(cacheKey, bitmapSrc.bitmap, 0, 0, bitmapSrc.bitmap.getWidth(), bitmapSrc.bitmap.getHeight(), matrix, false);
            if (null != info.bitmap) {
                info.bitmap.setActive(true);
            }
            XqBitmapManager.release(bitmapSrc);
        }

        // The flip runs after the rotation, so it mirrors the already rotated picture. Swapping
        // the two steps gives a different result for 90 and 270 degrees.
        if (null != info.bitmap && null != info.bitmap.bitmap && info.flipped) {
            Matrix m = new Matrix();
            m.setScale(-1, 1);
            XqBitmap bitmap2 = info.bitmap;
            info.bitmap = XqBitmapManager.createBitmap(cacheKey, bitmap2.bitmap, 0, 0, bitmap2.bitmap.getWidth(), bitmap2.bitmap.getHeight(), m, false);
            if (null != info.bitmap) {
                info.bitmap.setActive(true);
            }
            XqBitmapManager.release(bitmap2);
        }

        if (notifyUI) {
            if ((info.bitmap != null && info.bitmap.bitmap != null)) {
                // The bitmap was just decoded afresh, so the view rotation is reset and the cover
                // fit is recomputed from scratch.
                info.rotation = 0;
                Point[] points = scalePoints(info.points, this.bounds.width(), this.bounds.height());
                final Rect cutRect = getBounds(points);
                if (cutRect != null) {
                    info.cutRect = cutRect;
                    int offsetX = 0;
                    int offsetY = 0;
                    int newWidth = info.bitmap.bitmap.getWidth();
                    int newHeight = info.bitmap.bitmap.getHeight();
                    float newBitmapRatio = (float) newWidth / newHeight;
                    if (newBitmapRatio < (float) cutRect.width() / cutRect.height()) {
                        newWidth = cutRect.width();
                        newHeight = (int) (newWidth / newBitmapRatio);
                        offsetY = (cutRect.height() - newHeight) / 2;
                        info.scale = (float) newWidth / info.bitmap.bitmap.getWidth(); //保持宽就是cutRect的宽
                    } else {
                        newHeight = cutRect.height();
                        newWidth = (int) (newBitmapRatio * newHeight);
                        offsetX = (cutRect.width() - newWidth) / 2;
                        info.scale = (float) newHeight / info.bitmap.bitmap.getHeight(); //保持高就是cutRect的高
                    }
                    info.minScale = info.scale;
                    info.offsetX = offsetX;
                    info.offsetY = offsetY;
                    postInvalidate();
                    // The filter runs on a mutable ARGB copy, and its result replaces any earlier
                    // mask, which is released.
                    if (apply){
                        if (info.effectIndex > 0 && info.bitmap != null && info.bitmap.bitmap != null) {
                            Bitmap maskBmp = MakeMixAndEffect.applyFilter(this.getContext(), info.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.effectIndex, false);
                            XqBitmapManager.release(info.maskBitmap);
                            info.maskBitmap = XqBitmapManager.wrapBitmap(cacheKey, maskBmp);
                            if (info.maskBitmap != null) {
                                info.maskBitmap.setActive(true);
                            }
                        }
                        postInvalidate();
                    }
                }
            }
        } else{
            if ((info.bitmap != null && info.bitmap.bitmap != null)) {
                if (info.selected) {
                    info.rotation = 0;
                    Point[] points = scalePoints(info.points, this.bounds.width(), this.bounds.height());
                    final Rect cutRect = getBounds(points);
                    if (cutRect == null) {
                        return;
                    }
                    info.cutRect = cutRect;
                    int offsetX = 0;
                    int offsetY = 0;
                    int newWidth = info.bitmap.bitmap.getWidth();
                    int newHeight = info.bitmap.bitmap.getHeight();
                    float newBitmapRatio = (float) newWidth / newHeight;
                    if (newBitmapRatio < (float) cutRect.width() / cutRect.height()) {
                        newWidth = cutRect.width();
                        newHeight = (int) (newWidth / newBitmapRatio);
                        offsetY = (cutRect.height() - newHeight) / 2;
                        info.scale = (float) newWidth / info.bitmap.bitmap.getWidth(); //保持宽就是cutRect的宽
                    } else {
                        newHeight = cutRect.height();
                        newWidth = (int) (newBitmapRatio * newHeight);
                        offsetX = (cutRect.width() - newWidth) / 2;
                        info.scale = (float) newHeight / info.bitmap.bitmap.getHeight(); //保持高就是cutRect的高
                    }
                    info.minScale = info.scale;
                    info.offsetX = offsetX;
                    info.offsetY = offsetY;
                    info.selected = false;
                }
                // An unselected image keeps its earlier quarter turns, which are applied again to
                // the freshly decoded bitmap instead of being reset.
                int rotateAngle2 = info.rotation % 360;
                if (Math.abs(rotateAngle2) != 0 && null != info.bitmap && null != info.bitmap.bitmap) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotateAngle2);
                    XqBitmap bitmapSrc = info.bitmap;
                    info.bitmap = XqBitmapManager.createBitmap(cacheKey, bitmapSrc.bitmap, 0, 0, bitmapSrc.bitmap.getWidth(), bitmapSrc.bitmap.getHeight(), matrix, false);
                    if (null != info.bitmap) {
                        info.bitmap.setActive(true);
                    }
                    XqBitmapManager.release(bitmapSrc);
                }
            }

            if (handler != null) {
                handler.obtainMessage(25).sendToTarget();
            }

            if (apply){
                // Here a mask is built only when none exists yet, unlike the notifyUI path, which
                // always rebuilds it.
                if (info.effectIndex > 0 && info.bitmap != null && info.bitmap.bitmap != null && info.maskBitmap == null) {
                    Bitmap maskBmp = MakeMixAndEffect.applyFilter(this.getContext(), info.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.effectIndex, false);
                    XqBitmapManager.release(info.maskBitmap);
                    info.maskBitmap = XqBitmapManager.wrapBitmap(cacheKey, maskBmp);
                    if (info.maskBitmap != null) {
                        info.maskBitmap.setActive(true);
                    }
                }
                if (handler != null) {
                    handler.obtainMessage(25).sendToTarget();
                }
            }
        }
    }

    /**
     * Copies the rect area into a new ARGB bitmap by drawing the source shifted by rect's top-left
     * corner. Parts outside the source stay transparent, and a rect with zero width or height
     * makes createBitmap throw.
     */
    private Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        Bitmap bmp = null;
        if (bitmap == null || bitmap.isRecycled() || rect == null) {
            return null;
        } else {
            bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
            return bmp;
        }
    }

}
