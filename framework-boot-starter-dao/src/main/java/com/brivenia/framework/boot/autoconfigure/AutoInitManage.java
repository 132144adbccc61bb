package com.brivenia.framework.boot.autoconfigure;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of the beans that the framework's own auto-configurations created.
 */
public class AutoInitManage {

	/**
	 * This set is static and nothing removes entries, so names persist for the life of the class
	 * loader.
	 */
	private static final Set<String> INITS = ConcurrentHashMap.newKeySet();

	public static void addInit(String beanName) {
		INITS.add(beanName);
	}

	public static boolean isInit(String beanName) {
		return INITS.contains(beanName);
	}
}
