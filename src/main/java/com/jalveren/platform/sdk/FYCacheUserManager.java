/*
 * Passes the cached login record between native code and an H5 page as JSON strings.
 * getCacheUserInfo copies the stored UserToken into a map under the four key constants, while
 * setCacheUserInfo merges incoming JSON fields into the stored token, or a new one, and then saves
 * it or clears the cache. Both methods return null if anything inside them throws.
 */
package com.jalveren.platform.sdk;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.platform.db.UserDataCache;
import com.jalveren.platform.db.UserToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户数据缓存
 */
public class FYCacheUserManager {

    public static final String TAG = "pu_FYCacheUserManager";

    public static final String USERID = "userid";
    public static final String PASSWORD = "password";
    public static final String NICKNAME = "nickname";
    public static final String ACCOUNT = "account";

    /**
     * sdk--H5交互
     * 获取用户已登录数据信息
     */
    public static String getCacheUserInfo() {
        try {
            Map map = new HashMap();
            UserToken userToken = UserDataCache.getUserToken();
            if (userToken != null) {
                // Appending "" turns each value into a string; a null object field becomes the
                // text "null", not an empty string.
                map.put(USERID, userToken.getUserId() + "");
                map.put(PASSWORD, userToken.getMd5PWD() + "");
                map.put(NICKNAME, userToken.getNickname() + "");
                map.put(ACCOUNT, userToken.getAccountName() + "");
            } else {
                // With no cached token every key is still sent with an empty value, so the page
                // always receives the same four keys.
                map.put(USERID, "");
                map.put(PASSWORD, "");
                map.put(NICKNAME, "");
                map.put(ACCOUNT, "");
            }
            return JSON.toJSONString(map);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * sdk--H5交互
     * 缓存用户已登录信息
     *
     */
    public static String setCacheUserInfo(String data) {
        Log.w(TAG,"setCacheUserInfo");
        try {
            // Only keys present in the input overwrite the token, so a partial update such as
            // {"nickname":"a"} keeps the other stored fields; a non-numeric userid makes
            // Integer.valueOf throw, so nothing is saved and null is returned.
            JSONObject jsonObject = JSON.parseObject(data);
            UserToken userToken = UserDataCache.getUserToken();
            if (userToken == null) {
                userToken = new UserToken();
            }
            if (jsonObject.getString(ACCOUNT) != null) {
                userToken.setAccountName(jsonObject.getString(ACCOUNT));
            }
            if (jsonObject.getString(USERID) != null) {
                userToken.setUserId(Integer.valueOf(jsonObject.getString(USERID)));
            }
            if (jsonObject.getString(PASSWORD) != null) {
                userToken.setMd5PWD(jsonObject.getString(PASSWORD));
            }
            if (jsonObject.getString(NICKNAME) != null) {
                userToken.setNickname(jsonObject.getString(NICKNAME));
            }
            // If the merged token's user id is 0, for example after {"userid":"0"}, the cache is
            // cleared instead of saved.
            if (userToken.getUserId() == 0) {
                //userid = 0,此时为退出登录,清除缓存
                UserDataCache.clearUserToken();
            } else {
                UserDataCache.saveUserToken(userToken);
            }
            // Returns the parsed input serialized again, not the merged token.
            return JSON.toJSONString(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
