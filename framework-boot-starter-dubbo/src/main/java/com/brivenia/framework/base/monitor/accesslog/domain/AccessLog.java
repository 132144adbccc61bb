/*
 * Holds one provider call as a serializable bean. It records who called and what was called: the
 * service name, version, group and method. It also keeps the arguments and result as text, both
 * ends' addresses and application names, any exception message, the start and end times as text,
 * and the elapsed time.
 */
package com.brivenia.framework.base.monitor.accesslog.domain;

import java.io.Serializable;

/**
 * One provider call as AccessLogFilter records it for IAccessLogService.
 */
public class AccessLog implements Serializable {

	/**
	 * Fixed, so that changing the members does not change the UID that Java would otherwise
	 * compute and break reading records serialized before.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String userId;
	private String serviceName;
	private String serviceVersion;
	private String serviceGroup;
	private String methodInfo;
	/**
	 * Arguments and result are plain strings, so a record serializes without needing the call's
	 * own parameter or return types on the reading side.
	 */
	private String arguments;
	private String result;
	private String consumerAddress;
	private String consumerAppName;
	private String providerAddress;
	private String providerAppName;
	private String exceptionMsg;
	/**
	 * The times are free text rather than dates, so their format is whatever the writer supplies
	 * and nothing here checks it.
	 */
	private String startTime;
	private String endTime;
	/**
	 * id and elapse are primitives and read 0 until set; every String field reads null until set.
	 */
	private int elapse;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public String getServiceGroup() {
		return serviceGroup;
	}

	public void setServiceGroup(String serviceGroup) {
		this.serviceGroup = serviceGroup;
	}

	public String getMethodInfo() {
		return methodInfo;
	}

	public void setMethodInfo(String methodInfo) {
		this.methodInfo = methodInfo;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getConsumerAddress() {
		return consumerAddress;
	}

	public void setConsumerAddress(String consumerAddress) {
		this.consumerAddress = consumerAddress;
	}

	public String getConsumerAppName() {
		return consumerAppName;
	}

	public void setConsumerAppName(String consumerAppName) {
		this.consumerAppName = consumerAppName;
	}

	public String getProviderAddress() {
		return providerAddress;
	}

	public void setProviderAddress(String providerAddress) {
		this.providerAddress = providerAddress;
	}

	public String getProviderAppName() {
		return providerAppName;
	}

	public void setProviderAppName(String providerAppName) {
		this.providerAppName = providerAppName;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getElapse() {
		return elapse;
	}

	public void setElapse(int elapse) {
		this.elapse = elapse;
	}
}
