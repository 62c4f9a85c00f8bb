/*
 * Reports the outcome of a QQ or Qzone share request to the owning QzoneBlog2's sendListener. It
 * uses the same mapping as the listeners built inline there: 1001 for ret 0 with a context, 1002
 * on cancel, 1003 otherwise.
 */
package cn.garmevio.blogcore;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class QzoneShareListener implements IUiListener {
    /**
     * Must be assigned before the SDK calls back, since every method dereferences it.
     */
    QzoneBlog2 owner;

    @Override
    public void onError(UiError error) {
        if(owner.context!=null)
        {

            String msg = "errorMsg:" + error.errorMessage + "errorDetail:" + error.errorDetail;

            Toast.makeText(owner.context, msg, Toast.LENGTH_LONG).show();
        }
        if(owner.sendListener!=null)
            owner.sendListener.onResult(1003);
    }

    @Override
    public void onComplete(Object result) {
        JSONObject response = (JSONObject)result;
        // Stays -1 when the reply has no ret, which reports 1003.
        int ret = -1;
        try {
            ret = response.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(ret == 0 && owner.context!=null)
        {
            if(owner.sendListener!=null)
                owner.sendListener.onResult(1001);
        }
        else{
            if(owner.sendListener!=null)
                owner.sendListener.onResult(1003);
        }
    }

    @Override
    public void onCancel() {
        if(owner.sendListener!=null)
            owner.sendListener.onResult(1002);
    }
}
