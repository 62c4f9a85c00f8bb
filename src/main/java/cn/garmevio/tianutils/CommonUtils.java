/*
 * Static helpers for opening a link, reading streams and files into byte arrays, creating
 * directories, hex digests, reading the app version code, and a TextWatcher that trims input to a
 * character and a byte limit. Most helpers print failures and return a default (null, an empty
 * string or 0); readStream and readFully throw instead.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class CommonUtils
{
    /**
     * Does nothing for a null context or a null or empty string; a failure to start the view
     * intent shows a short toast on the application context instead of throwing.
     */
    public static void openUrl(Context context, String str)
    {
        // 启动浏览器浏览网址
        if (context != null && str != null && str.length() > 0)
        {
            try
            {
                Uri uri = Uri.parse(str);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
            catch (Throwable e)
            {
                Toast.makeText(context.getApplicationContext(), "打开浏览器失败！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads until end of stream and leaves the stream open for the caller; an empty stream gives a
     * zero-length array.
     */
    public static byte[] readStream(InputStream in) throws Throwable
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
        byte[] buffer = new byte[1024];
        int len;
        while((len = in.read(buffer)) > -1)
        {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Always returns a size-byte array; if the stream ends early the loop stops and the unread
     * tail stays zero. Size 0 gives an empty array after one zero-length read.
     */
    public static byte[] readFully(int size, InputStream in) throws Throwable
    {
        byte[] outBytes = new byte[size];
        int pos = 0;
        do
        {
            int len = in.read(outBytes, pos, size - pos);
            if (len <= -1) {
                break;
            }
            pos += len;
        } while (pos < size);
        return outBytes;
    }

    /**
     * Returns null when the file is missing or reading fails; the stream is closed in finally
     * either way.
     */
    public static byte[] readFile(String path)
    {
        byte[] outBytes = null;
        File file = new File(path);
        if (file.exists())
        {
            int size = (int)file.length();
            // Filters a length whose int cast came out negative.
            if (size >= 0)
            {
                FileInputStream in = null;
                try
                {
                    in = new FileInputStream(file);
                    outBytes = readFully(size, in);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
                finally {
                    if (in != null) {
                        try
                        {
                            in.close();
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return outBytes;
    }

    /**
     * mkdirs also creates missing parents; its result is not checked.
     */
    public static void makeDirs(String path)
    {
        if (path != null) {
            File file = new File(path);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
        }
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Two lowercase hex chars per byte, high nibble first; the & 0x0f after >>> drops the sign
     * bits a negative byte brings. Example: byte -1 gives "ff".
     */
    private static String toHex(byte[] digest)
    {
        StringBuffer hex = new StringBuffer(digest.length << 1);
        for (int i = 0; i < digest.length; i++) {
            hex.append(HEX_DIGITS[(digest[i] >>> 4) & 0x0f]);//取高位
            hex.append(HEX_DIGITS[digest[i] & 0x0f]);//取低位
        }
        return hex.toString();
    }
    /**
     * Any failure, such as an unknown algorithm name, is printed and returns an empty string.
     */
    public static String digest(String algorithm, byte[] data)
    {
        String outStr = "";
        try
        {
            MessageDigest msgDigest = MessageDigest.getInstance(algorithm);
            msgDigest.update(data);
            outStr = toHex(msgDigest.digest()); //取摘要并转化为十六进制字符串
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        return outStr;
    }
    /**
     * getBytes uses the platform default charset; a null string is caught and gives an empty
     * string.
     */
    public static String digestString(String algorithm, String str)
    {
        String outStr = "";
        try
        {
            outStr = digest(algorithm, str.getBytes());
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        return outStr;
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context)
    {
        int ver = 0;
        try
        {
            PackageManager pkgMgr = context.getApplicationContext().getPackageManager();
            if(pkgMgr != null)
            {
                PackageInfo pkgInfo = pkgMgr.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                if(pkgInfo != null)
                {
                    ver = pkgInfo.versionCode;
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return ver;
    }


    public interface TextWatcherCallback
    {
        public void onTextLimited();
    }

    /**
     * Enforces both limits after each edit by replacing the whole text with a trimmed copy and
     * then calling onTextLimited.
     */
    public static class MyTextWatcher implements TextWatcher
    {
        public MyTextWatcher(int maxChars, int maxBytes, TextWatcherCallback callback)
        {
            this.maxChars = maxChars;
            this.maxBytes = maxBytes;
            this.callback = callback;
        }

        protected int maxChars;
        protected int maxBytes;
        protected TextWatcherCallback callback;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            boolean isLimited = false;
            String text = editable.toString();
            // Characters are cut first, then chars drop from the end one at a time until the
            // default-charset byte length fits. Example: with UTF-8, maxChars 10 and maxBytes 12,
            // ten Chinese characters (30 bytes) trim to four (12 bytes).
            if(text.length() > maxChars)
            {
                isLimited = true;
                text = text.substring(0, maxChars);
            }
            if(text.getBytes().length > maxBytes)
            {
                isLimited = true;
                while(text.getBytes().length > maxBytes)
                {
                    text = text.substring(0, text.length() - 1);
                }
            }

            if(isLimited == true)
            {
                //末尾代理字符为奇数个时说明截断了一个表情，去掉残留的半个
                char[] chars = text.toCharArray();
                if(chars.length > 0)
                {
                    // Example: a text ending in a full emoji pair plus a lone high surrogate has a
                    // trailing run of 3, so one char is dropped.
                    int tailCount = 0;
                    int i = chars.length - 1;
                    for(; i >= 0; i--)
                    {
                        if(Character.getType(chars[i]) == Character.SURROGATE)
                        {
                            tailCount++;
                        }
                        else
                        {
                            break;
                        }
                    }

                    if((tailCount % 2) != 0)
                    {
                        text = text.substring(0, text.length() - 1);
                    }
                }

                // While this watcher is attached to the editable, clear and append re-enter
                // afterTextChanged, but both texts already fit the limits, so nothing more is
                // trimmed and no second callback fires.
                editable.clear();
                editable.append(text);

                if(callback != null)
                {
                    callback.onTextLimited();
                }
            }
        }
    }
}
