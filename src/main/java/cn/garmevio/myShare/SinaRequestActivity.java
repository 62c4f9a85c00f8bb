package cn.garmevio.myShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.garmevio.blogcore.SinaBlog;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * Posts the extras "title" + "content" with the image "pic" to Weibo. The answer is returned as
 * the result (extras "send_success" and "response", read by SinaBlog.onActivityResult under request
 * code 0x7e0) and handed to ShareManager's callback.
 */
public class SinaRequestActivity extends Activity implements IWeiboHandler.Response
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		SinaBlog sinaBlog = new SinaBlog(this);
		if(!sinaBlog.shareText(intent.getStringExtra("title"), intent.getStringExtra("content"), intent.getStringExtra("pic")))
		{
			finishWith(false, sinaBlog.state);
		}
	}

	@Override
	public void onResponse(BaseResponse response)
	{
		finishWith(response.errCode == BaseResponse.ERR_OK, response.errCode);
	}

	private void finishWith(boolean success, int code)
	{
		Intent data = new Intent();
		data.putExtra("send_success", success);
		data.putExtra("response", code);
		setResult(RESULT_OK, data);
		ShareManager.notifyResult(success);
		finish();
	}
}
