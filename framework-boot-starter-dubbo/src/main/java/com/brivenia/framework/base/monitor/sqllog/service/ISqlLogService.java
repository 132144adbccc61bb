/*
 * Declares inserts of SqlMonitorLog entries, either a single record per call or a list of records
 * passed together in one call.
 */
package com.brivenia.framework.base.monitor.sqllog.service;

import com.brivenia.framework.base.monitor.sqllog.domain.SqlMonitorLog;

import java.util.List;

public interface ISqlLogService {
	public void insertRecord(SqlMonitorLog sqlMonitorLog);
	public void insertRecords(List<SqlMonitorLog> sqlMonitorLog);
}
