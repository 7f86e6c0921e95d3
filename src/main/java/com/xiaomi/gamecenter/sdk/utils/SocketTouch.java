/*
 * Static helpers for the game SDK: short hashes and random tokens for signing requests, a
 * timestamp adjusted by a stored clock offset, a package's signing-certificate hash and version
 * code, and platform checks read by reflection. The version checks isMiuiOS, isLaterThanMiuiV8,
 * isPadAndUseSystemPayment and isCurrentAppInXSpace all share one cached value in
 * sMiuiCodeVersion, which getMiuiVersionCode loads on first use. Reflection failures are logged
 * and turned into false, empty or null results instead of being thrown.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.wali.basetool.WaliPreference;
import cn.com.wali.basetool.io.HttpConnectionManager;
import cn.com.wali.basetool.utils.MD5;

import com.xiaomi.gamecenter.sdk.protocol.HmacSHA1Encryption;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class SocketTouch {
	private static final int CODE_V6 = 4;
	private static final int CODE_V8 = 6;
	/**
	 * -1 means "not read yet". If the read fails the value stays -1, so each later call tries the
	 * reflection again and every version check returns false.
	 */
	private static int sMiuiCodeVersion = -1;

	public static String SHA1(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			// getBytes() uses the platform default charset. A 20-byte SHA-1 digest becomes 28
			// Base64 characters, and substring keeps the first 16. On any failure the method
			// returns "".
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
	 * baseValue counts hundredths. For example, 1500 gives "15", 1505 gives "15.05" and 1550 gives
	 * "15.50". For -150 the remainder is -50, so the result is "-1.50". String.format uses the
	 * default locale, so the decimal separator can differ.
	 */
	public static String formatMibi(long baseValue) {
		long intValue = baseValue / 100;
		double dotValue = baseValue % 100;
		String mibi = String.valueOf(intValue);
		if (dotValue != 0) {
			mibi = String.format("%.2f", baseValue / 100.0);
		}
		return mibi;
	}

	public static String getClientId(Context context) {
		return "";
	}

	private static int getMiuiVersionCode() {
		if (sMiuiCodeVersion < 0) {
			try {
				Class<?> cls = Class.forName("android.os.SystemProperties");
				Method method = cls.getMethod("get", String.class,
						String.class);
				Object obj = method
						.invoke(cls, "ro.miui.ui.version.code", "0");
				sMiuiCodeVersion = Integer.parseInt((String) obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sMiuiCodeVersion;
	}

	public static String getNonceTime() {
		String diff = WaliPreference.getInstance().getString("difftime");
		Calendar c = Calendar.getInstance();
		long time = c.getTimeInMillis();
		String nonceTime = String.valueOf(time);
		if (!TextUtils.isEmpty(diff)) {
			// Subtracts the stored "difftime" offset in milliseconds: a local time of 1000500 with
			// diff "500" gives "1000000". A diff that is not a number throws
			// NumberFormatException, which this method does not catch.
			nonceTime = String
					.valueOf(c.getTimeInMillis() - Long.valueOf(diff));
		}
		return nonceTime;
	}

	public static String getP1P2(String productCode, String nonce) {
		if (TextUtils.isEmpty(productCode)) {
			productCode = "";
		}
		if (TextUtils.isEmpty(nonce)) {
			nonce = "";
		}
		String t = productCode + "_" + nonce;
		String m = MD5.getMD5(t.getBytes());
		// p1 is a start offset from 1 to 20, and p2 is a length from 1 to m.length()-p1, so p1+p2
		// never passes the end of m. For example, p1=5 and p2=3 send m's characters 5 to 7 as p1
		// and "5.3" as p2. The digest must be longer than 20 characters, or getRandom receives a
		// bound below 1 and throws.
		int p1 = getRandom(20);
		int p2 = getRandom(m.length() - p1);
		String p1str = m.substring(p1, p1 + p2);
		String p2str = p1 + "." + p2;

		StringBuilder sb = new StringBuilder();
		sb.append("&p1=").append(p1str).append("&p2=").append(p2str);

		return sb.toString();
	}

	public static int getRandom(int max) {
		Random random = new Random();
		// Returns a value from 1 to max inclusive. max must be positive, or nextInt throws
		// IllegalArgumentException.
		return random.nextInt(max) + 1;
	}

	public static String getRandomIndex() {
		String uuid = UUID.randomUUID().toString();
		return MD5.getMD5_16(uuid.getBytes());
	}

	/**
	 * Hex-encodes the certificate, takes the MD5 of that hex text as UTF-8, and hex-encodes the
	 * digest. Returns null for null input or an encoding failure.
	 */
	private static String getReleaseKeyHash(byte[] certdata) {
		String md5Content = null;
		if (certdata != null) {
			String keyHash = HmacSHA1Encryption.bytesToHexString(certdata);

			try {
				byte[] md5Binary = MD5.getMD5_bin(keyHash.getBytes("UTF-8"));

				md5Content = HmacSHA1Encryption.bytesToHexString(md5Binary);
				return md5Content;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return md5Content;
	}

	private static String getSystemProperties(String key) {
		String value = "";
		try {
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method method = cls.getMethod("get", String.class);
			// The receiver is null because the method is static. Returns "" if the reflection
			// fails.
			Object obj = method.invoke(null, key);
			value = (String) obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String[] getgame_release_key_hash_and_versioncode(
			Context context, String appPackageName) {
		String[] array = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					appPackageName, PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				// Only the first signature is used. The array holds the key hash and the version
				// code as text, or is null if the package is not found.
				byte[] certdata = packageInfo.signatures[0].toByteArray();

				array = new String[] { getReleaseKeyHash(certdata),
						packageInfo.versionCode + "" };
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return array;
	}

	public static boolean isCurrentAppInXSpace(Context context) {
		// Only checks the uid when the version code is at least 6. A result that is not a Boolean,
		// or any Throwable, gives false.
		if (!isLaterThanMiuiV8(context)) {
			return false;
		}

		try {
			int uid = android.os.Process.myUid();
			Class<?> clazz = Class
					.forName("miui.securityspace.XSpaceUserHandle");
			Method method = clazz.getMethod("isUidBelongtoXSpace", int.class);
			Object obj = method.invoke(clazz, uid);
			if (obj instanceof Boolean) {
				return (Boolean) obj;
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return false;
	}

	private static boolean isLaterThanMiuiV6(Context context) {
		return getMiuiVersionCode() >= CODE_V6;
	}

	public static boolean isLaterThanMiuiV8(Context context) {
		return getMiuiVersionCode() >= CODE_V8;
	}

	public static boolean isMiuiOS(Context context) {
		return getMiuiVersionCode() > 0;
	}

	public static boolean isPad() {
		boolean result = false;

		try {
			Class<?> cls = Class.forName("miui.os.Build");
			Field field = cls.getField("IS_TABLET");
			// Reads a static field, so the result is false when the class or field is missing.
			result = (Boolean) field.get(cls);
		} catch (Exception e) {
		}

		return result;
	}

	public static boolean isPadAndUseSystemPayment(Context context) {
		return (isLaterThanMiuiV6(context) && isPad());
	}

	public static boolean touch_simple_http(String uri) {
		// Returns true only for HTTP 200. Any exception, such as a network error or a bad URI, is
		// swallowed and gives false.
		HttpClient httpClient = HttpConnectionManager.getHttpClient();
		HttpGet httpRequest = new HttpGet(uri);
		boolean flag = false;
		try {
			// 取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 若狀態碼為200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				flag = true;
			}
		} catch (Exception ex) {
		}
		return flag;
	}
}
