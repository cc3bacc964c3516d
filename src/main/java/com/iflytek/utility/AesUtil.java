/*
 * Encrypts a byte array with AES and returns an empty array on any failure.
 */
package com.iflytek.utility;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB, PKCS5 padding) with a 128-bit key made of the first 16 bytes of the given key (zero-padded). */
public class AesUtil {

	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// copyOf pads a short key with zeros and cuts a long one down, so a 20-byte key keeps
			// its first 16 bytes.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// An empty result always means failure, because PKCS5 padding makes even empty input
			// encrypt to 16 bytes.
			return new byte[0];
		}
	}
}
