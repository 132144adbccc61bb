package com.brivenia.framework.spring.context.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the application context, so that code outside Spring's beans finds beans by name.
 */
public class SpringContextUtil implements ApplicationContextAware {

	/**
	 * This field is static, so the context given to the instance Spring configures serves every
	 * getBean call.
	 */
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		SpringContextUtil.applicationContext = applicationContext;
	}

	/**
	 * The bean of that name, or null where there is none.
	 */
	public static Object getBean(String name) {
		// The containsBean check makes an unknown name return null instead of throwing.
		if (applicationContext == null || !applicationContext.containsBean(name)) {
			return null;
		}
		return applicationContext.getBean(name);
	}
}
