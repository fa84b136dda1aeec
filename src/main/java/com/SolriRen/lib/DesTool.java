/*
 * Static helpers that DES-encrypt a UTF-8 string into uppercase hex and decrypt it back, using the
 * fixed key constant with ECB mode and PKCS5 padding. A failure in either direction returns an
 * empty string instead of throwing.
 */
package com.SolriRen.lib;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**DES 加密/解密工具，密文为十六进制串*/
public class DesTool {
    private static final String KEY = "SolriRen";

    private static Cipher getCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return cipher;
    }

    /**加密，失败返回空串*/
    public static String encrypt(String sText) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : getCipher(Cipher.ENCRYPT_MODE).doFinal(sText.getBytes("UTF-8"))) {
                // Each byte becomes two uppercase hex digits (byte -1 masks to 255 and gives FF),
                // so the output is twice the ciphertext length.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**解密，失败返回空串*/
    public static String decrypt(String sText) {
        try {
            // An odd-length input drops its last digit; a bad digit, key or padding ends in the
            // empty string.
            byte[] data = new byte[sText.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(sText.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
