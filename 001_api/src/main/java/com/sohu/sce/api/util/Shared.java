/*
 * Holds the 64-character Base64 alphabet and its '=' padding character, visible only within this
 * package.
 */
package com.sohu.sce.api.util;

class Shared {

	static String chars = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			+ "abcdefghijklmnopqrstuvwxyz" + "0123456789" + "+/");
	static char pad = '=';

}
