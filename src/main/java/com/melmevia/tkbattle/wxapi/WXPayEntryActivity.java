/*
 * Receives WeChat payment results and reports them to a Unity callback: "1" on success and "-1"
 * otherwise. onCreate and onNewIntent pass the intent to the IWXAPI, which calls back onResp. Only
 * pay responses are forwarded, through onSendPayResp, and the activity finishes after any
 * response. GameObjectName and CallBackFuncName are public static and are read on each result, so
 * changes made before paying take effect.
 */
package com.melmevia.tkbattle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private String AppID = "YOUR_WECHAT_APP_ID";

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    public static String GameObjectName = "GameManager";

    /**
     * Differs from the login callback name, so by default pay and login results reach different
     * Unity methods on the same object.
     */
    public static String CallBackFuncName = "PayCallback";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        api = WXAPIFactory.createWXAPI(this, AppID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent delivered to a reused instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                onSendPayResp(resp);
                break;
            default:
                break;
        }
        // Runs for every response, so responses other than payment close the activity without
        // notifying Unity.
        finish();
    }

    public void onSendPayResp(BaseResp resp) {
        // Only ERR_OK counts as success; cancellation and every other error code collapse into
        // "-1", so Unity cannot tell them apart.
        if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
            Log.d("1", "微信支付成功->" + WXPayEntryActivity.GameObjectName + "         " + WXPayEntryActivity.CallBackFuncName);
            UnityPlayer.UnitySendMessage(WXPayEntryActivity.GameObjectName, WXPayEntryActivity.CallBackFuncName, "1");
        } else {
            Log.d("1", "微信支付失败->" + WXPayEntryActivity.GameObjectName + "         " + WXPayEntryActivity.CallBackFuncName);
            UnityPlayer.UnitySendMessage(WXPayEntryActivity.GameObjectName, WXPayEntryActivity.CallBackFuncName, "-1");
        }
    }
}
