package com.brivenia.framework.base.monitor.statistic;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.monitor.Monitor;
import com.alibaba.dubbo.monitor.MonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <strong> 服务调用监控器</strong> Keeps, per service and method, the totals of the call statistics
 * that Dubbo's monitor filter collects: calls that succeeded and failed, bytes in and out and the
 * elapsed time are added up; the largest elapsed time and concurrency are kept.
 */
public class ServiceMonitor implements Monitor {

	/**
	 * These are added up across reports. MAX_ELAPSED and MAX_CONCURRENT are kept as maxima below
	 * instead.
	 */
	private static final String[] SUM_KEYS = {MonitorService.SUCCESS, MonitorService.FAILURE, MonitorService.INPUT,
			MonitorService.OUTPUT, MonitorService.ELAPSED};

	private final URL url;

	// service -> method -> statistic -> total
	private final Map<String, Map<String, Map<String, Long>>> totals = new HashMap<String, Map<String, Map<String, Long>>>();

	/**
	 * Volatile so isAvailable can read it without taking the monitor's lock.
	 */
	private volatile boolean available = true;

	public ServiceMonitor(URL url) {
		this.url = url;
	}

	@Override
	public synchronized void collect(URL statistics) {
		String service = statistics.getParameter(MonitorService.INTERFACE);
		String method = statistics.getParameter(MonitorService.METHOD);
		// LinkedHashMap keeps methods in the order first collected, and lookup returns them in
		// that order. A report without an interface parameter is filed under a null key, which
		// HashMap accepts.
		Map<String, Map<String, Long>> methods = totals.computeIfAbsent(service, s -> new LinkedHashMap<String, Map<String, Long>>());
		Map<String, Long> total = methods.computeIfAbsent(method, m -> new LinkedHashMap<String, Long>());
		for (String key : SUM_KEYS) {
			// A statistic missing from the report counts as 0.
			total.merge(key, statistics.getParameter(key, 0L), Long::sum);
		}
		// Keeps the largest single report's ELAPSED, while the loop above sums that same value
		// into ELAPSED.
		total.merge(MonitorService.MAX_ELAPSED, statistics.getParameter(MonitorService.ELAPSED, 0L), Math::max);
		total.merge(MonitorService.MAX_CONCURRENT, statistics.getParameter(MonitorService.CONCURRENT, 0L), Math::max);
	}

	/**
	 * The totals of the service that the query names, one URL per method.
	 */
	@Override
	public synchronized List<URL> lookup(URL query) {
		String service = query.getServiceInterface();
		List<URL> result = new ArrayList<URL>();
		Map<String, Map<String, Long>> methods = totals.get(service);
		if (methods != null) {
			for (Map.Entry<String, Map<String, Long>> method : methods.entrySet()) {
				Map<String, String> parameters = new LinkedHashMap<String, String>();
				parameters.put(MonitorService.INTERFACE, service);
				parameters.put(MonitorService.METHOD, method.getKey());
				method.getValue().forEach((key, value) -> parameters.put(key, String.valueOf(value)));
				// Host and port come from this monitor's own URL, not from the node that reported.
				result.add(new URL("count", url.getHost(), url.getPort(), service + "/" + method.getKey(), parameters));
			}
		}
		return result;
	}

	@Override
	public URL getUrl() {
		return url;
	}

	@Override
	public boolean isAvailable() {
		return available;
	}

	@Override
	public synchronized void destroy() {
		available = false;
		// If collect is called after this, totals start again from empty.
		totals.clear();
	}
}
