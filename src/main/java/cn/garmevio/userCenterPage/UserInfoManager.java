/*
 * Keeps process-wide static caches of portfolio, category and plaza lists, and builds a UserInfo
 * from values read through Configure. The category maps are swapped in whole by the setters. The
 * getters look up one fixed key and return the list produced by
 * ArrayListToDeepClone.deepCopyArrayList. If that call throws, they return the cached list itself.
 * All state is static and unsynchronized, so every caller shares the same maps.
 */
package cn.garmevio.userCenterPage;

import android.text.TextUtils;

import cn.garmevio.apiManage.Portfolio.entity.CategoryInfo;
import cn.garmevio.apiManage.Portfolio.entity.PLazaInfo;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.utils.ArrayListToDeepClone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoManager {
	public static List<PortfolioInfo> portfolios = new ArrayList<PortfolioInfo>();
	public static HashMap<String, List<CategoryInfo>> squareCategories = new HashMap<String, List<CategoryInfo>>();
    public static HashMap<String, List<CategoryInfo>> suitSquareCategories = new HashMap<String, List<CategoryInfo>>();
    public static HashMap<String, List<PLazaInfo>> pLazaGroups = new HashMap<String, List<PLazaInfo>>();
	
	
	/**
	 * Assigned only by buildUserInfo within this class; each build replaces it.
	 */
	private static UserInfo userInfo;
	public static HashMap<String,List<PLazaInfo>> pLazaCache = new HashMap<>();
	
	
	/**
	 * 获取广场("square")分类列表缓存的深拷贝，拷贝失败时返回原列表
	 */
	public static List<CategoryInfo> getSquareCategories(){
		List<CategoryInfo> temps = null;
		// Needed because setSquareCategories stores whatever it is given, including null, and then
		// this returns null.
		if(squareCategories != null){
			temps = squareCategories.get("square");
			if(temps != null){
				try {
					// If either exception is thrown, temps still points at the cached list, so the
					// caller receives the shared instance rather than a copy.
					temps = (List<CategoryInfo>) ArrayListToDeepClone.deepCopyArrayList(temps);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return temps;
	}
	
	/**
     * 获取试妆广场("suitsquare")分类列表缓存的深拷贝
     */
    public static List<CategoryInfo> getSuitSquareCategories(){
        List<CategoryInfo> temps = null;
        if(suitSquareCategories != null){
            temps = suitSquareCategories.get("suitsquare");
            if(temps != null){
                try {
                    temps = (List<CategoryInfo>) ArrayListToDeepClone.deepCopyArrayList(temps);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return temps;
    }

    /**
     * 获取发布("publish")分类列表缓存的深拷贝
     */
    public static List<CategoryInfo> getPublishCategories(){
        List<CategoryInfo> temps = null;
        if(squareCategories != null){
            // The "publish" list lives in the same map as "square", so one setSquareCategories
            // call replaces both.
            temps = squareCategories.get("publish");
            if(temps != null){
                try {
                    temps = (List<CategoryInfo>) ArrayListToDeepClone.deepCopyArrayList(temps);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return temps;
    }
	/**
	 * 存储分类列表缓存
	 */
	public static void setSquareCategories(HashMap<String,List<CategoryInfo>> temps){
		// The map reference is kept, not copied, so later changes the caller makes to it are seen
		// by the getters.
		squareCategories = temps;
	}
	
	
	 /**
     * 存储试妆分类列表缓存
     */
    public static void setSuitSquareCategories(HashMap<String,List<CategoryInfo>> temps){
        suitSquareCategories = temps;
    }

    /**
     * 保存广场数据集合，传入 null 时保留原数据
     */
    public static void setPLazaGroups(HashMap<String,List<PLazaInfo>> cache){
        // Unlike the category setters, a null argument leaves the previous groups in place.
        if(cache != null) {
            pLazaGroups = cache;
        }
    }
	/**
	 * 根据配置构建登录信息
	 */
	public static UserInfo buildUserInfo(){
		// A fresh object per call, so earlier returned instances are not updated.
		userInfo = new UserInfo();
		userInfo.phone = Configure.getPocoPhone();
		userInfo.avatarUrl = Configure.getPocoHeadIcon();
		userInfo.nickName = Configure.getPocoNick();
		userInfo.userSpace = Configure.getPocoCoverIcon();
		userInfo.userId = Configure.getPocoUid();
		userInfo.accessToken = Configure.getPocoAccessToken();
		userInfo.refreshToken = Configure.getPocoRefreshToken();
		userInfo.expireTime = Configure.getPocoExpireTime();
		userInfo.sex = Configure.getPocoSex();
		userInfo.introduce = Configure.getPocoSignature();
		userInfo.birthday = Configure.getPocoBirthday();
		userInfo.locationId = Configure.getPocoLocation();
		userInfo.credit = Configure.getPocoIntegral();
		// TextUtils.isEmpty is true for null or "", in which case zoneNum keeps the UserInfo
		// default.
		if (!TextUtils.isEmpty(Configure.getPocoArea())) {
			userInfo.zoneNum = Configure.getPocoArea();
		}
		return userInfo;
	}
}
