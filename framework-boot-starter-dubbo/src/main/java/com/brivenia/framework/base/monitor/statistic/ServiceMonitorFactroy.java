/*
 * Plugs a custom monitor into Dubbo: the inherited AbstractMonitorFactory logic calls
 * createMonitor with a monitor URL, and this class answers with a ServiceMonitor built on that
 * URL.
 */
package com.brivenia.framework.base.monitor.statistic;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.monitor.Monitor;
import com.alibaba.dubbo.monitor.support.AbstractMonitorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <strong> 服务调用监控器工厂</strong>
 */
public class ServiceMonitorFactroy extends AbstractMonitorFactory {

	Logger logger=LoggerFactory.getLogger(ServiceMonitorFactroy.class);
	/**
	 * 自定义的监控器工厂方法.
	 * 
	 * @param url 监控器的URL
	 * 
	 * @return the monitor
	 */
	protected Monitor createMonitor(URL url) {
		return new ServiceMonitor(url);
	}

}
