/*
 * Renders an editable text layer into an offscreen bitmap and copies that bitmap to the screen. A
 * redraw request marks the cache stale, and the next onDraw repaints it: first the base image,
 * then each text entry wrapped into lines and rotated about its box centre, then a white outline
 * around the entry at currentIndex and, while dragging, a handle bitmap placed on one of that
 * outline's corners. The texts and shapes lists are read in parallel by index, and drawTextLines
 * writes each shape's measured box back into its ShapeEx fields, which the outline and handle code
 * then read. The setters edit the entry at currentIndex and request a redraw.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.view.View;

import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.ShapeEx;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;

public class TextAddView extends View {

    public static interface ControlCallback {
    }

    /**
     * Text entries, indexed in step with shapes: entry i is drawn with shape i's position and
     * angle, so this list must be at least as long as shapes.
     */
    protected ArrayList<TextInfo> texts;

    /**
     * One ShapeEx per text entry; apart from x, y and degree, drawTextLines overwrites left, top,
     * right, bottom, rotationAngle and cornerCount with the measured text box on every repaint.
     */
    protected ArrayList<ShapeEx> shapes;
    protected int width;
    protected int height;

    /**
     * Background drawn under all text; when null, no background is drawn.
     */
    protected ShapeEx baseShape;

    /**
     * Offscreen target of drawToBitmap; while it is null, onDraw paints nothing at all.
     */
    protected Bitmap cacheBitmap;
    /**
     * Set by requestRedraw and cleared once the cache is repainted, so frames with no changes only
     * copy the cached bitmap.
     */
    protected boolean needsRedraw;

    /**
     * Index of the entry the setters edit and the outline marks; the setters other than setText do
     * not range-check it.
     */
    public int currentIndex;
    /**
     * Scratch reference: drawTextLines leaves it on the last shape drawn, so the outline code
     * reassigns it before use.
     */
    protected ShapeEx currentShape;
    /**
     * When true, the handle pass after the outline is skipped.
     */
    protected boolean moveLocked;

    protected ShapeEx dragShape;

    /**
     * Shared matrix; each helper resets it before building, so earlier contents never carry into
     * the next drawing.
     */
    Matrix drawMatrix;

    /**
     * Input buffer of 8 floats (four x, y corner pairs in local coordinates) passed to
     * Matrix.mapPoints.
     */
    protected float[] mappedPoints;

    /**
     * Output buffer of mapPoints: after mapping it holds the on-screen corners.
     */
    protected float[] srcPoints;

    protected Path path;

    protected PaintFlagsDrawFilter drawFilter;

    protected Paint paint;

    /**
     * Two-float result of the corner search: the handle's anchor point on screen.
     */
    protected float[] touchPoint;
    protected boolean dragging;

    public TextAddView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a cache bitmap exists; after that the view shows the cached image
        // at the origin without scaling.
        if (this.cacheBitmap != null) {
            // Only a pending requestRedraw triggers the full repaint; later frames reuse the
            // cache.
            if (this.needsRedraw) {
                this.drawToBitmap(this.cacheBitmap);

                this.needsRedraw = false;
            }

            canvas.save();
            canvas.setDrawFilter(this.drawFilter);

            this.paint.reset();
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
            canvas.drawBitmap(this.cacheBitmap, 0, 0, this.paint);

            canvas.restore();
        }
    }

    /**
     * Repaints the whole cache in layers: background, every text entry, then the outline and
     * handle for currentIndex. The order matters because each layer paints over the one before it.
     */
    protected void drawToBitmap(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(this.drawFilter);
        // CLEAR resets every pixel to full transparency; without it, moved or shortened text would
        // leave traces of earlier frames.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (this.baseShape != null) {
            this.paint.reset();
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
            // The background is the only layer drawn with its scaleX and scaleY.
            this.applyTranslateScaleRotate(this.drawMatrix, this.baseShape);
            canvas.drawBitmap(this.baseShape.bmp, this.drawMatrix, this.paint);
        }

        // Relies on texts having an entry for each shape index.
        for (int i = 0; i < shapes.size(); i++) {
            drawTextLines(canvas, i);
        }

        // The width test reads the shape at currentIndex directly, before currentShape is
        // switched to it.
        if (this.currentIndex >= 0 && this.currentIndex < shapes.size() && shapes.get(this.currentIndex).rotationAngle > 0) {
            if (this.currentIndex >= 0) {
                this.currentShape = shapes.get(this.currentIndex);
            }
            // Translates to the shape's x, y, then rotates by degree about the box centre, the
            // same rotation used for the text itself.
            this.applyShapeTransform(this.drawMatrix, this.currentShape);
            // draw the selection box
            if (currentShape.cornerCount == 1) {
                // Single line: the box hugs the measured line width (rotationAngle), centred on
                // half of left. Example: width 1000 gives left 900, so a 300-wide line spans x 300
                // to 600; with textHeight 40, top is 40 and the box bottom is 40 + 10 = 50.
                this.mappedPoints[0] = (this.currentShape.left / 2) - (this.currentShape.rotationAngle / 2);
                this.mappedPoints[1] = 0;

                this.mappedPoints[2] = (this.currentShape.left / 2) + (this.currentShape.rotationAngle / 2);
                this.mappedPoints[3] = 0;

                this.mappedPoints[4] = (this.currentShape.left / 2) + (this.currentShape.rotationAngle / 2);
                this.mappedPoints[5] = this.currentShape.top + (this.currentShape.top / 4);

                this.mappedPoints[6] = (this.currentShape.left / 2) - (this.currentShape.rotationAngle / 2);
                this.mappedPoints[7] = this.currentShape.top + (this.currentShape.top / 4);
            } else {
                // Several lines: the box spans the full wrap width from 0 to left, and its height
                // adds a quarter of one line height (top / cornerCount is one line). Example: 3
                // lines of height 40 give top 120 and a bottom of 120 + 10 = 130.
                this.mappedPoints[0] = 0;
                this.mappedPoints[1] = 0;

                this.mappedPoints[2] = this.currentShape.left;
                this.mappedPoints[3] = 0;

                this.mappedPoints[4] = this.currentShape.left;
                this.mappedPoints[5] = this.currentShape.top + (this.currentShape.top / this.currentShape.cornerCount / 4);

                this.mappedPoints[6] = 0;
                this.mappedPoints[7] = this.currentShape.top + (this.currentShape.top / this.currentShape.cornerCount / 4);
            }
            // Maps the local corners to screen space into srcPoints, in the order top-left,
            // top-right, bottom-right, bottom-left; both the path and the handle search rely on
            // that order.
            this.drawMatrix.mapPoints(this.srcPoints, this.mappedPoints);

            this.paint.reset();

            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(Color.WHITE);
            this.paint.setStrokeCap(Paint.Cap.SQUARE);
            this.paint.setStrokeJoin(Paint.Join.MITER);
            this.paint.setStrokeWidth(2);

            this.path.reset();
            this.path.moveTo(this.srcPoints[0], this.srcPoints[1]);
            this.path.lineTo(this.srcPoints[2], this.srcPoints[3]);
            this.path.lineTo(this.srcPoints[4], this.srcPoints[5]);
            this.path.lineTo(this.srcPoints[6], this.srcPoints[7]);
            this.path.close();

            canvas.drawPath(this.path, this.paint);

            // The handle pass rebuilds the same corners with translation only, so that they can be
            // rotated below about an explicit pivot.
            if (!this.moveLocked) {
                this.drawMatrix.reset();
                this.drawMatrix.postTranslate(this.currentShape.x, this.currentShape.y);

                if (currentShape.cornerCount == 1) {
                    this.mappedPoints[0] = (this.currentShape.left / 2) - (this.currentShape.rotationAngle / 2);
                    this.mappedPoints[1] = 0;

                    this.mappedPoints[2] = (this.currentShape.left / 2) + (this.currentShape.rotationAngle / 2);
                    this.mappedPoints[3] = 0;

                    this.mappedPoints[4] = (this.currentShape.left / 2) + (this.currentShape.rotationAngle / 2);
                    this.mappedPoints[5] = this.currentShape.top + (this.currentShape.top / 4);

                    this.mappedPoints[6] = (this.currentShape.left / 2) - (this.currentShape.rotationAngle / 2);
                    this.mappedPoints[7] = this.currentShape.top + (this.currentShape.top / 4);
                } else {
                    this.mappedPoints[0] = 0;
                    this.mappedPoints[1] = 0;

                    this.mappedPoints[2] = this.currentShape.left;
                    this.mappedPoints[3] = 0;

                    this.mappedPoints[4] = this.currentShape.left;
                    this.mappedPoints[5] = this.currentShape.top + (this.currentShape.top / this.currentShape.cornerCount / 4);

                    this.mappedPoints[6] = 0;
                    this.mappedPoints[7] = this.currentShape.top + (this.currentShape.top / this.currentShape.cornerCount / 4);
                }
                this.drawMatrix.mapPoints(this.srcPoints, this.mappedPoints);

                // Handle placement runs only while dragging and only when a handle shape is
                // present.
                if (this.dragShape != null && dragging) {

                    float[] dst = new float[8];

                    this.mappedPoints[0] = this.srcPoints[0];
                    this.mappedPoints[1] = this.srcPoints[1];
                    this.mappedPoints[2] = this.srcPoints[2];
                    this.mappedPoints[3] = this.srcPoints[3];
                    this.mappedPoints[4] = this.srcPoints[4];
                    this.mappedPoints[5] = this.srcPoints[5];
                    this.mappedPoints[6] = this.srcPoints[6];
                    this.mappedPoints[7] = this.srcPoints[7];

                    // This local matrix hides the field of the same name for the rest of the
                    // block; it rotates the corners by degree about x + right, y + bottom, the box
                    // centre, which gives the same outline as above.
                    Matrix drawMatrix = new Matrix();
                    drawMatrix.postRotate(this.currentShape.degree, this.currentShape.x + this.currentShape.right, this.currentShape.y + this.currentShape.bottom);
                    drawMatrix.mapPoints(dst, this.mappedPoints);

                    float[] baseDst = new float[8];

                    // Background bounds in local coordinates, mapped with translation and rotation
                    // but no scale, so a scaled background yields bounds of its unscaled size.
                    this.mappedPoints[0] = 0;
                    this.mappedPoints[1] = 0;
                    this.mappedPoints[2] = this.baseShape.left;
                    this.mappedPoints[3] = 0;
                    this.mappedPoints[4] = this.baseShape.left;
                    this.mappedPoints[5] = this.baseShape.top;
                    this.mappedPoints[6] = 0;
                    this.mappedPoints[7] = this.baseShape.top;
                    this.applyShapeTransform(drawMatrix, this.baseShape);

                    drawMatrix.mapPoints(baseDst, this.mappedPoints);
                    // Returns without drawing a handle unless the mapped background's top-left
                    // lies before the view's far edges and its bottom-right lies past the origin,
                    // that is, unless the two overlap.
                    if (!(baseDst[0] < this.width && baseDst[1] < this.height && baseDst[4] > 0 && baseDst[5] > 0)) {
                        return;
                    }

                    // Clamps the background bounds to the view, giving the area where the handle
                    // may go.
                    float left = (baseDst[0] < 0) ? 0 : baseDst[0];
                    float top = (baseDst[1] < 0) ? 0 : baseDst[1];
                    float right = (baseDst[4] > this.width) ? this.width : baseDst[4];
                    float bottom = (baseDst[5] > this.height) ? this.height : baseDst[5];
                    // If the area is wider than dragShape.left, it is inset by dragShape.right on
                    // both sides; the same is done below for the height, using top and bottom.
                    if (right - left > this.dragShape.left) {
                        left += this.dragShape.right;
                        right -= this.dragShape.right;
                    }
                    if (bottom - top > this.dragShape.top) {
                        top += this.dragShape.bottom;
                        bottom -= this.dragShape.bottom;
                    }

                    float x = (left + right) / 2;
                    float y = (top + bottom) / 2;

                    // Takes the first outline corner strictly inside the area, trying
                    // bottom-right, bottom-left, top-left, then top-right; if none is inside, it
                    // falls back to bottom-right even though that corner lies outside.
                    if (dst[4] > left && dst[4] < right && dst[5] > top && dst[5] < bottom) {
                        this.touchPoint[0] = dst[4];
                        this.touchPoint[1] = dst[5];
                    } else if (dst[6] > left && dst[6] < right && dst[7] > top && dst[7] < bottom) {
                        this.touchPoint[0] = dst[6];
                        this.touchPoint[1] = dst[7];
                    } else if (dst[0] > left && dst[0] < right && dst[1] > top && dst[1] < bottom) {
                        this.touchPoint[0] = dst[0];
                        this.touchPoint[1] = dst[1];
                    } else if (dst[2] > left && dst[2] < right && dst[3] > top && dst[3] < bottom) {
                        this.touchPoint[0] = dst[2];
                        this.touchPoint[1] = dst[3];
                    } else {
                        this.touchPoint[0] = dst[4];
                        this.touchPoint[1] = dst[5];
                    }

                    // Places the handle so the point right, bottom from its origin sits on the
                    // anchor. Example: anchor (500, 300) with right 20 and bottom 20 gives x 480,
                    // y 280.
                    this.dragShape.x = this.touchPoint[0] - this.dragShape.right;
                    this.dragShape.y = this.touchPoint[1] - this.dragShape.bottom;

                    this.paint.reset();
                    this.paint.setAntiAlias(true);
                    this.paint.setFilterBitmap(true);
                    // Rotates the handle by its own degree about that anchor point.
                    this.applyTranslateRotate(this.drawMatrix, this.dragShape);
                    canvas.drawBitmap(this.dragShape.bmp, this.drawMatrix, this.paint);
                }

            }
        }
    }

    /**
     * Draws one entry: rebuilds its Paint if needed, wraps its text to 9/10 of the view width,
     * then draws each line centred in that width and rotated about the box centre. It also writes
     * the measured box into the shape: left is the wrap width, top the total text height, right
     * and bottom their halves, cornerCount the line count and rotationAngle the width of the last
     * line.
     */
    private void drawTextLines(Canvas canvas, int index) {
        this.currentShape = shapes.get(index);
        Paint textPaint = null;
        Paint.FontMetrics fontMetrics = null;
        this.applyShapeTransform(this.drawMatrix, this.currentShape);
        // The cached Paint is reused unless it is missing or a size, color or downFont change has
        // flagged it; setFont forces a rebuild by nulling it. The flags are cleared so that the
        // next repaint reuses the new Paint.
        if (this.texts.get(index).paint == null
                || this.texts.get(index).downFontChanged
                || this.texts.get(index).sizeChanged
                || this.texts.get(index).colorChanged) {
            textPaint = Painter.createPaintForInfo(getContext(), this.texts.get(index));
            this.texts.get(index).paint = textPaint;
            this.texts.get(index).downFontChanged = false;
            this.texts.get(index).sizeChanged = false;
            this.texts.get(index).colorChanged = false;
        } else {
            textPaint = this.texts.get(index).paint;
        }

        fontMetrics = textPaint.getFontMetrics();

        // The line pitch is the full font extent, and the first baseline sits one pitch down minus
        // the descent, which puts the font's top extent near the box top.
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        StringBuilder line = new StringBuilder();
        ArrayList<StringBuilder> lines = new ArrayList<StringBuilder>();
        float y = textHeight - textPaint.descent();

        // getTextWidths fills one width per char, so the widths index in step with charAt.
        int textLength = this.texts.get(index).text.length();
        float[] textWidths = new float[textLength];
        textPaint.getTextWidths(this.texts.get(index).text, textWidths);

        // 拆行处理
        float lineWidth = 0f;
        for (int i = 0; i < textLength; i++) {
            char ch = this.texts.get(index).text.charAt(i);
            lineWidth += textWidths[i];
            // The limit uses integer arithmetic: width 1000 gives 1000 * 9 / 10 - 1 = 899. Each
            // char's width, a newline's included, is added before the test.
            if (lineWidth < (width * 9 / 10 - 1)) {
                // Under the limit, a newline ends the line and is not kept; any other char is
                // appended.
                if (ch == '\n') {
                    lines.add(line);
                    line = new StringBuilder();
                    lineWidth = 0f;
                } else {
                    line.append(ch);
                }
            } else {
                // At or over the limit, a newline still just ends the line; any other char closes
                // the line so far and starts the next one, whose width restarts at that char's
                // width.
                if (ch == '\n') {
                    lines.add(line);
                    line = new StringBuilder();
                    lineWidth = 0f;
                } else {
                    lines.add(line);
                    line = new StringBuilder();
                    line.append(ch);
                    lineWidth = textWidths[i];
                }
            }
        }
        // contains compares StringBuilder by identity, and the builder in hand has never been
        // added, so the last line is always appended, even when empty: empty text yields one empty
        // line, and ab followed by a newline yields ab and an empty line.
        if (!lines.contains(line)) {
            lines.add(line);
        }
        // The shape origin is read once, so every line shares the same offset.
        float ox = this.currentShape.x;
        float oy = this.currentShape.y;

        this.currentShape.cornerCount = lines.size();

        for (int j = 0; j < lines.size(); j++) {
            String lineText = lines.get(j).toString();
            int length = lineText.length();
            float[] widths = new float[length];
            textPaint.getTextWidths(lineText, widths);

            float total = 0f;
            for (int i = 0; i < widths.length; i++) {
                total = total + widths[i];
            }
            // Overwritten for each line, so after the loop it holds the last line's width, which
            // the single-line outline uses.
            this.currentShape.rotationAngle = total;
            // Centres the line in the wrap box: with width 1000 the box is 900, so a 300-wide line
            // starts at 450 - 150 = 300.
            float offX = (width * 9 / 10 / 2.0F) - total / 2;

            // Set inside the loop although the values do not depend on j; right and bottom are the
            // box centre, used as the pivot here and by the matrix helpers.
            this.currentShape.left = width * 9 / 10;
            this.currentShape.top = lines.size() * textHeight;
            this.currentShape.right = this.currentShape.left / 2;
            this.currentShape.bottom = this.currentShape.top / 2;

            canvas.save();
            // Every line rotates about the same pivot, so the block turns as one; save and restore
            // keep the rotation from reaching the next line or entry.
            canvas.rotate(this.currentShape.degree, this.currentShape.right + ox, this.currentShape.bottom + oy);
            // Line j's baseline lies j pitches below the first.
            canvas.drawText(lineText, offX + ox, y + oy + j * textHeight, textPaint);
            canvas.restore();
        }

    }

    /**
     * Translates to x, y, then rotates by degree about x + right, y + bottom; lt minus right and
     * bottom is just x and y.
     */
    protected void applyTranslateRotate(Matrix matrix, ShapeEx v) {
        float[] lt = new float[2];
        lt[0] = v.x + v.right;
        lt[1] = v.y + v.bottom;

        matrix.reset();
        matrix.postTranslate(lt[0] - v.right, lt[1] - v.bottom);
        matrix.postRotate(v.degree, lt[0], lt[1]);
    }

    /**
     * Same as applyTranslateRotate, with a scale about the same pivot applied before the rotation,
     * so both scaling and rotation keep that point fixed.
     */
    protected void applyTranslateScaleRotate(Matrix matrix, ShapeEx v) {
        float[] lt = new float[2];
        lt[0] = v.x + v.right;
        lt[1] = v.y + v.bottom;

        matrix.reset();
        matrix.postTranslate(lt[0] - v.right, lt[1] - v.bottom);
        matrix.postScale(v.scaleX, v.scaleY, lt[0], lt[1]);
        matrix.postRotate(v.degree, lt[0], lt[1]);
    }

    /**
     * Same steps as applyTranslateRotate; used for the text boxes and for the background bounds.
     */
    protected void applyShapeTransform(Matrix matrix, ShapeEx v) {
        float[] lt = new float[2];
        lt[0] = v.x + v.right;
        lt[1] = v.y + v.bottom;

        matrix.reset();
        matrix.postTranslate(lt[0] - v.right, lt[1] - v.bottom);
        matrix.postRotate(v.degree, lt[0], lt[1]);
    }

    /**
     * Marks the cache stale and schedules onDraw; the actual repaint happens there, not here.
     */
    public void requestRedraw() {
        this.needsRedraw = true;
        this.invalidate();
    }

    private int extraHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Ignores the parent's measure specs: the size is the stored width and height plus
        // extraHeight, plus 10 more units converted by Utils.getRealPixel when extraHeight is
        // nonzero.
        int waterH = (extraHeight == 0) ? 0 : Utils.getRealPixel(10);
        setMeasuredDimension(width, height + extraHeight + waterH);
    }

    /**
     * Like setFont, setDownFont and setSize, it indexes texts with currentIndex unchecked, so that
     * index must be valid; the change flag makes drawTextLines rebuild the Paint.
     */
    public void setColor(String color){
        this.texts.get(this.currentIndex).color = color;
        this.texts.get(this.currentIndex).colorChanged = true;
        this.requestRedraw();
    }

    public void setFont(String font){
        this.texts.get(this.currentIndex).font = font;
        // Nulling the Paint forces a rebuild, since there is no font change flag.
        this.texts.get(this.currentIndex).paint = null;
        this.requestRedraw();
    }

    public void setDownFont(boolean downFont) {
        this.texts.get(this.currentIndex).downFont = downFont;
        this.texts.get(this.currentIndex).downFontChanged = true;
        this.requestRedraw();
    }

    public void setSize(float size) {
        this.texts.get(this.currentIndex).size = size;
        this.texts.get(this.currentIndex).sizeChanged = true;
        this.requestRedraw();
    }

    /**
     * Unlike the other setters, it ignores an out-of-range currentIndex; a text change needs no
     * Paint rebuild because wrapping is redone on every repaint.
     */
    public void setText(String text){
        if(this.currentIndex >= 0 && this.currentIndex < this.texts.size()){
            this.texts.get(this.currentIndex).text = text;
            this.requestRedraw();
        }
    }

    /**
     * Style and state for one entry; paint caches the Paint built from the other fields, and the
     * three Changed flags are set by the setters and cleared by drawTextLines after a rebuild.
     */
    public class TextInfo {
        public String text;
        public String color;
        public float size;
        public String font;
        public boolean downFont;

        public Paint paint;

        public boolean downFontChanged;
        public boolean sizeChanged;
        public boolean colorChanged;
    }
}
