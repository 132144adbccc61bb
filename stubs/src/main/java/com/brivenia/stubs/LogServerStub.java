package com.brivenia.stubs;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.brivenia.framework.base.monitor.accesslog.domain.AccessLog;
import com.brivenia.framework.base.monitor.accesslog.service.IAccessLogService;
import com.brivenia.framework.base.monitor.sqllog.domain.SqlMonitorLog;
import com.brivenia.framework.base.monitor.sqllog.service.ISqlExecuteLogService;
import com.brivenia.framework.base.utils.JSONUtils;

import java.util.List;

/**
 * STAND-IN for the log server, an outside server that is not part of this project: a Dubbo provider
 * of IAccessLogService and ISqlExecuteLogService (port: first argument, default 20890, registry N/A),
 * reached at dubbo://127.0.0.1:PORT, that writes each record it receives as one JSON line to its output.
 */
public class LogServerStub implements IAccessLogService, ISqlExecuteLogService {

	public static void main(String[] args) throws InterruptedException {
		ProtocolConfig protocol = new ProtocolConfig("dubbo", args.length > 0 ? Integer.parseInt(args[0]) : 20890);
		LogServerStub stub = new LogServerStub();
		export(IAccessLogService.class, stub, protocol);
		export(ISqlExecuteLogService.class, stub, protocol);
		System.out.println("log server stub listening on 127.0.0.1:" + protocol.getPort());
		Thread.currentThread().join();
	}

	private static <T> void export(Class<T> serviceInterface, T ref, ProtocolConfig protocol) {
		ApplicationConfig application = new ApplicationConfig("log-server-stub");
		application.setQosEnable(false);
		ServiceConfig<T> service = new ServiceConfig<T>();
		service.setApplication(application);
		service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
		service.setProtocol(protocol);
		service.setInterface(serviceInterface);
		service.setRef(ref);
		service.export();
	}

	@Override
	public void log(AccessLog accessLog) {
		System.out.println("AccessLog " + JSONUtils.objectToString(accessLog));
	}

	@Override
	public void insertRecord(SqlMonitorLog sqlMonitorLog) {
		System.out.println("SqlMonitorLog " + JSONUtils.objectToString(sqlMonitorLog));
	}

	@Override
	public void insertRecords(List<SqlMonitorLog> sqlMonitorLogs) {
		sqlMonitorLogs.forEach(this::insertRecord);
	}
}
