/*
 * Opens customer-service screens and passes the player's profile to the Unicorn customer-service
 * SDK. initQiyu sends mode 1 or 2 to the in-app web page FYH5QYActivity and mode 3 to the SDK's
 * own session screen; setUserInfo decodes a JSON profile into a YSFUserInfo whose data is the
 * array built by userInfoData, and logout ends the SDK user session. Screen launches and profile
 * updates use FYActivity.getThiz(), so that activity must exist.
 */
package com.jalveren.platform.sdk;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.Base64;
import com.jalveren.platform.activity.FYActivity;
import com.jalveren.platform.activity.FYH5QYActivity;
import com.jalveren.platform.util.Utils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

/**
 * 七鱼客服操作类
 */
public class FYQYKeFuManager {

    public static final String TAG = "pu_FYQYKeFuManager";

    /**
     * 启动七鱼客服页面
     *
     * @param mode 1、2 网页客服，跳url；3、七鱼客服会话
     * @param url  跳转的链接
     * @param title 网页标题
     */
    public static void initQiyu(int mode, String url, String title) {
        // Modes 1 and 2 behave the same; url and title are ignored for mode 3.
        switch (mode){
            case 1:
            case 2:
                initWebQuestion(url, title);
                break;
            case 3:
                initQYService();
                break;
            default:
                Log.e(TAG,"###=七鱼 参数有误");
        }
    }

    /**
     * 启动七鱼
     */
    private static void initQYService() {
        String appName = SdkManager.getAppName(FYActivity.getThiz());
        ConsultSource source = new ConsultSource(null, appName, null);
        // The group id comes from manifest meta-data; a missing or non-numeric value makes
        // Long.parseLong throw NumberFormatException, which nothing here catches, so the session
        // screen is not opened.
        source.groupId = Long.parseLong(Utils.getMetaData(FYActivity.getThiz(), "QY_KF_GROUP_ID_KEY"));
        Log.w(TAG,"###=七鱼groupId"+ Long.parseLong(Utils.getMetaData(FYActivity.getThiz(), "QY_KF_GROUP_ID_KEY")));
        Unicorn.openServiceActivity(FYActivity.getThiz(), appName, source);
    }

    /**
     * 启动页面，跳url
     */
    private static void initWebQuestion(String url, String title) {
        Intent intent = new Intent(FYActivity.getThiz(), FYH5QYActivity.class);
        // The page receives its target as string extras under "url" and "title".
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        FYActivity.getThiz().startActivity(intent);
    }

    /**
     * 传用户信息给七鱼
     */
    public static void setUserInfo(String data) {
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            String userId = jsonObject.getString("account");
            // real_name and nickname arrive Base64-encoded and are decoded as UTF-8, while
            // account, mobile_phone and email are used as plain strings; any failure is only
            // printed and the SDK user info stays unchanged.
            String realName = new String(Base64.decodeFast(jsonObject.getString("real_name")), "UTF-8");//姓名
            String mobilePhone = jsonObject.getString("mobile_phone");
            String email = jsonObject.getString("email");
            String nickName = new String(Base64.decodeFast(jsonObject.getString("nickname")), "UTF-8");//游戏昵称
            String appName = SdkManager.getAppName(FYActivity.getThiz());

            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = userId;
            userInfo.authToken = "auth-token-from-user-server";
            userInfo.data = userInfoData(realName, mobilePhone, email, userId, appName, nickName).toJSONString();
            Log.e("pu_FYQYKeFuManager=====",userInfoData(realName, mobilePhone, email, userId, appName, nickName).toJSONString());
            Unicorn.setUserInfo(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds six items: the first three get index -1, so no index or label is added, while game
     * name, account id and nickname get indexes 0, 1 and 2 with labels; the userId here is the
     * "account" value, stored under "gameid".
     */
    private static JSONArray userInfoData(String realName,String mobilePhone,String email,String userId,String appName,String nickName){
        JSONArray data = new JSONArray();
        data.add(userInfoDataItem("real_name", realName, false, -1, null, null));//姓名
        data.add(userInfoDataItem("mobile_phone", mobilePhone, false, -1, null, null));//电话
        data.add(userInfoDataItem("email", email, false, -1, null, null));//邮箱
        data.add(userInfoDataItem("gamename", appName, false, 0, "游戏名称", null));//游戏名称
        data.add(userInfoDataItem("gameid", userId, false, 1, "账号ID", null));//账号ID
        data.add(userInfoDataItem("nickname", nickName, false, 2, "游戏昵称", null));//游戏昵称
        return data;
    }

    /**
     * Optional attributes appear only when meaningful: hidden only when true, index only when 0 or
     * more, label and href only when non-empty; e.g. ("gamename", "G", false, 0, "游戏名称", null)
     * yields {"key":"gamename","value":"G","index":0,"label":"游戏名称"}.
     */
    private static JSONObject userInfoDataItem(String key, Object value, boolean hidden, int index, String label,
                                               String href) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", key);
        jsonObject.put("value", value);
        if (hidden) {
            jsonObject.put("hidden", true);
        }
        if (index >= 0) {
            jsonObject.put("index", index);
        }
        if (!TextUtils.isEmpty(label)) {
            jsonObject.put("label", label);
        }
        if (!TextUtils.isEmpty(href)) {
            jsonObject.put("href", href);
        }
        return jsonObject;
    }


    public static void logout() {
        Unicorn.logout();
    }
}
