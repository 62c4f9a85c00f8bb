/*
 * Holds static Universal Image Loader settings: a cache directory under external storage, an MD5
 * file name generator and ARGB_8888 bitmaps. It also has two helpers: a downloader that turns bare
 * paths into file or asset URIs, and a file name generator that keeps a readable stem before the
 * hash.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageLoaderConfig {

    private final static String TAG = ImageLoaderConfig.class.getName();

    /**
     * Built once at class load. If external storage gives no directory, the prefix is empty and
     * the path starts at the root slash.
     */
    private static String cacheDir = getSdCardPath() + "/beauty/appdata/appcache/imageLoader/";

    public static FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    private static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public static String getSdCardPath() {
        String path;
        File sdDir = Environment.getExternalStorageDirectory();//获取根目录
        if (sdDir != null) {
            path = sdDir.getPath();
        } else {
            path = "";
        }
        return path;
    }

    static class MyImageDownloader extends BaseImageDownloader {

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            String prefix;
            if (imageUri.startsWith("/")) {
                prefix = "file://";
            } else {
                prefix = "assets://";
            }
            return getStream(prefix + imageUri, extra);
        }

        protected MyImageDownloader(Context context) {
            super(context);
        }
    }

    static class MyFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String imageUri) {
            String fileName = null;
            if (imageUri != null) {
                String ext = ".img";
                int firstIndex = imageUri.lastIndexOf("/");
                int lastIndex = imageUri.lastIndexOf(".");
                if (firstIndex > 0 && lastIndex > 0 && firstIndex < lastIndex) {
                    if (imageUri.endsWith("ing")) {
                        ext = ".ing";
                    }
                    fileName = imageUri.substring(firstIndex + 1, lastIndex) + "_"
                            + new BigInteger(md5(imageUri.getBytes())).abs().toString(Character.MAX_RADIX) + ext;
                } else {
                    byte[] hash = md5(imageUri.getBytes());
                    fileName = new BigInteger(hash).abs().toString(Character.MAX_RADIX);
                }
            }
            return fileName;
        }

        /**
         * Logs and returns null if the platform has no MD5 digest.
         */
        private byte[] md5(byte[] bytes) {
            byte[] hash = null;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(bytes);
                hash = md.digest();
            } catch (NoSuchAlgorithmException e) {
                L.e(e);
            }
            return hash;
        }
    }

}
