/*
 * Builds a canonical request string from the verb, selected headers and resource, then HMAC-SHA1
 * signs it and Base64-encodes the result. Encoding and crypto failures become
 * ApplicationException.
 */
package com.sohu.sce.api.util;

import com.sohu.sce.api.util.exception.ApplicationException;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.ws.rs.core.MultivaluedMap;

public class Signer {

	private static final String DEFAULT_ENCODING = "UTF-8";

	private static final String SIGNING_ALGORITHM	= "HmacSHA1";

	/**
	 * signs verb + content-md5 + content-type + date + resource, separated by newlines
	 */
	public static String sign(String httpVerb, String secretKey, String resource,
			MultivaluedMap<String, String> headerParams) {
		// A GET with only a Date "D" and the resource "appinfo/42" yields
		// "GET\n\n\nD\nappinfo/42".
		StringBuffer sb = new StringBuffer();
		sb.append(httpVerb);
		sb.append("\n");
		String contentMD5 = headerParams.getFirst("Content-MD5");
		// A missing or empty header adds nothing but still leaves its newline, so every field
		// keeps its fixed line position.
		if (contentMD5 != null && contentMD5.length() > 0) {
			sb.append(contentMD5);
		}
		sb.append("\n");
		String contentType = headerParams.getFirst("Content-Type");
		if (contentType != null && contentType.length() > 0) {
			sb.append(contentType);
		}
		sb.append("\n");
		String date = headerParams.getFirst("Date");
		if (date != null && date.length() > 0) {
			sb.append(date);
		}
		sb.append("\n");
		// A null or empty resource leaves the string ending with the newline after the date.
		if (resource != null && resource.length() > 0) {
			sb.append(resource);
		}
		return signAndBase64Encode(sb.toString(), secretKey);
	}

	/**
	 * sign a string by HMAC-SHA1 and base64-encode the signature
	 *
	 * @param data
	 * @param key
	 * @return
	 */
	public static String signAndBase64Encode(String data, String key) {
		try {
			// Data is encoded as UTF-8 so that both sides compute the signature over the same
			// bytes.
			return signAndBase64Encode(data.getBytes(DEFAULT_ENCODING), key);
		} catch (UnsupportedEncodingException e) {
			throw new ApplicationException("CanonicalizedResource encode exception", e);
		}
	}

	/**
	 * 报文经过utf-8编码成byte[]的形式, 然后进行签名, 再把签名后的byte[]经base64转码, 成为一个string
	 *
	 * @param data
	 * @param key
	 * @return
	 */
	public static String signAndBase64Encode(byte[] data, String key) {
		try {
			// The secret key is also UTF-8 encoded, and its bytes become the HMAC key.
			byte[] signature = hmacSHASign(data, key.getBytes(DEFAULT_ENCODING));
			return new String(Base64.encode(signature));
		} catch (UnsupportedEncodingException e) {
			throw new ApplicationException("YourSecretAccessKeyID encode exception", e);
		}
	}

	private static byte[] hmacSHASign(byte[] data, byte[] key) {
		try {
			// A new Mac is created on each call, so no Mac state is shared between threads or
			// requests.
			Mac mac = Mac.getInstance(SIGNING_ALGORITHM);
			mac.init(new SecretKeySpec(key, SIGNING_ALGORITHM));
			return mac.doFinal(data);
		} catch (Exception e) {
			// Any failure, such as a missing algorithm or a rejected key, is wrapped in
			// ApplicationException.
			throw new ApplicationException("HMAC-SHA1 encode exception", e);
		}
	}

}
