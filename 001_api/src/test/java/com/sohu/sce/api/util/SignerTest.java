package com.sohu.sce.api.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignerTest {

	/** RFC 2202, HMAC-SHA1 test case 2; its digest effcdf6a...259a7c79 in Base64. */
	@Test
	public void signsWithHmacSha1InBase64() {
		// The data comes first and the key second; swapping them changes the digest.
		assertEquals("7/zfauXrL6LSdBbV8YTfnCWafHk=", Signer.signAndBase64Encode("what do ya want for nothing?", "Jefe"));
	}
}
