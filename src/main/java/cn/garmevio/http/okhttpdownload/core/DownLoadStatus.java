/*
 * Declares a public class with no fields or methods.
 */
package cn.garmevio.http.okhttpdownload.core;

public class DownLoadStatus {
}
