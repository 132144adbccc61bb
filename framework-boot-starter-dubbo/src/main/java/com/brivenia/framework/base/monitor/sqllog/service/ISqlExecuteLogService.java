/*
 * Declares how SQL monitoring log entries are stored: either one SqlMonitorLog record per call or
 * a whole list in a single call.
 */
package com.brivenia.framework.base.monitor.sqllog.service;

import com.brivenia.framework.base.monitor.sqllog.domain.SqlMonitorLog;

import java.util.List;

public interface ISqlExecuteLogService {
	void insertRecord(SqlMonitorLog sqlMonitorLog);
	void insertRecords(List<SqlMonitorLog> sqlMonitors);

}
