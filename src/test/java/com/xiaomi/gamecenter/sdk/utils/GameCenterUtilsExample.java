/*
 * Calls each SocketTouch and UpdaterUtils helper on the Robolectric application and prints the
 * results, so the outputs can be read side by side. Each call finds its shared state set up first:
 * the difftime preference before getNonceTime, the package info before the key hash, the property
 * override and a cleared version cache before the second round of checks, and
 * sUpdateSharedPreferences plus a copied apk before the local apk lookups. The HTTP server and
 * copyApkTo come from GameCenterUtilsTest.
 */
package com.xiaomi.gamecenter.sdk.utils;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import cn.com.wali.basetool.WaliPreference;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.prefs.Preferences;

/**
 * Plays the library's caller, with the base tool's stand-in behind the utilities:
 * mvn -q test -Dtest=GameCenterUtilsExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterUtilsExample {

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Printing both classes' SHA1 for the same input shows whether the two agree.
        System.out.println("SHA1(\"hello\"): " + SocketTouch.SHA1("hello") + " / " + UpdaterUtils.SHA1("hello"));
        System.out.println("SHA1(\"world\"): " + SocketTouch.SHA1("world") + " / " + UpdaterUtils.SHA1("world"));
        System.out.println("getRandomIndex: " + SocketTouch.getRandomIndex());
        System.out.println("formatMibi(1200): " + SocketTouch.formatMibi(1200)
                + ", formatMibi(1234): " + SocketTouch.formatMibi(1234));

        Preferences store = Preferences.userNodeForPackage(WaliPreference.class);
        // The java.util.prefs node persists beyond the run, so difftime is cleared before the
        // first reading and again after the second.
        store.remove("difftime");
        System.out.println("getNonceTime: " + SocketTouch.getNonceTime());
        store.put("difftime", "60000");
        // With difftime 60000 the nonce time is expected to be one minute, 60000 ms, earlier than
        // the plain reading.
        System.out.println("getNonceTime, difftime 60000: " + SocketTouch.getNonceTime());
        store.remove("difftime");
        System.out.println("getP1P2(\"product\", \"nonce\"): " + SocketTouch.getP1P2("product", "nonce"));

        PackageInfo own = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Signature(String) takes hex text; this gives the app's own package one signature and
        // version code 12.
        own.signatures = new Signature[]{new Signature("cafe")};
        own.versionCode = 12;
        System.out.println("key hash and version code, own package: " + Arrays.toString(
                SocketTouch.getgame_release_key_hash_and_versioncode(context, context.getPackageName())));
        // For a package the manager doesn't know, the result is null, which Arrays.toString prints
        // as "null".
        System.out.println("key hash and version code, unknown package: " + Arrays.toString(
                SocketTouch.getgame_release_key_hash_and_versioncode(context, "no.such.package")));

        printMiuiChecks(context, "unset");
        // The override alone does not change what the checks see, because the first round cached
        // the version code; hence the reset that follows.
        ShadowSystemProperties.override("ro.miui.ui.version.code", "8");
        Field cache = SocketTouch.class.getDeclaredField("sMiuiCodeVersion");
        cache.setAccessible(true);
        cache.set(null, -1); // the version code is read once a process: start over, as a new process would
        printMiuiChecks(context, "8");

        HttpServer server = GameCenterUtilsTest.startServer();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("touch_simple_http /ok: " + SocketTouch.touch_simple_http(base + "/ok")
                + ", /missing: " + SocketTouch.touch_simple_http(base + "/missing"));
        server.stop(0);

        System.out.println("Encrypt(\"hello\", 16-byte key): "
                + Arrays.toString(UpdaterUtils.Encrypt("hello", "0123456789abcdef")));
        try {
            // A 9-byte key fails, and the print shows both the exception and the cause that
            // carries the key-length message.
            UpdaterUtils.Encrypt("hello", "too short");
        } catch (Exception e) {
            System.out.println("Encrypt with a 9-byte key: " + e + ", caused by " + e.getCause());
        }
        try {
            System.out.println("decryptByPublicKey: " + Arrays.toString(UpdaterUtils.decryptByPublicKey(new byte[128])));
        } catch (Exception e) {
            System.out.println("decryptByPublicKey(128 zero bytes), no private key here: " + e);
        }

        // UpdaterUtils reads its preferences through this static field, so it is set before any
        // local apk lookup.
        UpdaterUtils.sUpdateSharedPreferences = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        File apk = new File(UpdaterUtils.getAssetApkPath(context));
        // The apk goes to the asset path, which the lookups read while no update is recorded.
        GameCenterUtilsTest.copyApkTo(apk);
        System.out.println("local apk " + apk + ": md5 " + UpdaterUtils.getLocalApkMD5(context, "sdk")
                + ", versionCode " + UpdaterUtils.getLocalApkVersion(context, "sdk")
                + ", versionName " + UpdaterUtils.getLocalApkVersionName(context, "sdk"));

        System.out.println("saveUpdateInfo: " + UpdaterUtils.saveUpdateInfo(context, "{\"notice\":\"hello\"}")
                + ", getLocalUpdateInfo: " + UpdaterUtils.getLocalUpdateInfo(context));
        System.out.println("getDeviceAgent: " + UpdaterUtils.getDeviceAgent(context));
        // The permission is granted and a device id set on the telephony shadow before
        // getNewDeviceId reads them.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        System.out.println("getNewDeviceId: " + UpdaterUtils.getNewDeviceId(context));
    }

    private static void printMiuiChecks(Context context, String versionCode) {
        // getSystemProperties shows the raw property next to the checks that depend on it; an
        // unset property reads as "empty".
        System.out.println("ro.miui.ui.version.code " + versionCode
                + " (getSystemProperties: " + UpdaterUtils.getSystemProperties("ro.miui.ui.version.code") + ")"
                + ": isMiuiOS " + SocketTouch.isMiuiOS(context)
                + ", isLaterThanMiuiV8 " + SocketTouch.isLaterThanMiuiV8(context)
                + ", isCurrentAppInXSpace " + SocketTouch.isCurrentAppInXSpace(context)
                + ", isPad " + SocketTouch.isPad()
                + ", isPadAndUseSystemPayment " + SocketTouch.isPadAndUseSystemPayment(context));
    }
}
