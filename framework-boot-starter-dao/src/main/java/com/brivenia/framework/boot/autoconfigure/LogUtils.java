/*
 * Builds the log lines and failure messages of the framework's auto-configurations, tagging each
 * with the component id in brackets where one is passed. The info methods only log, and
 * checkConflict and onlyAllowedService only build text. instantiateFailureMsg does both: it logs
 * the message at error level with the throwable, then returns the same text.
 */
package com.brivenia.framework.boot.autoconfigure;

import org.slf4j.Logger;

/**
 * Log lines and startup failure messages of the framework's auto-configurations.
 */
public class LogUtils {

	public static void instantiateInfo(String componentId, String beanName, Class<?> beanClass, Logger logger) {
		logger.info("[{}] instantiate {} ({})", componentId, beanName, beanClass.getName());
	}

	public static void configInfo(String componentId, String config, Logger logger) {
		logger.info("[{}] config {}", componentId, config);
	}

	public static String checkConflict(Class<?> beanClass, Class<?> configurationClass) {
		return "A " + beanClass.getName() + " bean conflicts with the one that " + configurationClass.getName()
				+ " creates; remove it from the application";
	}

	public static String onlyAllowedService(String starterName) {
		return starterName + " is only allowed in a service application, not in a web application"
				+ " (framework.core.check-application-type-for-service=false turns this check off)";
	}

	public static String instantiateFailureMsg(String componentId, String beanName, Class<?> beanClass, Throwable e, Logger logger) {
		// Example: ("dao", "x", Foo.class, e) gives "[dao] failed to instantiate x (" followed by
		// Foo's full name, "): " and e's message, which may be "null".
		String message = "[" + componentId + "] failed to instantiate " + beanName + " (" + beanClass.getName() + "): " + e.getMessage();
		logger.error(message, e);
		return message;
	}
}
