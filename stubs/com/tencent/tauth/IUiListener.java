// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no registry serves: QQ sign-in
// and sharing are a platform service that is not rebuilt here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
