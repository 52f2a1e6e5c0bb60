/*
 * Static helpers for JSON, text formatting, hex encoding, RC4, SHA-1 and Android Base64. All JSON
 * work goes through one shared Gson instance. The crypto and Base64 helpers catch every exception
 * and return null, so callers must check the result. The SHA-1 string helpers pass the digest to
 * byte2HexStr and differ only in letter case.
 */
package calmeto.com.smartmeret.misc;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Misc {
    /**
     * Dates are written and parsed as year-month-day, then 24-hour time to the second, so JSON
     * given to json2type must use that same form.
     */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static final PrintStream out = new PrintStream(System.out);

    public static final String obj2json(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * T is inferred by the caller; passing a full generic Type such as one for Rsp<X> keeps the
     * payload's element type, which a raw Class would lose.
     */
    public static final <T> T json2type(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static final void printf(String fmt, Object... args) {
        out.printf(fmt, args);
    }

    /**
     * Formats into a memory buffer instead of stdout; bos.toString decodes with the platform
     * default charset.
     */
    public static final String printf2Str(String fmt, Object... args) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(bos);
        p.printf(fmt, args);
        return bos.toString();
    }

    /**
     * Each byte becomes two uppercase hex digits, and Formatter treats negative bytes as unsigned,
     * so {0x0A, (byte)0xFF} gives "0AFF"; an empty array gives "".
     */
    public static final String byte2HexStr(byte[] bytes) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(bos);
        for (int i = 0; i < bytes.length; i++) {
             p.printf("%02X", bytes[i]);
        }
        return bos.toString();
    }

    public static final byte[] rc4enc(byte[] key, byte[] dat) {
        return rc4enc(key, dat, 0, dat.length);
    }

    /**
     * Only dat[off, off+len) is processed, and RC4 output has the same length as its input. A
     * fresh cipher is set up for each call, so the keystream restarts from the key every time and
     * rc4dec with the same key reverses it. Any failure, such as a bad key or range, is printed
     * and returns null.
     */
    public static final byte[] rc4enc(byte[] key, byte[] dat, int off, int len) {
        try {
            SecretKeySpec sk = new SecretKeySpec(key, "RC4");
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, sk);
            return cipher.doFinal(dat, off, len);
        } catch (Exception e) {
            printf("call RC4-enc function failed: %s", e.toString());
            return null;
        }
    }

    public static final byte[] rc4dec(byte[] key, byte[] dat) {
        return rc4dec(key, dat, 0, dat.length);
    }

    /**
     * Mirrors rc4enc; because RC4 XORs with a keystream, decrypting is the same operation with a
     * new cipher built from the key.
     */
    public static final byte[] rc4dec(byte[] key, byte[] dat, int off, int len) {
        try {
            SecretKeySpec sk = new SecretKeySpec(key, "RC4");
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.DECRYPT_MODE, sk);
            return cipher.doFinal(dat, off, len);
        } catch (Exception e) {
            printf("call RC4-dec function failed: %s", e.toString());
            return null;
        }
    }

    public static final byte[] sha1(byte[] dat) {
        try {
            // A successful call always returns a 20-byte digest.
            return MessageDigest.getInstance("SHA-1").digest(dat);
        } catch (Exception e) {
            printf("call SHA-1 function failed: %s", e.toString());
            return null;
        }
    }

    public static final String sha1StrUpperCase(byte[] dat) {
        return byte2HexStr(sha1(dat));
    }

    public static final String sha1StrLowerCase(byte[] dat) {
        // Lowercases the uppercase hex, so both variants give 40 characters for the same digest.
        return byte2HexStr(sha1(dat)).toLowerCase();
    }

    public static final String base64enc(byte[] src) {
        try {
            // Flag 0 is Base64.DEFAULT, which wraps lines at 76 characters and appends a trailing
            // newline.
            return Base64.encodeToString(src,0);
        } catch (Exception e) {
            return null;
        }
    }

    public static final byte[] base64dec(String src) {
        try {
            // getBytes uses the default charset; a null or malformed input hits the catch and
            // returns null.
            return Base64.decode(src.getBytes(), 0);
        } catch (Exception e) {
            return null;
        }
    }

}
