/*
 * Handles the WeChat Open SDK callback activity: it passes the launching intent to the WeChat API,
 * then turns the response into a login attempt or a failure report. A successful auth response
 * carries a code into loginAPI, which posts device, channel and app details plus that code to the
 * config URL. The outcome is sent to JavaScript through JavascriptJavaBridge.callJs("login", ...)
 * and to TrackingDevice events. Failure paths set static fail-code fields on TrackingDevice before
 * their tracking call. onResp always ends by finishing the activity.
 */
package com.jalveren.goldtoadfish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.fyplatform.jsb.JavascriptJavaBridge;
import com.jalveren.platform.applog.TrackingDevice;
import com.jalveren.platform.config.UrlConfig;
import com.jalveren.platform.model.ResultBase;
import com.jalveren.platform.sdk.FYSDK;
import com.jalveren.platform.util.ApkSignUtils;
import com.jalveren.platform.util.DeviceUtil;
import com.jalveren.platform.util.HttpUtil;
import com.jalveren.platform.util.PUHWDeviceUtils;
import com.jalveren.platform.util.PkgUtils;
import com.jalveren.platform.util.RandomUtil;
import com.jalveren.platform.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  

	private static final String TAG = "WXEntryActivity";
    /**
     * Created in onCreate from the WX_APP_ID_KEY meta-data, then reused by onNewIntent, so
     * onCreate must run first.
     */
    private IWXAPI api;
    public String appId = "";
	/**
	 * Holds this activity so the anonymous HTTP callback can pass it to the tracking calls.
	 */
	Activity  activity;

    /**
     * Matched against resp.getType(), the command type of the response, to tell an auth reply from
     * a share reply.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	Log.w(TAG,"onCreate");
    	
    	appId=Utils.getMetaData(this, "WX_APP_ID_KEY");
   
    	 api = WXAPIFactory.createWXAPI(this, appId, false);
    	 
    	 Log.w(TAG,"api1->"+api.toString());
    	 activity=this;
    	 
    	 try {  
        	 // handleIntent returns false when the intent is not one the SDK can dispatch; the
        	 // activity then closes at once. An exception is only printed, so the activity stays
        	 // open.
        	 if (!api.handleIntent(getIntent(), this)) { // handle the maybe intent  
        		 
             this.finish();  
        	 }
       
         } catch (Exception e) {  
             e.printStackTrace();  
         }  

     
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	 super.onNewIntent(intent);
         // setIntent replaces the stored intent, so a later getIntent() returns this newer one.
         setIntent(intent);
         api.handleIntent(intent, this);
         
         Log.w(TAG,"api2->"+api.toString());
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) {
    	
	Log.w(TAG,"wx resp code -> " + baseReq.openId );
	
    }

    // 发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp resp) {
    	
		Log.w(TAG,"wx resp code -> " + resp.errCode );
    	
        // The type matters only for ERR_OK; every other error code is handled by errCode alone.
        int type = resp.getType();
        
        switch (resp.errCode) {
	    	case BaseResp.ErrCode.ERR_OK:
	    
		    	switch (type) {
	    		case RETURN_MSG_TYPE_LOGIN:
	                //拿到了微信返回的code,提交到服务器登录
	    			
	                String code = ((SendAuth.Resp) resp).code;
	                // The auth code is masked as *** and never logged in clear.
	                Log.i(TAG, "code:------>" + (code != null ? "***" : null));
			        	TrackingDevice.trackingDeviceAPI(this, "weixinLoginSuccess", "", "10001", new FYSDK.Callback() {
			                @Override
			                public void onResult(ResultBase resultBase) {
			                }
			            });
	
	                // Only the auth reply reaches the server; a share reply with ERR_OK just falls
	                // through to finish.
	                loginAPI(code);
	    			break;
	    
	            //分享回调
	            case RETURN_MSG_TYPE_SHARE:
	                //收到了分享成功的消息
	            
		    		break;
		        
				}
	    		break;
	    		
	    		
	    	case BaseResp.ErrCode.ERR_USER_CANCEL:
	    		wxLoginFail();
	    		break;
	
	    	case BaseResp.ErrCode.ERR_AUTH_DENIED:
	    		wxLoginFail();
	    		Log.w(TAG,"onResp  ERR_AUTH_DENIED,code ==" + resp.errCode );
	    		break;
    		
	        // A response with this error code is cast to WXLaunchMiniProgram.Resp, so that
	        // response type must come with it.
	        case 19:
	          	 WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
	             String extraData =launchMiniProgramResp.extMsg;
	             break;
	            
	            
	    	// Any error code not matched above is reported to JavaScript and tracking the same way
	    	// as a cancel.
	    	default:
	    		Log.w(TAG,"onResp  otherfailed,code ==" + resp.errCode );
	    		wxLoginFail();
	    		break;
        }

		Log.w(TAG,"->finish");
        // Runs after every branch, so the activity closes once the response has been handled.
        this.finish();
    }

    /**
     * Reports a failed login: JavaScript gets a result with status 1 and errorCode -100, then a
     * tracking event is sent.
     */
    private void wxLoginFail() {
    	
		JSONObject returnMsg=new JSONObject();
		returnMsg.put("isThirdLogin", "yes");
		returnMsg.put("errorCode", -100);
		// The message is Base64-encoded with NO_WRAP, so the string holds no line breaks when it
		// reaches JavaScript.
		returnMsg.put("errorMsg", Base64.encodeToString("用户取消授权".getBytes(), Base64.NO_WRAP));
    	    	
    	
		JavascriptJavaBridge.callJs("login", JavascriptJavaBridge.buildResult(new ResultBase(1, returnMsg)));

		// The static fail code is assigned first, so any read of it during the tracking call below
		// sees -100.
		TrackingDevice.weixinLoginFailCode=String.valueOf(-100);
		TrackingDevice.trackingDeviceAPI(WXEntryActivity.this, TrackingDevice.weixinLoginFail, "", "10001", new FYSDK.Callback() {
            @Override
            public void onResult(ResultBase resultBase) {
            }
        });
	 }
	
    /**
     * Builds the form parameters for the server's login service and posts them with HttpUtil. The
     * callback maps the reply to a JavaScript result and a success or failure tracking event.
     */
    private void loginAPI(String code) {
    	Log.w("pu_BaseWXEntryActivity","BaseWXEntryActivity === loginBefore");
		TrackingDevice.trackingDeviceAPI(this, "loginBefore", "", "10001", new FYSDK.Callback() {
			@Override
			public void onResult(ResultBase resultBase) {

			}
		});

		String loginUrl = UrlConfig.getBaseConfigUrl(activity);
		
        Log.i(TAG, "login url= " + loginUrl);
  
        
        try {
            // The channel source meta-data is read as an int and sent as text, e.g. 123 becomes
            // "123".
            String channelSourceId = String.valueOf(PkgUtils.getAppMetaDataInt(this, "JALVEREN_CHANNEL_SRC_KEY"));
            String appIdPu =PUHWDeviceUtils.getMetaData(this, "JALVEREN_PHONEUAPPID_KEY");

        	String wx_appid=PUHWDeviceUtils.getMetaData(this, "WX_APP_ID_KEY");
        	
            String randomNickname = RandomUtil.getNickName();
            Log.i(TAG, "login channel_SourceId= " + channelSourceId);
            Log.i(TAG, "login wx_appId= " + wx_appid);
            
            Map<String, String> loginParams = new HashMap<String, String>();
            
            loginParams.put("service", "login");
            loginParams.put("uid", "0");
            loginParams.put("account", "");
            loginParams.put("password","");
            loginParams.put("sourceid", channelSourceId);
            loginParams.put("flag", "0");
            loginParams.put("ucid", "0");
            loginParams.put("ucusername", "");
            loginParams.put("ucname", "");
            loginParams.put("faceid", "");
            loginParams.put("nickname", randomNickname);
            loginParams.put("appid", "0");
            loginParams.put("regtype", "0");
            // Sent as maker and model joined by a comma, in the form "maker,model".
            loginParams.put("model", Build.MANUFACTURER + "," +Build.MODEL);
            loginParams.put("imei", DeviceUtil.getDeviceId(WXEntryActivity.this));
            loginParams.put("locX", "");
            loginParams.put("locY", "");
            loginParams.put("province", "");
            loginParams.put("city", "");
            loginParams.put("nettype", String.valueOf(PUHWDeviceUtils.getNetworktype(WXEntryActivity.this)));
        	loginParams.put("plmnid",  String.valueOf(PUHWDeviceUtils.getOperator(WXEntryActivity.this)));

            loginParams.put("version", PUHWDeviceUtils.getVersionName(getApplicationContext()));
            loginParams.put("status", "1");
            loginParams.put("channelId", "10001");
            loginParams.put("appSign", ApkSignUtils.getSignature(this));//当前应用 sign
            loginParams.put("jalverenAppId", appIdPu);
            
            JSONObject dataInfo=new JSONObject();
            
        	dataInfo.put("appId", wx_appid);
        	dataInfo.put("code", code);
        	// The WeChat app id and auth code travel as one JSON object, URL-encoded in UTF-8, so
        	// { becomes %7B and " becomes %22 inside the form field.
        	loginParams.put("dataInfo",  URLEncoder.encode(dataInfo.toJSONString(),"utf-8"));
        	
            // Only the parameter names are logged, not their values.
            Log.i(TAG, "login params= " + loginParams.keySet().toString());
            
         
            
            // Any exception while gathering parameters or starting the post is caught below and
            // only printed, so JavaScript gets no login result in that case.
            HttpUtil.post(loginUrl, loginParams, new HttpUtil.Callback() {
                @Override
                public void onResult(int code, String msg) {
                	
                	Log.w(TAG,"login onResult: code->"+code); // 回复中有密码，不输出
                	
                    // code here is the transport result from HttpUtil; the server's own status is
                    // the "code" field inside msg.
                    if (code == 0) {// 返回正常

                    	JSONObject jsonObject = JSON.parseObject(msg);
                    	
                    	Log.w(TAG,"login onResult: server code->"+jsonObject.getIntValue("code"));
                       
                        // fastjson getIntValue returns 0 when the field is missing, so a reply
                        // without "code" takes this success branch.
                        if (jsonObject.getIntValue("code") == 0) {
                            // Reads data.uid, so a reply with code 0 must include a data object.
                            String uid = jsonObject.getJSONObject("data").getString("uid");
                    		TrackingDevice.trackingDeviceAPI(activity, "loginAfterSuccess", uid, "10001", new FYSDK.Callback() {
                                @Override
                                public void onResult(ResultBase resultBase) {

                                }
                            });
                        }else {
                			
                			// The server's code is copied into the static fail code before
                			// tracking, e.g. a server code of 5 is stored as "5".
                			TrackingDevice.loginAfterFailCode=String.valueOf(jsonObject.getIntValue("code"));
                			
                    		TrackingDevice.trackingDeviceAPI(activity, TrackingDevice.loginAfterFail, "", "10001", new FYSDK.Callback() {
                                @Override
                                public void onResult(ResultBase resultBase) {

                                }
                            });

                        }
                
                        // Whether the server code was 0 or not, JavaScript gets the full server
                        // JSON with status 0 and must check its code itself.
                        JavascriptJavaBridge.callJs("login", JavascriptJavaBridge.buildResult(new ResultBase(0, jsonObject)));

                    } else {
                        Log.w(TAG, "服务器获取数据失败---->" + msg);
                        JSONObject errorMsg = new JSONObject();
                        errorMsg.put("errorMsg", msg);

                        
                        // A transport failure gives JavaScript status 1 with the raw message as
                        // errorMsg.
                        JavascriptJavaBridge.callJs("login", JavascriptJavaBridge.buildResult(new ResultBase(1, errorMsg)));
                        
            			// The fail code is fixed at "1" for transport failures, unlike the
            			// server-code path above.
            			TrackingDevice.loginAfterFailCode=String.valueOf(1);
                		TrackingDevice.trackingDeviceAPI(WXEntryActivity.this, TrackingDevice.loginAfterFail, "", "10001", new FYSDK.Callback() {
                            @Override
                            public void onResult(ResultBase resultBase) {

                            }
                        });
                        
                        
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();

    	Log.w(TAG,"->onDestroy");
    	
		// Calls finish() again while the activity is already being destroyed.
		finish();
	}
}
