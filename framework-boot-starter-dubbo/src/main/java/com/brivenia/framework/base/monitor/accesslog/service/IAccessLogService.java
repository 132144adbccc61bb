/*
 * Contract for a sink that records one AccessLog entry per call.
 */
package com.brivenia.framework.base.monitor.accesslog.service;

import com.brivenia.framework.base.monitor.accesslog.domain.AccessLog;

public interface IAccessLogService {
    /**
     * 记录 日志
     * @param accessLog
     */
    void log(AccessLog accessLog);
}
