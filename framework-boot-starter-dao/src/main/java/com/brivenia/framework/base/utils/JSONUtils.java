/*
 * Turns objects into JSON text through one shared Jackson ObjectMapper. A bean with no properties
 * gives {} instead of an error, and any other serialization error is thrown as
 * IllegalArgumentException with the cause kept.
 */
package com.brivenia.framework.base.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Compact JSON text of objects, for logs and monitor records.
 */
public class JSONUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

	public static String objectToString(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Arrays use the same mapper and give a JSON array.
	 */
	public static String arrayToString(Object[] array) {
		return objectToString(array);
	}
}
