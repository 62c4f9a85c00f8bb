/*
 * Single-method callback, onBack, for reporting a back action.
 */
package cn.garmevio.myShare;

public interface OnShareBackListener
{
    void onBack();
}
