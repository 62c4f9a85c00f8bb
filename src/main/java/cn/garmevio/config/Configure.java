/*
 * Keeps the app's settings and account data in one static ConfigInfo shared by the whole process,
 * and moves it to and from config.xml in the app's private "config" directory. loadConfig walks
 * that XML with a pull parser, remembers the latest section tag it saw, and copies each known
 * child element's text into info or into the static appVer, appCode and
 * ConfigInfo.wifiTransportImgs; it then hands over to ConfigIni for resource-based settings. The
 * many getters and setters only read or change these values in memory; nothing reaches disk until
 * saveConfig rebuilds the whole document from the current values and overwrites the file. Before
 * loadConfig runs, reads return whatever ConfigInfo starts with. A few helpers sit beside the
 * store: a camera directory lookup, colon-separated flag lists and grouped clear methods for each
 * account kind.
 */
package cn.garmevio.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;

/**
 * Every member is static, so the settings live in the class itself and every caller in the process
 * sees the same values.
 */
public class Configure {

	/**
	 * Set only from the app_ver element in loadConfig, while saveConfig writes Utils.getAppVersion
	 * instead, so after a load this holds the version recorded at the last save rather than the
	 * running one; it stays null if the file has no such element.
	 */
	public static String appVer;

	/**
	 * The single shared settings object; every setter below writes into it, and getConfigCopy
	 * hands out a separate ConfigInfo built from it.
	 */
	public static ConfigInfo info = new ConfigInfo();

	/**
	 * Stays 1 when the file is missing or has an empty app_code element; saveConfig passes it to
	 * UtilsIni.getAppCode as the fallback value.
	 */
	public static int appCode = 1;

	/**
	 * Like every setter in this class, this changes only the in-memory value; saveConfig persists
	 * it as isRecommendSwitchOn under app_info.
	 */
	public static void setRecommendSwitchOn(boolean is) {
		info.recommendSwitchOn = is;
	}

	public static boolean isRecommendSwitchOn() {
		return info.recommendSwitchOn;
	}

	public static void setPersonThemeSwitchOn(boolean is) {
		info.personThemeSwitchOn = is;
	}

	public static boolean isPersonThemeSwitchOn() {
		return info.personThemeSwitchOn;
	}

	public static void setSquareEntranceSwitchOn(boolean is) {
		info.squareEntranceSwitchOn = is;
	}

	public static void setAppIconSwitchOn(boolean is) {
		info.appIconSwitchOn = is;
	}

	public static boolean isAppIconSwitchOn() {
		return info.appIconSwitchOn;
	}

	/**
	 * Reads config.xml into the shared state, then always tries ConfigIni.loadConfig; any
	 * exception thrown by the parser or by a number conversion leaves this method, so ConfigIni is
	 * skipped in that case.
	 */
	public static void loadConfig(Context con) throws Exception {
		// Context.getDir creates the directory when it is absent; saveConfig builds the same path,
		// so the two agree on where the file lives.
		String path = con.getDir("config", Context.MODE_PRIVATE).getAbsolutePath();
		File reader = new File(path, "config.xml");
		// With no file yet, nothing is parsed and info keeps its current values, but the ConfigIni
		// step below still runs.
		if (reader.exists()) {
			FileInputStream fis = new FileInputStream(reader);
			InputStreamReader in = new InputStreamReader(fis);
			try {
			XmlPullParser serializer = Xml.newPullParser();
			serializer.setInput(in);
			int event = serializer.getEventType();
			String value;
			// Holds the most recent section tag; it is never reset on an END_TAG, so a child
			// element after a section closes is still read as part of that section until the next
			// section tag appears, and elements before the first section match nothing.
			String fatherTag = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						value = serializer.getName();
						// A section tag only updates fatherTag; the checks below then test the
						// same tag name against each section's child names, which a section name
						// never matches.
						if (value.equals("login_info")) {
							fatherTag = value;

						} else if (value.equals("app_info")) {
							fatherTag = value;
						} else if (value.equals("effect_infos")) {
							fatherTag = value;
						} else if (value.equals("weibo_info")) {
							fatherTag = value;
						} else if (value.equals("ad_info")) {
							fatherTag = value;
						} else if (value.equals("appconfig")) {
							fatherTag = value;
                        } else if (value.equals("model_state_info")) {
                            fatherTag = value;
						} else if (value.equals("lgui_info")) {
							fatherTag = value;
						} else if (value.equals("cloud_album_info")) {
							fatherTag = value;
						}
//						读model_state
						if (fatherTag.equals("model_state_info")) {
                            if (value.equals("model_theme")){
                                // Integer.parseInt has no guard here: a non-numeric value such as
                                // "" throws NumberFormatException out of loadConfig, fields set
                                // earlier in the file keep their new values and ConfigIni is not
                                // loaded.
                                info.modelTheme = Integer.parseInt(serializer.nextText());
                            }
							else if (value.equals("model_isvertical")) {
                                String tmp = serializer.nextText();
                                // Anything except exactly "0" counts as true, so "1" and an empty
                                // element both give true; most other booleans in this method do
                                // the opposite and accept only "1".
                                info.modelIsVertical = !"0".equals(tmp);
                            } else if (value.equals("model_gridcurselitem0")) {
                                String str = serializer.nextText();
                                // The array needs at least two slots, since indices 0 and 1 are
                                // written here and in saveConfig.
                                info.modelGridCurSelItem[0] = Integer.parseInt(str);
                            } else if (value.equals("model_gridcurselitem1")) {
                                info.modelGridCurSelItem[1] = Integer.parseInt(serializer.nextText());
                            } else if (value.equals("model_gridcuroffset0")) {
                                info.modelGridCurOffset[0] = Integer.parseInt(serializer.nextText());
                            } else if (value.equals("model_gridcuroffset1")) {
                                info.modelGridCurOffset[1] = Integer.parseInt(serializer.nextText());
                            } else if (value.equals("draft_count")){
                                info.draftCount = Integer.parseInt(serializer.nextText());
                            }else if (value.equals("strNickName")){
                                info.nickName = serializer.nextText();
                            }

						}
						ConfigInfo.wifiTransportImgs = true;
						// This flag is a static field of ConfigInfo rather than a member of info,
						// so getConfigCopy does not carry it.
						if(fatherTag.equals("cloud_album_info")){
							if(value.equals("is_wifi_transport_imgs")){
								String tmp = serializer.nextText();
								ConfigInfo.wifiTransportImgs = !"0".equals(tmp);
							}
						}
						if (fatherTag.equals("ad_info")) {

							if (value.equals("pop_ad_date")) {
								info.popAdDate = serializer.nextText();
							} else if (value.equals("pop_ad_id")) {
								// Parsed without a guard, so a non-numeric value stops the load
								// the same way as in the model section.
								info.popAdId = Integer.parseInt(serializer.nextText());
							} else if (value.equals("enter_savepage_times")) {
								info.enterSavePageTimes = Integer.parseInt(serializer.nextText());
							}
						}

						if (fatherTag.equals("lgui_info")) {
							if (value.equals("phoneui_first")) {
								String data = serializer.nextText();
								// Only the exact text "1" gives true; "true" or " 1" give false.
								info.phoneUiFirst = data.equals("1");
							} else if (value.equals("update_loginui_time")) { // 上次展示登陆界面时间
								String time = serializer.nextText();
								// A failed parse is swallowed and an empty cleaned string is
								// skipped, so in both cases updateLoginUiTime keeps its previous
								// value instead of stopping the load.
								try {
									String timeStr = MyStringUtils.cleanNumber(time);
									if (!timeStr.isEmpty()) {
										info.updateLoginUiTime = Long.parseLong(timeStr);
									}
								} catch (NumberFormatException nm) {
								}
							}
						}

						if (fatherTag.equals("login_info")) {
							// Only known child names call nextText, so the login_info tag itself,
							// whose content is child elements, is never read as text.
							if (value.equals("poco_uid")) {
								info.pocoUid = serializer.nextText();
							} else if (value.equals("poco_psw")) {
								info.pocoPsw = serializer.nextText();
							} else if (value.equals("poco_nick")) { // 用户名字
								info.pocoNick = serializer.nextText();
							} else if (value.equals("poco_build_type")) { // 帐号类型
								info.pocoBuildType = serializer.nextText();
							} else if (value.equals("poco_accessToken")) {
								info.pocoAccessToken = serializer.nextText();
							} else if (value.equals("poco_refreshToken")) {
								info.pocoRefreshToken = serializer.nextText();
							} else if (value.equals("poco_expireTime")) {
								info.pocoExpireTime = serializer.nextText();
							} else if (value.equals("poco_switch")) {
								String data = serializer.nextText();
								info.pocoSwitch = data.equals("1");
							} else if (value.equals("poco_head_icon")) {
								String tmp = serializer.nextText();
								// The literal text null in any letter case leaves the field
								// unchanged; other text is URL-decoded, undoing the
								// URLEncoder.encode that saveConfig applies. The one-argument
								// decode uses the platform default charset, as the one-argument
								// encode does.
								if (tmp != null && !tmp.equalsIgnoreCase("null")) {
									info.pocoHeadIcon = URLDecoder.decode(tmp);
								}
							} else if (value.equals("poco_cover_icon")) {
								String tmp = serializer.nextText();
								// Here only the exact lowercase text null is skipped; other text
								// is URL-decoded to reverse the encoding done in saveConfig.
								if (tmp != null && !tmp.equals("null")) {
									info.pocoCoverIcon = URLDecoder.decode(tmp);
								}
							} else if (value.equals("poco_integral")) {
								info.pocoIntegral = serializer.nextText();
							} else if (value.equals("poco_sex")) {
								info.pocoSex = serializer.nextText();
							} else if (value.equals("poco_signature")) {
								info.pocoSignature = serializer.nextText();
							} else if (value.equals("poco_phone")) {
								info.pocoPhone = serializer.nextText();
							} else if (value.equals("poco_area")) {
								info.pocoArea = serializer.nextText();
							} else if (value.equals("poco_birthday")) {
								info.pocoBirthday = serializer.nextText();
							} else if (value.equals("poco_location")) {
								info.pocoLocation = serializer.nextText();
							} else if (value.equals("poco_screen")) {
								info.pocoScreen = serializer.nextText();
							} else if (value.equals("poco_run_num")) {
								info.pocoRunNum = serializer.nextText();
							}
						}

						// The section tag itself is excluded because XmlPullParser.nextText throws
						// when the element holds child elements rather than text; every other
						// element in this section has its text consumed, even names with no branch
						// below.
						if (fatherTag.equals("app_info") && !value.equals(fatherTag)) {
							String data = serializer.nextText();
							if (value.equals("first_run")) {
								// Anything but "0" means first run; saveConfig always writes 0, so
								// after one save and reload isFirstRun returns false.
								info.firstRun = !data.equals("0");
							} else if (value.equals("template_version")) {
								info.templateVersion = data;
							} else if (value.equals("pop_up")) {
								info.popUp = data;
							} else if (value.equals("app_ver")) {
								appVer = data;
							} else if (value.equals("debug_api_version")) {
								info.debugApiVersion = data;
							} else if (value.equals("app_code")) {
								// An empty element keeps the current appCode; otherwise the text
								// goes through MyStringUtils.cleanNumber before parsing, and a
								// parse failure still stops the load.
								if (data != null && !data.equals("")) {
									appCode = Integer.parseInt(MyStringUtils.cleanNumber(data));
								}
							} else if (value.equals("show_help")) {
								info.showHelp = data.equals("1");
							} else if (value.equals("show_beautifyhelp")) {
								info.showBeautifyHelp = data.equals("1");
							} else if (value.equals("upload_justwifi")) {
								info.uploadJustWifi = data.equals("1");
							} else if (value.equals("photo_size")) {
								// Parsed with no guard, unlike app_code, so bad text here throws
								// out of loadConfig.
								info.photoSize = Integer.parseInt(data);
							} else if (value.equals("dontupdatever")) {
								info.dontUpdateVer = data;
							} else if (value.equals("helpflags")) {
								info.helpFlags = data;
							} else if (value.equals("new_tip_flags")) {
								info.newTipFlags = data;
							} else if (value.equals("debug_mode")) {
								info.debugMode = data.equals("1");
							} else if (value.equals("auto_beauty")) {
								info.autoBeauty = data.equals("1");
							} else if (value.equals("show_effTip")) {
								info.showEffTip = data.equals("1");
							}
							else if(value.equals("show_effAllTip")){
								info.showEffAllTip = data.equals("1");
							}
							else if (value.equals("to_beauty_show_tip")) {
								info.toBeautyShowTip = data.equals("1");
							} else if (value.equals("is_easy_outmomery")) {
								info.easyOutMemory = data.equals("1");
							} else if (value.equals("isRecommendSwitchOn")) {
								info.recommendSwitchOn = data.equals("1");
							} else if (value.equals("isPersonThemeSwitchOn")) {
								info.personThemeSwitchOn = data.equals("1");
							} else if (value.equals("isSquareEntranceSwitchOn")) {
								info.squareEntranceSwitchOn = data.equals("1");
							} else if (value.equals("isAppIconSwitchOn")) {
								info.appIconSwitchOn = data.equals("1");
							} else if (value.equals("is_showHotTip")) {
								info.showHotTip = data.equals("1");
							} else if (value.equals("is_showApplyTip")) {
								info.showApplyTip = data.equals("1");
							} else if (value.equals("is_showFengMianTip")) {
								info.showFengMianTip = data.equals("1");
							} else if (value.equals("is_showNeiYeTip")) {
								info.showNeiYeTip = data.equals("1");
							} else if (value.equals("is_showEffect2Tip")) {
								info.showEffect2Tip = data.equals("1");
							} else if (value.equals("is_showOrderTip")) {
								info.showOrderTip = data.equals("1");
							} else if (value.equals("is_showPlayTip")) {
								info.showPlayTip = data.equals("1");
							} else if (value.equals("is_showMusicListTip")) {
								info.showMusicListTip = data.equals("1");
							} else if (value.equals("is_showMusicTip")) {
								info.showMusicTip = data.equals("1");
							} else if (value.equals("is_MusicUpdate")) {
								info.musicUpdate = data.equals("1");
							} else if (value.equals("strUpdataJSTime")) {
								info.jsUpdateTime = data;
							} else if (value.equals("is_NoModifyTip")) {
								info.noModifyTip = data.equals("1");
							}
						}

						// Same guard as app_info. The poco_* elements accepted here write the same
						// fields as login_info, so when both sections carry them, the one later in
						// the file wins.
						if (fatherTag.equals("weibo_info") && !value.equals(fatherTag)) {
							String data = serializer.nextText();
							if (value.equals("qq_token")) {
								info.qqToken = data;
							} else if (value.equals("qq_tokensecret")) {
								info.qqTokenSecret = data;
							} else if (value.equals("qq_username")) {
								info.qqUserName = data;
							} else if (value.equals("qq_usernick")) {
								info.qqUserNick = data;
							} else if (value.equals("qq_savetime")) {
								info.qqSaveTime = data;
							} else if (value.equals("qq_expiresin")) {
								info.qqExpiresIn = data;
							} else if (value.equals("qq_openid")) {
								info.qqOpenId = data;
							} else if (value.equals("sina_token2")) {
								info.sinaToken = data;
							} else if (value.equals("sina_tokensecret2")) {
								info.sinaTokenSecret = data;
							} else if (value.equals("sina_username2")) {
								info.sinaUserName = data;
							} else if (value.equals("sina_usernick2")) {
								info.sinaUserNick = data;
							} else if (value.equals("sina_id2")) {
								info.sinaId = data;
							} else if (value.equals("sina_savetime")) {
								info.sinaSaveTime = data;
							} else if (value.equals("sina_refreshtoken")) {
								info.sinaRefreshToken = data;
							} else if (value.equals("sina_expiresin")) {
								info.sinaExpiresIn = data;
							} else if (value.equals("sina_useraccount")) {
								info.sinaUserAccount = data;
							} else if (value.equals("sina_userpassword")) {
								info.sinaUserPassword = data;
							} else if (value.equals("sina_profileimageurl")) {
								info.sinaProfileImageUrl = data;
							} else if (value.equals("poco_account")) {
								// poco_account fills pocoBuildType, the field login_info reads
								// from poco_build_type; saveConfig writes it only under the latter
								// name.
								info.pocoBuildType = data;
							} else if (value.equals("poco_accessToken")) {
								info.pocoAccessToken = data;
							} else if (value.equals("poco_refreshToken")) {
								info.pocoRefreshToken = data;
							} else if (value.equals("poco_expireTime")) {
								info.pocoExpireTime = data;
							} else if (value.equals("poco_switch")) {
								info.pocoSwitch = data.equals("1");
							} else if (value.equals("qzone_accesstoken")) {
								info.qzoneAccessToken = data;
							} else if (value.equals("qzone_expiresin")) {
								info.qzoneExpiresIn = data;
							} else if (value.equals("qzone_openid")) {
								info.qzoneOpenId = data;
							} else if (value.equals("qzone_savetime")) {
								info.qzoneSaveTime = data;
							} else if (value.equals("qzone_nickname")) {
								info.qzoneNickName = data;
							} else if (value.equals("sina_switch")) {
								info.sinaSwitch = data.equals("1");
							} else if (value.equals("qq_switch")) {
								info.qqSwitch = data.equals("1");
							} else if (value.equals("renren_switch")) {
								info.renrenSwitch = data.equals("1");
							} else if (value.equals("qzone_switch")) {
								info.qzoneSwitch = data.equals("1");
							} else if (value.equals("facebook_switch")) {
								info.facebookSwitch = data.equals("1");
							} else if (value.equals("tumblr_switch")) {
								info.tumblrSwitch = data.equals("1");
							} else if (value.equals("Douban_switch")) {
								info.doubanSwitch = data.equals("1");
							} else if (value.equals("Twitter_switch")) {
								info.twitterSwitch = data.equals("1");
							} else if (value.equals("WeiXin_switch")) {
								info.weiXinSwitch = data.equals("1");
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				// After nextText the parser already sits on the element's END_TAG, so next() moves
				// past it; the loop ends only at END_DOCUMENT.
				event = serializer.next();
			}
			} finally {
				// Runs whether parsing finished or threw, closing the reader before the stream it
				// wraps.
				in.close();
				fis.close();
			}
		}

		// Reached after a normal parse or when no file exists, never after a parse exception.
		ConfigIni.loadConfig(con.getResources());
	}

	/**
	 * Synchronized on the Configure class, so two saves cannot interleave; loadConfig and the
	 * setters take no lock. Returns true once the file is written and closed, false on any
	 * exception.
	 */
	public static synchronized boolean saveConfig(Context context) {
		//先構建xml的内容
		XmlTag config = new XmlTag(-1, "config");
		{
			XmlTag loginInfo = new XmlTag(config.id, "login_info");
			// String fields go to addValue as they stand; only the nickname and the two icon
			// fields get special handling below.
			loginInfo.addValue("poco_uid", info.pocoUid);

			// Only the nickname has & written as &amp;, which nextText() turns back into & on
			// load. A null nickname is saved as an empty string.
			loginInfo.addValue("poco_nick", info.pocoNick != null ? info.pocoNick.replace("&", "&amp;") : "");
			loginInfo.addValue("poco_psw", info.pocoPsw);
			loginInfo.addValue("poco_build_type", info.pocoBuildType);
			loginInfo.addValue("poco_accessToken", info.pocoAccessToken);
			loginInfo.addValue("poco_refreshToken", info.pocoRefreshToken);
			loginInfo.addValue("poco_expireTime", info.pocoExpireTime);
			loginInfo.addValue("poco_switch", info.pocoSwitch);
			// Icons are URL-encoded on disk and decoded again in loadConfig, and a null icon is
			// saved as an empty string.
			loginInfo.addValue("poco_head_icon", info.pocoHeadIcon != null ? URLEncoder.encode(info.pocoHeadIcon) : "");
			loginInfo.addValue("poco_cover_icon", info.pocoCoverIcon != null ? URLEncoder.encode(info.pocoCoverIcon) : "");

			loginInfo.addValue("poco_phone", info.pocoPhone);
			loginInfo.addValue("poco_area", info.pocoArea);
			loginInfo.addValue("poco_area_name", info.pocoAreaName);
			loginInfo.addValue("poco_sex", info.pocoSex);
			loginInfo.addValue("poco_integral", info.pocoIntegral);
			loginInfo.addValue("poco_signature", info.pocoSignature);
			loginInfo.addValue("poco_birthday", info.pocoBirthday);
			loginInfo.addValue("poco_location", info.pocoLocation);
			loginInfo.addValue("poco_screen", info.pocoScreen);
			loginInfo.addValue("poco_run_num", info.pocoRunNum);
			config.addChild(loginInfo);

			XmlTag app = new XmlTag(config.id, "app_info");
			// Always written as 0, whatever info.firstRun holds, so a reload after any save
			// reports that this is not the first run.
			app.addValue("first_run", 0);
			app.addValue("app_ver", Utils.getAppVersion(context)); // 获取应用的版本号
			app.addValue("template_version", info.templateVersion);
			// The saved code comes from UtilsIni.getAppCode, given the loaded appCode as its
			// second argument.
			app.addValue("app_code", UtilsIni.getAppCode(context, appCode));
			app.addValue("show_help", info.showHelp);
			app.addValue("show_beautifyhelp", info.showBeautifyHelp);
			app.addValue("upload_justwifi", info.uploadJustWifi);
			app.addValue("photo_size", info.photoSize);
			app.addValue("dontupdatever", info.dontUpdateVer);
			app.addValue("helpflags", info.helpFlags);
			app.addValue("new_tip_flags", info.newTipFlags);
			app.addValue("debug_mode", info.debugMode);
			app.addValue("to_beauty_show_tip", info.toBeautyShowTip);
			app.addValue("auto_beauty", info.autoBeauty);
			app.addValue("show_effTip", info.showEffTip);
			app.addValue("show_effAllTip", info.showEffAllTip);
			app.addValue("is_showHotTip", info.showHotTip);
			app.addValue("is_showApplyTip", info.showApplyTip);
			app.addValue("is_showFengMianTip", info.showFengMianTip);
			app.addValue("is_showNeiYeTip", info.showNeiYeTip);
			app.addValue("is_showEffect2Tip", info.showEffect2Tip);
			app.addValue("is_showOrderTip", info.showOrderTip);
			app.addValue("is_showPlayTip", info.showPlayTip);
			app.addValue("is_showMusicListTip", info.showMusicListTip);
			app.addValue("is_showMusicTip", info.showMusicTip);
			app.addValue("is_MusicUpdate", info.musicUpdate);
			app.addValue("strUpdataJSTime", info.jsUpdateTime);
			app.addValue("is_NoModifyTip", info.noModifyTip);
			app.addValue("is_easy_outmomery", info.easyOutMemory);
			app.addValue("isRecommendSwitchOn", info.recommendSwitchOn);
			app.addValue("isPersonThemeSwitchOn", info.personThemeSwitchOn);
			app.addValue("isSquareEntranceSwitchOn", info.squareEntranceSwitchOn);
			app.addValue("isAppIconSwitchOn", info.appIconSwitchOn);
			app.addValue("pop_up", info.popUp);
			app.addValue("debug_api_version", info.debugApiVersion);
			config.addChild(app);

			XmlTag weibo = new XmlTag(config.id, "weibo_info");
			weibo.addValue("qq_token", info.qqToken);
			weibo.addValue("qq_tokensecret", info.qqTokenSecret);
			weibo.addValue("qq_username", info.qqUserName);
			weibo.addValue("qq_usernick", info.qqUserNick);
			weibo.addValue("qq_switch", info.qqSwitch);
			weibo.addValue("qq_savetime", info.qqSaveTime);
			weibo.addValue("qq_openid", info.qqOpenId);
			weibo.addValue("qq_expiresin", info.qqExpiresIn);
			weibo.addValue("sina_token2", info.sinaToken);
			weibo.addValue("sina_tokensecret2", info.sinaTokenSecret);
			weibo.addValue("sina_id2", info.sinaId);
			weibo.addValue("sina_savetime", info.sinaSaveTime);
			weibo.addValue("sina_username2", info.sinaUserName);
			weibo.addValue("sina_usernick2", info.sinaUserNick);
			weibo.addValue("sina_switch", info.sinaSwitch);
			weibo.addValue("sina_refreshtoken", info.sinaRefreshToken);
			weibo.addValue("sina_expiresin", info.sinaExpiresIn);
			weibo.addValue("sina_useraccount", info.sinaUserAccount);
			weibo.addValue("sina_userpassword", info.sinaUserPassword);
			weibo.addValue("sina_profileimageurl", info.sinaProfileImageUrl);
			weibo.addValue("qzone_accesstoken", info.qzoneAccessToken);
			weibo.addValue("qzone_expiresin", info.qzoneExpiresIn);
			weibo.addValue("qzone_openid", info.qzoneOpenId);
			weibo.addValue("qzone_savetime", info.qzoneSaveTime);
			weibo.addValue("qzone_nickname", info.qzoneNickName);
			weibo.addValue("qzone_switch", info.qzoneSwitch);
			config.addChild(weibo);
			
			// Ad counters are saved as written by the setters in ConfigInfo; their parsing on load
			// has no guard against non-numeric text.
			XmlTag ad_info = new XmlTag(config.id, "ad_info");
			ad_info.addValue("pop_ad_date", info.popAdDate);
			ad_info.addValue("pop_ad_id", info.popAdId);
			ad_info.addValue("enter_savepage_times", info.enterSavePageTimes);
			config.addChild(ad_info);

			XmlTag lgui_info = new XmlTag(config.id, "lgui_info");
			lgui_info.addValue("phoneui_first", info.phoneUiFirst);
			// A long in memory; loadConfig runs the saved text through MyStringUtils.cleanNumber
			// before parsing it back.
			lgui_info.addValue("update_loginui_time", info.updateLoginUiTime);
			config.addChild(lgui_info);

//            记录model
            XmlTag model_info = new XmlTag(config.id,"model_state_info");
            model_info.addValue("model_theme", info.modelTheme);
            model_info.addValue("draft_count", info.draftCount);
            model_info.addValue("model_isvertical", info.modelIsVertical);
            // Reads slots 0 and 1 of both grid arrays, the same slots loadConfig fills.
            model_info.addValue("model_gridcurselitem0", info.modelGridCurSelItem[0]);
            model_info.addValue("model_gridcurselitem1", info.modelGridCurSelItem[1]);
            model_info.addValue("model_gridcuroffset0", info.modelGridCurOffset[0]);
            model_info.addValue("model_gridcuroffset1", info.modelGridCurOffset[1]);
            model_info.addValue("strNickName", info.nickName);
            config.addChild(model_info);

			XmlTag cloud_album_info = new XmlTag(config.id,"cloud_album_info");
			// Writes the static ConfigInfo flag, not a field of info.
			cloud_album_info.addValue("is_wifi_transport_imgs",ConfigInfo.wifiTransportImgs);
			config.addChild(cloud_album_info);
		}

		// String.getBytes without a charset uses the platform default, and the InputStreamReader
		// in loadConfig decodes with the same default.
		byte[] fileBuf = config.toString().getBytes();
		String path = context.getDir("config", Context.MODE_PRIVATE).getAbsolutePath() + "/config.xml";
		try {
			// FileOutputStream truncates an existing config.xml before writing the new bytes.
			FileOutputStream fos = new FileOutputStream(path);
			try {
				fos.write(fileBuf);
				fos.flush();
			} finally {
				fos.close();
			}
			// Reached only after write, flush and close have all succeeded.
			return true;
		} catch (Exception e) {
			// Any exception, including one from close, is turned into false and not rethrown.
			return false;
		}
	}

	/**
	 * Saved as debug_mode under app_info; only the exact text "1" restores it as true.
	 */
	public static void setDebugMode(boolean isDebugMode) {
		info.debugMode = isDebugMode;
	}

	public static boolean isDebugMode() {
		return info.debugMode;
	}

	public static void setDebugApiVersion(String str) {
		info.debugApiVersion = str;
	}

	public static String getDebugApiVersion() {
		return info.debugApiVersion;
	}

	public static void setTemplateVersion(String str) {
		info.templateVersion = str;
	}

	public static String getTemplateVersion() {
		return info.templateVersion;
	}

	public static boolean isAutoBeauty() {
		return info.autoBeauty;
	}

	public static void setAutoBeauty(boolean value) {
		info.autoBeauty = value;
	}

	public static boolean isShowHotTip() {
		return info.showHotTip;
	}

	public static void setShowHotTip(boolean isShowHotTip) {
		info.showHotTip = isShowHotTip;
	}

	public static boolean isShowApplyTip() {
		return info.showApplyTip;
	}

	public static void setShowApplyTip(boolean isShowApplyTip) {
		info.showApplyTip = isShowApplyTip;
	}

	public static boolean isShowFengMianTip() {
		return info.showFengMianTip;
	}

	public static void setShowFengMianTip(boolean isShowFengMianTip) {
		info.showFengMianTip = isShowFengMianTip;
	}

	public static boolean isShowNeiYeTip() {
		return info.showNeiYeTip;
	}

	public static void setShowNeiYeTip(boolean isShowNeiYeTip) {
		info.showNeiYeTip = isShowNeiYeTip;
	}

	public static boolean isShowEffect2Tip() {
		return info.showEffect2Tip;
	}

	public static void setShowEffect2Tip(boolean isShowEffect2Tip) {
		info.showEffect2Tip = isShowEffect2Tip;
	}

	public static boolean isShowOrderTip() {
		return info.showOrderTip;
	}

	public static void setShowOrderTip(boolean isShowOrderTip) {
		info.showOrderTip = isShowOrderTip;
	}

	public static boolean isShowPlayTip() {
		return info.showPlayTip;
	}

	public static void setShowPlayTip(boolean isShowPlayTip) {
		info.showPlayTip = isShowPlayTip;
	}

	public static boolean isShowMusicListTip() {
		return info.showMusicListTip;
	}

	public static void setShowMusicListTip(boolean isShowMusicListTip) {
		info.showMusicListTip = isShowMusicListTip;
	}

	public static boolean isShowMusicTip() {
		return info.showMusicTip;
	}

	public static void setShowMusicTip(boolean isShowMusicTip) {
		info.showMusicTip = isShowMusicTip;
	}

	public static void setMusicUpdate(boolean isMusicUpdate) {
		info.musicUpdate = isMusicUpdate;
	}

	public static boolean isMusicUpdate() {
		return info.musicUpdate;
	}

	/**
	 * Stored as plain text under the strUpdataJSTime element.
	 */
	public static void setJsUpdateTime(String value) {
		info.jsUpdateTime = value;
	}

	public static String getJsUpdateTime() {
		return info.jsUpdateTime;
	}

	public static void setNoModifyTip(boolean value) {
		info.noModifyTip = value;
	}

	/**
	 * This nickName lives in model_state_info as strNickName and is separate from pocoNick in
	 * login_info.
	 */
	public static void setNickName(String value) {
		info.nickName = value;
	}

	public static String getNickName() {
		return info.nickName;
	}

	public static boolean isShowEffTip() {
		return info.showEffTip;
	}

	public static void setShowEffTip(boolean value) {
		info.showEffTip = value;
	}
	
	public static boolean isShowEffAllTip() {
		return info.showEffAllTip;
	}

	public static void setShowEffAllTip(boolean value) {
		info.showEffAllTip = value;
	}

	/**
	 * Hands out a ConfigInfo built by its copy constructor, so replacing a field on the returned
	 * object does not change info.
	 */
	public static ConfigInfo getConfigCopy() {
		return new ConfigInfo(info);
	}

	/**
	 * Returns the folder for saved photos, creating it when needed, or null when external storage
	 * is missing or unmounted or the folder cannot be created.
	 */
	public static String getCameraDirectory() {
		File path = Environment.getExternalStorageDirectory();
		String cameraDirectory = null;
		// Both the storage root and the mounted state must hold; otherwise the method skips all
		// work and returns null.
		if (path != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Default folder is <storage root>/DCIM/Camera.
			cameraDirectory = path.getAbsolutePath() + "/DCIM/Camera";
			String manufacturer = Build.MANUFACTURER;
			// For devices whose manufacturer string matches, <storage root>/Camera is used
			// instead, but only if that folder already exists; otherwise the default stays.
			if (manufacturer != null && manufacturer.toLowerCase().contains("meizu")) {
				path = new File(path.getAbsolutePath() + "/Camera");
				if (path.exists()) {
					cameraDirectory = path.getAbsolutePath();
				}
			}
			path = new File(cameraDirectory);
			// mkdirs creates missing parents; if the folder is still absent and creation fails,
			// the result falls back to null.
			if (!path.exists() && !path.mkdirs()) {
				cameraDirectory = null;
			}
		}
		return cameraDirectory;
	}

	/**
	 * Saved as the pop_up element under app_info and read back verbatim.
	 */
	public static final void setPopUp(String value) {
		info.popUp = value;
	}

	public static final String getPopUp() {
		return info.popUp;
	}

	/**
	 * Persisted under the element name is_easy_outmomery, spelled that way in both loadConfig and
	 * saveConfig.
	 */
	public static void setEasyOutMemory(boolean value) {
		info.easyOutMemory = value;
	}

	public static boolean isEasyOutMemory() {
		return info.easyOutMemory;
	}

	/**
	 * Set in loadConfig from WeiXin_switch in the weibo_info section, where only the exact text
	 * "1" gives true.
	 */
	public static boolean isWeiXinSwitch() {
		return info.weiXinSwitch;
	}

	public enum PocoType {
		/**
		 * Each constant carries a lowercase string, returned by getValue, e.g. QQZONE.getValue()
		 * gives "qqzone".
		 */
		POCO("poco"), WEIXIN("weixin"), QQZONE("qqzone"), QQ("qq"), SINA("sina"), PHONE("phone"), FACEBOOK("facebook");
		private String value;

		PocoType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public static int getStoredInt() {
		return info.storedInt;
	}

	public static void setSinaId(String id) {
		info.sinaId = id;
	}

	public static void setSinaProfileImageUrl(String url) {
		info.sinaProfileImageUrl = url;
	}

	public static String getSinaSaveTime() {
		return info.sinaSaveTime;
	}

	public static void setSinaSaveTime(String tm) {
		info.sinaSaveTime = tm;
	}

	public static void setSinaToken(String token) {
		info.sinaToken = token;
	}

	public static String getSinaToken() {
		return info.sinaToken;
	}

	public static void setSinaTokenSecret(String tks) {
		info.sinaTokenSecret = tks;
	}

	public static void setSinaUserName(String un) {
		info.sinaUserName = un;
	}

	public static void setSinaUserNick(String un) {
		info.sinaUserNick = un;
	}

	public static void setSinaRefreshToken(String rt) {
		info.sinaRefreshToken = rt;
	}

	public static String getSinaExpiresIn() {
		return info.sinaExpiresIn;
	}

	public static void setSinaExpiresIn(String tm) {
		info.sinaExpiresIn = tm;
	}

	/**
	 * Saved as poco_uid under login_info; clearLoginInfo sets it to an empty string rather than
	 * null.
	 */
	public static void setPocoUid(String value) {
		info.pocoUid = value;
	}

	public static String getPocoUid() {
		return info.pocoUid;
	}

	/** The account's registration time, as the user info gives it. */
	public static void setRegTime(String value) {
		info.regTime = value;
	}

	public static void setPocoScreen(String value) {
		info.pocoScreen = value;
	}

	public static String getPocoScreen() {
		return info.pocoScreen;
	}

	/**
	 * Stored as text, so setPocoRunNum(3) leaves "3" in memory and in the file.
	 */
	public static void setPocoRunNum(int value) {
		info.pocoRunNum = String.valueOf(value);
	}

	public static String getPocoRunNum() {
		return info.pocoRunNum;
	}

	public static void setPocoAccessToken(String value) {
		info.pocoAccessToken = value;
	}

	public static String getPocoAccessToken() {
		return info.pocoAccessToken;
	}

	public static void setPocoBuildType(String value) {
		info.pocoBuildType = value;
	}

	public static String getPocoBuildType() {
		return info.pocoBuildType;
	}

	public static void setPocoRefreshToken(String value) {
		info.pocoRefreshToken = value;
	}

	public static String getPocoRefreshToken() {
		return info.pocoRefreshToken;
	}

	public static void setPocoExpireTime(String value) {
		info.pocoExpireTime = value;
	}

	public static String getPocoExpireTime() {
		return info.pocoExpireTime;
	}

	public static void setPocoPsw(String value) {
		info.pocoPsw = value;
	}

	/**
	 * Read back verbatim from poco_psw under login_info.
	 */
	public static final String getPocoPsw() {
		return info.pocoPsw;
	}

	public static void setPocoCoverIcon(String value) {
		info.pocoCoverIcon = value;
	}

	public static String getPocoCoverIcon() {
		return info.pocoCoverIcon;
	}

	public static void setPocoPhone(String value) {
		info.pocoPhone = value;
	}

	public static String getPocoPhone() {
		return info.pocoPhone;
	}

	public static void setPocoArea(String value) {
		info.pocoArea = value;
	}

	public static String getPocoArea() {
		return info.pocoArea;
	}

	public static void setPocoAreaName(String value) {
		info.pocoAreaName = value;
	}

	public static void setPocoIntegral(String value) {
		info.pocoIntegral = value;
	}

	public static String getPocoIntegral() {
		return info.pocoIntegral;
	}

	public static void setPocoSex(String value) {
		info.pocoSex = value;
	}

	public static String getPocoSex() {
		return info.pocoSex;
	}

	public static void setPocoSignature(String value) {
		info.pocoSignature = value;
	}

	public static String getPocoSignature() {
		return info.pocoSignature;
	}

	public static void setPocoBirthday(String value) {
		info.pocoBirthday = value;
	}

	public static String getPocoBirthday() {
		return info.pocoBirthday;
	}

	public static void setPocoLocation(String value) {
		info.pocoLocation = value;
	}

	public static String getPocoLocation() {
		return info.pocoLocation;
	}

	/**
	 * Kept unescaped in memory; only saveConfig rewrites the ampersand as it writes the file.
	 */
	public static void setPocoNick(String value) {
		info.pocoNick = value;
	}

	public static String getPocoNick() {
		return info.pocoNick;
	}

	public static void setPocoExtra(String value) {
		info.pocoExtra = value;
	}

	public static String getPocoExtra() {
		return info.pocoExtra;
	}

	/**
	 * Held decoded in memory; encoding happens only when saveConfig writes the file.
	 */
	public static void setPocoHeadIcon(String value) {
		info.pocoHeadIcon = value;
	}

	public static String getPocoHeadIcon() {
		return info.pocoHeadIcon;
	}

	public static String getQzoneAccessToken() {
		return info.qzoneAccessToken;
	}

	public static void setQzoneAccessToken(String value) {
		info.qzoneAccessToken = value;
	}

	/**
	 * Saved as phoneui_first under lgui_info.
	 */
	public static void setPhoneUiFirst(boolean value) {
		info.phoneUiFirst = value;
	}

	public static boolean isPhoneUiFirst() {
		return info.phoneUiFirst;
	}

	public static String getQzoneExpiresIn() {
		return info.qzoneExpiresIn;
	}

	public static void setQzoneExpiresIn(String value) {
		info.qzoneExpiresIn = value;
	}

	public static String getQzoneOpenId() {
		return info.qzoneOpenId;
	}

	public static void setQzoneOpenId(String value) {
		info.qzoneOpenId = value;
	}

	public static String getQzoneSaveTime() {
		return info.qzoneSaveTime;
	}

	public static void setQzoneSaveTime(String value) {
		info.qzoneSaveTime = value;
	}

	public static void setQzoneNickName(String value) {
		info.qzoneNickName = value;
	}

	public static void setQzoneSwitch(boolean value) {
		info.qzoneSwitch = value;
	}

	/**
	 * Reflects the first_run element as of the last load.
	 */
	public static final boolean isFirstRun() {
		return info.firstRun;
	}

	/**
	 * Saved and loaded verbatim as the dontupdatever element under app_info.
	 */
	public static final void setDontUpdateVer(String value) {
		info.dontUpdateVer = value;
	}

	public static String getDontUpdateVer() {
		return info.dontUpdateVer;
	}

	public static boolean isHelpFlagUnset(String id) {
		// helpFlags is a list of ids, each followed by a colon, e.g. "a:b:"; an id counts as set
		// when id plus colon occurs anywhere in it, so "b" gives false and "c" gives true.
		return info.helpFlags.indexOf(id + ":") == -1;
	}

	public static void addHelpFlag(String id) {
		// Appends the id and a colon only when not already present, so adding "c" to "a:b:" gives
		// "a:b:c:" and adding "b" leaves it unchanged.
		if (info.helpFlags.indexOf(id + ":") == -1) {
			info.helpFlags += id;
			info.helpFlags += ":";
		}
	}

	/**
	 * Same colon-terminated format and check as the help flags, kept in newTipFlags and saved as
	 * new_tip_flags.
	 */
	public static boolean isNewTipFlagUnset(String id) {
		return info.newTipFlags.indexOf(id + ":") == -1;
	}

	public static void addNewTipFlag(String id) {
		if (info.newTipFlags.indexOf(id + ":") == -1) {
			info.newTipFlags += id;
			info.newTipFlags += ":";
		}
	}

	/**
	 * Blanks the login fields with empty strings in memory only; saveConfig must run for the file
	 * to change. Fields not listed here, such as birthday, location and pocoSwitch, keep their
	 * values.
	 */
	public static void clearLoginInfo() {
		Configure.setPocoUid("");
		Configure.setPocoPsw("");
		Configure.setPocoAccessToken("");
		Configure.setPocoRefreshToken("");
		Configure.setPocoExpireTime("");
		Configure.setPocoNick("");
		Configure.setPocoHeadIcon("");
		Configure.setPocoCoverIcon("");
		Configure.setPocoPhone("");
		Configure.setPocoArea("");
		Configure.setPocoSex("");
		Configure.setPocoSignature("");
		Configure.setPocoBuildType("");
	}

	/**
	 * Empties the listed fields of that account group in memory; the switch field for this group
	 * is left as it was.
	 */
	public static void clearSinaInfo() {
		Configure.setSinaExpiresIn("");
		Configure.setSinaId("");
		Configure.setSinaRefreshToken("");
		Configure.setSinaToken("");
		Configure.setSinaTokenSecret("");
		Configure.setSinaUserName("");
		Configure.setSinaUserNick("");
		Configure.setSinaSaveTime("");
		Configure.setSinaProfileImageUrl("");
	}

	/**
	 * Empties this group's token and profile fields in memory; qzoneSwitch is left as it was, and
	 * saveConfig is needed to persist the change.
	 */
	public static void clearQzoneInfo() {
		Configure.setQzoneAccessToken("");
		Configure.setQzoneExpiresIn("");
		Configure.setQzoneOpenId("");
		Configure.setQzoneSaveTime("");
		Configure.setQzoneNickName("");
	}
}
