/*
 * Keeps one shared manager that refreshes remote data on background threads: theme and package
 * lists, a music list and home-page ads. updatePkgAndTheme and updateMainAd start worker threads
 * under the instance lock. The workers fetch over HTTP and compare with the copies stored on disk.
 * They parse changed data and write it to a scratch file that is then moved over the stored one.
 * Results are published to fields (themeList, packageList, mainAdBundle) and flags (suitsUpdated,
 * mainAdReady) that callers read. cancelUpdates sets the cancel flags and interrupts the threads,
 * and the workers check those flags between slow steps and return early.
 */
package cn.garmevio.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.adsense.AdSenseReq;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.httpService.HttpExecutor;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.HsapLotteryAdSenseBean;
import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.pageH5.MusicInfo;
import cn.garmevio.suits.OneSuitsPackage;
import cn.garmevio.suits.OneSuitsTheme;
import cn.garmevio.suits.SuitsConstant;
import cn.garmevio.suits.SuitsThemeUnit;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MainNetResourceManager
{
	public static String TAG= MainNetResourceManager.class.getSimpleName();
	/**
	 * Appended to a target file name to form the scratch file that is written first and then moved
	 * over the target, so a failed write does not overwrite the stored copy.
	 */
	private final String tmpSuffix = "_tmp";

	private Context context;

	public Thread pkgThemeThread = null;
	/**
	 * Manager-level cancel flag for theme/package work; while it is true updatePkgAndTheme starts
	 * nothing, and once cancelUpdates sets it, no shown path clears it again (the restart branch
	 * only clears it after it was false on entry).
	 */
	private boolean cancelled = false;
	/**
	 * Runnable of the current theme/package thread, kept so its own flag can be set when the
	 * thread is replaced or cancelled; volatile, so the write made under the lock in
	 * updatePkgAndTheme is seen by cancelUpdates, which takes no lock.
	 */
	private volatile UpdatePkgAndThemeRunnable pkgThemeRunnable = null;

	private ArrayList<OneSuitsTheme> themeList = null;
	private ArrayList<OneSuitsPackage> packageList = null;
	/**
	 * Start time in milliseconds of the last theme/package run; the non-forced path of
	 * updatePkgAndTheme starts a new run only after more than 120000 ms (two minutes).
	 */
	private long pkgUpdateTime = 0;
	/**
	 * Becomes true only after both parsed lists are non-empty and both JSON files were moved into
	 * place; cleared by cancelUpdates or when a parse leaves either list empty.
	 */
	private boolean suitsUpdated = false;

	private boolean loginModeFlag = false;
	public Thread loginModeThread = null;
	private boolean loginCancelled = false;

	//主页广告
	public Thread mainAdThread = null;
	/**
	 * Ad data from the last successful saveMainAd; mainAdReady is set true at the same moment.
	 */
	public MainAdBundle mainAdBundle = null;
	private boolean mainAdReady = false;
	private boolean mainAdCancelled = false;
	private long mainAdUpdateTime = 0;

	public boolean isMainAdReady()
	{
		return mainAdReady;
	}

	public synchronized void setMainAdReady(boolean mainAdReady)
	{
		this.mainAdReady = mainAdReady;
	}

	public MainAdBundle getMainAdBundle()
	{
		return mainAdBundle;
	}

	public synchronized void setMainAdBundle(MainAdBundle mainAdBundle)
	{
		this.mainAdBundle = mainAdBundle;
	}

	public void setPkgUpdateTime(long pkgUpdateTime)
	{
		this.pkgUpdateTime = pkgUpdateTime;
	}

	public boolean isSuitsUpdated()
	{
		return suitsUpdated;
	}

	public synchronized void setSuitsUpdated(boolean suitsUpdated)
	{
		this.suitsUpdated = suitsUpdated;
	}

	public ArrayList<OneSuitsTheme> getThemeList()
	{
		return themeList;
	}

	public void setThemeList(ArrayList<OneSuitsTheme> themeList)
	{
		this.themeList = themeList;
	}

	public ArrayList<OneSuitsPackage> getPackageList()
	{
		return packageList;
	}

	public void setPackageList(ArrayList<OneSuitsPackage> packageList)
	{
		this.packageList = packageList;
	}

	/**
	 * Private, so instances come only from getInstance; the context stored here is used by every
	 * later file, network and config call.
	 */
	private MainNetResourceManager(Context context)
	{
		this.context = context;
	}

	//懒汉式单例
	private static MainNetResourceManager instance = null;

	/**
	 * Returns the singleton without creating it, so the result is null until getInstance has run
	 * once.
	 */
	public static MainNetResourceManager peekInstance()
	{
		return instance;
	}

	/**
	 * Double-checked creation under the class lock; only the call that creates the instance uses
	 * its context argument, later calls ignore it.
	 */
	public static MainNetResourceManager getInstance(Context context)
	{
		if(instance == null)
		{
			synchronized(MainNetResourceManager.class)
			{
				if(instance == null)
				{
					instance = new MainNetResourceManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Thread body used by updateMainAd; all the work is done in saveMainAd.
	 */
	class UpdateMainAdRunnable implements Runnable
	{
		@Override
		public void run()
		{
			saveMainAd();
		}
	}

	/**
	 * Fetches theme, package and music JSON, then compares each with its stored copy. For changed
	 * data it parses, links and saves the new copy, and returns early when its own flag is set
	 * after a slow step.
	 */
	class UpdatePkgAndThemeRunnable implements Runnable
	{
		//本任务自己的取消标记，旧任务被取消时不影响新任务
		volatile boolean cancelled = false;

		@Override
		public void run()
		{
			if(!cancelled)
			{
				String appVersion;

				// In debug mode a fixed version string is sent instead of the installed app
				// version, so the server answers as for that version.
				if(Configure.isDebugMode())
				{
					appVersion = "88.8.8";
				}
				else
				{
					appVersion = Utils.getAppVersion(context);
				}

				// Two random numbers in 0..99 are appended as an extra name=value pair, e.g.
				// paramA=17 and paramB=42 give "&17=42" on the theme URL and "&42=17" on the suit
				// and music URLs, so the URLs usually change between runs.
				Random random = new Random();
				int paramA = random.nextInt(100);
				int paramB = random.nextInt(100);
				HttpExecutor httpExecutor = new HttpExecutor();
				String themeUrl = cn.garmevio.apiManage.APIConfig.host("http://api.example") + "/jane_admin/material/app_api/theme/android.php?version=" + appVersion + "&" + paramA + "=" + paramB;
				if(!cancelled)
				{
					String theme = httpExecutor.requestWithTimeout(themeUrl, "POST", 5000, null, null, null, null);      // 发出HTTP POST请求  读主题配置文件
					String suitUrl = cn.garmevio.apiManage.APIConfig.host("http://api.example") + "/jane_admin/material/app_api/suit/android.php?version=" + appVersion + "&" + paramB + "=" + paramA;

					if(!cancelled)
					{
						String pkg = httpExecutor.requestWithTimeout(suitUrl, "POST", 5000, null, null, null, null);    //SUIT   读成品美妆的配置文件
						String musicUrl = cn.garmevio.apiManage.APIConfig.host("http://api.example") + "/jane_admin/material/app_api/music/android.php?version=" + appVersion + "&" + paramB + "=" + paramA;
						String music = httpExecutor.requestWithTimeout(musicUrl, "POST", 5000, null, null, null, null);    //MUSIC  读音乐的配置文件

						if(!cancelled)
						{
							File oldTheme = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.themeDir + SuitsConstant.themeJsonName, SuitsConstant.themeDir + SuitsConstant.themeJsonName);
							File oldPkg = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.packageDir + SuitsConstant.packageJsonName, SuitsConstant.packageDir + SuitsConstant.packageJsonName);

							String oldTheme_json = FileUtils.readTextFile(oldTheme.getAbsolutePath());
							String oldPkg_json = FileUtils.readTextFile(oldPkg.getAbsolutePath());
							// True only when both stored and downloaded text are non-empty and
							// identical; a missing stored file or empty reply counts as changed.
							boolean theme_samel = (!TextUtils.isEmpty(oldTheme_json)) && (!TextUtils.isEmpty(theme)) && oldTheme_json.equals(theme);
							boolean pkg_samel = (!TextUtils.isEmpty(oldPkg_json)) && (!TextUtils.isEmpty(pkg)) && oldPkg_json.equals(pkg);

							File oldMusic = FileUtils.getDirOnSdOrInternal(context, "/PocoJanePlus/appdata/music" + File.separator + "music.json", "music/music.json");
							//  /PocoJanePlus/appdata/music/music.json
							String oldMusic_json = FileUtils.readTextFile(oldMusic.getAbsolutePath());
							// Also false when the run was cancelled, which lets the music block
							// below be skipped only through its own cancel check.
							boolean music_samel = (!cancelled) && (!TextUtils.isEmpty(oldMusic_json)) && (!TextUtils.isEmpty(music)) && oldMusic_json.equals(music);

							File curJS = FileUtils.getDirOnSdOrInternal(context, "/PocoJanePlus/appdata/js" + File.separator + "janeplushx1.js", "js/janeplushx1.js");
							// /PocoJanePlus/appdata/js/janeplushx1.js
							String curIsNoSDFile = Configure.getJsUpdateTime();
							// True when the saved JS update time is an empty string, the value
							// written after a successful JS save below.
							boolean isNoJS_samel = (!cancelled) && (curIsNoSDFile.equals(""));

							boolean theme_pkg_parseJson_ok = true;
							// Parsing happens only when both replies are non-empty and at least
							// one differs from its stored copy; if both match, the lists already
							// held are kept unchanged.
							if(!cancelled && !TextUtils.isEmpty(theme) && !TextUtils.isEmpty(pkg) && (!theme_samel || !pkg_samel))
							{
								ArrayList<OneSuitsTheme> themeList = null;
								try
								{
									themeList = h5SuitsUtils.parseThemeJson(theme);
								}
								catch(Exception e)
								{
									// A failure in either parse marks the whole update as failed,
									// so theme and package data are only ever replaced together.
									theme_pkg_parseJson_ok = false;
								}

								ArrayList<OneSuitsPackage> packageList = null;
								try
								{
									packageList = h5SuitsUtils.parsePackageJson(pkg);
								}
								catch(Exception e)
								{
									theme_pkg_parseJson_ok = false;
								}
								if(cancelled)
								{
									return;
								}
								if(theme_pkg_parseJson_ok)
								{
									if(themeList != null)
									{
										for(int i = 0; i < themeList.size(); i++)
										{
											OneSuitsTheme item;
											item = themeList.get(i);
											if(item != null)
											{
												for(int j = 0; j < item.SuitsThemeUnitArray.size(); j++)    //  解析各个主题里的SUIT配置文件
												{
													SuitsThemeUnit unit = item.SuitsThemeUnitArray.get(j);
													if(unit != null)
													{
														String fileName = unit.getThemeUnitJsonName();
														String file;
														// Suit JSON comes from the SD-card suits folder for
														// themes that need downloading, otherwise from the
														// bundled theme directory, in both cases under the
														// theme id.
														if(item.isNeedDownLoad())
														{
															file = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/suits/" + item.getThemeId() + "/" + fileName;
														}
														else
														{
															file = SuitsConstant.themeDir + item.getThemeId() + "/" + fileName;
														}
														String down_path = item.getThemeDownPath();
														// Drops the extension from the download path and
														// adds a slash, e.g. ".../t12.zip" becomes
														// ".../t12/"; a path without a dot makes lastIndexOf
														// return -1, and substring then throws and ends the
														// run.
														down_path = down_path.substring(0, down_path.lastIndexOf("."));
														down_path += "/";
														unit.suit = h5SuitsUtils.parseSuit(false, file, context, item.isNeedDownLoad(), item.getThemeId(), down_path);
													}
												}
											}
										}
									}
									if(cancelled) //在子线程耗时操作后加cancel的判断
									{
										return;
									}
									if(packageList != null)
									{
										// Each package is linked to the theme whose id equals its
										// package name. Packages with no match, including null
										// items or names, are collected and removed after the loop
										// so indexes do not shift during iteration.
										List<OneSuitsPackage> deleteL = new ArrayList<>();
										for(int i = 0; i < packageList.size(); i++)
										{
											boolean isFind = false;
											OneSuitsPackage item;
											item = packageList.get(i);
											if(item != null)
											{
												String packageId = item.getPackageName();
												if(packageId != null && themeList != null)
												{
													for(int j = 0; j < themeList.size(); j++)        //匹配主题与成品美妆，
													{
														OneSuitsTheme themeItem = themeList.get(j);
														if(themeItem != null)
														{
															if(themeItem.getThemeId().equals(packageId))
															{
																item.themeRef = themeItem;
																isFind = true;
																break;
															}
														}
													}
												}
											}
											if(!isFind)
											{
												deleteL.add(item);
											}
										}
										for(int i = 0; i < deleteL.size(); i++)            //将没有主题的成品美妆过滤掉。
										{
											packageList.remove(deleteL.get(i));
										}

									}
									// An empty list on either side keeps the previous lists and
									// reports no update.
									if(packageList == null || packageList.size() == 0 || themeList == null || themeList.size() == 0)
									{
										suitsUpdated = false;
									}
									else
									{
										File themeTmpFile = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.themeDir + SuitsConstant.themeJsonName + tmpSuffix, SuitsConstant.themeDir + SuitsConstant.themeJsonName + tmpSuffix);
										File pkgTmpFile = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.packageDir + SuitsConstant.packageJsonName + tmpSuffix, SuitsConstant.packageDir + SuitsConstant.packageJsonName + tmpSuffix);
										if(cancelled)         //在子线程耗时操作后加cancel的判断
										{
											return;
										}
										boolean theme_rename = FileUtils.writeStringToFile(theme, themeTmpFile.getAbsolutePath());
										if(cancelled)         //在子线程耗时操作后加cancel的判断
										{
											return;
										}
										boolean pkg_rename = FileUtils.writeStringToFile(pkg, pkgTmpFile.getAbsolutePath());

										// Stored files are replaced only when both scratch writes
										// succeed, and the fields only when both moves succeed and
										// the run was not cancelled.
										if(theme_rename && pkg_rename)
										{
											theme_rename = FileUtils.moveFile(themeTmpFile, oldTheme);
											pkg_rename = FileUtils.moveFile(pkgTmpFile, oldPkg);
											if(!cancelled && theme_rename && pkg_rename)
											{                                     //成功的才进行赋值，不成功的不进行赋值（使用之前的数据）
												MainNetResourceManager.this.themeList = themeList;
												MainNetResourceManager.this.packageList = packageList;
												suitsUpdated = true;
											}
											else
											{
												// On a failed move or a cancel after moving, scratch
												// and stored theme/package files are all deleted, so
												// the next run finds no stored copy and treats the
												// download as changed.
												FileUtils.deleteFile(themeTmpFile);
												FileUtils.deleteFile(oldTheme);
												FileUtils.deleteFile(pkgTmpFile);
												FileUtils.deleteFile(oldPkg);
											}
										}
									}
								}
							}

// 将music的 json文件记录在本地
							if(!cancelled && !TextUtils.isEmpty(music) && !music_samel)
							{
								ArrayList<MusicInfo> musicInfos = null;
								try
								{
									musicInfos = h5SuitsUtils.parseMusicJson(music);      // 解析音乐的json
								}
								catch(Exception e)
								{
								}
								if(cancelled)
								{
									return;
								}
								if(musicInfos != null)
								{
									File musicTmpFile = FileUtils.getDirOnSdOrInternal(context, "/PocoJanePlus/appdata/music" + File.separator + "music.json_tmp", "music/music.json_tmp");
									boolean music_rename = FileUtils.writeStringToFile(music, musicTmpFile.getAbsolutePath());
									if(music_rename)
									{
										music_rename = FileUtils.moveFile(musicTmpFile, oldMusic);
										if(!cancelled && music_rename)
										{
											if(!cancelled)
											{
												// Sets the music-updated flag and persists the
												// configuration so the flag outlives this run.
												Configure.setMusicUpdate(true);
												Configure.saveConfig(context);
											}
										}
										else
										{
											FileUtils.deleteFile(musicTmpFile);
										}
									}
								}
							}

//--------------------------------------js文件下载到本地-------------------------
							if(!cancelled && !"".equals("") && (!isNoJS_samel))
							{
								String newestJS = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/janek/h5/js/janeplushx1_4.js?";

								if(cancelled)
								{
									return;
								}
								String jsContent = httpExecutor.requestWithTimeout(newestJS, "GET", 5000, null, null, null, null);// 下载JS文件
								if(jsContent != null && !jsContent.equals(""))
								{
									// 下载服务器新的js成功,则保存该js
									File temp = FileUtils.getDirOnSdOrInternal(context, "/PocoJanePlus/appdata/js" + File.separator + "janeplushx1.js_tmp", "js/janeplushx1.js_tmp");

									boolean rename = FileUtils.writeStringToFile(jsContent, temp.getAbsolutePath());
									if(rename)
									{
										rename = FileUtils.moveFile(temp, curJS);
										if(!cancelled && rename)
										{
											if(!cancelled)
											{
												Configure.setJsUpdateTime("");     // 已将js文件同步到本地
												Configure.saveConfig(context);
												h5Utils.updateH5ScriptPath();
											}
										}
										else         //rename==false
										{
											FileUtils.deleteFile(temp);
										}
									}
								}// 没有新的js文件下载下来  那么什么也不干
							}
							// Clears the thread field only if it still refers to this thread, so a
							// run that was replaced does not erase its successor's reference;
							// early returns skip this step.
							synchronized(MainNetResourceManager.this)
							{
								if(pkgThemeThread == Thread.currentThread())
								{
									pkgThemeThread = null;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stops all three kinds of work by setting each cancel flag, clearing the ready flags, and
	 * interrupting and forgetting the threads. No shown code resets these flags, so later update
	 * calls start nothing.
	 */
	public void cancelUpdates()
	{
		cancelled = true;
		if(pkgThemeRunnable != null)
		{
			pkgThemeRunnable.cancelled = true;
		}
		suitsUpdated = false;
		if(pkgThemeThread != null && !pkgThemeThread.isInterrupted())
		{
			pkgThemeThread.interrupt();
		}
		pkgThemeThread = null;

		mainAdCancelled = true;
		mainAdReady = false;
		if(mainAdThread != null && !mainAdThread.isInterrupted())
		{
			mainAdThread.interrupt();
		}
		mainAdThread = null;
		loginCancelled = true;
		if(loginModeThread != null && !loginModeThread.isInterrupted())
			loginModeThread.interrupt();
		loginModeThread = null;
	}

	/**
	 * With b true, starts a fetch at once, interrupting and replacing a running one; with b false,
	 * starts one only if none is running. Neither branch starts anything after cancelUpdates.
	 */
	public synchronized void updateMainAd(boolean b)
	{
		if(b && !mainAdCancelled) //需要线程马上获取数据
		{
			if(mainAdThread == null)//线程是空的
			{
				mainAdUpdateTime = System.currentTimeMillis();
				mainAdThread = new Thread(new UpdateMainAdRunnable());
				mainAdThread.start();
			}
			else //先关闭旧线程，再启动新线程
			{
				mainAdCancelled = true;
				if(!mainAdThread.isInterrupted())
				{
					mainAdThread.interrupt();
				}
				mainAdThread = null;
				mainAdCancelled = false;
				mainAdUpdateTime = System.currentTimeMillis();
				mainAdThread = new Thread(new UpdateMainAdRunnable());
				mainAdThread.start();
			}
		}
		else if(!mainAdCancelled && mainAdThread == null)
		{
			mainAdUpdateTime = System.currentTimeMillis();
			mainAdThread = new Thread(new UpdateMainAdRunnable());
			mainAdThread.start();
		}
	}

	/**
	 * With b true, starts a run now, stopping the current one through its runnable's flag and an
	 * interrupt. With b false, starts one only if none is running and more than two minutes passed
	 * since the last start, e.g. a call 90 s after the last start does nothing.
	 */
	public synchronized void updatePkgAndTheme(boolean b)
	{
		if(b && !cancelled)
		{
			if(pkgThemeThread == null)
			{
				pkgUpdateTime = System.currentTimeMillis();
				pkgThemeRunnable = new UpdatePkgAndThemeRunnable();
				pkgThemeThread = new Thread(pkgThemeRunnable);
				pkgThemeThread.start();
			}
			else // 当前线程还未结束  也是重开一个线程
			{
				// The shared flag is set and cleared again inside the lock; the old run is stopped
				// by its runnable's own flag, which stays true.
				cancelled = true;
				if(pkgThemeRunnable != null)
				{
					pkgThemeRunnable.cancelled = true;
				}
				if(pkgThemeThread != null && !pkgThemeThread.isInterrupted())
				{
					pkgThemeThread.interrupt();
				}
				pkgThemeThread = null;
				cancelled = false;
				pkgUpdateTime = System.currentTimeMillis();
				pkgThemeRunnable = new UpdatePkgAndThemeRunnable();
				pkgThemeThread = new Thread(pkgThemeRunnable);
				pkgThemeThread.start();
			}
		}
		else if(!cancelled && System.currentTimeMillis() - pkgUpdateTime > 2 * 60 * 1000 && pkgThemeThread == null)
		{
			pkgUpdateTime = System.currentTimeMillis();
			pkgThemeRunnable = new UpdatePkgAndThemeRunnable();
			pkgThemeThread = new Thread(pkgThemeRunnable);
			pkgThemeThread.start();
		}
	}

	/**
	 * Reads the login mode text and stores it in Configure: "0" (after removing tabs and line
	 * breaks) puts the phone UI first, any other non-empty value turns that off. owner is read
	 * without a null check, so it must be set before run.
	 */
	class UpdateLoginModeRunnable implements Runnable
	{
		MainNetResourceManager owner;

		@Override
		public void run()
		{
			if(owner.loginCancelled) return;

			HttpExecutor httpExecutor = new HttpExecutor();
			String loginModeUrl = cn.garmevio.apiManage.APIConfig.host("http://config.example") + "/theme/user_mode.txt";
			String mode = httpExecutor.requestWithTimeout(loginModeUrl, "POST", 5000, null, null, null, null);

			if(!owner.loginCancelled && !TextUtils.isEmpty(mode))
			{
				mode = mode.replaceAll("[\\t\\n\\r]", "");
				if(mode.equals("0"))
				{
					Configure.setPhoneUiFirst(true);
				}
				else
				{
					Configure.setPhoneUiFirst(false);
				}
				if(!owner.loginCancelled)
				{
					Configure.saveConfig(owner.context);
				}
			}

			// Reached on every path except the early return, including an empty reply.
			owner.loginModeThread = null;
		}
	}

	/**
	 * Fetches and parses the ads, then saves them as pretty-printed JSON through a scratch file.
	 * It publishes the bundle and ready flag only when the move succeeds and no cancel happened.
	 * The fetch runs when not cancelled, or when cancelled while the network is available.
	 */
	private void saveMainAd()
	{
		if(!mainAdCancelled || NetWorkUtils.isNetworkAvailable(context))
		{
			MainAdBundle mainAdBundle = fetchMainAd();
			if(mainAdBundle != null)
			{
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				String json = gson.toJson(mainAdBundle);

				File adFile = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Adv/mainad.json");
				File adTempFile = new File(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Adv/mainad.json" + tmpSuffix);
				boolean write = FileUtils.writeStringToFile(json, adTempFile.getAbsolutePath());
				if(write)
				{
					boolean moveFile = FileUtils.moveFile(adTempFile, adFile);
					if(!mainAdCancelled && moveFile)
					{
						Log.i("business", "更新广告数据成功");
						this.mainAdBundle = mainAdBundle;
						mainAdReady = true;
					}
					else
					{
						FileUtils.deleteFile(adTempFile);
					}
				}
			}
		}
		// Cleared on every exit, which lets the non-forced updateMainAd path start another fetch.
		mainAdThread = null;
	}

	/**
	 * Requests ads for eight slot names, reports the overall monitor, and converts each ad into an
	 * AdData keyed by its position. Returns null when the request throws or returns null;
	 * otherwise a bundle whose map may be empty.
	 */
	private MainAdBundle fetchMainAd()
	{
		MainAdBundle result = null;
		HsapLotteryAdSenseBean input = null;
		try
		{
			input = AdSenseReq.requestAds("hp1,hp2,hp3,hp4,hp5,hp6,hp7,hp8", HsapLotteryAdSenseBean.class);
		}
		catch(Exception e)
		{
		}
		if(input != null)
		{
			//总监测
			StatisticsMonitor.reportMonitor(StatisticsMonitor.decodeMonitor(input.getAd_monitor()));

			//广告位
			HashMap<String, AdData> datas = new HashMap<>();
			List<HsapLotteryAdSenseBean.AdsBean> srcDatas = input.getAds();
			if(srcDatas != null && !srcDatas.isEmpty())
			{
				for(HsapLotteryAdSenseBean.AdsBean item : srcDatas)
				{
					if(item == null) continue;

					AdData adData = new AdData();
					String begin_time = item.getBegin_time();
					String end_time = item.getEnd_time();
					try
					{
						// A begin time that is not a number also leaves the end time unset; the ad
						// is still kept.
						adData.setBegin_time(Long.valueOf(begin_time));
						adData.setEnd_time(Long.valueOf(end_time));
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}

					//广告位监测
					adData.setClick_monitor(StatisticsMonitor.decodeMonitor(item.getClick_monitor()));
					adData.setShow_monitor(StatisticsMonitor.decodeMonitor(item.getShow_monitor()));

					//广告位
					HsapLotteryAdSenseBean.AdsBean.DataBean dataBean = item.getData();
					if(dataBean != null)
					{
						String adm = null;
						try
						{
							// Only the first adm entry is used; a missing or empty list or a
							// decode failure leaves adm null and the ad is dropped.
							adm = URLDecoder.decode(dataBean.getAdm().get(0));
						}
						catch(Exception e)
						{
						}
						if(!TextUtils.isEmpty(adm))
						{
							//设置图片并处理参数
							if(adm.startsWith("http") || adm.startsWith("https"))
							{
								if(adm.indexOf("?") > 0)
								{
									String param = adm.substring(adm.indexOf("?") + 1);
									if(!param.trim().isEmpty())
									{
										if(param.toUpperCase().contains("YES"))
										{
											adData.setHidePreItem(true);
										}
									}
									//设置图片
									adData.setPic(adm.substring(0, adm.indexOf("?")));
								}
								else
									adData.setPic(adm);
							}

							//设置URL
							String click = dataBean.getClick();
							if(!TextUtils.isEmpty(click))
							{
								// Non-http click values are kept as they are, http(s) ones are
								// URL-decoded, and an empty click becomes an empty URL.
								if(!click.startsWith("http") && !click.startsWith("https"))
								{
									adData.setUrl(click);
								}
								else
									adData.setUrl(URLDecoder.decode(click));
							}
							else adData.setUrl("");

							// A later ad with the same position replaces an earlier one in the
							// map.
							datas.put(item.getPos(), adData);
						}
					}
				}
			}

			result = new MainAdBundle();
			result.setAdDataMap(datas);
		}

		return result;
	}
}
