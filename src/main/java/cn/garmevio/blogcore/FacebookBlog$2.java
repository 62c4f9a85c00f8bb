package cn.garmevio.blogcore;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class FacebookBlog$2 implements FacebookCallback<Sharer.Result> {
    FacebookBlog.FaceBookSendCompleteCallback callback;
    @Override
    public void onSuccess(Sharer.Result result) {
        handleResult(result);
    }

    @Override
    public void onCancel() {
        if(callback != null) {
            callback.onSendComplete(1, null);
        }
    }

    @Override
    public void onError(FacebookException e) {
        if(callback != null) {
            callback.onSendComplete(2, e.toString());
        }
    }

    public void handleResult(Sharer.Result result){
        if(callback != null) {
            callback.onSendComplete(0, null);
        }
    }
}
