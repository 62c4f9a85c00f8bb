package cn.garmevio.puzzle;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.image.filter;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.info.drawTextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View
{
    private OnItemClickListener itemClickListener;
    private PolygonTemplate template;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonCardInfo[] cardInfos;
    public PolygonImageInfo[] imageInfos;
    public Rect bounds;
    public boolean needsRefresh;

    private int baseSize;
    private int maxBitmapSize;
    private boolean memoryOk;

    private int lastSelectedIndex;

    private SparseArray<Bitmap> bitmapCache;

    private int viewState;
    private drawTextInfo textInfo;
    private final int fixedSize;
    private final String cacheKey;
    private int currentIndex;
    private boolean ready;
    private int cacheIndex;
    private int pendingIndex;
    private Handler handler2;
    private XqBitmap frameBitmap;
    private XqBitmap overlayBitmap;
    Calendar calendar;
    private PhotoPickerPage.OnChooseImageListener chooseImageListener;
    private Thread loadThread;
    private boolean isLoading;
    private Runnable delayedRunnable;
    private Handler handler;
    private float scale;
    private TimerFactory timer;

    public void setTemplate1(PolygonTemplate template)
    {
        if(template != null )
        {
            cacheIndex = -1;
            // Changing the template drops the selection and tells the listener with -1.
            if(lastSelectedIndex != -1)
            {
                lastSelectedIndex = -1;
                if(itemClickListener!=null)itemClickListener.onItemClick(lastSelectedIndex);
            }
            this.template = template;
            if(imageInfos != null)
            {
                // Cell points are reassigned by position. Images beyond the new template's cell
                // count keep their old points.
                for(int i = 0; imageInfos != null && i < imageInfos.length; ++i)
                {
                    PolygonImageInfo info = imageInfos[i];
                    if(info != null && i < this.template.cellPoints.size())
                    {
                        info.points = this.template.cellPoints.get(i);
                    }
                }
                if(bounds != null)
                {
                    layoutAsync(true);
                }
            }
        }
    }

    /**
     * Like setTemplate1, but leaves image points and layout untouched.
     */
    public void setTemplate(final PolygonTemplate template)
    {
        if(template != null )
        {
            cacheIndex = -1;
            if(lastSelectedIndex != -1)
            {
                lastSelectedIndex = -1;
                if(itemClickListener != null)itemClickListener.onItemClick(lastSelectedIndex);
            }
            this.template = template;
        }
    }

    public int getViewUIWidth()
    {
        return (bounds != null ? bounds.width() : 0);
    }

    public int getViewUIHeight()
    {
        return (bounds != null ? bounds.height() : 0);
    }

    /**
     * Returns null when images or bounds are not set, the index is out of range, or the cell has
     * no points.
     */
    public Rect getImageRect(int index)
    {
        if(imageInfos != null && bounds != null)
        {
            if(index >= 0 && index < imageInfos.length)
            {
                PolygonImageInfo info = imageInfos[index];
                if(info != null && info.points != null)
                {
                    Rect r = getBounds(scalePoints(info.points, bounds.width(), bounds.height()));
                    if(r != null)
                    {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    public void reloadImage(int index)
    {
        // Drops any pending delayed rebuild so it can't redraw the cell with the old orientation.
        handler2.removeCallbacks(delayedRunnable);
        if(index >= 0 && index < imageInfos.length)
        {
            PolygonImageInfo info = imageInfos[index];
            if(info != null)
            {
                // Resetting currentIndex forces the next draw to reselect the cell's bitmap
                // instead of reusing the last one.
                currentIndex = -1;
                synchronized(bitmapCache)
                {
                    Bitmap oldbitmap = bitmapCache.get(index);
                    if(oldbitmap != null && !oldbitmap.isRecycled())
                    {
                        oldbitmap.recycle();
                    }
                }
                rotateImage90(info);
                invalidate();
            }
        }

    }

    public void setEffectParams(HashMap<String, Object> params, Bitmap mixBitmap, float scale, Bitmap bk)
    {
        // The previous frame is released before the new one is wrapped, so each call replaces
        // rather than adds.
        XqBitmapManager.release(frameBitmap);
        this.scale = scale;
        if(params != null && params.size() > 0)
        {
            // When params is non-empty it must hold all four keys with these types. A missing key
            // fails on unboxing.
            int detxure = (int) params.get("wenliIndex");
            int color = (int) params.get("colorBg");
            float alpread = (float) params.get("effAlpha");
            String group=(String)params.get("effStr");
            template.sizeIndex = detxure;
            template.spacing = alpread;
            template.group = group;
            // A colorBg of -2 keeps the current fontIndex.
            if(color != -2){
                template.fontIndex = color;
            }

        }
        frameBitmap = XqBitmapManager.wrap(cacheKey, mixBitmap);
        if (frameBitmap != null){
            frameBitmap.setActive(true);
        }
        XqBitmapManager.release(overlayBitmap);
        overlayBitmap = XqBitmapManager.wrap(cacheKey, bk);
        if (overlayBitmap != null){
            overlayBitmap.setActive(true);
        }
        postInvalidate();
    }

    public void setQRCodeImage(int index, String source, Bitmap bitmap)
    {
        synchronized(qrCodeInfos)
        {
            if(qrCodeInfos != null)
            {
                if(index >= 0 && index < qrCodeInfos.length && bitmap != null && !bitmap.isRecycled())
                {
                    XqBitmapManager.release(qrCodeInfos[index].bitmap);
                    Rect r = getBounds(scalePoints(qrCodeInfos[index].points, bounds.width(), bounds.height()));
                    if(r != null)
                    {
                        // Crops to the cell's on-screen size. On success the caller's bitmap is
                        // recycled; on failure it is kept as is. Either way the caller must not
                        // reuse it.
                        Bitmap tmpBitmap = BitmapFactoryUtils.centerCropBitmap(bitmap, r.width(), r.height(), Bitmap.Config.RGB_565);
                        if(tmpBitmap != null && !tmpBitmap.isRecycled())
                        {
                            qrCodeInfos[index].bitmap = null;
                            qrCodeInfos[index].bitmap = XqBitmapManager.wrap(cacheKey, tmpBitmap);
                            if(bitmap != null && !bitmap.isRecycled())
                                bitmap.recycle();
                        }
                        else
                        {
                            qrCodeInfos[index].bitmap = null;
                            qrCodeInfos[index].bitmap = XqBitmapManager.wrap(cacheKey, bitmap);
                        }
                        qrCodeInfos[index].source = source;
                        invalidate();
                    }
                }
            }
        }
    }

    public void setCardChoices(int index, List<CardInfo> cardInfos, int cardOffset)
    {
        if(this.cardInfos != null)
        {
            synchronized(this.cardInfos)
            {
                if(index >= 0 && index < this.cardInfos.length)
                {
                    PolygonCardInfo info = this.cardInfos[index];
                    if(info != null && info.cardData != null)
                    {
                        if(cardInfos != null && cardInfos.size() > 0)
                        {
                            if(info.cardData.selectedCardInfos != null && info.cardData.selectedCardInfos.size() > 0)
                            {
                                info.cardData.selectedCardInfos.clear();
                            }
                            int curIndex = -1;
                            // Finds the last selected card. The caller's list is kept only when
                            // some card is selected and cardOffset is exactly one past it.
                            for(int i = cardInfos.size() - 1; i >= 0; i--)
                            {
                                if(cardInfos.get(i).isSel)
                                {
                                    curIndex = i;
                                    break;
                                }
                            }
                            // A failed deep copy only logs; selectedCardInfos may then be left
                            // cleared while the bitmaps are still rebuilt.
                            try
                            {
                                info.cardData.selectedCardInfos = ArrayListToDeepClone.deepCopyList(cardInfos);
                                // With no selection, or an offset that doesn't match, every card
                                // in cardData.cardInfos is selected and the offset is set to the
                                // full count.
                                if(curIndex < 0 || cardOffset != curIndex + 1)
                                {
                                    info.cardData.selectedCardInfos = ArrayListToDeepClone.deepCopyList(info.cardData.cardInfos);
                                    info.cardData.cardOffset = info.cardData.cardInfos.size();
                                }
                                else
                                {
                                    info.cardData.cardOffset = cardOffset;
                                }
                            }
                            catch(IOException e)
                            {
                                e.printStackTrace();
                            }
                            catch(ClassNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            try
                            {
                                info.cardData.selectedCardInfos = ArrayListToDeepClone.deepCopyList(info.cardData.cardInfos);
                                info.cardData.cardOffset = info.cardData.cardInfos.size();
                            }
                            catch(IOException e)
                            {
                                e.printStackTrace();
                            }
                            catch(ClassNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Rendered bitmaps and font metrics are released and nulled so layoutCard
                        // rebuilds them from the new selection.
                        if(info.bitmaps != null)
                        {
                            for(int i = 0; i < info.bitmaps.size(); ++i)
                            {
                                XqBitmapManager.release(info.bitmaps.get(i));
                            }
                            info.bitmaps.clear();
                            info.bitmaps = null;
                        }
                        if(info.fontInfos != null)
                        {
                            info.fontInfos.clear();
                            info.fontInfos = null;
                        }
                        layoutCard(info);
                        postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * bitmaps and fontInfos are null until layoutCard fills them; setCardChoices nulls them to
     * force a rebuild.
     */
    private class PolygonCardInfo
    {
        HashMap<String, CardFontInfo> fontInfos;
        int index;
        List<XqBitmap> bitmaps;
        int iconWidth = 0;
        PolygonCardData cardData;
    }

    /**
     * The view takes ownership of bitmap and releases the previous overlay. With resize false no
     * redraw is requested.
     */
    public void setBackground(XqBitmap bitmap, boolean resize)
    {
        XqBitmapManager.release(overlayBitmap);
        overlayBitmap = bitmap;
        if(resize)
        {
            postInvalidate();
        }
    }

    public XqBitmap makeMaskBitmap(int bkColor, Bitmap bitmap, int width, int height)
    {
        XqBitmap srcBitmap = null;
        if(template.category != null)
        {
            int maxSize = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
            String str = template.category;
            // A category under the SD card path is read from storage; anything else is opened as
            // an asset path.
            if(str.contains(FileUtils.getSdCardPath()))
            {
                srcBitmap = XqBitmapManager.decodeFile(cacheKey, str, bounds.width(), bounds.height());
            }
            else
            {
                AssetManager am = getContext().getAssets();
                try
                {
                    InputStream ins = am.open(str);
                    srcBitmap = XqBitmapManager.decodeStream(cacheKey, ins, bounds.width(), bounds.height());
                    if(ins != null)
                    {
                        ins.close();
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(srcBitmap != null && srcBitmap.bitmap != null)
            {
                // Only the width is checked against the view's longer side before downscaling,
                // which keeps the decode near view size before the final resize.
                if(srcBitmap.bitmap.getWidth() > maxSize)
                {
                    Bitmap dstBitmap = Utils.scaleBitmap(srcBitmap.bitmap, maxSize);
                    XqBitmapManager.release(srcBitmap);
                    srcBitmap = XqBitmapManager.wrap(cacheKey, dstBitmap);
                }
            }
        }
        else
        {
            XqBitmapManager.release((XqBitmap) null);
            srcBitmap = null;
        }

        XqBitmap dstBitmap = null;
        // Returns null when the template has no category, decoding failed, or width or height is
        // zero. Otherwise the caller owns the returned XqBitmap.
        if((srcBitmap != null && srcBitmap.bitmap != null) && width != 0 && height != 0)
        {
            // Resized to exactly width x height so the shape lines up pixel for pixel with the
            // destination.
            if(srcBitmap.bitmap.getWidth() != width || srcBitmap.bitmap.getHeight() != height)
            {
                XqBitmap tmpBitmap = XqBitmapManager.createScaled(cacheKey, srcBitmap.bitmap, width, height, true);
                if(tmpBitmap != null)
                {
                    XqBitmapManager.release(srcBitmap);
                    srcBitmap = tmpBitmap;
                }
            }

            PaintFlagsDrawFilter f = new PaintFlagsDrawFilter( 0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            dstBitmap = XqBitmapManager.createBitmap(cacheKey, width, height, Bitmap.Config.ARGB_8888);
            if(dstBitmap != null && dstBitmap.bitmap != null)
            {
                Canvas tmpCanvas = new Canvas(dstBitmap.bitmap);
                tmpCanvas.setDrawFilter(f);
                if(bitmap == null)
                {
                    // A bkColor of -1 means opaque white; any other value is drawn as the ARGB
                    // colour given.
                    tmpCanvas.drawColor(bkColor == -1 ? 0xffffffff : bkColor);
                }
                else
                {
                    PLog.logVerbose("Mask", "循环画Bitmap");
                    // tile the texture over the whole view, scaled relative to the base size
                    int maxSize = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
                    // The texture scale follows the view's longer side relative to baseSize. For
                    // example, maxSize 1080 over baseSize 720 gives 1.5, so with scale 0.5 a 200
                    // px wide texture tiles in 150 px cells.
                    float ratio = maxSize / (float) baseSize;
                    int cutCellWidth = (int) (bitmap.getWidth() * scale * ratio);
                    int cutCellHeight = (int) (bitmap.getHeight() * scale * ratio);
                    // Ceiling division so a partial tile still covers the right and bottom edges.
                    // For example, a 1000 px wide view with 300 px cells gives (1000 + 299) / 300
                    // = 4 columns.
                    int xCount = (bounds.width() + cutCellWidth - 1) / cutCellWidth;
                    int yCount = (bounds.height() + cutCellHeight - 1) / cutCellHeight;
                    Matrix localMatrixCut = new Matrix();
                    for (int i = 0; i < yCount; ++i)
                    {
                        for (int j = 0; j < xCount; ++j)
                        {
                            localMatrixCut.reset();
                            localMatrixCut.setScale(scale * ratio, scale * ratio);
                            int tmpX = j * cutCellWidth;
                            int tmpY = i * cutCellHeight;
                            localMatrixCut.postTranslate(tmpX, tmpY);
                            tmpCanvas.drawBitmap(bitmap, localMatrixCut, null);
                        }
                    }
                }
                PLog.logVerbose("Mask", "调用底层");
                // The shape decoded from template.category is applied to the filled canvas, so the
                // result takes the colour or texture and the template's shape.
                filter.applyShapeMatting(dstBitmap.bitmap, srcBitmap.bitmap);
                XqBitmapManager.release(srcBitmap);
            }

        }
        return dstBitmap;
    }

    /**
     * Bitmaps come out in ascending key order. The array position equals the cell index only when
     * no cell is missing from the cache.
     */
    public Bitmap[] getCacheBitmaps()
    {
        Bitmap[] bitmaps = null;
        if(bitmapCache != null)
        {
            int len = bitmapCache.size();
            bitmaps = new Bitmap[len];
            for(int i = 0; i < len; i++)
            {
                bitmaps[i] = bitmapCache.get(bitmapCache.keyAt(i));
            }
        }
        return bitmaps;
    }

    PhotoPickerPage photoPicker;
    public void showPhotoPicker()
    {
        photoPicker = new PhotoPickerPage(this.getContext());
        photoPicker.setOnChooseListener( chooseImageListener);
        photoPicker.setMode(0);
        photoPicker.refreshPage();
        MainActivity.activity.showPage((IPage) photoPicker);
    }

    public void setRotationImage(final int index, final RotationImg image)
    {
        handler2.removeCallbacks(delayedRunnable);
        if(index >= 0 && index < imageInfos.length)
        {
            // Only one rotation load runs at a time; a running one is interrupted before the new
            // one starts.
            if(loadThread != null && !loadThread.isInterrupted())
            {
                loadThread.interrupt();
                loadThread = null;
            }
            loadThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs off the UI thread, so the result is drawn through the handler message
                    // rather than invalidate.
                    Bitmap oldbitmap = bitmapCache.get(index);
                    if(memoryOk)
                    {
                        if(oldbitmap != null && !oldbitmap.isRecycled())
                        {
                            oldbitmap.recycle();
                            bitmapCache.remove(index);
                        }
                    }
                    PolygonImageInfo info = imageInfos[index];
                    if(info != null)
                    {
                        info.image = image;
                        XqBitmapManager.release(info.bitmap);
                        info.bitmap = null;
                        XqBitmapManager.release(info.mask);
                        info.mask = null;
                        synchronized(bitmapCache)
                        {
                            Bitmap bitmap = bitmapCache.get(index);
                            if(bitmap != null && !bitmap.isRecycled())
                            {
                                bitmap.recycle();
                                bitmapCache.remove(index);
                            }
                        }
                        // Bitmap and mask are released first so updateImageBitmap rebuilds both
                        // for the new image.
                        updateImageBitmap(info, true, true);
                        if(memoryOk)
                            loadImageAsync(index);

                        if(handler != null)
                            handler.obtainMessage(25).sendToTarget();
                    }
                    loadThread = null;
                }
            });
            loadThread.start();
        }
    }

    public void setOutputSize(int maxBitmapSize)
    {
        this.maxBitmapSize = maxBitmapSize;
    }

    public void setSelected(int index)
    {
        if(imageInfos != null)
        {
            // Any index out of range clears the selection to -1.
            if(index < imageInfos.length && index >= 0)
                lastSelectedIndex = index;
            else
                lastSelectedIndex = -1;
            invalidate();
        }
    }

    public int getSelected()
    {
        return lastSelectedIndex;
    }

    public void zoomIn(int index)
    {
        if(index >= 0 && index < imageInfos.length)
        {
                PolygonImageInfo info = imageInfos[index];
                Rect r = info.cutRect;
                if(r != null)
                {
                    float oldScale = info.scale;
                    // The point of the scaled image under the centre of cutRect, in unscaled
                    // offsets. It is kept fixed while the scale changes.
                    int xCenter = r.width() / 2 - info.offsetX;
                    int yCenter = r.height() / 2 - info.offsetY;
                    int offsetXTmp = info.offsetX;
                    int offsetYTmp = info.offsetY;
                    info.scale += 0.05;
                    if(info.scale < info.minScale)
                    {
                        info.scale = info.minScale;
                    }
                    // Shifts the offset by how far that centre point moved. For example, width
                    // 400, offsetX 0, scale 1.0 to 1.05 gives xCenter 200, a move of 10, and
                    // offsetX -10.
                    info.offsetX = offsetXTmp - (int) (xCenter * info.scale / oldScale - xCenter);
                    info.offsetY = offsetYTmp - (int) (yCenter * info.scale / oldScale - yCenter);
                }
            currentIndex = -1;
            invalidate();
            // The cached bitmap is rebuilt 500 ms after the last zoom step, so repeated taps only
            // trigger one rebuild.
            if(memoryOk)
                scheduleDelayed(index, 500);
        }
    }

    public void zoomOut(int index)
    {
        if(index >= 0 && index < imageInfos.length)
        {
                PolygonImageInfo info = imageInfos[index];
                Rect r = info.cutRect;
                if(r != null)
                {
                    float oldScale = info.scale;
                    int xCenter = r.width() / 2 - info.offsetX;
                    int yCenter = r.height() / 2 - info.offsetY;
                    int offsetXTmp = info.offsetX;
                    int offsetYTmp = info.offsetY;
                    // Scale never drops below minScale; there is no upper bound in zoomIn.
                    info.scale -= 0.05;
                    if(info.scale < info.minScale)
                    {
                        info.scale = info.minScale;
                    }
                    info.offsetX = offsetXTmp - (int) (xCenter * info.scale / oldScale - xCenter);
                    info.offsetY = offsetYTmp - (int) (yCenter * info.scale / oldScale - yCenter);
                }
            currentIndex = -1;
            invalidate();
            if(memoryOk)
                scheduleDelayed(index, 500);
        }
    }

    public void swapImages(int dstIndex, int srcIndex, boolean reload)
    {
        // While isLoading is set, setMaskImage recycles incoming masks instead of applying them to
        // half-swapped cells.
        isLoading = true;
        if(dstIndex >= 0 && dstIndex < imageInfos.length && srcIndex >= 0 && srcIndex < imageInfos.length)
        {
            // Only image, imageIndex, effectIndex and rotation move between cells; points, scale
            // and offsets stay with the cell.
            RotationImg swap1 = imageInfos[dstIndex].image;
            int imageIndex = imageInfos[dstIndex].imageIndex;
            int effectIndex = imageInfos[dstIndex].effectIndex;
            int rotation = imageInfos[dstIndex].rotation;

            imageInfos[dstIndex].image = imageInfos[srcIndex].image;
            imageInfos[dstIndex].imageIndex = imageInfos[srcIndex].imageIndex;
            imageInfos[dstIndex].effectIndex = imageInfos[srcIndex].effectIndex;
            imageInfos[dstIndex].rotation = imageInfos[srcIndex].rotation;

            imageInfos[srcIndex].image = swap1;
            imageInfos[srcIndex].imageIndex = imageIndex;
            imageInfos[srcIndex].effectIndex = effectIndex;
            imageInfos[srcIndex].rotation = rotation;

            // Cached cell bitmaps are kept only when memoryOk, so they are dropped only in that
            // case.
            if(memoryOk)
            {
                synchronized(bitmapCache)
                {
                    Bitmap oldbitmap = bitmapCache.get(dstIndex);
                    if(oldbitmap != null && !oldbitmap.isRecycled())
                    {
                        oldbitmap.recycle();
                        bitmapCache.remove(dstIndex);
                    }
                    oldbitmap = bitmapCache.get(srcIndex);
                    if(oldbitmap != null && !oldbitmap.isRecycled())
                    {
                        oldbitmap.recycle();
                        bitmapCache.remove(srcIndex);
                    }
                }
            }
            // With reload, both cells decode afresh. Without it, the existing bitmaps and masks
            // change places and are refitted to their new frames.
            if(reload )
            {
                XqBitmapManager.release(imageInfos[dstIndex].bitmap);
                XqBitmapManager.release(imageInfos[dstIndex].mask);
                XqBitmapManager.release(imageInfos[srcIndex].bitmap);
                XqBitmapManager.release(imageInfos[srcIndex].mask);

                updateImageBitmap(imageInfos[dstIndex], reload, true);
                updateImageBitmap(imageInfos[srcIndex], reload, true);
            }
            else
            {
                XqBitmap oldBitmap = imageInfos[dstIndex].bitmap;
                XqBitmap oldMask = imageInfos[dstIndex].mask;
                imageInfos[dstIndex].bitmap = imageInfos[srcIndex].bitmap;
                imageInfos[dstIndex].mask = imageInfos[srcIndex].mask;
                imageInfos[srcIndex].bitmap = oldBitmap;
                imageInfos[srcIndex].mask = oldMask;
                fitImageToFrame(imageInfos[dstIndex]);
                fitImageToFrame(imageInfos[srcIndex]);
            }
            invalidate();
        }
        isLoading = false;
    }

    public Bitmap getSelectedImageBitmap()
    {
        Bitmap bitmap = null;
        if(imageInfos != null && lastSelectedIndex >= 0 && lastSelectedIndex < imageInfos.length)
        {
            // Expects a decoded bitmap in the selected cell; info.bitmap is dereferenced without a
            // null check.
            bitmap = imageInfos[lastSelectedIndex].bitmap.bitmap;
        }
        return bitmap;
    }

    public Bitmap getImageBitmap(int index)
    {
        Bitmap bitmap = null;

        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            synchronized(imageInfos)
            {
                bitmap = imageInfos[index].bitmap.bitmap;
            }
        }
        return bitmap;
    }

    public String getSelectedImage()
    {
        String path = null;
        if(imageInfos != null && lastSelectedIndex >= 0 && lastSelectedIndex < imageInfos.length)
        {
            path = imageInfos[lastSelectedIndex].image.path;
        }
        return path;
    }

    public int getSelectImageEffectIndex()
    {
        return getEffectIndex(lastSelectedIndex);
    }

    public int getEffectIndex(int index)
    {
        int alph = -1;
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            alph = imageInfos[index].effectIndex;
        }
        return alph;
    }

    public int getSelectImageEffectAlph()
    {
        return getEffectAlpha(lastSelectedIndex);
    }

    /**
     * The alpha is stored in imageIndex. It defaults to 0 here, while the effect index defaults to
     * -1.
     */
    public int getEffectAlpha(int index)
    {
        int alph = 0;
        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {
            alph = imageInfos[index].imageIndex;
        }
        return alph;
    }

    public void setEffectAlpha(int index, int alph)
    {

        if(imageInfos != null && index >= 0 && index < imageInfos.length)
        {

            imageInfos[index].imageIndex = alph;
            if(memoryOk)
            {
                synchronized(bitmapCache)
                {
                    Bitmap oldbitmap = bitmapCache.get(index);
                    if(oldbitmap != null && !oldbitmap.isRecycled())
                    {
                        oldbitmap.recycle();
                        bitmapCache.remove(index);
                    }
                }
            }
        }
        invalidate();
    }

    public void setEffectForAll(int effectIndex, int alph)
    {

        if(imageInfos != null && imageInfos.length > 0)
        {
            synchronized(imageInfos)
            {
                for(int i = 0; i < imageInfos.length; i++)
                {
                    PolygonImageInfo info = imageInfos[i];

                    // Masks are released so they are rebuilt with the new effect and alpha.
                    XqBitmapManager.release(info.mask);
                    info.mask = null;
                    if(memoryOk)
                    {
                        synchronized(bitmapCache)
                        {
                            Bitmap oldbitmap = bitmapCache.get(i);
                            if(oldbitmap != null && !oldbitmap.isRecycled())
                            {
                                oldbitmap.recycle();
                                bitmapCache.remove(i);
                            }
                        }
                    }
                    info.effectIndex = effectIndex;
                    info.imageIndex = alph;
                }
            }
            invalidate();
        }
    }

    public void setMaskImage(int index, int effectIndex, int alph, Bitmap bitmap)
    {
        // The view owns bitmap in both branches: it is wrapped into the cell, or recycled when a
        // swap is in progress.
        if(!isLoading)
        {
            if(imageInfos != null && index >= 0 && index < imageInfos.length)
            {
                synchronized(imageInfos[index])
                {
                    XqBitmapManager.release(imageInfos[index].mask);
                    imageInfos[index].mask = null;
                    imageInfos[index].mask = XqBitmapManager.wrap(cacheKey, bitmap);
                    if(imageInfos[index].mask != null)
                    {
                        imageInfos[index].mask.setActive(true);
                    }

                    // An out-of-range effectIndex still replaces the mask but leaves the cell's
                    // effect and alpha unchanged.
                    if(effectIndex >= 0 && effectIndex < MakeMixAndEffect.effectItems.size())
                    {
                        imageInfos[index].effectIndex = effectIndex;
                        imageInfos[index].imageIndex = alph;
                    }
                }
                if(memoryOk)
                {
                    synchronized(bitmapCache)
                    {
                        Bitmap oldbitmap = bitmapCache.get(index);
                        if(oldbitmap != null && !oldbitmap.isRecycled())
                        {
                            oldbitmap.recycle();
                            bitmapCache.remove(index);
                        }
                    }
                }
                invalidate();
            }
        }
        else
        {
            if(bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }

    }

    public Bitmap captureView()
    {
        Bitmap bitmap = null;
        if(this.isDrawingCacheEnabled())
        {
            this.destroyDrawingCache();
        }
        else
        {
            this.setDrawingCacheEnabled(true);
        }
        // Measured at an exact 256 x 256 before the drawing cache is built.
        this.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        this.buildDrawingCache();
        bitmap = this.getDrawingCache();
        // Returns null if the drawing cache could not be built; otherwise the caller owns the
        // returned bitmap.
        if(bitmap != null && !bitmap.isRecycled())
        {

            // On screens whose half width exceeds 400 px, the capture is only shrunk to half the
            // screen width. For example, 1080 px gives 540, so a 1080 px capture scales by 0.5.
            if(ShareData.screenWidth / 2 > 400)
            {
                if(bitmap.getWidth() > ShareData.screenWidth / 2)
                {
                    float per = ShareData.screenWidth / 2.0F / bitmap.getWidth();
                    Matrix matrixPer = new Matrix();
                    matrixPer.postScale(per, per);// 长和宽放大缩小的比例
                    Bitmap mirrorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixPer, true);
                    if(bitmap != null && !bitmap.isRecycled())
                    {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    bitmap = mirrorBitmap;
                }
            }
            else
            {
                // Otherwise the capture is scaled to exactly 450 px wide, which can enlarge it.
                float per = (float) 450 / bitmap.getWidth();
                Matrix matrixPer = new Matrix();
                matrixPer.postScale(per, per);// 长和宽放大缩小的比例
                Bitmap mirrorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixPer, true);
                if(bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                    bitmap = null;
                }
                bitmap = mirrorBitmap;
            }
        }
        return bitmap;

    }
}
