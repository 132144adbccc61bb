package com.brivenia.framework.base.utils;

/**
 * String checks (isEmpty, isNotEmpty, isBlank) of the framework, served by commons-lang3.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
