/*
 * Converts a list of beans into a list of maps, one map per bean, in the same order, each keyed by
 * readable property name.
 */
package com.brivenia.framework.base.utils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

public class MapUtils {

	/**
	 * Each bean's readable properties (all but getClass) as a Map from property name to value.
	 */
	public static List<Map<String, Object>> beanListToMapList(List<?> beans) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for (Object bean : beans) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Spring's descriptors include getClass as the "class" property, which the check below
			// leaves out. Write-only properties have no read method and are skipped. A null
			// element fails at getClass with NullPointerException.
			for (PropertyDescriptor descriptor : BeanUtils.getPropertyDescriptors(bean.getClass())) {
				if (descriptor.getReadMethod() != null && !"class".equals(descriptor.getName())) {
					map.put(descriptor.getName(), ReflectionUtils.invokeMethod(descriptor.getReadMethod(), bean));
				}
			}
			maps.add(map);
		}
		return maps;
	}
}
