/*
 * Receives WeChat's replies: each intent goes to the SDK, which calls onResp, and the activity
 * finishes without showing anything. Login replies and share replies are told apart by type.
 */
package cn.garmevio.janeplus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.myShare.ShareManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat calls back here: the code of an authorization is left in ShareManager.sharedUrl for the
 * login page, and the answer to a share goes to SendWXAPI's listeners and ShareManager's callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, BlogConfig.wechatAppId, false);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// getIntent then returns the new reply, not the first one.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		if(resp instanceof SendAuth.Resp)
		{
			SendAuth.Resp auth = (SendAuth.Resp)resp;
			// The code is kept only for a successful reply whose state equals WeiXinBlog.state; a
			// cancel or any other state leaves sharedUrl as it was.
			if(resp.errCode == BaseResp.ErrCode.ERR_OK && WeiXinBlog.state.equals(auth.state))
			{
				ShareManager.sharedUrl = auth.code;
			}
		}
		else
		{
			// Any other reply counts as a share result: listeners get the raw error code,
			// ShareManager only whether it succeeded.
			SendWXAPI.notifyCallFinish(resp.errCode);
			ShareManager.notifyResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
		}
	}
}
