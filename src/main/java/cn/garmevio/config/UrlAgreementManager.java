/*
 * Handles in-app link URLs: parseQueryParams turns the query part of a URL into an ordered
 * key-to-value map, and openLink opens a target address either in the device browser or in an
 * in-app browser page shown over MainActivity.
 */
package cn.garmevio.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.garmevio.browser.BrowserPage;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class UrlAgreementManager {

    public static LinkedHashMap<String,String> parseQueryParams(String url){
        // With no '?', indexOf returns -1 and the whole string is scanned as the query; null is
        // returned unless the query has an '=' after its first character.
        int index = url.indexOf("?") + 1;
        String query = url.substring(index,url.length());
        if(query != null && !query.equals("") && query.indexOf("=") > 0) {
            LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
            String key = null;
            String value = null;
            // Scans character by character: text before '=' builds the key, text after it builds
            // the value, and '&' commits the pair; a segment lacking '=' is dropped, e.g.
            // "?id=5&x&n=J%20P" gives {id=5, n=J P}.
            for(int i = 0; i < query.length(); ++i) {
                char c = query.charAt(i);
                switch(c) {
                    case '=' : {
                        value = "";
                        break;
                    }
                    default: {
                        if(value != null) {
                            if(value != null) value += c;
                            else value = ""+c;
                        } else if(key != null) {
                            key += c;
                        } else {
                            key = ""+c;
                        }
                    }
                    break;

                    case '&' : {
                        if (key != null && value != null && !key.equals("")) {
                            try {
                                params.put(key, URLDecoder.decode(value, "utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                // A malformed percent escape keeps the raw, undecoded value.
                                params.put(key, value);
                            }
                        }
                        key = null;
                        value = null;
                        break;
                    }
                }
            }
            // Commits the last pair, which has no trailing '&'; a repeated key keeps its first
            // position but takes the later value.
            if(key != null && value != null && !key.equals("")) {
                try {
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                params.put(key,value);
            }
            return params;
        }

        return null;
    }

    public static void openLink(Context context,String url,String jumpUrl){
        if (jumpUrl.startsWith("http://") || jumpUrl.startsWith("https://")) {

        } else {
            jumpUrl = "http://"+jumpUrl;
        }

        if (url.equals("jack://action_externalWeb/?")) {
            if (Utils.isBrowserAvailable(context)) {
                Uri uri = Uri.parse(jumpUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Needed so startActivity works when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
            }

        } else {
            BrowserPage page = new BrowserPage(context);
            // Here context must be an Activity, since it is cast to capture the current screen as
            // a bitmap for the page.
            page.loadContent(Utils.captureActivityBitmap((Activity) context), jumpUrl);
            MainActivity.activity.showPopPage(page);
        }

    }
}
