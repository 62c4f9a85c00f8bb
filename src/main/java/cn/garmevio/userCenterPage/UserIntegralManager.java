/*
 * Awards points for user actions by sending an action id with the signed-in user's id and token to
 * the credit service. Each accepted credit in the reply shows a toast, stores the new total in
 * Configure and posts an IntegralEvent on the EventBus. One shared instance keeps the Context and
 * Handler built by the first getInstance call. The string overload of incomeIntegral does all the
 * work; the enum overload and the delayed share call both end up there.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.credit.CreditRequest;
import cn.garmevio.apiManage.credit.entity.CreditBodyInfo;
import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.utils.JiFenToast;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class UserIntegralManager
{
	/**
	 * volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile UserIntegralManager instance;
	private Context context;
	private Handler handler;

	/**
	 * Only the context of the first call is kept; contexts passed in later calls are ignored.
	 */
	public static UserIntegralManager getInstance (Context context)
	{
		if (instance == null)
		{
			synchronized (UserIntegralManager.class)
			{
				if (instance == null)
				{
					instance = new UserIntegralManager(context);
				}
			}
		}

		return instance;
	}

	private UserIntegralManager (Context context)
	{
		this.context = context;
		// The no-argument Handler binds to the looper of the thread that first calls getInstance,
		// so that thread needs a looper; every credit request is given this handler.
		this.handler = new Handler();
	}

	/**
	 * 获取积分
	 *
	 * @param actionId 积分动作Id.
	 * @param habitIds 附加的Id
	 */
	public void incomeIntegral (ActionId actionId, String... habitIds)
	{
		// Converts the enum to its numeric id as text, e.g. SharePhotoToThirdPart becomes "1041".
		incomeIntegral(actionId.mId + "", habitIds);
	}

	/**
	 * 获取积分
	 *
	 * @param actionId 积分动作Id.
	 * @param habitIds 附加的Id
	 */
	public void incomeIntegral (String actionId, String... habitIds)
	{
		PLog.logDebug("actionId = %s", actionId);
		final String userId = UserInfoManager.buildUserInfo().userId;
		final String userToken = UserInfoManager.buildUserInfo().accessToken;

		// Nothing is sent when the user is not signed in or the action id is empty.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userToken) || TextUtils.isEmpty(actionId))
		{
			PLog.logDebug("incomeIntegral: return by empty UserId, AccessToken or ActionId(s)");
			return;
		}

		CreditRequest.requestCreditIncomeAsync(handler, new RequestCallback<CreditIncomeInfo>()
		{
			@Override
			public void onResult (CreditIncomeInfo creditIncomeInfo)
			{
				if (creditIncomeInfo != null)
				{
					for (CreditBodyInfo creditBodyInfo : creditIncomeInfo.credits)
					{
						// Both the reply and the single credit must report code 0; the total is
						// saved and the event posted once per qualifying credit, not once per
						// reply.
						if (creditIncomeInfo.mCode == 0 && creditBodyInfo.code == 0)
						{
							// e.g. "分享+5" gives ["分享","5"], shown as 分享 + 5; a message without +
							// yields one element and is skipped entirely, including the save and
							// the event.
							String[] msgStrings = creditBodyInfo.creditMsg.trim().split("\\+"); // 服务器消息以 + 分隔文字与分值
							if (msgStrings != null && msgStrings.length > 1)
							{
								JiFenToast.makeToast(context, msgStrings[0], "+", msgStrings[1], Toast.LENGTH_SHORT).show();

								Configure.setPocoIntegral(creditIncomeInfo.totalCredit + "");
								Configure.saveConfig(context);
								EventBus.getDefault().post(new IntegralEvent(creditIncomeInfo.totalCredit, false));
							}
						}
					}
				}
			}
		}, userId, userToken, actionId, habitIds);
	}

	/**
	 * 延迟调用分享积分成功
	 */
	public void scheduleSharePhotoIntegral ()
	{
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run ()
			{
				// Cancelling first ends the timer thread after this single run.
				timer.cancel();
				// Runs on the Timer's background thread, 2000 ms after scheduling.
				UserIntegralManager.this.incomeIntegral(ActionId.SharePhotoToThirdPart);
			}
		}, 2000);
	}

	public enum ActionId
	{
		ThirdPartLogin(1001), // 第三方登录
		UseMobilePhoneRegister(1002), // 手机注册
		ModifyGender(1003), // 修改性别
		ModifyArea(1004), // 修改所在地
		ModifyBirthday(1005), // 调整生日
		OpenAppEveryday(1016), // 每日打开APP

		DownloadBeautyCamera(1008),
		DownloadJane(1009),
		DownloadJanePlus(1012),
		DownloadPocoCamera(1013),
		DownloadPMix(1014),
		DownloadBabyCamera(1015),
		DownloadInterPhoto(1053),
		DownloadCircle(1054),

		RelateMobilePhone(1011), // 关联手机
		SharePhotoToThirdPart(1041), // 成功分享照片至第三方
		UserNewFunction(1042), // 使用新功能
		UseNewMaterial(1043), // 使用新素材
		InviteFriendDownloadApp(1044), // 邀请好友下载安装应用
		NewCloudAlbumFolder(1045), // 成功创建新文件夹
		ImportPhotoToCloudAlbum(1010), // 导入照片至云相册
		WatchAD(1047), // 观看广告
		UseAndSaveMaterial(1052); // 使用并保存的素材

		/**
		 * Numeric id sent to the credit service as text.
		 */
		public int mId;

		ActionId (int id)
		{
			mId = id;
		}
	}
}
