/*
 * Receives WeChat OpenSDK callbacks for sign-in and mini-program launches, and passes their
 * results to a Unity game object through UnitySendMessage. Both onCreate and onNewIntent hand the
 * current intent to the IWXAPI, which calls back onResp on this activity. onResp routes each
 * response by its type, and sends sign-in results on to onSendAuthResp. GameObjectName and
 * CallBackFuncName are public and static, so Unity-side code can change the receiver before a
 * login starts. The activity finishes after every response.
 */
package com.melmevia.tkbattle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Identifier handed to WXAPIFactory in onCreate and written to the log there.
     */
    private String AppID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    /**
     * Unity object that receives every message this class sends; being static, it is read at send
     * time rather than captured per instance.
     */
    public static String GameObjectName = "GameManager";

    /**
     * Unity method for sign-in results only; mini-program results always go to the fixed method
     * WxminiCallBack.
     */
    public static String CallBackFuncName = "LoginCallback";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("1", "微信APPID->" + AppID);
        api = WXAPIFactory.createWXAPI(this, AppID);
        // Dispatches the launching intent, and the api calls back onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets new data here instead of through onCreate, so the stored intent
        // is replaced to keep getIntent consistent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                onSendAuthResp(resp);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_BY_WX:

                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                // The cast relies on the type matched by this case; extMsg is data returned from
                // the mini program and is forwarded unchanged.
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
                String extraData = launchMiniProgramResp.extMsg;
                UnityPlayer.UnitySendMessage(GameObjectName, "WxminiCallBack", extraData);
                break;
            default:
                break;
        }
        // Runs for every response type, including the ignored ones, so the activity never stays
        // open after a callback.
        finish();
    }

    /**
     * 微信登录结果：-2 用户取消  -4 用户拒绝  0 用户同意（SendAuth.Resp 带 code）
     */
    public void onSendAuthResp(BaseResp resp) {
        // Unity receives one string: "-2" for cancel, "-1" for denial or any other error code,
        // otherwise the authorization code, so the Unity callback must tell a code apart from
        // these two values.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                Log.d("1", "微信登陆->" + resp.errCode + " 用户取消 " + WXEntryActivity.GameObjectName + "         " + WXEntryActivity.CallBackFuncName);
                UnityPlayer.UnitySendMessage(WXEntryActivity.GameObjectName, WXEntryActivity.CallBackFuncName, "-2");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝
                Log.d("1", "微信登陆->" + resp.errCode + "  用户拒绝 " + WXEntryActivity.GameObjectName + "         " + WXEntryActivity.CallBackFuncName);
                UnityPlayer.UnitySendMessage(WXEntryActivity.GameObjectName, WXEntryActivity.CallBackFuncName, "-1");
                break;
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                String code = ((SendAuth.Resp) resp).code;
                Log.d("1", "微信登陆->" + resp.errCode + " 用户同意 " + WXEntryActivity.GameObjectName + "         " + WXEntryActivity.CallBackFuncName);
                UnityPlayer.UnitySendMessage(WXEntryActivity.GameObjectName, WXEntryActivity.CallBackFuncName, code);
                break;
            default:
                UnityPlayer.UnitySendMessage(WXEntryActivity.GameObjectName, WXEntryActivity.CallBackFuncName, "-1");
                break;
        }
    }
}
