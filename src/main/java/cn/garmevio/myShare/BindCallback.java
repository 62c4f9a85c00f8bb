/*
 * Callback pair that reports whether a bind ended in success or failure.
 */
package cn.garmevio.myShare;

public interface BindCallback {
    void onSuccess();

    void onFailure();
}
