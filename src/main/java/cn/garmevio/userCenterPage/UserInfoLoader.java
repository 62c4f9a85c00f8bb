/*
 * Loads the signed-in user's profile and the square category list, each on its own background
 * thread, and posts the results to listeners on the main thread. A single process-wide instance
 * keeps the first Context it was given. Each thread field is non-null only while its load is
 * running, so a second call made during a load is ignored, and the runnable clears the field when
 * it finishes. cancel() sets a flag that nothing in this class resets, so after it no further load
 * starts for the rest of the process.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.Portfolio.PortfolioRequest;
import cn.garmevio.apiManage.Portfolio.entity.GetSquareCategoryInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.savePage.CategoryInfoParser;

public class UserInfoLoader {
	private static final String logTag = UserInfoLoader.class.getSimpleName();
	/**
	 * Created lazily by getInstance(Context) under double-checked locking; volatile makes the
	 * published reference visible to other threads.
	 */
	private static volatile UserInfoLoader instance = null;
	private Context context;
	public Thread updateUserThread = null;
	private UpdateUserInfoListener userInfoListener;
	private UpdateUserInfoListener extraUserInfoListener;
	private UpdateListener userUpdateListener;
	public Thread updateCategoryThread = null;
	private UpdateListener categoryListener;
	/**
	 * No code in this file synchronizes on this object.
	 */
	private Object lock = new Object();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean cancelled = false;//被取消
	private long lastUpdateTime = 0;

	public void setUserUpdateListener(UpdateListener listener) {
		this.userUpdateListener = listener;
	}

	public void setUserInfoListener(UpdateUserInfoListener listener) {
		userInfoListener = listener;
	}

	public void setExtraUserInfoListener(UpdateUserInfoListener listener) {
		extraUserInfoListener = listener;
	}

	private UserInfoLoader(Context context) {
		this.context = context;
	}

	/**
	 * Returns null until getInstance(Context) has been called at least once.
	 */
	public static UserInfoLoader getInstance() {
		return instance;
	}

	public static UserInfoLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (UserInfoLoader.class) {
				if (instance == null) {
					instance = new UserInfoLoader(context);
				}
			}
		}
		return instance;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Returns without doing anything when cancelled, when userId is null or empty, or when a user
	 * load is already running.
	 */
	public void updateUserInfo(String userId, String token) {
		if (cancelled) {
			return;
		}
        if (userId == null || userId.length() <= 0) {
            return;
        }
        if (cancelled) {
            return;
        }
        if (updateUserThread != null) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        updateUserThread = new Thread(new UpdaeRunnableV2(userId, token));
        updateUserThread.start();
    }

    public void updateCategory() {
        if (cancelled) {
            return;
        }
        if (updateCategoryThread != null) {
            return;
        }
        updateCategoryThread = new Thread(new UpdateCategoryRunnable());
        updateCategoryThread.start();
    }

    /**
     * Interrupts and drops both threads; the loads are not forced to stop, but the runnables check
     * cancelled before saving and reporting results.
     */
    public void cancel() {
        cancelled = true;
        if (updateUserThread != null && !updateUserThread.isInterrupted()) {
            updateUserThread.interrupt();
            updateUserThread = null;
        }
        if (updateCategoryThread != null && !updateCategoryThread.isInterrupted()) {
            updateCategoryThread.interrupt();
            updateCategoryThread = null;
        }
    }

    /**
     * Receives the userId and token from updateUserInfo under the field names userName and
     * password.
     */
    class UpdaeRunnableV2 implements Runnable {
        private String userName;
        private String password;

        public UpdaeRunnableV2(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        public void run() {
            UserInfo info = LoginBiz.fetchUserInfoWithConfig(userName, password);
            if (info != null && info.mCode == 0) {
                if (info.userId != null && info.userId.length() > 0) {
                    // Results are applied only when they belong to the user stored in Configure,
                    // so a reply for another account is dropped.
                    if (info.userId.equals(Configure.getPocoUid())) {
                        // The old head and cover icons are read before Configure is overwritten,
                        // so the listeners receive both the previous value and the new one.
                        final String headIcon = Configure.getPocoHeadIcon();
                        final String coverIcon = Configure.getPocoCoverIcon();
                        final String avatarUrl = info.avatarUrl;
                        final String userSpace = info.userSpace;
                        // When cancelled, nothing is saved, but the listeners below are still
                        // notified on the main thread.
                        if (!cancelled) {
                            Configure.setPocoNick(info.nickName);

                            // A server value of "0" for sex, phone or location is saved as an
                            // empty string; for birthday, any value whose first character is '0'
                            // is cleared.
                            if (!TextUtils.isEmpty(info.sex) && info.sex.equals("0")) {
                                Configure.setPocoSex("");
                            } else {
                                Configure.setPocoSex(info.sex);
                            }
                            if (!TextUtils.isEmpty(info.phone) && info.phone.equals("0")) {
                                Configure.setPocoPhone("");
                            } else {
                                Configure.setPocoPhone(info.phone);
                            }
                            if (!TextUtils.isEmpty(info.birthday) && info.birthday.substring(0, 1).equals("0")) {
                                Configure.setPocoBirthday("");
                            } else {
                                Configure.setPocoBirthday(info.birthday);
                            }
                            if (!TextUtils.isEmpty(info.locationId) && info.locationId.equals("0")) {
                                Configure.setPocoLocation("");
                            } else {
                                Configure.setPocoLocation(info.locationId);
                            }
                            // Unlike the fields above, a regTime of "0" is stored as "0" and not
                            // cleared.
                            if (!TextUtils.isEmpty(info.regTime) && info.regTime.equals("0")) {
                                Configure.setRegTime("0");
                            } else {
                                Configure.setRegTime(info.regTime);
                            }
                            Configure.setPocoArea(info.zoneNum);
                            Configure.setPocoSignature(info.introduce);
                            Configure.setPocoIntegral(info.credit);
                            Configure.setPocoHeadIcon(avatarUrl);
                            Configure.setPocoCoverIcon(userSpace);

                            Configure.saveConfig(context);

                        }
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (userInfoListener != null) {
                                    userInfoListener.onUserInfoUpdated(headIcon, avatarUrl);
                                }
                                if (extraUserInfoListener != null) {
                                    extraUserInfoListener.onUserInfoUpdated(coverIcon, userSpace);
                                }
                                if (userUpdateListener != null) {
                                    userUpdateListener.onUpdated();
                                }
                            }
                        });
                    }
                }
            } else if (info != null && info.mCode == BaseResponseInfo.CODE_216
                    || info != null && info.mCode == BaseResponseInfo.CODE_205) {
                ServiceUtils.handleResponseCode(info.mCode, mainHandler, null);
            } else {
                PLog.logVerbose(logTag, "用户不正确");
            }

            // Cleared on every path, which lets the next updateUserInfo call start a new load.
            updateUserThread = null;
        }
    }

	public interface UpdateListener {
		public void onUpdated();
	}

    /**
     * Checks cancelled after each blocking or storing step, so a cancel stops the work before the
     * next step and clears the thread field on every exit.
     */
    class UpdateCategoryRunnable implements Runnable {

        @Override
        public void run() {
            if (cancelled) {
                updateCategoryThread = null;
                return;
            }
            GetSquareCategoryInfo tempCategoryInfo = PortfolioRequest.getSquareCategory();
            if (cancelled) {
                updateCategoryThread = null;
                return;
            }
            // An empty or missing category map counts as failure: nothing is saved and no listener
            // is called.
            if (!cancelled && tempCategoryInfo != null && tempCategoryInfo.mCode == 0 && tempCategoryInfo.categoryMap != null && tempCategoryInfo.categoryMap.size() > 0) {
                if (cancelled) {
                    updateCategoryThread = null;
                    return;
                }
                // Saved to storage before UserInfoManager is updated, and the listener is notified
                // only after both have been done.
                CategoryInfoParser.saveCategoryMap(context, tempCategoryInfo.categoryMap);
                if (cancelled) {
                    updateCategoryThread = null;
                    return;
                }
                UserInfoManager.setSquareCategories(tempCategoryInfo.categoryMap);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // categoryListener is read on the main thread when the posted task runs,
                        // not when the load finishes.
                        if (categoryListener != null) {
                            categoryListener.onUpdated();
                        }
                    }
                });
            }

            // Reached after success and after a failed response alike, so a later updateCategory
            // can try again.
            updateCategoryThread = null;
        }

    }

    public interface UpdateUserInfoListener {
		public void onUserInfoUpdated(String icon, String bg);
	}
}
