/*
 * Holds one monitored SQL statement as a serializable bean: the client address, statement name,
 * SQL text, parameters as text, and two timing values.
 */
package com.brivenia.framework.base.monitor.sqllog.domain;

import java.io.Serializable;

/**
 * One monitored SQL statement as SqlMonitorDBAppender parses it for ISqlExecuteLogService.
 */
public class SqlMonitorLog implements Serializable {

	/**
	 * Fixed, so that changing the members does not change the computed UID and break reading
	 * records serialized before.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String clientIp;
	/**
	 * elapsed and overTime are Long objects, so they stay null until set. id is a primitive long
	 * and starts at 0.
	 */
	private Long elapsed;
	private String statementName;
	private String boundSql;
	private String parameters;
	private Long overTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public Long getElapsed() {
		return elapsed;
	}

	public void setElapsed(Long elapsed) {
		this.elapsed = elapsed;
	}

	public String getStatementName() {
		return statementName;
	}

	public void setStatementName(String statementName) {
		this.statementName = statementName;
	}

	public String getBoundSql() {
		return boundSql;
	}

	public void setBoundSql(String boundSql) {
		this.boundSql = boundSql;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public Long getOverTime() {
		return overTime;
	}

	public void setOverTime(Long overTime) {
		this.overTime = overTime;
	}
}
