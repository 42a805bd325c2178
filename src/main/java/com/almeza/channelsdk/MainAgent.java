/*
 * Adapts the game's channel agent calls to a child SDK. Login, logout, payment, role reports,
 * sharing and activity lifecycle calls all go to one BaseChildApi created in onCreate, and most of
 * them are posted to the activity's UI thread. Login results come back through listeners and are
 * passed to triggerLoginEvent as JSON holding a token and a uid. Role reports are parsed from JSON
 * and matched against a server list fetched from the SDK to find a platform server id, then
 * submitted. _zoneID tracks the zone of the role now in game, and static flags block a login check
 * while a logout is pending and keep the SDK from being destroyed twice. onCreate must run before
 * any call that touches baseChildApi.
 */
package com.almeza.channelsdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.child.sdk.BaseChildApi;
import com.common.lib.BaseCommonApi;
import com.common.lib.entity.CosumerData;
import com.common.lib.entity.UserInfo;
import com.common.lib.listener.AppLoginListener;
import com.common.lib.listener.FbShareListener;
import com.common.lib.listener.FloatAccountChangeListner;
import com.common.lib.listener.LogoutListener;
import com.common.lib.listener.OnGetServerListListener;
import com.common.lib.sdk.GameAction;
import com.common.lib.utils.FastJson;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.almeza.android.ActivityManager;
import com.almeza.channel.ChannelAgent;
import com.almeza.channel.ConfigHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAgent extends ChannelAgent {

    /**
     * Read by logs. It becomes true in initialize only when the config "channel_sdk_debug" equals
     * "true", and until then log output is suppressed.
     */
    public static Boolean is_debug = false;
    /**
     * Zone ID of the role last reported through reportLoginRole. While it is non-null, a game-exit
     * commit is still owed; logout, onExit and onDestroy perform that commit and then clear it.
     */
    private String _zoneID = null;
    /**
     * Created in onCreate. Every SDK call goes through it, so methods that use it need onCreate to
     * have run first.
     */
    private BaseChildApi baseChildApi;
    /**
     * Static, so it is shared by all instances. onCreate sets it to true, and it gates
     * showSdkFloatWindow.
     */
    private static Boolean can_showSdkFloatWindow = false;
    /**
     * True from the start of SDKLogout until its listener reports success or failure. While it is
     * set, SDKLogin skips the login check.
     */
    private static Boolean sdk_isLogout = false;
    /**
     * Makes destroySDK run at most once, whichever of onExit and onDestroy comes first. It is
     * static and is never reset, so it also holds across instances.
     */
    private static Boolean sdk_isDestroy = false;

    @Override
    public String getChannelID() {
        return ConfigHelper.getChannelID();
    }

    @Override
    public String getAgentID() {
        // The agent ID is always empty for this channel.
        return "";
    }

    @Override
    public String getInitUrl() {
        return ConfigHelper.getChannelInitUrl();
    }

	/**
	 * Writes msg at error level with the tag "Ysw", but only when is_debug is set.
	 */
	public void logs(String msg)
	{
		if(is_debug) {
			Log.e("Ysw",msg);
		}
	}


    @Override
    public void extrascallback(String event, String data) {
    }

    @Override
    public void initialize() {
	//判断是否调试模式
        String _is_debug =ConfigHelper.getConfig("channel_sdk_debug");
        // Any value other than exactly "true" leaves is_debug at its current value.
        if(_is_debug.equals("true"))
			is_debug = true;
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void login(String extra) {
		// The SDK call is posted to the UI thread, so login returns before the login check starts.
		ActivityManager.getActivity().runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
				SDKLogin();

			}
		});
    }

    @Override
    public void logout(String extra) {
		ActivityManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKLogout();

			}
		});
    }


    @Override
    public void pay(final String extraData, String productName, final String productID, final double amount) {
        logs("YswPay: "+extraData);



        ActivityManager.getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // extraData must be JSON holding RoleID, RoleName, RoleLevel, ZoneID,
                            // RechargeType and UserID. A missing key throws JSONException, which
                            // is printed, and then no payment starts.
                            JSONObject extraDataJSON = new JSONObject(extraData);
                            String _roleId = extraDataJSON.getString("RoleID");
                            String _roleName = extraDataJSON.getString("RoleName");
                            String _roleLevel = extraDataJSON.getString("RoleLevel");
                            String _zoneId = extraDataJSON.getString("ZoneID");
                            String _rechargeType = extraDataJSON.getString("RechargeType");
                            String _userID = extraDataJSON.getString("UserID");
                            // Pipe-joined order string in the order
                            // ZoneID|channel|RechargeType|UserID|amount|RoleID. amount is a
                            // double, so 5 becomes "5.0", giving for example "12|ch|1|u9|5.0|r7".
                            String extra = _zoneId + "|" + getChannelID() + "|" + _rechargeType + "|" + _userID + "|" + amount + "|" +_roleId;
                            CosumerData cosumerData = new CosumerData();

                            cosumerData.setRole_id(_roleId);
                            cosumerData.setRole_name(_roleName);
                            cosumerData.setRole_level(_roleLevel);
                            // The zone ID is sent as the cpsid; productName is not used anywhere
                            // in the payment.
                            cosumerData.setCpsid(_zoneId);
                            logs("sdkpay  RoleID --->>" + _roleId + "    RoleName --->>>" + _roleName + "    RoleLevel --->>>" + _roleLevel + "   productId --->>>" + productID + "   ZoneID --->>>" + _zoneId + "   extra --->>>" + extra);

                            baseChildApi.sdkPay(ActivityManager.getActivity(), productID,  cosumerData, extra);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onExit() {
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Commits the exit for the current zone before shutting down, then clears it so
                // onDestroy does not commit it again.
                if (_zoneID != null) {
                    logs("onExit   SDKCommitGameExit...");
                    SDKCommitGameExit(_zoneID);
                    _zoneID = null;
                }
				if(!sdk_isDestroy) {
					sdk_isDestroy = true;
					baseChildApi.destroySDK();
					logs(" --------------------------onExit baseChildApi.destroySDK");
				}
                // 退出游戏系统处理
                ActivityManager.getActivity().finish();
                // Ends the whole process right after the activity is asked to finish.
                System.exit(0);
            }
        });

    }

    @Override
    public void reportEnterZone(String extra) {
        logs("reportEnterZone : " + extra.toString());
    }

    @Override
    public void reportCreateRole(String extra) {
        logs("reportCreateRole : " + extra.toString());
        // Type 0 marks role creation in submitExtraData.
        submitExtraData(0, extra);
    }

    @Override
    public void reportLoginRole(String extra) {
        logs("reportLoginRole : " + extra.toString());
        // A new role login first closes the previous role's zone, so at most one zone is open at a
        // time.
        if (_zoneID != null) {
            SDKCommitGameExit(_zoneID);
            _zoneID = null;
        }

        try {
            JSONObject jsonObject = new JSONObject(extra);
            // If ZoneID is missing, the exception is printed and _zoneID stays null, but the
            // report below is still submitted.
            _zoneID = jsonObject.getString("ZoneID");
            SDKCommitGameLogin(_zoneID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type 1 marks a role entering the game.
        submitExtraData(1, extra);
    }

    @Override
    public void reportLogoutRole(String extra) {
        logs("reportLogoutRole : " + extra.toString());
    }

    @Override
    public void reportLevelUp(String extra) {
        logs("reportLevelUp : " + extra.toString());
        // Type 2 marks a level-up; submitExtraData forwards only some levels.
        submitExtraData(2, extra);
    }

    /**提交游戏角色信息
     *
     * @param submitType 0：创建角色；1：角色进入游戏（登陆）；2:角色升级
     * @param userInfo 角色信息json对象字符串
     */
    private void submitExtraData(final int submitType, final String userInfo) {
        logs("type : " + submitType + " userInfo : " + userInfo);
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The server list is fetched on every report because the platform server id is
                // looked up from it. If the fetch fails, the failure is only logged and nothing is
                // submitted.
                baseChildApi.getServerList("0", new OnGetServerListListener() {
                    @Override
                    public void onSuccess(String msg) {
                        logs("submitExtraData   getServerList onSuccess..msg ---->>>" + msg);
                        try {
                            JSONObject extraDataJSON = new JSONObject(userInfo);
                            String _roleId = extraDataJSON.getString("RoleID");
                            String _roleLevel = extraDataJSON.getString("RoleLevel");
                            String _roleName = extraDataJSON.getString("RoleName");
                            String _cpsid = extraDataJSON.getString("ZoneID");


                            JSONObject jsonObject = new JSONObject(msg);
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("msg");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            //子站ServerPlatID参数 通过cpsid获取，cpsid为当前角色cpsid
                            if ((String.valueOf(code).equals("1"))) {
                                String _sid = GetSid(jsonArray, _cpsid);

                                // If no entry matches, GetSid returns null and nothing is
                                // submitted.
                                if (_sid != null) {
                                    CosumerData cosumerData = new CosumerData();
                                    cosumerData.setRole_id(_roleId);
                                    cosumerData.setRole_name(_roleName);
                                    cosumerData.setRole_level(_roleLevel);
                                    cosumerData.setServer_id(_sid);
                                    cosumerData.setCpsid(_cpsid);


                                    // Creation and login reports are always sent; only level-ups
                                    // are filtered.
                                    Boolean canSendExtraData = true;
                                    GameAction action = null;
                                    switch (submitType) {
                                        case 0://创建角色
                                            action = GameAction.CREATE_ROLE;
                                            break;
                                        case 1://角色进入游戏（登陆）
                                            action = GameAction.ENTER_SERVER;
                                            break;
                                        case 2://角色升级
                                            action = GameAction.LEVEL_ACHEVIED;
                                            int level = Integer.valueOf(_roleLevel);
                                            // Sends level 1 and multiples of 25 up to 200. For
                                            // example, 1, 25, 50 and 200 pass, while 26 and 225
                                            // are dropped. RoleLevel must parse as an integer,
                                            // otherwise Integer.valueOf throws
                                            // NumberFormatException.
                                            if ((level != 1 && level % 25 != 0) || level > 200) {
                                                canSendExtraData = false;
                                            } else {
                                                canSendExtraData = true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    logs(" type -->>" + submitType + "    RoleID -->>" + _roleId + "    RoleName -->>" + _roleName + "  RoleLevel-->>" + _roleLevel + "      CpsId--->>>" + _cpsid + "   action --->>>" + action.toString() + "   server_id(平台游戏服ID) -->>" + _sid);
                                    if (canSendExtraData) {
                                        baseChildApi.submitUserInfo(ActivityManager.getActivity(), action, cosumerData);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        logs("submitExtraData  getServerList onFailed.. code --->>" + code + "     msg ---->>>" + msg);
                    }
                });
            }
        });

    }


    @Override
    public void commonUToS(String event, final String key, final String value) {
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logs("------- commonUToS  key ---- >>> " + key + "      value --- >>>" + value);
                // Only the key "common|1" is acted on, as a Facebook share of value. A null or
                // empty value shares nothing, and other keys are only logged.
                if (key.equals("common|1")) {
                    //分享
                    if (null != value && value.length() != 0) {
                        baseChildApi.fbShare(ActivityManager.getActivity(), value, new FbShareListener() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                //分享成功
                                logs("-------- baseChildApi.fbShare onSuccess.. result = " + result.toString());
                                String result_code = "1";
                                // Success is reported back under the same key with the result "1".
                                // Errors and cancels are only logged, so the game gets no event
                                // for them.
                                triggerCommonEvent("common|1", result_code);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                //分享失败
                                logs("--------- baseChildApi.fbShare ..onError.. Msg = " + exception.toString());
                            }

                            @Override
                            public void onCancel() {
                                //分享取消
                                logs("--------- baseChildApi.fbShare ..onCancel..");
                            }
                        });
                    }

                }
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK instance is bound to the current activity and is created here before any other
        // method uses it.
        baseChildApi = new BaseChildApi(ActivityManager.getActivity());
        baseChildApi.active();
        // From here on, onResume, a login success and onLoginResult show the floating view.
        can_showSdkFloatWindow = true;
        baseChildApi.setOnFloatAccountChangeListener(new FloatAccountChangeListner() {
            @Override
            public void onsuccess() {
				logs("  setOnFloatAccountChangeListener onsuccess");
				// An account switch from the floating view is passed to the game as a logout
				// event.
				triggerLogoutEvent();
            }

            @Override
            public void onfailed() {
				logs("  setOnFloatAccountChangeListener onfailed");
			}
        });
    }

	@Override
	public void onDestroy() {
		// Same exit sequence as onExit; sdk_isDestroy keeps destroySDK from running a second time.
		if (_zoneID != null) {
			logs("onDestroy   SDKCommitGameExit...");
			SDKCommitGameExit(_zoneID);
			_zoneID = null;
		}
		if(!sdk_isDestroy) {
			sdk_isDestroy = true;
			baseChildApi.destroySDK();
			logs(" --------------------------onDestroy  baseChildApi.destroySDK");
		}
		super.onDestroy();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Shows the floating view on every resume once onCreate has enabled it.
        showSdkFloatWindow();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录接口回调，必须实现
        baseChildApi.onFacebookLoginResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1009:
                baseChildApi.onPayResult(resultCode, data); //支付回调
                break;
            case 9001:
                logs("--------google登录 RC_SIGN_IN");
                baseChildApi.onGoogleLoginResult(data); //google登录回调
                break;
            default:
                break;
        }
        // sCallbackManager is a static field; results are forwarded to it only when it has been
        // set.
        if (BaseCommonApi.sCallbackManager != null) {
            BaseCommonApi.sCallbackManager.onActivityResult(requestCode, resultCode, data);

        }

    }

    /**
     * Acts only on result codes 1004, 1006 and 1008. The login JSON is read from the
     * "success_message_login" extra, and the floating view is shown even when that extra is
     * absent.
     */
    private void onLoginResult(int resultCode, Intent data) {
        if (resultCode == 1004 || resultCode == 1006 ||
                resultCode == 1008) {
            // 如果登录成功回调
            if (data.hasExtra("success_message_login")) {
                logs("onLoginResult    resultCode --->>>" + resultCode);
                // 返回值请自行验证
                String json = data.getStringExtra("success_message_login");
                // 解析用户信息
                UserInfo info = FastJson.pareseObject(json, UserInfo.class);
                try {
                    JSONObject loginData = new JSONObject();
                    // Builds the same {"token", "uid"} JSON shape that SDKLogin sends to the game.
                    loginData.put("token", info.getData().getToken().toString());
                    loginData.put("uid", info.getData().getId());
                    logs(" onLoginResult loginData uid -->>" + info.getData().getId());
                    triggerLoginEvent(loginData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
			showSdkFloatWindow();

        }
    }



    private void showSdkFloatWindow() {
        if (can_showSdkFloatWindow) {
            baseChildApi.showFloatView(ActivityManager.getActivity());
        }
    }


	private void SDKLogout(){
        // Set before the SDK logout so that an SDKLogin arriving meanwhile does nothing.
        sdk_isLogout = true;
		baseChildApi.logout(new LogoutListener() {

			@Override
			public void onLogoutSuccess() {
				// Cleared before the SDKLogin below so that the follow-up login check is not
				// skipped.
				sdk_isLogout = false;
                logs("  onLogoutSuccess     注销成功");
                if (_zoneID != null) {
                    logs("SDKLogout ..SDKCommitGameExit.....");
                    SDKCommitGameExit(_zoneID);
                    _zoneID = null;
                }
                // After a successful logout the login check starts again at once. A failed logout
                // only clears the flag and starts nothing.
                SDKLogin();
			}

			@Override
			public void onLogoutFailed(String msg) {
                logs("logout onLogoutFailed  errorMsg ---->>" + msg);
                sdk_isLogout = false;
			}
		});
	}


	private void SDKLogin(){
        logs("  SDKLogin____ sdk_isLogout = "+sdk_isLogout);
        // While a logout is pending, this returns without any SDK call or callback.
        if(!sdk_isLogout) {
            baseChildApi.checkIsLogin(ActivityManager.getActivity(), new AppLoginListener() {

                @Override
                public void onLoginSuccess(String result) {
                    logs("SDKLogin   登录成功");
                    showSdkFloatWindow();

                    // The SDK result string is parsed into UserInfo, and its token and id go to
                    // triggerLoginEvent as JSON.
                    UserInfo info = FastJson.pareseObject(result, UserInfo.class);
                    try {
                        JSONObject loginData = new JSONObject();
                        loginData.put("token", info.getData().getToken().toString());
                        loginData.put("uid", info.getData().getId());
                        logs(" loginData uid -->>" + info.getData().getId());
                        triggerLoginEvent(loginData.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onLoginFailed(int code, String msg) {
                    // A failure is only logged; the game gets no login event.
                    logs("SDKLogin  登录失败 code ---->>" + code + "      msg ---->>" + msg);

                }
            });
        }


    }

	/**
	 * 获取渠道的游服ID
	 */
    private String GetSid(JSONArray jsonArray, String _cpsId) throws JSONException {

        // Returns the sid of the first entry whose cpsid equals _cpsId when both are compared as
        // integers, so "07" matches "7". It returns null if no entry matches or the array is
        // empty, and a non-numeric cpsid throws NumberFormatException.
        String result = null;
        int cpsIdTemp = 0;

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            cpsIdTemp = Integer.valueOf(jsonObject.getString("cpsid"));
            if (cpsIdTemp == Integer.valueOf(_cpsId)) {
                int sid = jsonObject.getInt("sid");
                result = String.valueOf(sid);
                break;

            }
        }
        logs("----GetSid.... result  = " + result);
        return result;
    }


	 /**
     * 可选，渠道SDK中进入游戏时调用。
     * @param cpsid
     */
    private void SDKCommitGameLogin(String cpsid){
        // Only logs the cpsid; no SDK call is made.
        logs("-----------------------------------------------------SDKCommitGameLogin  cpsid --->>>" + cpsid);

    }

    /**
     * 可选，渠道SDK中退出游戏时调用。
     * @param cpsid
     */
    private void SDKCommitGameExit(String cpsid){
        // Only logs the zone. Each caller clears _zoneID right after calling it.
        logs("------------------------------------------------------SDKCommitGameExit cpsid" + cpsid);
    }
}
