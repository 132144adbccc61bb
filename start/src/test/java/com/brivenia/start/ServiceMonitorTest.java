/*
 * Feeds a ServiceMonitor four call statistics in Dubbo's count-URL form. It checks the per-method
 * totals that lookup returns for one service, then checks that destroy clears them.
 */
package com.brivenia.start;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.dubbo.common.URL;
import com.brivenia.framework.base.monitor.statistic.ServiceMonitor;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServiceMonitorTest {

	/**
	 * Builds one call's statistics: the outcome parameter set to 1, elapsed and concurrency as
	 * given, and an input of 10.
	 */
	private static URL call(String service, String method, String outcome, int elapsed, int concurrent) {
		return URL.valueOf("count://127.0.0.1/" + service + "/" + method + "?interface=" + service + "&method=" + method
				+ "&" + outcome + "=1&elapsed=" + elapsed + "&concurrent=" + concurrent + "&input=10");
	}

	@Test
	void totalsAddUpPerServiceAndMethodUntilDestroyed() {
		ServiceMonitor monitor = new ServiceMonitor(URL.valueOf("servicemonitor://127.0.0.1:7070"));
		monitor.collect(call("a.Service", "m", "success", 5, 2));
		monitor.collect(call("a.Service", "m", "failure", 7, 1));
		monitor.collect(call("a.Service", "n", "success", 1, 1));
		monitor.collect(call("b.Other", "m", "success", 1, 1));

		List<URL> totals = monitor.lookup(URL.valueOf("count://127.0.0.1/a.Service"));
		assertThat(totals).extracting(total -> total.getParameter("method")).containsExactly("m", "n");
		URL m = totals.get(0);
		assertThat(m.getParameter("success", 0L)).isEqualTo(1);
		assertThat(m.getParameter("failure", 0L)).isEqualTo(1);
		// Two calls of a.Service.m: elapsed 5 + 7 = 12, input 10 + 10 = 20, maxima 7 and 2; n and
		// b.Other are kept apart.
		assertThat(m.getParameter("elapsed", 0L)).isEqualTo(12);
		assertThat(m.getParameter("input", 0L)).isEqualTo(20);
		assertThat(m.getParameter("max.elapsed", 0L)).isEqualTo(7);
		assertThat(m.getParameter("max.concurrent", 0L)).isEqualTo(2);
		assertThat(monitor.lookup(URL.valueOf("count://127.0.0.1/c.Unknown"))).isEmpty();

		assertThat(monitor.isAvailable()).isTrue();
		monitor.destroy();
		assertThat(monitor.isAvailable()).isFalse();
		// After destroy the monitor is unavailable and its totals are gone.
		assertThat(monitor.lookup(URL.valueOf("count://127.0.0.1/a.Service"))).isEmpty();
	}
}
