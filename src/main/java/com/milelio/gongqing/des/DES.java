/*
 * Encrypts a string in one static call, building a fresh cipher and key from KEY each time; any
 * cipher or encoding failure surfaces as a checked Exception.
 */
package com.milelio.gongqing.des;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES cipher of the request bodies that carry passwords and votes. The backend decrypts them with
 * the same key: DES/ECB/PKCS5Padding over UTF-8, sent as Base64 text.
 */
public class DES {

	public static final String KEY = "gqt@2014";

	public static String encryptDES(String encryptString) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(KEY.getBytes("utf-8"))));
		// NO_WRAP keeps the Base64 text on one line with no newline inside or at the end, so it
		// can go into a request as it is.
		return Base64.encodeToString(cipher.doFinal(encryptString.getBytes("utf-8")), Base64.NO_WRAP);
	}
}
