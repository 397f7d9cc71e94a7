/*
 * Holds the SDK's single lazily created instance, whose synchronized getter makes concurrent first
 * calls share one object, along with string codes for login modes and a callback interface that
 * delivers a ResultBase.
 */
package com.jalveren.platform.sdk;

import com.jalveren.platform.model.ResultBase;

public final  class FYSDK {

    private static final String TAG = "pu_FYSDK";

    private static FYSDK instance = null;

    private FYSDK(){
    }

    public static synchronized FYSDK getInstance() {
        if (null == instance) {
            instance = new FYSDK();
        }
        return instance;
    }

    /**
     *  登陆方式
     */
    public interface LoginMode {

        /*一键注册（游客登陆）*/
        String MODE_VISITOR_REG = "1";

        /*账号注册*/
        String MODE_ACCOUNT_REG = "2";

        /*自己账号（之前登录过,使用自动登录）*/
        String MODE_ACCOUNT_AUTO = "3";

        /*微信（自动wx登录）*/
        String MODE_WX_MAN ="4";

        /*qq（自动qq登录）*/
        String MODE_QQ_MAN ="5";

        /*手机*/
        String MODE_PHONE_MAN ="6";

        /*三方*/
        String MODE_THIRD = "9";

    }

    /**
     * Has a single method, so a lambda or anonymous class can supply it.
     */
    public interface Callback {
        void onResult(ResultBase data)  ;
    }

}
