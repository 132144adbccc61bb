package com.brivenia.framework.base.service;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.rpc.Invoker;
import com.brivenia.framework.spring.context.utils.SpringContextUtil;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * Dubbo references that the framework builds in code, outside Spring's beans.
 */
public class DefaultServiceFactory {

	/** The bean name under which DubboAutoConfiguration registers the application config. */
	private static final String APPLICATION_CONFIG = "applicationConfig";

	/**
	 * The reference's proxy. A reference without an application config of its own gets the one
	 * that DubboAutoConfiguration registered.
	 */
	public static <T> T getService(ReferenceConfig<T> config) {
		// An application config the caller supplied is kept. The Spring one fills in only when
		// none is set.
		if (config.getApplication() == null) {
			config.setApplication((ApplicationConfig) SpringContextUtil.getBean(APPLICATION_CONFIG));
		}
		return config.get();
	}

	/**
	 * The invoker behind the reference's proxy, once getService has built it.
	 */
	public static Invoker<?> getInvoke(ReferenceConfig<?> config) {
		// Reads ReferenceConfig's private field by name. findField returns null if no such field
		// exists, and the next line then throws.
		Field invoker = ReflectionUtils.findField(ReferenceConfig.class, "invoker");
		ReflectionUtils.makeAccessible(invoker);
		return (Invoker<?>) ReflectionUtils.getField(invoker, config);
	}
}
