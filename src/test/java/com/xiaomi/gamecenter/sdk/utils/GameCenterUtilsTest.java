/*
 * Tests SocketTouch and UpdaterUtils as static calls on the Robolectric application, with each
 * test preparing the shared state it reads: the java.util.prefs node, package info, system
 * properties and the cached version code, a local HTTP server, and the update preferences and apk
 * files. The expected digests and ids are fixed strings for fixed inputs, so changing an input
 * means changing its expected value as well.
 */
package com.xiaomi.gamecenter.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.com.wali.basetool.WaliPreference;
import cn.com.wali.basetool.utils.MD5;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.prefs.Preferences;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The utilities as a caller uses them: static calls on the app's own Context. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterUtilsTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void digestsAndIds() {
        // Both classes must give the same 16-character result for the same input.
        assertEquals("qZk-NkcGgWq6PiVx", SocketTouch.SHA1("abc"));
        assertEquals("qZk-NkcGgWq6PiVx", UpdaterUtils.SHA1("abc"));
        String index = SocketTouch.getRandomIndex();
        // The index must be sixteen lower-case hex digits, and a second call must give a different
        // one.
        assertTrue(index, index.matches("[0-9a-f]{16}"));
        assertNotEquals(index, SocketTouch.getRandomIndex());
        int random = SocketTouch.getRandom(1);
        assertEquals(1, random);
    }

    @Test
    public void formatMibiWholeAndFractional() {
        // 1200 gives "12" and 1234 gives "12.34": the value is shown divided by 100 with no zero
        // fraction, and 5 keeps its leading zero as "0.05".
        assertEquals("12", SocketTouch.formatMibi(1200));
        assertEquals("12.34", SocketTouch.formatMibi(1234));
        assertEquals("0.05", SocketTouch.formatMibi(5));
    }

    @Test
    public void nonceTimeSubtractsStoredDifftimeAndP1P2CutsTheDigest() {
        Preferences store = Preferences.userNodeForPackage(WaliPreference.class);
        store.remove("difftime");
        long now = System.currentTimeMillis();
        // With no difftime stored, the nonce time is the current time in milliseconds, checked to
        // within one second.
        assertTrue(Long.parseLong(SocketTouch.getNonceTime()) - now < 1000);
        store.put("difftime", "3600000");
        // The finally clears difftime even when the assert fails, because the prefs node outlives
        // the JVM and would skew later runs.
        try {
            assertTrue(Math.abs(Long.parseLong(SocketTouch.getNonceTime()) - (now - 3600000)) < 1000);
        } finally {
            store.remove("difftime");
        }

        // The result is split on ".", "&p1=" and "&p2=", which leaves the cut digest text in
        // parts[1], followed by p1 and p2.
        String[] parts = SocketTouch.getP1P2("prod", "nonce").split("&p1=|&p2=|\\.");
        int p1 = Integer.parseInt(parts[2]);
        int p2 = Integer.parseInt(parts[3]);
        // p1 is a start offset and p2 a length into the fixed 32-digit hex: with p1 4 and p2 6,
        // parts[1] must be its characters 4 to 9.
        assertEquals("3c156e05942bb3f9dca2519f1c1603b1".substring(p1, p1 + p2), parts[1]);
    }

    @Test
    public void releaseKeyHashAndVersionCode() {
        PackageInfo info = shadowOf(mContext.getPackageManager())
                .getInternalMutablePackageInfo(mContext.getPackageName());
        // The app's own package gets one three-byte signature and version code 7, and the result
        // pairs that signature's hash as hex with the code as text.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        info.versionCode = 7;
        assertArrayEquals(new String[]{"9a286406c252a3d14218228974e1f567", "7"},
                SocketTouch.getgame_release_key_hash_and_versioncode(mContext, mContext.getPackageName()));
        assertNull(SocketTouch.getgame_release_key_hash_and_versioncode(mContext, "no.such.package"));
    }

    @Test
    public void miuiAndDeviceChecks() throws Exception {
        // sMiuiCodeVersion caches the parsed version code, and -1 forces a fresh read. Each phase
        // resets it before reading, and the test resets it at the end so later tests see no cached
        // 8.
        Field cache = SocketTouch.class.getDeclaredField("sMiuiCodeVersion");
        cache.setAccessible(true);
        cache.set(null, -1);
        assertFalse(SocketTouch.isMiuiOS(mContext));

        cache.set(null, -1);
        ShadowSystemProperties.override("ro.miui.ui.version.code", "8");
        assertTrue(SocketTouch.isMiuiOS(mContext));
        // Code 8 counts as later than V8, so the bound is inclusive.
        assertTrue(SocketTouch.isLaterThanMiuiV8(mContext));
        assertFalse(SocketTouch.isCurrentAppInXSpace(mContext));
        assertFalse(SocketTouch.isPad());
        assertFalse(SocketTouch.isPadAndUseSystemPayment(mContext));
        cache.set(null, -1);

        assertEquals("8", UpdaterUtils.getSystemProperties("ro.miui.ui.version.code"));
        // A missing property comes back as the text "empty", not as null.
        assertEquals("empty", UpdaterUtils.getSystemProperties("no.such.property"));
    }

    @Test
    public void touchSimpleHttpIsTrueOnlyFor200() throws Exception {
        HttpServer server = startServer();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertTrue(SocketTouch.touch_simple_http(base + "/ok"));
            assertFalse(SocketTouch.touch_simple_http(base + "/missing"));
        } finally {
            server.stop(0);
        }
        // Once the server has stopped, the request fails, and the result is false rather than an
        // exception.
        assertFalse(SocketTouch.touch_simple_http(base + "/ok"));
    }

    /** An HTTP server on 127.0.0.1 that answers 200 on /ok and 404 elsewhere. */
    static HttpServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, which callers read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A response length of -1 sends the status with no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void encryptIsAesWithA16ByteKey() throws Exception {
        byte[] encrypted = UpdaterUtils.Encrypt("secret", "0123456789abcdef");
        // Decrypting with AES/ECB/PKCS5Padding and the raw key bytes shows that Encrypt uses that
        // scheme.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        assertEquals("secret", new String(cipher.doFinal(encrypted)));

        assertThrows(Exception.class, () -> UpdaterUtils.Encrypt("secret".getBytes(), null));
        Exception shortKey = assertThrows(Exception.class, () -> UpdaterUtils.Encrypt("secret", "short"));
        // The key-length message is carried as the cause of the thrown exception.
        assertEquals("Key长度不是16位", shortKey.getCause().getMessage());
    }

    @Test
    public void decryptByPublicKeyChecksTheBlockAgainstTheBuiltInKey() {
        // Without the private key no block here is validly padded.
        assertThrows(BadPaddingException.class, () -> UpdaterUtils.decryptByPublicKey(new byte[128]));
    }

    @Test
    public void localApkFollowsUpdatedAndVersion() throws Exception {
        // UpdaterUtils reads this static field, so it must be set before the lookups.
        UpdaterUtils.sUpdateSharedPreferences = mContext.getSharedPreferences("update", Context.MODE_PRIVATE);
        File asset = new File(UpdaterUtils.getAssetApkPath(mContext));
        copyApkTo(asset);
        assertEquals("8f72c44712cb07027230f94d8db15512", UpdaterUtils.getLocalApkMD5(mContext, "sdk"));
        assertEquals(42, UpdaterUtils.getLocalApkVersion(mContext, "sdk"));
        assertEquals("4.2.0", UpdaterUtils.getLocalApkVersionName(mContext, "sdk"));

        UpdaterUtils.sUpdateSharedPreferences.edit().putBoolean("updated", true).putString("version", "43").commit();
        // Once an update to version 43 is recorded, the version lookup answers 0 while
        // files/apk/43.apk does not yet exist.
        assertEquals(0, UpdaterUtils.getLocalApkVersion(mContext, "sdk"));
        copyApkTo(new File(mContext.getFilesDir(), "apk/43.apk"));
        // The asset is deleted first, so a matching MD5 shows the lookup read files/apk/43.apk.
        assertTrue(asset.delete());
        assertEquals(MD5.getFileMD5(new File(mContext.getFilesDir(), "apk/43.apk").getPath()),
                UpdaterUtils.getLocalApkMD5(mContext, "sdk"));
        // The copied apk is the same sdk.apk, so its version name is still 4.2.0.
        assertEquals("4.2.0", UpdaterUtils.getLocalApkVersionName(mContext, "sdk"));
    }

    static void copyApkTo(File file) throws Exception {
        // mkdirs creates the parent folder when it is missing, and REPLACE_EXISTING lets a later
        // copy overwrite an earlier one.
        file.getParentFile().mkdirs();
        try (InputStream apk = GameCenterUtilsTest.class.getResourceAsStream("/sdk.apk")) {
            Files.copy(apk, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void updateInfoIsFreshForItsWindowOnly() {
        // An empty string is not saved.
        assertFalse(UpdaterUtils.saveUpdateInfo(mContext, ""));
        assertTrue(UpdaterUtils.saveUpdateInfo(mContext, "{\"msg\":1}"));
        assertEquals("{\"msg\":1}", UpdaterUtils.getLocalUpdateInfo(mContext));
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putLong("mi_game_sdk_msg_ts", System.currentTimeMillis() - 60 * 1000).commit();
        assertEquals("{\"msg\":1}", UpdaterUtils.getLocalUpdateInfo(mContext));
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putLong("mi_game_sdk_msg_ts", System.currentTimeMillis() - 6 * 3600 * 1000 - 1000).commit();
        assertNull(UpdaterUtils.getLocalUpdateInfo(mContext));
    }

    @Test
    public void deviceAgentAndDeviceId() {
        String agent = UpdaterUtils.getDeviceAgent(mContext);
        // The agent has six fields separated by "|", and the first one is ro.product.manufacturer.
        assertEquals(agent, 6, agent.split("\\|").length);
        assertTrue(agent, agent.startsWith(UpdaterUtils.getSystemProperties("ro.product.manufacturer") + "|"));

        shadowOf(mContext).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setDeviceId("123456789012345");
        // With READ_PHONE_STATE granted, the result is fixed for this device id.
        assertEquals("ZcxMC2z5xW4qLYAd", UpdaterUtils.getNewDeviceId(mContext));
    }
}
