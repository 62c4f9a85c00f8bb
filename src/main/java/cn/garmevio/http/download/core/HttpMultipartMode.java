/*
 * Two modes for multipart formatting: strict or browser-compatible.
 */
package cn.garmevio.http.download.core;

public enum HttpMultipartMode {
    STRICT,
    BROWSER_COMPATIBLE
}
