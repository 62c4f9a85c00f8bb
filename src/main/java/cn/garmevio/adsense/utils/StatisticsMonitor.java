package cn.garmevio.adsense.utils;

import cn.garmevio.statistics.TongJi;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad monitors: the ad service sends lists of URL-encoded monitor URLs (for the whole reply, for
 * showing a slot and for clicking it); each decoded URL is requested once when the event happens.
 */
public class StatisticsMonitor {

    public static List<String> decodeMonitor(List<String> monitor) {
        List<String> urls = new ArrayList<>();
        if (monitor != null) {
            for (String url : monitor) {
                if (url == null || url.isEmpty()) continue;
                try {
                    urls.add(URLDecoder.decode(url, "UTF-8"));
                } catch (Exception e) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    public static void reportMonitor(List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                TongJi.sendUrl(url);
            }
        }
    }

    public static void sendShowMonitor(List<String> urls) {
        reportMonitor(urls);
    }

    public static void sendClickMonitor(List<String> urls) {
        reportMonitor(urls);
    }
}
