/*
 * Turns an image URI into a file name by hashing its bytes with MD5 and writing the digest as a
 * base-36 number, using digits and lowercase letters.
 */
package com.brarara.service.cache.disc.naming;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * FileName generator based on MD5 hash of imageUri.
 * 
 */
public class Md5FileNameGenerator implements FileNameGenerator {

	/** MD5 */
	private static final String HASH_ALGORITHM = "MD5";
	private static final int RADIX = 10 + 26; // 10 digits + 26 letters

	@Override
	public String generate(String imageUri) {
		byte[] md5 = getMD5(imageUri.getBytes());
		// BigInteger reads the digest as signed, so abs drops any minus sign; the name then has at
		// most 25 base-36 digits.
		BigInteger bi = new BigInteger(md5).abs();
		return bi.toString(RADIX);
	}

	private byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			digest.update(data);
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}
}
