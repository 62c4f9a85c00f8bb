// Stand-in for the Facebook SDK (com.facebook), which is not rebuilt here: Facebook sign-in and
// sharing are a platform service.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
