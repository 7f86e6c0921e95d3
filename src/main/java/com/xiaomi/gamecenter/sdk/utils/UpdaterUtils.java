/*
 * Helpers for an update flow: AES encryption with a 16-byte key, RSA decryption with an embedded
 * public key, finding and inspecting the local APK, caching an update message in default shared
 * preferences, and building a device agent string and hashed device ID from system properties. The
 * APK helpers read "updated" and "version" from sUpdateSharedPreferences to choose between a
 * downloaded APK under files/apk and a bundled copy in a private app directory. saveUpdateInfo
 * stores a message with its timestamp, and getLocalUpdateInfo returns it only within six hours.
 * Device strings come from getSystemProperties, which replaces blank values with "empty".
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.wali.basetool.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class UpdaterUtils {
	/**
	 * Nothing in this class assigns it. It must be set before getApkPath, getLocalApkMD5,
	 * getLocalApkVersion or getLocalApkVersionName is called, or they dereference null.
	 */
	public static SharedPreferences sUpdateSharedPreferences;
	public static SharedPreferences.Editor sUpdateSharedPreferencesEditor;

	/**
	 * Built once by getDeviceAgent and reused for the life of the process.
	 */
	private static String sUserAgent;

	// 公钥，Base64编码
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJWq9Sbn7TstkJfJrv6C4RspQFGDkHucIbc44dUBGuwOkzPz8oyZ4eKCD8R9knwcMqBjKUZa37bsC6v+N5fmSrSR5l/MH8tcvyqgAi9ahpoA83V6aq9GARUzAKkH0mTfrhqgGZqKdz2y9X5/XLE/sjCnkDb26wLL2LjQlL3dBNNQIDAQAB";
	/**
	 * 加密算法RSA
	 */
	public static final String KEY_ALGORITHM = "RSA";
	/**
	 * 加密数据最大长度
	 */
	private static final int MAX_DECRYPT_BLOCK = 128;
	/**
	 * decryptByPublicKey decrypts each 128-byte slice separately, so MAX_DECRYPT_BLOCK must match
	 * the ciphertext block length this key produces.
	 */
	public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * AES加密
	 * 
	 * @param data
	 *            待加密内容
	 * @param key
	 *            加密密码
	 * @return 加密后数据
	 * @throws Exception
	 */
	public static byte[] Encrypt(String data, String key) throws Exception {
		// getBytes() uses the default charset, so a 16-character key with non-ASCII characters can
		// produce more than 16 bytes and be rejected.
		return Encrypt(data.getBytes(), key.getBytes());
	}

	/**
	 * Only a 16-byte key, meaning AES-128, is accepted. PKCS5 padding rounds the output up to the
	 * next multiple of 16: 20 bytes give 32, and 16 bytes also give 32. Every failure, the key
	 * checks included, is rethrown as one generic exception with the original as its cause.
	 */
	public static byte[] Encrypt(byte[] data, byte[] key) throws Exception {
		try {
			if (key == null) {
				throw new Exception("Key为空null");
			}
			if (key.length != 16) {
				throw new Exception("Key长度不是16位");
			}
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new Exception("AES加密错误", e);
		}
	}

	/**
	 * Same as SocketTouch.SHA1: the first 16 URL-safe Base64 characters of the digest, or "" on
	 * failure.
	 */
	public static String SHA1(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] digested = digest.digest(content.getBytes());
			return Base64
					.encodeToString(digested, Base64.URL_SAFE)
					.substring(0, 16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * <p>
	 * 公钥解密
	 * </p>
	 * 
	 * @param encryptedData
	 *            已加密数据
	 */
	public static byte[] decryptByPublicKey(byte[] encryptedData)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		// For 300 bytes, the loop decrypts slices at offsets 0 (128 bytes), 128 (128) and 256
		// (44). Each doFinal strips its own PKCS#1 padding, and the plaintexts are joined in
		// order. Empty input returns an empty array.
		int inputLen = encryptedData.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;
		// 对数据分段解密
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
				cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			// The offset is recomputed from the block count i, not by adding each output length,
			// because decrypted blocks are shorter than 128 bytes.
			offSet = i * MAX_DECRYPT_BLOCK;
		}
		byte[] decryptedData = out.toByteArray();
		out.close();
		return decryptedData;

	}

	private static String getApkPath(Context context) {
		// With an empty "version" preference the path ends in "/apk/.apk".
		return context.getApplicationContext().getFilesDir()
				.getAbsolutePath()
				+ "/apk/"
				+ sUpdateSharedPreferences.getString("version", "")
				+ ".apk";
	}

	public static String getAssetApkPath(Context context) {
		File dir = context.getDir("MiGameOAuthSDK", Context.MODE_PRIVATE);
		return dir.getAbsolutePath() + "/MiGameOAuthSDK.apk";
	}

	public static String getDeviceAgent(Context context) {
		if (sUserAgent == null) {
			StringBuffer buffer = new StringBuffer();
			// Six fields separated by "|": manufacturer, model, OS version, display id, SDK level
			// and device. Missing properties appear as "empty".
			buffer.append(getSystemProperties("ro.product.manufacturer"))
					.append("|").append(getSystemProperties("ro.product.model"))
					.append("|").append(getOSVersion()).append("|")
					.append(getSystemProperties("ro.build.display.id"))
					.append("|")
					.append(getSystemProperties("ro.build.version.sdk"))
					.append("|")
					.append(getSystemProperties("ro.product.device"));
			sUserAgent = buffer.toString();
		}
		return sUserAgent;
	}

	private static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Without phone-state permission this throws SecurityException. getSha1DeviceID catches it
		// as a Throwable.
		return tm.getDeviceId();
	}

	public static String getLocalApkMD5(Context context, String apkid) {
		// Returns "" if the file cannot be hashed or the preferences are null.
		String md5Code = "";
		try {
			File file = null;
			if (sUpdateSharedPreferences.getBoolean("updated", false)) {
				file = new File(getApkPath(context));
			} else {
				file = new File(getAssetApkPath(context));
			}
			md5Code = MD5.getFileMD5(file.getAbsolutePath());
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return md5Code;
	}

	public static int getLocalApkVersion(Context context, String apkid) {
		int apkVersion = 0;
		try {
			File apkFile = null;
			if (sUpdateSharedPreferences.getBoolean("updated", false)) {
				apkFile = new File(getApkPath(context));
			} else {
				apkFile = new File(getAssetApkPath(context));
			}
			PackageManager packageManager = context.getPackageManager();
			// getPackageArchiveInfo returns null for a missing or unreadable file. The
			// NullPointerException that follows is caught, and the method returns 0.
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
					apkFile.toString(), PackageManager.GET_ACTIVITIES);
			apkVersion = packageInfo.versionCode;
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return apkVersion;
	}

	public static String getLocalApkVersionName(Context context, String apkid) {
		// "-1" is returned whenever the version name cannot be read.
		String apkVersion = "-1";
		try {
			File apkFile = null;
			if (sUpdateSharedPreferences.getBoolean("updated", false)) {
				apkFile = new File(getApkPath(context));
			} else {
				apkFile = new File(getAssetApkPath(context));
			}
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
					apkFile.toString(), PackageManager.GET_ACTIVITIES);
			apkVersion = packageInfo.versionName;
		} catch (Throwable th) {
			th.printStackTrace();
		}

		return apkVersion;
	}

	public static String getLocalUpdateInfo(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());

		long lastRequestTime = defaultSharedPreferences.getLong(
				"mi_game_sdk_msg_ts", 0);
		// 21600 × 1000 = 21,600,000 ms, which is six hours. A missing timestamp reads as 0 and is
		// always too old. A timestamp later than now gives a negative difference, so that message
		// is still returned.
		long outOfDateTime = 21600 * 1000;
		if (System.currentTimeMillis() - lastRequestTime <= outOfDateTime) {
			return defaultSharedPreferences.getString("mi_game_sdk_msg", null);
		}

		return null;
	}

	private static String getMacAddressNew(Context context) {
		WifiManager wifiMan = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMan != null) {
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			if (wifiInfo != null) {
				String macAddress = wifiInfo.getMacAddress();
				if (macAddress != null) {
					return macAddress;
				}
			}
		}
		// Returns null when there is no Wi-Fi service, no connection info, or no MAC address.
		return null;
	}

	public static String getNewDeviceId(Context context) {
		String userId = "";
		// Tablets hash the Wi-Fi MAC address and other devices hash the telephony device ID.
		// Either way the result is "" when the source is empty.
		if (isPad()) {
			String macAdress = getMacAddressNew(context);
			if (!TextUtils.isEmpty(macAdress)) {
				userId = SHA1(macAdress);
			}
		} else {
			userId = getSha1DeviceID(context);
		}
		return userId;
	}

	private static String getOSVersion() {
		StringBuffer buffer = new StringBuffer();
		// Format is release_channel_incremental; for example, release "10" on a build whose
		// mod_device ends in "_alpha" with incremental "X" gives "10_alpha_X". alpha is checked
		// first, then develop, then stable.
		buffer.append(
				getSystemProperties("ro.build.version.release")).append("_");
		if (isAlphaBuild()) {
			buffer.append("alpha");
		} else if (isDevelopmentVersion()) {
			buffer.append("develop");
		} else if (isStableVersion()) {
			buffer.append("stable");
		} else {
			buffer.append("na");
		}
		buffer.append("_").append(Build.VERSION.INCREMENTAL);
		return buffer.toString();
	}

	private static String getSha1DeviceID(Context context) {
		String deviceId = "";
		try {
			deviceId = getDeviceID(context);
			if (!TextUtils.isEmpty(deviceId)) {
				deviceId = SHA1(deviceId);
			} else {
				deviceId = "";
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return deviceId;
	}

	public static String getSystemProperties(String key) {
		String value = "";
		try {
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method method = cls.getMethod("get", String.class);
			Object obj = method.invoke(null, key);
			value = (String) obj;
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// Null or blank results become "empty", so callers such as isAlphaBuild never get null.
		if (value == null || TextUtils.getTrimmedLength(value) <= 0) {
			value = "empty";
		}
		return value;
	}

	private static boolean isAlphaBuild() {
		boolean result = false;
		try {
			String value = getSystemProperties("ro.product.mod_device");
			result = value.endsWith("_alpha");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private static boolean isDevelopmentVersion() {
		try {
			String version = Build.VERSION.INCREMENTAL;
			if (!TextUtils.isEmpty(version)) {
				return version.matches("\\d+\\.\\d+\\.\\d+(-internal)?");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isPad() {
		boolean result = false;

		try {
			Class<?> cls = Class.forName("miui.os.Build");
			Field field = cls.getField("IS_TABLET");
			// A null or non-Boolean field value throws, is caught, and leaves the result false.
			result = (Boolean) field.get(cls);
		} catch (Exception e) {

		}

		return result;
	}

	private static boolean isStableVersion() {
		// Needs a "user" build type whose incremental version is not in the development pattern.
		return "user".equals(Build.TYPE) && !isDevelopmentVersion();
	}

	public static boolean saveUpdateInfo(Context context, String info) {
		// A null context or empty info writes nothing and returns false. Message and timestamp are
		// committed together and synchronously, so getLocalUpdateInfo always sees them as a pair.
		if (!(context == null || TextUtils.isEmpty(info))) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
					context.getApplicationContext()).edit();
			editor.putString("mi_game_sdk_msg", info);
			editor.putLong("mi_game_sdk_msg_ts", System.currentTimeMillis());
			editor.commit();
			return true;
		}
		return false;
	}
}
