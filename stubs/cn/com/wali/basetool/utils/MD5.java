// Stand-in for the base tool's MD5 helpers, over the JDK's MessageDigest.
package cn.com.wali.basetool.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The 16 digest bytes. */
    public static byte[] getMD5_bin(byte[] data) {
        return newDigest().digest(data);
    }

    /** The digest as 32 lower-case hex digits. */
    public static String getMD5(byte[] data) {
        return toHex(getMD5_bin(data));
    }

    /** The middle 16 of the 32 hex digits. */
    public static String getMD5_16(byte[] data) {
        return getMD5(data).substring(8, 24);
    }

    /** The file's digest as 32 lower-case hex digits. */
    public static String getFileMD5(String path) throws IOException {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] digest) {
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
