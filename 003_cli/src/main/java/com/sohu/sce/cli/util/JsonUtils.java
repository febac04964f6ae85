package com.sohu.sce.cli.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads the JSON bodies of the server's answers.
 */
public class JsonUtils {

	/**
	 * One mapper is shared by all calls; a configured ObjectMapper may be shared across threads.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Reads json as the given type; Map and List give maps, lists, strings and numbers.
	 */
	public static <T> T toBean(String json, Class<T> type) throws IOException {
		return MAPPER.readValue(json, type);
	}
}
