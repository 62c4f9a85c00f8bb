package cn.garmevio.puzzle;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.h5Data.OneImgBean;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.http.download.StringUtils;
import cn.garmevio.image.filter;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.BitmapUtils;
import cn.garmevio.utils.Data2StringUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PolygonPuzzlesView extends View{
    PhotoPickerPage photoPicker;

    private int currentIndex;
    private PolygonTemplate template;

    public boolean needsRefresh;
    private int baseSize;

    private int dragTarget;

    public Rect bounds;
    private final String cacheKey;
    Calendar calendar;

    private boolean isBusy;

    public PolygonImageInfo[] imageInfos;

    private class PolygonQRCodeInfo{
        Object source;
        PointF[] points;
        XqBitmap bitmap;
    }

    private PolygonHeaderInfo headerInfo;

    private class PolygonCardInfo{
        PolygonCardData cardData;
        int index;
        HashMap<String , CardFontInfo> fontInfos;
        List<XqBitmap> bitmaps;
        int iconWidth = 0;
    }

    private class PolygonVarFgInfo{
        PolygonVariableFgData data;
        XqBitmap bitmap;
    }

    private PolygonQRCodeInfo[] qrCodeInfos;

    private PolygonCardInfo[] cardInfos;

    private PolygonVarFgInfo[] varFgInfos;


    private XqBitmap backgroundBitmap;
    private XqBitmap maskBitmap;
    private XqBitmap overlayBitmap;
    private XqBitmap frameBitmap;

    private final int maxSize;



    /**
     * 生成一页的图片数据
     *@param curPagefileDir 该页的文件夹
     *@param mainDirName 大文件夹
     *@param cachePhotoSize  解码图片的最大边长
     *@param deleteCacheBitmap ture:删除缓存的图片 false:不删除缓存图片
     */
    public OnePageBean renderPage(String curPagefileDir, String mainDirName, int cachePhotoSize, boolean deleteCacheBitmap, boolean forSave) {
        // Returns null when bounds or imageInfos are missing. Otherwise it returns a page whose
        // background, photo atlas, mask atlas and overlay atlas files are written under
        // mainDirName/curPagefileDir.
        OnePageBean page = new OnePageBean();
        //临时目录
        String materials = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/temp/cache/";
        // The temp folder is emptied before and after each render, so "pic" and "mask" files from
        // an earlier render are never read back. If creating it fails, pieces stay in memory as
        // bitmaps instead of going through files.
        if(FileUtils.hasContent(materials))//文件夹存在则删除；
            FileUtils.deleteFolderByPath(materials);
        boolean create_MaterialsFileDirs = FileUtils.makeDirsOnSdCard(materials);
        if(bounds != null && imageInfos != null) {
            recycleCachedBitmaps();

            ArrayList<Point> imageSizes = new ArrayList<Point>();
            int i;

            //启用内存回收
            boolean recycleMemory = deleteCacheBitmap;

            // 在回收内存前计算图片的宽高
            for(i = 0; i < imageInfos.length; ++i){
                Point size = new Point();
                if(imageInfos[i] != null && imageInfos[i].points != null && imageInfos[i].bitmap != null && imageInfos[i].bitmap.bitmap != null){

                    size.x = imageInfos[i].bitmap.bitmap.getWidth();
                    size.y = imageInfos[i].bitmap.bitmap.getHeight();

                    //开启内存回收
                    if(recycleMemory) {

                        XqBitmapManager.release(imageInfos[i].bitmap);
                        imageInfos[i].bitmap = null;
                    }
                }
                if(imageInfos[i] != null && imageInfos[i].maskBitmap != null && recycleMemory) {
                    XqBitmapManager.release(imageInfos[i].maskBitmap);
                    imageInfos[i].maskBitmap = null;
                }

                imageSizes.add(size);
            }
            // 清理内存
            if(recycleMemory) {
                XqBitmapManager.release(backgroundBitmap);
                backgroundBitmap = null;
                XqBitmapManager.release(overlayBitmap);
                overlayBitmap = null;
                XqBitmapManager.release(frameBitmap);
                frameBitmap = null;
                XqBitmapManager.release(maskBitmap);
                maskBitmap = null;
                if(qrCodeInfos != null && qrCodeInfos.length > 0) {
                    for(i = 0; i < qrCodeInfos.length; ++i) {
                        if(qrCodeInfos[i] != null && qrCodeInfos[i].bitmap != null) {
                            XqBitmapManager.release(qrCodeInfos[i].bitmap);
                            qrCodeInfos[i].bitmap = null;
                        }
                    }
                }
                if(cardInfos != null && cardInfos.length > 0) {
                    for(i = 0; i < cardInfos.length; ++i) {
                        if(cardInfos[i] != null && cardInfos[i].bitmaps != null) {
                            for(int j = 0; j < cardInfos[i].bitmaps.size(); ++j) {
                                XqBitmapManager.release(cardInfos[i].bitmaps.get(j));
                            }
                            cardInfos[i].bitmaps.clear();
                        }
                    }
                }
                if(varFgInfos != null && varFgInfos.length > 0){
                    for(i = 0; i < varFgInfos.length; ++i){
                        if(varFgInfos[i] != null && varFgInfos[i].bitmap != null){
                            XqBitmapManager.release(varFgInfos[i].bitmap);
                            varFgInfos[i].bitmap = null;
                        }
                    }
                }
            }



            int actualSize = this.baseSize;
            String filePath = new File(new File(mainDirName), curPagefileDir).getAbsolutePath();


            // The canvas is 752×1336, two pixels larger than the 750×1334 page. The background
            // bean records width and height minus 2 at pack offset 1, so the page area sits inside
            // a one-pixel border.
            Bitmap canvasBitmap = Bitmap.createBitmap(752, 1336, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // A texture is tiled only when sizeIndex, spacing and group are all set. Otherwise the
            // canvas gets a solid fill of template.fontIndex.
            if(this.template.sizeIndex != -1 && this.template.spacing != -1 && this.template.group != null) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(this.getResources(), this.template.sizeIndex, op);
                int sampleSize = op.outWidth;

                XqBitmap textureBitmap = XqBitmapManager.decodeResource(cacheKey, this.getContext(), this.template.sizeIndex, 668);
                if (textureBitmap != null && textureBitmap.bitmap != null) {

                    int width = textureBitmap.bitmap.getWidth();
                    int height = textureBitmap.bitmap.getHeight();

                    XqBitmap bg2 = scaleBitmapForBg(this.template.fontIndex, width, height);
                    // mixTexture may return one of its inputs. Each input below is detached with
                    // true only when the result is a different bitmap, so a result that is the
                    // input itself is not given up.
                    Bitmap bitmap = MakeMixAndEffect.mixTexture(bg2.bitmap, textureBitmap.bitmap, 0, this.template.group, this.template.spacing);

                    //结果与原图不同时才回收原图
                    if (textureBitmap != null && textureBitmap.bitmap != null
                            && !textureBitmap.bitmap.isRecycled() && bitmap != null && !bitmap.equals(textureBitmap.bitmap)) {
                        XqBitmapManager.detach(textureBitmap, true);
                    } else {
                        XqBitmapManager.detach(textureBitmap, false);
                    }
                    if(bg2 != null && bg2.bitmap != null
                            && !bg2.bitmap.isRecycled() && bitmap != null && !bitmap.equals(bg2.bitmap)) {
                        XqBitmapManager.detach(bg2, true);
                    } else {
                        XqBitmapManager.detach(bg2, false);
                    }

                    if(bitmap != null && !bitmap.isRecycled()) {
                        // sampleSize holds the resource's natural width from the bounds-only
                        // decode, so texture_scale brings the mixed texture back to that width
                        // before width_scale maps it to the output.
                        float texture_scale = (float)sampleSize / bitmap.getWidth();
                        float width_scale = (float)1336 / this.baseSize;
                        int textureWidth = (int)(bitmap.getWidth() * texture_scale * width_scale);
                        int textureHeight = (int)(bitmap.getHeight() * texture_scale * width_scale);
                        // rows counts tiles across the 750-pixel width and columns counts tiles
                        // down the 1334-pixel height, both by ceiling division. Example: a
                        // 200-pixel tile needs (750+199)/200 = 4 across.
                        int rows = (750 + textureWidth - 1) / textureWidth;
                        int columns = (1334 + textureHeight - 1) / textureHeight;
                        Matrix canvasMatrix = new Matrix();

                        for(int r = 0; r < columns; ++r) {
                            for(int c = 0; c < rows; ++c) {
                                canvasMatrix.reset();
                                canvasMatrix.setScale(texture_scale * width_scale, texture_scale * width_scale);
                                canvasMatrix.postTranslate(c * textureWidth, r * textureHeight);
                                canvas.drawBitmap(bitmap, canvasMatrix, null);
                            }
                        }

                        if(bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } else {
                        canvas.drawColor(this.template.fontIndex);
                    }
                }
            } else {
                canvas.drawColor(this.template.fontIndex);
            }

            if (canvasBitmap != null && !canvasBitmap.isRecycled()){
                OneImgBean bg = new OneImgBean();
                bg.left = 0;
                bg.top = 0;
                bg.height = canvasBitmap.getHeight() - 2;
                bg.width = canvasBitmap.getWidth() - 2;
                bg.packX = 1;
                bg.packY = 1;
                // File names combine the current time with a random 0–99 suffix, so two saves in
                // the same millisecond rarely collide.
                String cacheName = "bg_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                String r = h5Utils.saveBitmap(filePath, cacheName, canvasBitmap,
                        Bitmap.CompressFormat.JPEG, ".img");
                if (r != null) {
                    bg.fileName = cacheName;
                    bg.fileUrl = "file://" + r;
                    page.backgroundImages.add(bg);
                }
            }

            if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
                canvasBitmap.recycle();
            }


            XqBitmap foregroundBitmap;
            float shade_scale_x;
            int shadowWidth;
            int shadowHeight;
            // With a foreground, all slots and headers are laid out in the 1152×2048 space of the
            // scaled foreground, so shades can be cropped from it directly. Without one, they are
            // laid out in the 750×1334 page space.
            if(this.template.foreground != null) {

                String filePathBitmap = this.template.foreground;
                XqBitmap sourceBitmap;
                if(filePathBitmap.contains(FileUtils.getSdCardPath())) {
                    // Paths that contain the SD card root are read as files, and anything else is
                    // opened as an asset path. The header, category, variable foreground and QR
                    // sources below follow the same rule.
                    sourceBitmap = XqBitmapManager.decodeFileToSize(this.cacheKey, filePathBitmap, cachePhotoSize, cachePhotoSize);
                } else {
                    AssetManager assets = this.getContext().getAssets();
                    sourceBitmap = null;

                    try {
                        InputStream is = assets.open(filePathBitmap);
                        sourceBitmap = XqBitmapManager.decodeStreamToSize(this.cacheKey, is, cachePhotoSize, cachePhotoSize);
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // If decoding failed, sourceBitmap is passed through unchanged, so
                // foregroundBitmap may be null or unusable. Every later use checks it first.
                if(sourceBitmap != null && sourceBitmap.bitmap != null && !sourceBitmap.bitmap.isRecycled()) {
                    foregroundBitmap = XqBitmapManager.createScaledBitmap(this.cacheKey, sourceBitmap.bitmap, 1152, 2048, true);
                    XqBitmapManager.release(sourceBitmap);
                } else {
                    foregroundBitmap = sourceBitmap;
                }
                // 1.536 is 1152/750, the width ratio between the foreground space and the 750×1334
                // page. Every position and size laid out in foreground space is divided by it
                // before it is stored.
                shade_scale_x = 1.536f;
                shadowHeight = 2048;
                shadowWidth = 1152;
            } else {
                foregroundBitmap = null;
                shade_scale_x = 1;
                shadowHeight = 1334;
                shadowWidth = 750;
            }


            for(i = 0; i < this.imageInfos.length; ++i) {
                PolygonImageInfo curImageSize = this.imageInfos[i];
                Point curSize = imageSizes.get(i);
                if(curImageSize != null && curImageSize.points != null && curImageSize.image != null && curSize.x > 0 && curSize.y > 0) {

                    Point[] scaledPoints = this.scalePoints(curImageSize.points, shadowWidth, shadowHeight);
                    Rect scaledBounds = this.getBounds(scaledPoints);
                    if(scaledBounds != null) {

                        int w = Math.round(curImageSize.scale * curSize.x);
                        int h = Math.round(curSize.y * curImageSize.scale);
                        // Maps the photo's displayed size from view bounds into layout space.
                        // Example: a photo shown 400 pixels wide in a 600-wide view becomes 500
                        // with shadowWidth 750, or about 768 with 1152.
                        float scaledW = (float) w * shadowWidth / this.bounds.width();
                        float scaledH = (float) h * shadowHeight / this.bounds.height();
                        if (scaledW < scaledH) {
                            // When the scaled size is within one pixel of the slot size, it snaps
                            // to the slot size exactly. This keeps float rounding from leaving a
                            // one-pixel gap along the shorter side. The longer side is simply
                            // rounded.
                            w = Math.abs(scaledW - scaledBounds.width()) < 1.0F ? scaledBounds.width() : Math.round(scaledW);
                            h = Math.round(scaledH);
                        } else {

                            w = Math.round(scaledW);
                            h = Math.abs(scaledH - scaledBounds.height()) < 1.0F ? scaledBounds.height() : Math.round(scaledH);
                        }
                        // Both decode bounds use the larger side, so the decoded photo is big
                        // enough in either direction. cachePhotoSize caps that bound.
                        h = w>h ? w : h;

                        if(h > cachePhotoSize) {
                            h = cachePhotoSize;
                        }


                        XqBitmap photoBitmap = XqBitmapManager.decodeFileToSize(cacheKey, curImageSize.image.path, h, h);
                        if(photoBitmap != null && photoBitmap.bitmap != null) {
                            XqBitmap resultImageBmp = photoBitmap;
                            XqBitmap effectBitmap;
                            // Transforms run in a fixed order: the image's own rotation, then the
                            // horizontal flip, then the slot rotation (the only filtered one).
                            // Each step releases its input. A rotation that is any multiple of
                            // 360, including negative ones, is skipped.
                            if(Math.abs(curImageSize.image.rotation % 360) != 0) {

                                Matrix rotateMatrix = new Matrix();
                                rotateMatrix.setRotate(curImageSize.image.rotation % 360);
                                effectBitmap = XqBitmapManager.createBitmap(cacheKey, resultImageBmp.bitmap, 0, 0, resultImageBmp.bitmap.getWidth(), resultImageBmp.bitmap.getHeight(), rotateMatrix, false);

                                XqBitmapManager.release(resultImageBmp);
                                resultImageBmp = effectBitmap;
                            }

                            if(curImageSize.flipped) {

                                Matrix maskMatrix = new Matrix();
                                maskMatrix.setScale(-1.0F, 1.0F);
                                effectBitmap = XqBitmapManager.createBitmap(cacheKey, resultImageBmp.bitmap, 0, 0, resultImageBmp.bitmap.getWidth(), resultImageBmp.bitmap.getHeight(), maskMatrix, false);
                                XqBitmapManager.release(resultImageBmp);
                                resultImageBmp = effectBitmap;
                            }

                            if(resultImageBmp != null && Math.abs(curImageSize.rotation % 360) != 0 &&  resultImageBmp!= null && resultImageBmp.bitmap!= null) {
                                Matrix rotateMatrix = new Matrix();
                                rotateMatrix.setRotate(curImageSize.rotation % 360);
                                effectBitmap = XqBitmapManager.createBitmap(cacheKey, resultImageBmp.bitmap, 0, 0, resultImageBmp.bitmap.getWidth(), resultImageBmp.bitmap.getHeight(), rotateMatrix, true);

                                XqBitmapManager.release(resultImageBmp);
                                resultImageBmp = effectBitmap;
                            }

                            Bitmap effectBitmap2 = null;
                            if(resultImageBmp != null && resultImageBmp.bitmap != null && curImageSize.effectIndex > 0){
                                // The effect runs on a copy, so resultImageBmp is still intact for
                                // the blend below. Only a positive effectIndex triggers it.
                                effectBitmap2 = MakeMixAndEffect.applyEffect(this.getContext(), resultImageBmp.bitmap.copy(Bitmap.Config.ARGB_8888, true), curImageSize.effectIndex, true);

                            }
                            // size_scale is taken against the transformed bitmap's width, so
                            // createMaskedImage receives the factor from that bitmap to the target
                            // width w.
                            float size_scale = (float)w / resultImageBmp.bitmap.getWidth();

                            // Integer arithmetic multiplies before dividing, so the offset keeps
                            // its precision before truncating toward zero.
                            int offsetX = curImageSize.offsetX * shadowWidth / this.bounds.width();
                            int offsetY = curImageSize.offsetY * shadowHeight / this.bounds.height();

                            Bitmap effectBitmapPiece;
                            // The blend runs only when an effect result exists and imageIndex is
                            // positive. Otherwise any effect result is discarded and the
                            // transformed photo is masked as it is.
                            if (effectBitmap2 != null && !effectBitmap2.isRecycled() && curImageSize.imageIndex > 0) {//图片蒙版、滤镜都执行
                                Bitmap blendBitmap = ImageProcessor.blend(resultImageBmp.bitmap, effectBitmap2, curImageSize.imageIndex, Bitmap.Config.ARGB_8888);
                                XqBitmapManager.release(resultImageBmp);
                                if (effectBitmap2 != null && !effectBitmap2.isRecycled()) {
                                    effectBitmap2.recycle();
                                }

                                effectBitmapPiece = this.createMaskedImage(blendBitmap, scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);
                                if(blendBitmap != null && !blendBitmap.isRecycled()) {
                                    blendBitmap.recycle();
                                }

                                if(effectBitmapPiece != null && !effectBitmapPiece.isRecycled()){
                                    effectBitmapPiece = MakeMixAndEffect.processPiece(effectBitmapPiece);
                                }
                            } else {
                                if (effectBitmap2 != null && !effectBitmap2.isRecycled()) {//滤镜执行，图片蒙版不执行
                                    effectBitmap2.recycle();
                                }

                                effectBitmapPiece = this.createMaskedImage(resultImageBmp.bitmap, scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);

                                XqBitmapManager.release(resultImageBmp);
                                if (effectBitmapPiece != null && !effectBitmapPiece.isRecycled()){
                                    effectBitmapPiece = MakeMixAndEffect.processPiece(effectBitmapPiece);
                                }
                            }

                            OneImgBean z;
                            // With no foreground and a polygon that matchesCorners accepts, the
                            // piece is stored as a plain JPEG with no mask.
                            if(this.template.foreground == null && this.matchesCorners(scaledPoints) ) {//不透明
                                z = new OneImgBean();
                                z.left = scaledBounds.left;
                                z.top = scaledBounds.top;
                                z.height = scaledBounds.height();
                                z.width = scaledBounds.width();
                                // When the temp folder exists, the piece goes to disk and the
                                // in-memory reference is dropped. The atlas step reads it back
                                // from cachePath and deletes the file.
                                if (create_MaterialsFileDirs) {
                                    z.cachePath = h5Utils.saveBitmap(materials, "pic" + i, effectBitmapPiece, Bitmap.CompressFormat.JPEG, ".img");
                                    z.hasMask = false;
                                    z.maskCachePath = null;
                                    effectBitmapPiece = null;
                                }

                                z.bitmap = effectBitmapPiece;
                                page.photoImages.add(z);
                            } else {

                                // The piece is saved before the mask decisions, so every masked
                                // branch can set cachePath from the same file.
                                String cacheName = h5Utils.saveBitmap(materials, "pic" + i, effectBitmapPiece, Bitmap.CompressFormat.JPEG, ".img");
                                String maskPath;
                                if(this.template.foreground != null) {
                                    if (foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled()) {

                                        Bitmap mask = this.createPolygonMask(scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);
                                        // The shade is cut from the foreground at the slot bounds,
                                        // both in the 1152×2048 foreground space.
                                        Bitmap shadeBitmap = this.cropBitmap(foregroundBitmap.bitmap, scaledBounds);

                                        if (shadeBitmap == null || shadeBitmap.isRecycled() ) {//透明

                                            z = new OneImgBean();
                                            z.left = scaledBounds.left / shade_scale_x;
                                            z.top = scaledBounds.top / shade_scale_x;
                                            z.height = scaledBounds.height() / shade_scale_x;
                                            z.width = scaledBounds.width() / shade_scale_x;
                                            // Scaling by 1/shade_scale_x brings the mask from
                                            // foreground space back to page space. The original is
                                            // recycled only when scaleBitmap returned a different
                                            // bitmap.
                                            Bitmap m3 = this.scaleBitmap(1.0F / shade_scale_x, mask);
                                            if(m3 != null && !m3.isRecycled() && !m3.equals(mask)) {
                                                mask.recycle();
                                            }

                                            if (create_MaterialsFileDirs){
                                                z.cachePath = cacheName;
                                                maskPath = h5Utils.saveBitmap(materials, "mask" + i, m3, Bitmap.CompressFormat.PNG, ".img");//存储路径
                                                z.maskCachePath = maskPath;
                                                z.hasMask = true;
                                                m3 = null;
                                            }
                                            z.bitmap = m3;
                                            page.photoImages.add(z);
                                        }else {
                                            //遮罩尺寸与蒙版不同时缩放到蒙版尺寸
                                            if(shadeBitmap.getWidth() != mask.getWidth() || shadeBitmap.getHeight() != mask.getHeight()){
                                                Matrix matrix = new Matrix();
                                                int maskWidth = shadeBitmap.getWidth();
                                                int maskHeight = shadeBitmap.getHeight();
                                                int canvasBmpWidth = mask.getWidth();
                                                int canvasBmpHeight = mask.getHeight();
                                                matrix.setScale(((float)canvasBmpWidth / maskWidth), ((float)canvasBmpHeight / maskHeight));
                                                Bitmap scaledBitmap = Bitmap.createBitmap(canvasBmpWidth, canvasBmpHeight, shadeBitmap.getConfig());
                                                new Canvas(scaledBitmap).drawBitmap(shadeBitmap, matrix, null);
                                                shadeBitmap.recycle();
                                                shadeBitmap = scaledBitmap;
                                            }

                                            if(shadeBitmap == null || shadeBitmap.isRecycled() ) {//透明

                                                z = new OneImgBean();
                                                z.left = scaledBounds.left / shade_scale_x;
                                                z.top = scaledBounds.top / shade_scale_x;
                                                z.height = scaledBounds.height() / shade_scale_x;
                                                z.width = scaledBounds.width() / shade_scale_x;
                                                Bitmap m3 = this.scaleBitmap(1.0F / shade_scale_x, mask);
                                                if(m3 != null && !m3.isRecycled() && !m3.equals(mask)) {
                                                    mask.recycle();
                                                }

                                                if (create_MaterialsFileDirs){
                                                    z.cachePath = cacheName;
                                                    maskPath = h5Utils.saveBitmap(materials, "mask" + i, m3, Bitmap.CompressFormat.PNG, ".img");//存储路径
                                                    z.maskCachePath = maskPath;
                                                    z.hasMask = true;
                                                    m3 = null;
                                                }
                                                z.bitmap = m3;
                                                page.photoImages.add(z);
                                            }else {

                                                // applyShade takes the shade into the mask, and the
                                                // shade is not needed after that.
                                                filter.applyShade(mask, shadeBitmap);
                                                if(shadeBitmap != null && !shadeBitmap.isRecycled()) {
                                                    shadeBitmap.recycle();
                                                }

                                                z = new OneImgBean();
                                                z.left = scaledBounds.left / shade_scale_x;
                                                z.top = scaledBounds.top / shade_scale_x;
                                                z.height = scaledBounds.height() / shade_scale_x;
                                                z.width = scaledBounds.width() / shade_scale_x;
                                                Bitmap m3 = this.scaleBitmap(1.0F / shade_scale_x, mask);
                                                if(m3 != null && !m3.isRecycled() && !m3.equals(mask)) {
                                                    mask.recycle();
                                                }

                                                if (create_MaterialsFileDirs){
                                                    z.cachePath = cacheName;
                                                    maskPath = h5Utils.saveBitmap(materials, "mask" + i, m3, Bitmap.CompressFormat.PNG, ".img");//存储路径
                                                    z.maskCachePath = maskPath;
                                                    z.hasMask = true;
                                                    m3 = null;
                                                }
                                                z.bitmap = m3;
                                                page.photoImages.add(z);

                                            }
                                        }
                                    } else {
                                        z = new OneImgBean();
                                        z.left = scaledBounds.left / shade_scale_x;
                                        z.top = scaledBounds.top / shade_scale_x;
                                        z.height = scaledBounds.height() / shade_scale_x;
                                        z.width = scaledBounds.width() / shade_scale_x;
                                        // Without a usable foreground bitmap, the piece itself is
                                        // scaled back to page space, and a mask is built only when
                                        // the temp folder exists.
                                        Bitmap m2 = this.scaleBitmap(1.0F / shade_scale_x, effectBitmapPiece);
                                        if(m2 != null && !m2.isRecycled() && !m2.equals(effectBitmapPiece)) {
                                            effectBitmapPiece.recycle();
                                        }

                                        if (create_MaterialsFileDirs){
                                            z.cachePath = cacheName;
                                            Bitmap mask2 = this.createPolygonMask(scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);
                                            maskPath = h5Utils.saveBitmap(materials, "mask" + i, mask2, Bitmap.CompressFormat.PNG, ".img");//存储路径
                                            z.maskCachePath = maskPath;
                                            z.hasMask = true;
                                            m2 = null;
                                        }
                                        z.bitmap = m2;
                                        page.photoImages.add(z);
                                    }
                                } else {
                                    z = new OneImgBean();
                                    z.left = scaledBounds.left;
                                    z.top = scaledBounds.top;
                                    z.height = scaledBounds.height();
                                    z.width = scaledBounds.width();

                                    if (create_MaterialsFileDirs) {
                                        z.cachePath = cacheName;
                                        Bitmap mask1 = this.createPolygonMask(scaledPoints, offsetX, offsetY, curImageSize.rotation, size_scale);
                                        z.maskCachePath = h5Utils.saveBitmap(materials, "mask" + i, mask1, Bitmap.CompressFormat.PNG, ".img");
                                        z.hasMask = true;
                                        effectBitmapPiece = null;
                                    }

                                    z.bitmap = effectBitmapPiece;
                                    page.photoImages.add(z);
                                }
                            }
                        }
                    }
                }
            }
            String shadeCachePath;
            // The foreground is written to the temp folder and released here, so it does not
            // occupy memory while the atlases are built. The header step reloads it from
            // shadeCachePath.
            if(create_MaterialsFileDirs && foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled()) {
                shadeCachePath = h5Utils.saveBitmap(materials, "mask", foregroundBitmap.bitmap, Bitmap.CompressFormat.PNG, ".img");
                XqBitmapManager.release(foregroundBitmap);
                foregroundBitmap = null;
            } else {
                shadeCachePath = null;
            }

            // 把所有图片块拼成一张大图
            if (page.photoImages != null && page.photoImages.size() > 0) {
                ArrayList<OneImgBean> polygonPieces = new ArrayList<OneImgBean>();
                polygonPieces.addAll(page.photoImages);
                // The sort is by width descending, then height descending, so the first piece is
                // the widest. sumWidth never grows after it is set, so the sort order is what
                // keeps every later piece inside the atlas width.
                Collections.sort(polygonPieces, new Comparator<Object>() {
                    @Override
                    public int compare(Object a, Object b) {
                        return compareBeans((OneImgBean) a, (OneImgBean) b);

                    }

                    public int compareBeans(OneImgBean obj1, OneImgBean obj2) {
                        int ret = 0;
                        if (obj1.width < obj2.width) {
                            ret = 1;
                        } else if (obj1.width > obj2.width) {
                            ret = -1;
                        } else if (obj1.height < obj2.height) {
                            ret = 1;
                        } else if (obj1.height > obj2.height) {
                            ret = -1;
                        }
                        return ret;
                    }
                });
                // Packs the pieces into one atlas. Each piece is padded by one pixel on every side
                // (+2). The first and widest piece fixes the atlas width. Every later unplaced
                // piece opens a new row 5 pixels below the previous one. At most one more piece
                // shares that row, and only if it is no taller and fits in the width left over.
                // Example: a first piece of 300×200 gives 302×202. A 150×100 piece then opens a
                // row with sumHeight 309 and packY 208. A 100×80 piece fits beside it (302-152-5 =
                // 145 ≥ 102) at packX 158, packY 208.
                float sumWidth = polygonPieces.get(0).width + 2.0F;
                float sumHeight = 2.0F + polygonPieces.get(0).height;
                polygonPieces.get(0).packX = 1.0F;
                polygonPieces.get(0).packY = 1.0F;
                ArrayList<OneImgBean> templateImages1 = new ArrayList<OneImgBean>();
                templateImages1.addAll(polygonPieces);
                templateImages1.remove(0);
                ArrayList<OneImgBean> temp1 = new ArrayList<OneImgBean>();
                for (int j = 0; j < templateImages1.size(); j++) {
                    OneImgBean pos = templateImages1.get(j);
                    if (temp1.contains(pos))
                        continue;
                    float posWidth = 2.0F + pos.width;
                    float posHeight = 2.0F + pos.height;
                    sumHeight = 5.0F + posHeight + sumHeight;
                    pos.packX = 1.0F;
                    pos.packY = sumHeight - posHeight + 1.0F;
                    temp1.add(pos);
                    for (int g = j + 1; g < templateImages1.size(); g++) {
                        OneImgBean temp = templateImages1.get(g);
                        if (temp1.contains(temp))
                            continue;
                        float tempWidth = temp.width + 2.0F;
                        if (temp.height + 2.0F <= posHeight && sumWidth - posWidth - 5.0F >= tempWidth) {
                            temp.packX = 5.0F + posWidth + 1.0F;
                            temp.packY = sumHeight - posHeight + 1.0F;
                            temp1.add(temp);
                            break;
                        }
                    }
                }
                canvasBitmap = Bitmap.createBitmap((int) sumWidth, (int) sumHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
                for (int cur = 0; cur < polygonPieces.size(); cur++) {
                    OneImgBean z = polygonPieces.get(cur);
                    Bitmap r1;
                    if (create_MaterialsFileDirs) {
                        r1 = BitmapUtils.decodeFile(z.cachePath);
                        FileUtils.deleteFolderByPath(z.cachePath);
                    } else {
                        r1 = z.bitmap;
                    }

                    if (r1 != null && !r1.isRecycled()) {
                        // The destination rect runs from packX-1 to packX+width+1, so each piece
                        // is stretched over its whole padded cell, including the one-pixel border.
                        canvas.drawBitmap(r1, null, new Rect((int) (z.packX - 1.0F), (int) (z.packY - 1.0F)
                                        , (int) (z.packX + z.width + 1.0F), (int) (z.packY + z.height + 1.0F))
                                , null);
                        r1.recycle();
                    }
                    z.bitmap = null;
                }

                String fileName = "Pic_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                PLog.log("SAVE","图片保存成jpg");
                String maskName = h5Utils.saveBitmap(filePath, fileName, canvasBitmap,
                        Bitmap.CompressFormat.JPEG, ".img");
                if (maskName != null) {
                    for (int cur = 0; cur < polygonPieces.size(); cur++) {
                        OneImgBean z = polygonPieces.get(cur);
                        z.fileName = fileName;
                        z.fileUrl = "file://" + maskName;
                    }
                } else {
                    // If the atlas file could not be written, all photo entries are dropped, so
                    // the page never lists a photo whose file is missing.
                    page.photoImages.clear();
                }
                // 有蒙版时再拼一张蒙版大图
                boolean hasMaskPiece = false;
                for (int k = 0; k < polygonPieces.size(); k++) {
                    if (polygonPieces.get(k).maskCachePath != null) {
                        hasMaskPiece = true;
                        break;
                    }
                }
                if (hasMaskPiece) {
                    // The mask atlas reuses the same size and pack positions as the photo atlas,
                    // so each mask lines up pixel for pixel with its photo piece.
                    canvasBitmap = Bitmap.createBitmap((int) sumWidth, (int) sumHeight, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(canvasBitmap);
                    for (int cur = 0; cur < polygonPieces.size(); cur++) {
                        OneImgBean z = polygonPieces.get(cur);
                        Bitmap r1;
                        if (create_MaterialsFileDirs) {
                            r1 = BitmapUtils.decodeFile(z.maskCachePath);
                            FileUtils.deleteFolderByPath(z.maskCachePath);
                        } else {
                            r1 = z.bitmap;
                        }

                        if (r1 != null && !r1.isRecycled()) {
                            canvas.drawBitmap(r1, null, new Rect((int) (z.packX - 1.0F), (int) (z.packY - 1.0F)
                                            , (int) (z.packX + z.width + 1.0F), (int) (z.packY + z.height + 1.0F))
                                    , null);
                            r1.recycle();
                        }
                        z.bitmap = null;
                    }
                    fileName = "shade_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                    PLog.log("SAVE","图片保存成png");
                    maskName = h5Utils.saveBitmap(filePath, fileName, canvasBitmap,
                            Bitmap.CompressFormat.PNG, ".img");
                    if (maskName != null) {
                        for (int cur = 0; cur < polygonPieces.size(); cur++) {
                            OneImgBean z = polygonPieces.get(cur);
                            z.maskFileName = fileName;
                            z.maskFileUrl = "file://" + maskName;
                        }
                    } else {
                        page.photoImages.clear();
                    }
                }

            }

            if(this.headerInfo != null && this.headerInfo.points != null && this.headerInfo.source != null) {
                // The foreground is reloaded only when it was saved above. Otherwise the earlier
                // foregroundBitmap is used as it stands.
                if(create_MaterialsFileDirs && shadeCachePath != null) {
                    Bitmap bitmap = BitmapUtils.decodeFile(shadeCachePath);
                    foregroundBitmap = XqBitmapManager.wrap(cacheKey, bitmap);
                }

                Point[] scaledPoints = this.scalePoints(this.headerInfo.points, shadowWidth, shadowHeight);
                Rect scaledBounds = this.getBounds(scaledPoints);
                Object headerSource = this.headerInfo.source;
                XqBitmap headerBitmap;
                if(headerSource instanceof Integer) {
                    headerBitmap = XqBitmapManager.decodeResourceToSize(cacheKey, this.getContext(), ((Integer)headerSource).intValue(), scaledBounds.width(), scaledBounds.height());
                } else if(headerSource instanceof String) {
                    String path = (String)headerSource;
                    if(path.contains(FileUtils.getSdCardPath())) {
                        headerBitmap = XqBitmapManager.decodeFileToSize(cacheKey, path, scaledBounds.width(), scaledBounds.height());
                    } else {
                        AssetManager extraSource = this.getContext().getAssets();
                        headerBitmap = null;

                        try {
                            InputStream overlayBitmap1 = extraSource.open(path);
                            headerBitmap = XqBitmapManager.decodeStreamToSize(cacheKey, overlayBitmap1, scaledBounds.width(), scaledBounds.height());
                            if (overlayBitmap1 != null) {
                                overlayBitmap1.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    headerBitmap = null;
                }
                Point[] z1 = new Point[scaledPoints.length];
                if(headerBitmap != null && headerBitmap.bitmap != null && !headerBitmap.bitmap.isRecycled()) {
                    for(int j = 0; j < scaledPoints.length; ++j) {
                        // Points are shifted relative to the header bounds, so the polygon is
                        // drawn inside a bitmap of the bounds' size.
                        z1[j] = new Point(scaledPoints[j].x - scaledBounds.left, scaledPoints[j].y - scaledBounds.top);
                    }

                    if(z1 != null && z1.length > 0) {
                        Bitmap nu = Bitmap.createBitmap(scaledBounds.width(), scaledBounds.height(), Bitmap.Config.ARGB_8888);

                        Canvas _canvas1 = new Canvas(nu);
                        Path path1 = this.buildPath(z1);
                        Paint _paint = new Paint();
                        _paint.setFilterBitmap(true);
                        _paint.setAntiAlias(true);
                        _paint.setColor(-65536);
                        _canvas1.drawPath(path1, _paint);
                        Bitmap canvasBmp = Bitmap.createBitmap(scaledBounds.width(), scaledBounds.height(), Bitmap.Config.ARGB_8888);
                        Canvas nu2Canvas = new Canvas(canvasBmp);
                        nu2Canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        float _scale;
                        // This is cover scaling: the larger of the two ratios fills the bounds in
                        // both directions, and the translate centres the overflow. Example: bounds
                        // 200×100 with a 100×100 image give ratios 2 and 1, so the scale is 2 and
                        // the 200×200 result is shifted up by 50.
                        if((float)scaledBounds.width() / headerBitmap.bitmap.getWidth() > (float)scaledBounds.height() / headerBitmap.bitmap.getHeight()) {
                            _scale = (float)scaledBounds.width() / headerBitmap.bitmap.getWidth();
                        } else {
                            _scale = (float)scaledBounds.height() / headerBitmap.bitmap.getHeight();
                        }

                        Matrix _matrix1 = new Matrix();
                        _matrix1.postScale(_scale, _scale);
                        _matrix1.postTranslate((scaledBounds.width() - headerBitmap.bitmap.getWidth() * _scale) / 2.0F, (scaledBounds.height() - _scale * headerBitmap.bitmap.getHeight()) / 2.0F);
                        if(_matrix1 != null) {
                            nu2Canvas.drawBitmap(headerBitmap.bitmap, _matrix1, _paint);

                            XqBitmapManager.release(headerBitmap);
                            headerBitmap = null;
                            if(nu != null && !nu.isRecycled()) {
                                // The filled polygon in nu cuts canvasBmp to the header shape. nu
                                // is recycled right after, and the check further down covers the
                                // case where this block did not run.
                                JniUtils.getMaskedBitmap(canvasBmp, nu);
                                nu.recycle();
                                if(canvasBmp != null && !canvasBmp.isRecycled()) {
                                    OneImgBean m1;
                                    // Without a foreground, the header stays in page space
                                    // unscaled. With a usable foreground, it is shaded where a
                                    // shade can be cropped, and in every case it is scaled back by
                                    // 1/shade_scale_x like the photo pieces.
                                    if(this.template.foreground == null) {
                                        m1 = new OneImgBean();
                                        m1.left = scaledBounds.left;
                                        m1.top = scaledBounds.top;
                                        m1.height = scaledBounds.height();
                                        m1.width = scaledBounds.width();
                                        m1.bitmap = canvasBmp;
                                        page.headerImages.add(m1);
                                    } else if(foregroundBitmap != null && foregroundBitmap.bitmap != null && !foregroundBitmap.bitmap.isRecycled() ) {

                                        Bitmap shadeBitmap = this.cropBitmap(foregroundBitmap.bitmap, scaledBounds);
                                        if (!(shadeBitmap == null || shadeBitmap.isRecycled()) ) {
                                            //遮罩尺寸与头像不同时缩放到头像尺寸
                                            if(shadeBitmap.getWidth() != canvasBmp.getWidth() || shadeBitmap.getHeight() != canvasBmp.getHeight()) {
                                                Matrix matrix = new Matrix();
                                                int maskWidth = shadeBitmap.getWidth();
                                                int maskHeight = shadeBitmap.getHeight();
                                                int canvasBmpWidth = canvasBmp.getWidth();
                                                int canvasBmpHeight = canvasBmp.getHeight();
                                                matrix.setScale(((float)canvasBmpWidth / maskWidth), ((float)canvasBmpHeight / maskHeight));
                                                Bitmap scaledBitmap = Bitmap.createBitmap(canvasBmpWidth, canvasBmpHeight, shadeBitmap.getConfig());
                                                new Canvas(scaledBitmap).drawBitmap(shadeBitmap, matrix, null);
                                                shadeBitmap.recycle();
                                                shadeBitmap = scaledBitmap;
                                            }

                                            if (!(shadeBitmap == null ||  shadeBitmap.isRecycled()) ) {
                                                filter.applyShade(canvasBmp, shadeBitmap);
                                                if(shadeBitmap != null && !shadeBitmap.isRecycled()) {
                                                    shadeBitmap.recycle();
                                                }
                                                m1 = new OneImgBean();
                                                m1.left = scaledBounds.left / shade_scale_x;
                                                m1.top = scaledBounds.top / shade_scale_x;
                                                m1.height = scaledBounds.height() / shade_scale_x;
                                                m1.width = scaledBounds.width() / shade_scale_x;
                                                m1.bitmap = this.scaleBitmap(1.0F / shade_scale_x, canvasBmp);
                                                page.headerImages.add(m1);

                                            } else {
                                                m1 = new OneImgBean();
                                                m1.left = scaledBounds.left / shade_scale_x;
                                                m1.top = scaledBounds.top / shade_scale_x;
                                                m1.height = scaledBounds.height() / shade_scale_x;
                                                m1.width = scaledBounds.width() / shade_scale_x;
                                                m1.bitmap = this.scaleBitmap(1.0F / shade_scale_x, canvasBmp);
                                                page.headerImages.add(m1);
                                            }
                                        } else {
                                            m1 = new OneImgBean();
                                            m1.left = scaledBounds.left / shade_scale_x;
                                            m1.top = scaledBounds.top / shade_scale_x;
                                            m1.height = scaledBounds.height() / shade_scale_x;
                                            m1.width = scaledBounds.width() / shade_scale_x;
                                            m1.bitmap = this.scaleBitmap(1.0F / shade_scale_x, canvasBmp);
                                            page.headerImages.add(m1);
                                        }
                                    } else {
                                        m1 = new OneImgBean();
                                        m1.left = scaledBounds.left / shade_scale_x;
                                        m1.top = scaledBounds.top / shade_scale_x;
                                        m1.height = scaledBounds.height() / shade_scale_x;
                                        m1.width = scaledBounds.width() / shade_scale_x;
                                        m1.bitmap = this.scaleBitmap(1.0F / shade_scale_x, canvasBmp);
                                        page.headerImages.add(m1);
                                    }
                                }
                            }
                        }

                        if(nu != null && !nu.isRecycled()) {
                            nu.recycle();
                        }
                    }

                    XqBitmapManager.release(headerBitmap);
                }
            }

            XqBitmapManager.release(foregroundBitmap);
            if(this.template.category != null) {
                XqBitmap categoryBitmap = null;
                // columns decides the type of template.category: 0 means an Integer resource id,
                // and any other value a String path. A mismatch throws ClassCastException at the
                // cast.
                if(this.template.columns == 0) {
                    categoryBitmap = XqBitmapManager.decodeResourceToSize(this.cacheKey, this.getContext(), ((Integer)this.template.category).intValue(), 750, 1334);
                } else {
                    String categoryPath = (String)this.template.category;
                    if(categoryPath.contains(FileUtils.getSdCardPath())) {
                        categoryBitmap = XqBitmapManager.decodeFileToSize(this.cacheKey, categoryPath, 750, 1334);
                    } else {
                        AssetManager _cs = this.getContext().getAssets();

                        try {
                            InputStream is1 = _cs.open(categoryPath);
                            categoryBitmap = XqBitmapManager.decodeStreamToSize(this.cacheKey, is1, 750, 1334);
                            if (is1 != null) {
                                is1.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only images wider than 1334 are reduced. If limitSize returns null, the wrapped
                // result has no bitmap and the check below skips the category.
                if (categoryBitmap != null && categoryBitmap.bitmap != null && categoryBitmap.bitmap.getWidth() > 1334) {
                    Bitmap cs1 = Utils.limitSize(categoryBitmap.bitmap, 1334);
                    if (cs1 != null) {
                        XqBitmapManager.release(categoryBitmap);
                    }

                    categoryBitmap = XqBitmapManager.wrap(this.cacheKey, cs1);
                }

                if(categoryBitmap != null && categoryBitmap.bitmap != null && !categoryBitmap.bitmap.isRecycled()) {
                    Rect bounds1 = new Rect(0, 0, 750, 1334);
                    OneImgBean m1 = new OneImgBean();
                    m1.left = bounds1.left;
                    m1.top = bounds1.top;
                    m1.height = bounds1.height();
                    m1.width = bounds1.width();
                    // The image is scaled to the 750-pixel page width, and the bean always covers
                    // the whole 750×1334 page.
                    float scale = (float)750 / categoryBitmap.bitmap.getWidth();
                    XqBitmapManager.detach(categoryBitmap, false);
                    m1.bitmap = this.scaleBitmap(scale, categoryBitmap.bitmap);
                    page.foregroundImages.add(m1);
                }
            }
            if(this.varFgInfos != null && this.varFgInfos.length > 0){
                for(i =0; i < varFgInfos.length; ++i){
                    PolygonVarFgInfo info = varFgInfos[i];
                    if(info == null || info.data == null || info.data.rect_point == null) continue;
                    // Bounds that collapse to a line or a point are widened by one pixel, so
                    // decoding and scaling never get a zero size.
                    Rect _bounds1 = this.getValidBounds(this.scalePoints(info.data.rect_point, 750, 1334), true);
                    if(_bounds1 == null) continue;
                    if(_bounds1.bottom == _bounds1.top){//同一点
                        ++ _bounds1.bottom;
                    }
                    if(_bounds1.right == _bounds1.left){
                        ++_bounds1.right;
                    }
                    XqBitmap xqBitmap = null;

                    String fgPath = info.data.filePath;
                    if(fgPath.contains(FileUtils.getSdCardPath())){

                        xqBitmap = XqBitmapManager.decodeFileToSize(cacheKey, fgPath, _bounds1.width(), _bounds1.height());
                    }else{
                        AssetManager _cs = this.getContext().getAssets();
                        try{
                            InputStream is1 = _cs.open(fgPath);
                            xqBitmap = XqBitmapManager.decodeStreamToSize(this.cacheKey, is1, _bounds1.width(), _bounds1.height());
                            if(is1 != null){
                                is1.close();
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                    if(xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) continue;
                    // A colorInt of -1 keeps the image's own colours.
                    if(info.data.colorInt != -1){
                        Bitmap resultBitmap = MakeMixAndEffect.changeColor(xqBitmap.bitmap, info.data.colorInt);
                        XqBitmapManager.release(xqBitmap);
                        xqBitmap = XqBitmapManager.wrap(this.cacheKey, resultBitmap);
                    }
                    if(xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) continue;
                    OneImgBean m1 = new OneImgBean();
                    m1.left = _bounds1.left;
                    m1.top = _bounds1.top;
                    m1.height = _bounds1.height();
                    m1.width = _bounds1.width();
                    XqBitmapManager.detach(xqBitmap,false);
                    // The image is scaled by the height ratio. m1.height is a float, so the
                    // division is not an integer one.
                    float varFgScale = m1.height / xqBitmap.bitmap.getHeight();
                    m1.bitmap = this.scaleBitmap(varFgScale, xqBitmap.bitmap);
                    page.foregroundImages.add(m1);

                }

            }
            /*
            * 添加文字
            * */
            if (this.template.texts.size() > 0) {
                for (int mgr = 0; mgr < this.template.texts.size(); ++mgr) {
                    String fontName = Painter.getFontName(this.template, mgr);
                    String textAlign = Painter.getAlign(this.template, mgr);
                    int indent = Painter.getIndent(this.template, mgr);
                    String _text1;
                    if(Painter.getFixedText(this.template, mgr) != null) {
                        _text1 = Painter.getFixedText(this.template, mgr);
                        // A fixed text equal to the placeholder value is shown empty.
                        if(_text1.equals("昵称")) {
                            _text1 = "";
                        }
                    } else {
                        String defaultText = Painter.getDefaultText(this.template, mgr);
                        //第6回前面空出四行
                        if(defaultText.contains("第") && defaultText.contains("6") && defaultText.contains("回")){
                            defaultText = "\n\n\n\n第6回";
                        }
                        // Any default text containing these three characters is reduced to exactly
                        // them.
                        if(defaultText.contains("味") && defaultText.contains("之") && defaultText.contains("选")){
                            defaultText = "味之选";
                        }
                        String shownText = defaultText.equals("昵称") ? "" : defaultText;
                        // A stored text for this key wins over the default and is written back
                        // into the template. The default is shown only when nothing is stored.
                        _text1 = Data2StringUtils.getText(this.template.texts.get(mgr).key);
                        if (_text1 != null){
                            this.template.texts.get(mgr).text = _text1;
                        } else {
                            _text1 = shownText;
                        }
                    }

                    Painter.getTypeface(this.template, mgr);
                    int baseHeight = Painter.getBaseHeight(this.template, mgr);
                    Painter.getFontStyle(this.template, mgr);
                    int fontSize = Painter.getFontSize(this.template, mgr);
                    Painter.getShadowColor(this.template, mgr);
                    Painter.getType(this.template, mgr);

                    // Text points are multiplied by 750 and 1334 below, so they are fractions of
                    // the page. The minimum and maximum of the four corners give the text box.
                    float[] var_x = new float[]{
                            this.template.texts.get(mgr).points[0].x,
                            this.template.texts.get(mgr).points[1].x,
                            this.template.texts.get(mgr).points[2].x,
                            this.template.texts.get(mgr).points[3].x};
                    float[] var_y = new float[]{
                            this.template.texts.get(mgr).points[0].y,
                            this.template.texts.get(mgr).points[1].y,
                            this.template.texts.get(mgr).points[2].y,
                            this.template.texts.get(mgr).points[3].y};
                    float min_x = minOf(var_x);
                    float min_y = minOf(var_y);
                    float max_x = maxOf(var_x);
                    float max_y = maxOf(var_y);
                    Paint _paint1 = Painter.createPaint(this.getContext(), template, mgr, 1334, this.bounds.height(), _text1);
                    float text_max_width = 750 * max_x - 750 * min_x;
                    float baseline = -_paint1.ascent();
                    Paint.FontMetrics fontMetrics = _paint1.getFontMetrics();
                    float text_height = fontMetrics.bottom - fontMetrics.top;
                    float line_spacing = 0.0F;

                    // Extra spacing of 20% of the text height applies only when the template sets
                    // line spacing and the font name contains none of the listed names.
                    if (Painter.getLineSpacing(this.template, mgr) != 0 && fontName.indexOf("ZpixEX2_EX.ttf") == -1 && fontName.indexOf("Default") == -1 && fontName.indexOf("zzgfjyrstybcgt.otf") == -1 && fontName.indexOf("BNHRDFAN.TTF") == -1) {
                        line_spacing = (float) (text_height * 0.2);
                    }

                    float text_limit_height = 1334 * max_y - 1334 * min_y;
                    // The number of lines that fit is the box height divided by the line pitch.
                    // Below 1 it is rounded half up (rounding mode 4); at 1 and above it is
                    // truncated. Example: 0.6 gives 1, 0.4 gives 0, 2.7 gives 2.
                    float text_height_float = text_limit_height / (text_height + line_spacing);
                    int text_lines;
                    if (text_height_float < 1.0F) {
                        BigDecimal text_num = new BigDecimal("" + text_height_float);
                        text_lines = text_num.setScale(0, 4).intValue();
                    } else {
                        text_lines = (int) text_height_float;
                    }
                    // When one line is taller than the box while the paint is still over half the
                    // nominal size, text_lines becomes 0 and nothing is drawn.
                    if (text_height > text_limit_height && _paint1.getTextSize() > (float) fontSize / baseHeight * 1334 * 0.5) {
                        text_lines = 0;
                    }
                    StringBuilder text_line = new StringBuilder();
                    int text_length = _text1.length();
                    float[] temp = new float[text_length];
                    _paint1.getTextWidths(_text1, temp);
                    float max_width = 0;
                    ArrayList<StringBuilder> text_array = new ArrayList<>();
                    int text_num = 1;
                    float char_width = 0;
                    // Text wraps by character. Widths are rounded up, and a '\n' or '\r' always
                    // ends the line. A character that overflows starts the next line, and the
                    // width restarts from that character. char_width keeps the first character's
                    // width as slack for the bitmap size.
                    for (int j = 0; j < text_length; j++) {
                        char c = _text1.charAt(j);
                        max_width += (float) Math.ceil(temp[j]);
                        if (j == 0)
                            char_width = (float) Math.ceil(temp[j]);
                        if (max_width <= text_max_width) {
                            if (c == '\n' || c == '\r') {
                                text_num++;
                                text_array.add(text_line);
                                text_line = new StringBuilder();
                                max_width = 0;
                            } else
                                text_line.append(c);
                        }
                        if (max_width > text_max_width) {
                            if (c == '\n' || c == '\r') {
                                text_num++;
                                text_array.add(text_line);
                                text_line = new StringBuilder();
                                max_width = 0;
                            } else {
                                text_num++;
                                text_array.add(text_line);
                                text_line = new StringBuilder();
                                text_line.append(c);
                                max_width = temp[j];
                            }
                        }
                    }

                    if (!text_array.contains(text_line)) {
                        text_array.add(text_line);
                    }

                    float text_left = 750 * min_x;
                    float text_right = 750 * max_x;
                    float text_top = 1334 * min_y;
                    // The bitmap is one character wider and one line taller than the text box,
                    // leaving room for a line that overflows.
                    Bitmap text_Bitmap = Bitmap.createBitmap((int) (text_max_width + char_width), (int) (text_limit_height + text_height), Bitmap.Config.ARGB_8888);
                    Canvas text_canvas = new Canvas(text_Bitmap);
                    text_canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    float line_x = 0;
                    for (int k = 0; k < text_array.size(); k++) {
                        // When exactly one line is allowed, only the first wrapped line is drawn
                        // and the loop ends. Alignment is measured inside the text box. Example:
                        // in a 300-wide box, a 100-wide line starts at 100 centred or 200
                        // right-aligned.
                        if (text_lines == 1) {//只有一行文字
                            String _text2 = text_array.get(0).toString();
                            if (!StringUtils.isEmpty(_text2)) {
                                int _numChars2 = _text2.length();
                                float[] _widths = new float[_numChars2];
                                _paint1.getTextWidths(_text2, _widths);
                                float numChars1 = 0;
                                for (int c = 0; c < _numChars2; c++) {
                                    numChars1 += (float) Math.ceil(_widths[c]);
                                }
                                float start_x;
                                if (textAlign.equals("Left")) {
                                    //左对齐时加缩进
                                    start_x = indent > 0 ? Painter.getIndent(this.template, mgr) : 0.0F;
                                } else if (textAlign.equals("Center")) {
                                    start_x = (text_right - text_left) / 2.0F - numChars1 / 2.0F;
                                } else if (textAlign.equals("Right")) {
                                    start_x = text_right - text_left - numChars1;
                                } else {
                                    start_x = line_x;
                                }
                                text_canvas.drawText(_text2, start_x, baseline, _paint1);
                                break;
                            }
                        } else if (k < text_lines) {//多行文字
                            String _text2 = text_array.get(k).toString();
                            int _numChars2 = _text2.length();
                            float[] _widths = new float[_numChars2];
                            _paint1.getTextWidths(_text2, _widths);
                            float numChars1 = 0;
                            for (int c = 0; c < _numChars2; c++) {
                                numChars1 += (float) Math.ceil(_widths[c]);
                            }
                            if (textAlign.equals("Left")) {
                                line_x = 0;
                            } else if (textAlign.equals("Center")) {
                                line_x = (text_right - text_left) / 2.0F - numChars1 / 2.0F;
                            } else if (textAlign.equals("Right")) {
                                line_x = text_right - text_left - numChars1;
                            }
                            text_canvas.drawText(_text2, line_x, k * text_height + baseline + k * line_spacing, _paint1);
                        }
                    }
                    OneImgBean maskCanvas = new OneImgBean();
                    maskCanvas.left = (int) (750 * min_x);
                    maskCanvas.top = (int) (1334 * min_y);
                    maskCanvas.width = text_max_width + char_width;
                    maskCanvas.height = text_limit_height + text_height;
                    maskCanvas.bitmap = text_Bitmap;
                    if (!this.template.texts.get(mgr).key.equals("cc1")) {//cc1水印
                        page.textImages.add(maskCanvas);
                    } else {
                        page.watermarkImages.add(maskCanvas);
                    }
                }
            }
            /*
            *二维码
            */
            if (this.qrCodeInfos != null && qrCodeInfos.length > 0) {
                for (int mgr = 0; mgr < qrCodeInfos.length; mgr++) {
                    PolygonQRCodeInfo qrcode = qrCodeInfos[mgr];
                    if (qrcode == null || qrcode.source == null || qrcode.points == null) continue;
                    Rect qrrect = this.getBounds(this.scalePoints(qrcode.points, 750, 1334));
                    // The decode size shrinks as QR codes multiply: 1334 divided by half their
                    // count, with that divisor at least 1. Example: one to three codes decode at
                    // 1334, four or five at 667.
                    int reSize =1334 / (qrCodeInfos.length /2 < 1?1:qrCodeInfos.length /2);
                    Object resource=qrcode.source;
                    XqBitmap bitmap = null;
                    if (resource instanceof Integer) {
                        bitmap = XqBitmapManager.decodeResource(this.cacheKey,  this.getContext(), ((Integer) resource).intValue(),  reSize);
                    } else if (resource instanceof String) {
                        String path = (String) resource;
                        if (path.contains(FileUtils.getSdCardPath())) {
                            bitmap = XqBitmapManager.decodeFile(this.cacheKey,path,reSize);
                        } else {
                            AssetManager assets = this.getContext().getAssets();
                            try {
                                InputStream is = assets.open(path);
                                bitmap = XqBitmapManager.decodeStream(this.cacheKey,is,reSize);
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled()) continue;
                    if (qrrect != null) {
                        //强制改变大小
                        Bitmap qrRect = BitmapFactoryUtils.createScaledBitmap(bitmap.bitmap, qrrect.width(), qrrect.height(), Bitmap.Config.RGB_565);
                        XqBitmapManager.release(bitmap);
                        bitmap = XqBitmapManager.wrap(this.cacheKey,qrRect);
                    }
                    if (bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled() || qrrect == null) continue;
                    OneImgBean sourceImage = new OneImgBean();
                    sourceImage.left = qrrect.left;
                    sourceImage.top = qrrect.top;
                    sourceImage.height = qrrect.height();
                    sourceImage.width = qrrect.width();
                    XqBitmapManager.detach(bitmap, false);
                    float scale1 = (float) qrrect.width() / bitmap.bitmap.getWidth();
                    sourceImage.bitmap = this.scaleBitmap(scale1, bitmap.bitmap);
                    // The RGB_565 result is redrawn into an ARGB_8888 bitmap before it is saved.
                    Bitmap qrBitmap = Bitmap.createBitmap(sourceImage.bitmap.getWidth(), sourceImage.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas1 = new Canvas(qrBitmap);
                    canvas1.drawBitmap(sourceImage.bitmap,null,new Rect(0, 0, sourceImage.bitmap.getWidth(),  sourceImage.bitmap.getHeight()),null);
                    String fileName = "QRcode_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                    //原图保存
                    String oldName = h5Utils.saveImage(filePath, fileName, qrBitmap,
                            Bitmap.CompressFormat.JPEG, ".img",false);

                    sourceImage.qrFileName = fileName;
                    sourceImage.qrFilePath = oldName;
                    page.qrCodeImages.add(sourceImage);
                }
            }
            // 名片
            if (this.cardInfos != null && this.cardInfos.length > 0) {
                for (int postersGroup = 0; postersGroup < cardInfos.length; postersGroup++) {
                    PolygonCardInfo card = this.cardInfos[postersGroup];
                    if (card == null || card.cardData == null || card.cardData.points == null || card.cardData.selectedCardInfos == null || card.cardData.selectedCardInfos.size() <= 0)
                        continue;
                    PolygonCardData cardInfo = card.cardData;
                    Point[] cardPoint = this.scalePoints(cardInfo.points, 750, 1334);
                    Rect cardRect = this.getBounds(cardPoint);
                    // Card sizes share a base of 1334/cardStyle. Example: a cardStyle of 1334
                    // gives rows of 90, icons of 80 and a margin of 20, and temp2 = 5 centres each
                    // icon in its row.
                    int cardSpacing = (int) (90.0F * ((float) 1334 / cardInfo.cardStyle));
                    int cardIconSize = (int) (80.0F * ((float) 1334 / cardInfo.cardStyle));
                    // cardHeight holds one row per cardIndex.
                    int cardHeight = cardSpacing * cardInfo.cardIndex;
                    int cardMagin = (int) ((float) 1334 / cardInfo.cardStyle * 20.0F);
                    int temp2 = (cardSpacing - cardIconSize) / 2;
                    // iconWidth is mapped from the view width to the 750-pixel page width.
                    int iconWidth = (int) (card.iconWidth * ((float)750 / this.bounds.width()));

                    // Icons and text for a card are produced only when there is an icon column and
                    // at least one entry to show.
                    if (iconWidth > 0 && card.index > 0) {
                        Bitmap cardIconBitmap = Bitmap.createBitmap(iconWidth, cardHeight, Bitmap.Config.ARGB_8888);
                        Canvas cardIconCanvas = new Canvas(cardIconBitmap);
                        cardIconCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        Matrix cardIconMatrix = new Matrix();
                        for (int k = 0; k < card.index; k++) {
                            CardInfo cardTitle = card.cardData.selectedCardInfos.get(k);
                            PolygonCardData t = card.cardData;
                            if (t == null) continue;
                            String title = card.cardData.title;
                            // The icon asset name is built from the card title and the entry key.
                            // A missing asset is skipped without output.
                            String cardName = "CardIcon/" + title + "_" + cardTitle.key + ".png";
                            AssetManager _cs = this.getContext().getAssets();
                            try {
                                InputStream is1 = _cs.open(cardName);
                                XqBitmap cardBitmap = XqBitmapManager.decodeStreamToSize(this.cacheKey, is1, iconWidth, cardIconSize);
                                if (cardBitmap != null && cardBitmap.bitmap != null && !cardBitmap.bitmap.isRecycled()) {
                                    Bitmap iconBitmap = MakeMixAndEffect.changeColor(cardBitmap.bitmap, t.cardFlags);
                                    XqBitmapManager.release(cardBitmap);
                                    cardBitmap = XqBitmapManager.wrap(this.cacheKey,iconBitmap);
                                    if (cardBitmap != null && cardBitmap.bitmap != null && !cardBitmap.bitmap.isRecycled()) {
                                        cardIconMatrix.reset();
                                        //强制改变大小
                                        float scale_icon = (float) cardIconSize / cardBitmap.bitmap.getHeight();
                                        cardIconMatrix.setScale(scale_icon, scale_icon);
                                        cardIconMatrix.postTranslate(0, cardSpacing * k + temp2);
                                        cardIconCanvas.drawBitmap(cardBitmap.bitmap, cardIconMatrix, null);
                                        XqBitmapManager.release(cardBitmap);
                                    }
                                }
                            } catch (IOException e) {
                            }
                        }

                        OneImgBean cardImage = new OneImgBean();
                        cardImage.left = cardRect.left;
                        cardImage.top = cardRect.top;
                        cardImage.width = iconWidth;
                        cardImage.height = cardHeight;
                        cardImage.bitmap = cardIconBitmap;
                        page.textImages.add(cardImage);
                        Bitmap cardTitleBitmap = Bitmap.createBitmap(cardRect.width(), cardHeight, Bitmap.Config.ARGB_8888);
                        Canvas cardTitleCanvas = new Canvas(cardTitleBitmap);
                        cardTitleCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                        if (card.cardData.selectedCardInfos != null && card.fontInfos != null && card.index > 0) {
                            Paint cardPaint = new Paint();
                            if (card.cardData != null)
                                cardPaint.setColor(card.cardData.cardFlags);
                            cardPaint.setAntiAlias(true);
                            for (int k = 0; k < card.index; k++) {
                                CardInfo cardTitle = card.cardData.selectedCardInfos.get(k);
                                if (cardTitle == null) continue;
                                if(TextUtils.isEmpty(cardTitle.itemValue))continue;
                                // Text starts after the icon column plus the margin, or at 0 when
                                // there is no icon column.
                                int cardStart = iconWidth> 0 ? iconWidth+ cardMagin : 0;
                                CardFontInfo cardFontInfo = card.fontInfos.get(cardTitle.key);
                                if (cardFontInfo != null && cardFontInfo.texts != null && cardFontInfo.texts.size() > 0) {
                                    // selectedIndex is used as a font size in view pixels and
                                    // mapped to page height.
                                    int font_size = (int)(cardFontInfo.selectedIndex * ((float)1334 / this.bounds.height()));
                                    //强制改变字体大小
                                    cardPaint.setTextSize(font_size);
                                    float baseline = -cardPaint.ascent();
                                    int line_count = cardFontInfo.texts.size();
                                    int line_magin = (int) (0.2F * font_size);
                                    int line_height = font_size;
                                    // Centres the block of lines inside the row. Example: a font
                                    // size of 30 with two lines gives a line margin of 6, a block
                                    // of 66 and a paddingTop of 12.
                                    int paddingTop = (cardSpacing - (line_count * line_height + (line_count - 1) * line_magin)) / 2;
                                    for (int j = 0; j < line_count; j++) {
                                        StringBuilder line_string = cardFontInfo.texts.get(j);
                                        if (line_string == null || line_string.length() <= 0) continue;
                                        //强制改变多行文本的位置
                                        cardTitleCanvas.drawText(line_string.toString(), 0, line_string.length(), cardStart, cardSpacing * k + paddingTop + baseline + (line_magin + line_height) * j, cardPaint);
                                    }
                                }
                            }
                        }
                        OneImgBean cardTitleImage = new OneImgBean();
                        cardTitleImage.left = cardRect.left;
                        cardTitleImage.top = cardRect.top;
                        cardTitleImage.width = cardRect.width();
                        cardTitleImage.height = cardHeight;
                        cardTitleImage.bitmap = cardTitleBitmap;
                        page.textImages.add(cardTitleImage);
                    }
                }
            }

            List<OneImgBean> unionImage = new ArrayList<OneImgBean>();
            unionImage.addAll(page.headerImages);
            unionImage.addAll(page.foregroundImages);
            unionImage.addAll(page.watermarkImages);
            unionImage.addAll(page.textImages);
            unionImage.addAll(page.textureImages);
            unionImage.addAll(page.qrCodeImages);
            unionImage.addAll(page.qrCodeImages);
            if (unionImage != null && unionImage.size() > 0) {
                ArrayList<OneImgBean> unionImage1 = new ArrayList<OneImgBean>();
                unionImage1.addAll(unionImage);
                Collections.sort(unionImage1, new Comparator<Object>() {
                    @Override
                    public int compare(Object a, Object b) {
                        return compareBeans((OneImgBean) a, (OneImgBean) b);
                    }

                    public int compareBeans(OneImgBean obj1, OneImgBean obj2) {
                        int ret = 0;
                        if (obj1.width < obj2.width) {
                            ret = 1;
                        } else if (obj1.width > obj2.width) {
                            ret = -1;
                        } else if (obj1.height < obj2.height) {
                            ret = 1;
                        } else if (obj1.height > obj2.height) {
                            ret = -1;
                        }
                        return ret;

                    }
                });
                // This is the same row packing as the photo atlas, but without padding and with
                // 25-pixel gaps. Packing runs on a sorted copy while drawing below walks the
                // unsorted list. Both lists hold the same objects and the positions are stored on
                // them, so the draw order does not affect the layout. Example: a first image of
                // 750×1334 then a 300×100 one gives actualHeight 1334+25+100 = 1459 with the
                // second at packY 1359.
                float actualWidth = unionImage1.get(0).width;
                float actualHeight = unionImage1.get(0).height;
                unionImage1.get(0).packX = 0;
                unionImage1.get(0).packY = 0;

                ArrayList<OneImgBean> temp1 = new ArrayList<OneImgBean>();
                temp1.addAll(unionImage1);
                temp1.remove(0);
                ArrayList<OneImgBean> temp2 = new ArrayList<OneImgBean>();
                for (int j = 0; j < temp1.size(); j++) {
                    OneImgBean t = temp1.get(j);
                    if (temp2.contains(t)) continue;
                    float w = t.width;
                    float h = t.height;
                    actualHeight = 25.0F + h + actualHeight;
                    t.packX = 0;
                    t.packY = actualHeight - h;
                    temp2.add(t);
                    for (int g = j + 1; g < temp1.size(); g++) {
                        OneImgBean temp3 = temp1.get(g);
                        if (temp2.contains(temp3)) continue;
                        float w2 = temp3.width;
                        if (temp3.height <= h && actualWidth - w - 25.0F >= w2) {
                            temp3.packX = 25.0F + w;
                            temp3.packY = actualHeight - h;
                            temp2.add(temp3);
                            break;
                        }
                    }
                }
                // The canvas is one pixel larger than the packed extent in each direction.
                canvasBitmap = Bitmap.createBitmap((int) (1.0F + actualWidth), (int) (1.0F + actualHeight), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(canvasBitmap);
                for (int cur = 0; cur < unionImage.size(); cur++) {
                    OneImgBean z = unionImage.get(cur);
                    Bitmap bitmap = z.bitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, z.packX, z.packY, null);
                        bitmap.recycle();
                    }
                    z.bitmap = null;
                }
                String fileName = "all_" + System.currentTimeMillis() + (new Random()).nextInt(100);
                String maskName = h5Utils.saveBitmap(filePath, fileName, canvasBitmap,
                        Bitmap.CompressFormat.PNG, ".img");
                if (maskName != null) {
                    PLog.log("SAVE","图片保存成png");
                    for (int cur = 0; cur < unionImage.size(); cur++) {
                        OneImgBean z = unionImage.get(cur);
                        z.fileName = fileName;
                        z.fileUrl = "file://" + maskName;
                    }
                } else {
                    // When the overlay atlas cannot be saved, every overlay list is cleared.
                    page.headerImages.clear();
                    page.foregroundImages.clear();
                    page.watermarkImages.clear();
                    page.textImages.clear();
                    page.textureImages.clear();
                    page.qrCodeImages.clear();
                    page.qrCodeImages.clear();
                }

            }
            if(FileUtils.hasContent(materials)){//删除缓存文件夹
                FileUtils.deleteFolderByPath(materials);
            }

            // isBusy is cleared only on the render path, not when the page comes back null.
            isBusy = false;
        } else {
            page = null;
        }

        return page;
    }

}
