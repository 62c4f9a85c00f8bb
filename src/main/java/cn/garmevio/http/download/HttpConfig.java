/*
 * Settings for one download: retry, timeout, thread and buffer defaults, an optional SSL factory,
 * headers and form fields, and the url, file name and unzip options that HttpConnect fills in
 * before building a downloader.
 */
package cn.garmevio.http.download;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLSocketFactory;

public class HttpConfig {

    /**
     * Static, so one value is shared by every config instance.
     */
    public static String userAgent = "";

    public String cachePath = "down/cache";// 缓存路径
    public long retryInterval = 5;// 重新发送间隔时间
    public int connectTimeout = 10 * 1000;// 连接超时
    public int maxThreads = 10;//最大线程数
    public int retryCount = 5;//重发次数
    public int bufferSize = 8192;//读缓冲大小
    public SSLSocketFactory sslSocketFactory = null;
    public TreeMap<String, String> headers = null;
    public Map<String, List<String>> formParams = null;
    public String url;
    public String fileName;
    public String unZipPath = null;
    public boolean unZip;
    public HashMap<Integer, Object> unZipFilter = null;

    /**
     * Starts with empty form params and a headers map holding a single Charset entry.
     */
    public HttpConfig() {
        formParams = new HashMap<String, List<String>>();
        headers = new CaseInsensitiveMap<>();
        headers.put("Charset", "UTF-8");

    }
}
