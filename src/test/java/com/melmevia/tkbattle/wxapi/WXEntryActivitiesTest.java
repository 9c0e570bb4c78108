/*
 * Robolectric tests that send WeChat SDK replies to the app's entry activities the way WeChat
 * would, then check which callback the game gets. reply packs a response into a bundle and sends
 * it with MMessageActV2. It then takes the intent that Android records. start resolves the target
 * activity from that intent and creates it. handle also asserts the activity is finishing, and
 * sent reads the newest "Unity" log line written by the UnityPlayer stub.
 */
package com.melmevia.tkbattle.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // Sends the reply the way WeChat does and returns the intent Android records.
    private Intent reply(BaseResp resp, String className) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.melmevia.tkbattle";
        args.targetClassName = "com.melmevia.tkbattle.wxapi." + className;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The copy constructor gives an intent of our own to change, and the token extra is added
        // to it before delivery.
        Intent intent = new Intent(shadowOf(app).getNextStartedActivity());
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }

    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // Resolving through the package manager means the activity must be declared for that
        // component; otherwise resolveActivity returns null and this line throws.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
    }

    private String handle(BaseResp resp, String className) throws Exception {
        assertTrue(start(reply(resp, className)).get().isFinishing());
        return sent();
    }

    private String sent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Takes the last entry because earlier handle calls in the same test leave their lines
        // too; returns null when nothing was logged.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private BaseResp auth(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "c0de";
        return resp;
    }

    @Test
    public void loginConsentSendsCode() throws Exception {
        assertEquals("GameManager.LoginCallback(c0de)", handle(auth(0), "WXEntryActivity"));
    }

    @Test
    public void loginCancelDenialAndOtherErrors() throws Exception {
        // Expects -3 and -4 to both map to -1, while -2 passes through as -2.
        assertEquals("GameManager.LoginCallback(-1)", handle(auth(-3), "WXEntryActivity"));
        assertEquals("GameManager.LoginCallback(-2)", handle(auth(-2), "WXEntryActivity"));
        assertEquals("GameManager.LoginCallback(-1)", handle(auth(-4), "WXEntryActivity"));
    }

    @Test
    public void miniProgramSendsExtMsg() throws Exception {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "from mini";
        assertEquals("GameManager.WxminiCallBack(from mini)", handle(resp, "WXEntryActivity"));
    }

    @Test
    public void paymentSuccessAndFailure() throws Exception {
        PayResp resp = new PayResp();
        // A fresh PayResp has errCode 0, which is expected to report 1; errCode -1 reports -1.
        assertEquals("GameManager.PayCallback(1)", handle(resp, "WXPayEntryActivity"));
        resp.errCode = -1;
        assertEquals("GameManager.PayCallback(-1)", handle(resp, "WXPayEntryActivity"));
    }

    @Test
    public void replyToRunningActivityIsHandled() throws Exception {
        // The first reply creates the activity; the second goes through newIntent, so the last log
        // line must come from that second, successful reply.
        ActivityController<? extends Activity> running = start(reply(auth(-3), "WXEntryActivity"));
        running.newIntent(reply(auth(0), "WXEntryActivity"));
        assertEquals("GameManager.LoginCallback(c0de)", sent());
    }
}
