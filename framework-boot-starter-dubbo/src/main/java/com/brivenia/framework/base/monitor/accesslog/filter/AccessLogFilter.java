/*
 * Records each Dubbo provider call as an AccessLog and ships it to a remote IAccessLogService in
 * the background. invoke times the call, finds the nearest logback logger under
 * "service.accesslog" that has a level set, and lets that level decide how much of the call to
 * record. Records pass through a static bounded queue that is shared by all filter instances, and
 * a fixed pool of LogWorker threads drains it. The first setProxyFactory call must run before any
 * record can be queued, because it creates the queue and starts the workers; destroy stops the
 * workers and empties the queue.
 */
package com.brivenia.framework.base.monitor.accesslog.filter;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.ProxyFactory;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.brivenia.framework.base.monitor.accesslog.domain.AccessLog;
import com.brivenia.framework.base.monitor.accesslog.service.AccessLogFilterInitializer;
import com.brivenia.framework.base.monitor.accesslog.service.IAccessLogService;
import com.brivenia.framework.base.monitor.accesslog.service.LOGQUEUE_MODE;
import com.brivenia.framework.base.service.DefaultServiceFactory;
import com.brivenia.framework.base.utils.DateUtils;
import com.brivenia.framework.base.utils.JSONUtils;
import com.brivenia.framework.base.utils.UUIDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

/**
 * Dubbo activates this filter only on the provider side, so it sees incoming calls, not outgoing
 * ones.
 */
@Activate(group = "provider")
public class AccessLogFilter implements Filter {

	/**
	 * The cast requires logback to be the SLF4J binding; any other binding fails here with a
	 * ClassCastException when the class loads.
	 */
	protected static final Logger logger = (Logger) LoggerFactory.getLogger(AccessLogFilter.class);
	/**
	 * Per-service logger names are this prefix plus the interface name, e.g.
	 * "service.accesslog.com.example.OrderService".
	 */
	private static final String ACCESS_LOG_KEY = "service.accesslog";
	private static final Class<IAccessLogService> interfaceClass = IAccessLogService.class;
	private static final String interfaceName = IAccessLogService.class.getName();
	private static final char DOT = '.';

	/**
	 * These limits are byte counts in the platform default charset, enforced by subString.
	 */
	private static final int METHOD_INFO_VARCHAR_LENGTH = 200;
	private static final int RESULT_VARCHAR_LENGTH = 1000;
	private static final int EXCEPTION_VARCHAR_LENGTH = 1000;
	private static final int ARGUMENTS_VARCHAR_LENGTH = 1000;
	private static final int INTERFACE_NAME_VARCHAR_LENGTH = 128;

	/**
	 * Stays null until init runs; a record queued before then raises a NullPointerException, which
	 * addLogToQueue catches and logs as a warning.
	 */
	private static BlockingQueue<AccessLog> blockingQueue = null;
	private static ExecutorService workPool = null;

	/**
	 * A worker creates this the first time it takes a record, so no remote reference exists until
	 * a call has been logged.
	 */
	private IAccessLogService logService = null;
	/**
	 * Set by createProxy; while it is null, addLogToQueue skips the availability check and queues
	 * anyway.
	 */
	private Invoker<?> logServiceInvoker = null;
	private LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
	/**
	 * inited guards init() and initService guards the lazy proxy creation; both are read and
	 * written only while holding this instance's lock.
	 */
	private Boolean inited = false;
	private Boolean initService = false;
	
	private final String PASSWORD_STAR = "*";
	
	/**
	 * Group 1 is the quoted key with its opening value quote, group 2 the value (escaped
	 * characters allowed), group 3 the closing quote; each key letter matches either case.
	 */
	Pattern regex = Pattern.compile("(\"[p|P]{1}[a|A]{1}[s|S]{2}[w|W]{1}[o|O]{1}[r|R]{1}[d|D]{1}\":\")((?:[^\"\\\\]|\\\\.)+)(\")");
	private ProxyFactory proxyFactory;

	/**
	 * Each worker blocks on the queue forever, so all threadNum pool threads stay occupied by
	 * workers until the pool is shut down.
	 */
	public void init() {
		blockingQueue = new ArrayBlockingQueue<AccessLog>(AccessLogFilterInitializer.capacity);
		workPool = Executors.newFixedThreadPool(AccessLogFilterInitializer.threadNum);
		for (int i = 0; i < AccessLogFilterInitializer.threadNum; i++) {
			LogWorker tmpWorker = new LogWorker();
			logger.info("create thread :logWorker" + i);
			// This sets the worker's own name field, which is used only in its log messages; the
			// pool thread keeps its default name.
			tmpWorker.setName("logWorker" + i);
			workPool.execute(tmpWorker);
		}

	}

	public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
		String serviceName = invoker.getInterface().getName();

		// calls to the access log service itself are not logged
		if (interfaceName.equals(serviceName)) {
			return invoker.invoke(invocation);
		}

		// For a call to com.example.OrderService this gives
		// "service.accesslog.com.example.OrderService".
		String loggerName = ACCESS_LOG_KEY + DOT + serviceName;
		// Start and end times are kept as formatted strings, and loadAccessLog parses them back to
		// compute elapse, so elapse can be no finer than this format.
		String startTime = DateUtils.getCurrentFormatDateLong20();
		String endTime = null;
		Result result = null;
		RpcException rpcException = null;

		try {
			result = invoker.invoke(invocation);
		} catch (RpcException e) {
			// The exception is kept so that the finally block can record it before it propagates.
			// Other runtime exceptions propagate without being kept, leaving result null.
			rpcException = e;
			throw e;
		} finally {
			// endTime is taken whether the invocation returned or threw.
			endTime = DateUtils.getCurrentFormatDateLong20();
			// Every logging failure is swallowed here, so logging never changes the call's result
			// or its exception.
			try{
				// A null return means no logger on the name path has a level, and the call is not
				// logged.
				Logger log = logContextIntercept(loggerName);
				if (log != null) {
					AccessLog accessLog = logLevelIntercept(log.getLevel(), invoker, invocation, result, startTime, endTime, rpcException);
					if (accessLog != null) {
						addLogToQueue(accessLog);
					}
				}
			}catch(Throwable e){
				logger.warn("addLogToQueue error "+e);
			}
		}
		return result;
	}

	/**
	 * Stops the workers and waits up to shutdown_timeOut milliseconds before interrupting them. It then
	 * drains whatever is still queued into the local log.
	 */
	public static void destroy() {
		try{
			synchronized(AccessLogFilter.class){
				workPool.shutdown();
				try {
					if (!workPool.awaitTermination(AccessLogFilterInitializer.shutdown_timeOut, TimeUnit.MILLISECONDS)) {
						logger.debug("force close work thread pool");
						workPool.shutdownNow();
					}
				} catch (InterruptedException e) {
					logger.warn("close thread pool failed" + e);
				}
				cleanBlockingQueue();
			}
		}catch(Throwable e){
			logger.warn("destroy error "+e);
		}
	}

	private void loadLogService(URL url) {
		if (logService == null) {
			logService = createProxy(url);
		}
	}

	/**
	 * Picks the level of detail: DEBUG records the result value, INFO records the call without the
	 * result value, ERROR records only calls that failed, and any other level (WARN, TRACE, OFF)
	 * records nothing. The exception is the caught RpcException, otherwise the result's exception,
	 * or a placeholder Throwable when there is no result at all.
	 */
	private AccessLog logLevelIntercept(Level level, Invoker<?> invoker, Invocation invocation, Result result, String startTime, String endTime, RpcException rpcException) {
		AccessLog logObject = null;
		Throwable ex = null;
		if (rpcException != null) {
			ex = rpcException;
		} else {
			ex = (result == null) ? new Throwable("未知异常") : result.getException();
		}
		boolean hasException = ex != null;
		// level is never null here, because logContextIntercept returns only loggers whose level
		// is set.
		switch (level.levelInt) {
		case Level.DEBUG_INT:
			logObject = loadAccessLog(invoker, invocation, result, startTime, endTime, ex);
			break;
		case Level.INFO_INT:
			logObject = loadAccessLog(invoker, invocation, null, startTime, endTime, ex);
			break;
		case Level.ERROR_INT:
			if (hasException) {
				logObject = loadAccessLog(invoker, invocation, result, startTime, endTime, ex);
			} else {
				// no op
			}
			break;
		}
		return logObject;
	}

	private void addLogToQueue(AccessLog accessLog) {
		try {
			// Once the proxy exists and its invoker reports unavailable, records are dropped
			// before they reach the queue.
			if ((logServiceInvoker != null) && !logServiceInvoker.isAvailable()) {
				logger.warn("logServiceInvoker not available");
				return;
			}
			boolean queued = true;
			// When the queue is full: DISCARD drops the record, BLOCK holds the provider thread in
			// invoke's finally until space frees, TIMEOUT waits up to timeOut ms and then drops
			// it, and the fallback add throws IllegalStateException, which the catch below logs.
			if (AccessLogFilterInitializer.mode == LOGQUEUE_MODE.DISCARD) {
				queued = blockingQueue.offer(accessLog);
			} else if (AccessLogFilterInitializer.mode == LOGQUEUE_MODE.BLOCK) {
				blockingQueue.put(accessLog);
			} else if (AccessLogFilterInitializer.mode == LOGQUEUE_MODE.TIMEOUT) {
				queued = blockingQueue.offer(accessLog, AccessLogFilterInitializer.timeOut, TimeUnit.MILLISECONDS);
			} else {
				queued = blockingQueue.add(accessLog);
			}
			logger.debug("operate blockingQueue mode " + AccessLogFilterInitializer.mode +",operate result " + queued+ ", size " + blockingQueue.size());
		} catch (Throwable e) {
			logger.warn("operate blockingQueue error "+e);
		}
	}

	private AccessLog loadAccessLog(Invoker<?> invoker, Invocation inv, Result result, String startTime, String endTime, Throwable ex) {
		AccessLog accessLog = new AccessLog();
		accessLog.setId(UUIDUtils.getUniqueLong());

		RpcContext context = RpcContext.getContext();

		String serviceName = invoker.getInterface().getName();
		String version = invoker.getUrl().getParameter("version");
		String group = invoker.getUrl().getParameter("group");

		String consumerAddress = context.getRemoteAddressString();

		// Builds e.g. "createOrder(java.lang.String,int) " from the method name and its parameter
		// type names; the trailing space is part of the value.
		StringBuffer methodInfo = new StringBuffer(inv.getMethodName()).append("(");
		Class<?>[] types = inv.getParameterTypes();
		if (types != null && types.length > 0) {
			boolean first = true;
			for (Class<?> type : types) {
				if (first) {
					first = false;
				} else {
					methodInfo.append(",");
				}
				methodInfo.append(type.getName());
			}
		}
		methodInfo.append(") ");

		String resultStr = null;
		StringBuffer arguments = new StringBuffer();
		String argumentsStr = null;

		// 参数/结果按照最大检测截取
		Object[] args = inv.getArguments();
		try {
			if (args != null && args.length > 0) {
				// If serialization throws, the catch below logs it and argumentsStr stays null in
				// the record.
				arguments.append(JSONUtils.arrayToString(args));
			}
			//密码防泄
			// Masking runs before truncation, so a password value cut at the boundary is masked whole.
			argumentsStr = replacePassword(arguments.toString());
			argumentsStr = subString(argumentsStr, ARGUMENTS_VARCHAR_LENGTH);
		} catch (Throwable t) {
			logger.warn("Exception in service(" + invoker + " -> " + inv + ") , because JSONUtils.arrayToString(" + args + ")", t);
		}

		try {
			// result is null at INFO level, so no result value is serialized there.
			if (result != null) {
				//密码防泄
				resultStr = replacePassword(JSONUtils.objectToString(result.getValue()));
				resultStr = subString(resultStr, RESULT_VARCHAR_LENGTH);
			}
		} catch (Throwable t) {
			logger.warn("Exception in service(" + invoker + " -> " + inv + ") , because JSONUtils.objectToString(" + args + ")", t);
		}
		
		String consumerAppName = null;
		String providerAddress = context.getLocalAddressString();
		String providerAppName = invoker.getUrl().getParameter("application");
		// userId comes from the caller's RPC attachments and is set only when the attachment is
		// present.
		String userId = RpcContext.getContext().getAttachment("userId");
		if(userId != null)
			accessLog.setUserId(userId);

		accessLog.setServiceName(subString(serviceName, INTERFACE_NAME_VARCHAR_LENGTH));
		accessLog.setServiceVersion(version);
		accessLog.setServiceGroup(group);
		accessLog.setMethodInfo(subString(methodInfo.toString(), METHOD_INFO_VARCHAR_LENGTH));
		accessLog.setArguments(argumentsStr);
		accessLog.setResult(resultStr);
		accessLog.setConsumerAddress(consumerAddress);
		accessLog.setConsumerAppName(consumerAppName);
		accessLog.setProviderAddress(providerAddress);
		accessLog.setProviderAppName(providerAppName);

		if (ex != null) {
			accessLog.setExceptionMsg(subString(ex.toString(), EXCEPTION_VARCHAR_LENGTH));
		}
		accessLog.setStartTime(startTime);
		accessLog.setEndTime(endTime);
		// Both strings are parsed back to dates, e.g. times parsed 1500 ms apart give an elapse of
		// 1500; the int cast limits elapse to the int range.
		long elapse = DateUtils.getString2LongDate20(endTime).getTime() - DateUtils.getString2LongDate20(startTime).getTime();
		accessLog.setElapse((int) elapse);
		return accessLog;
	}
	
	/**
	 * Replaces the value of any JSON "password" key, in any letter case, with "*". For example,
	 * {"Password":"abc123"} becomes {"Password":"*"}. Any JSON string value matches, up to its
	 * closing quote.
	 */
	private String replacePassword(String srcStr){
		Matcher regexMatcher = regex.matcher(srcStr);
		StringBuffer  sb = new StringBuffer(); 
		while (regexMatcher.find()) { 
		    // Groups 1 and 3 contain only the key and quote characters, so the replacement text
		    // has no "$" or backslash for appendReplacement to interpret.
		    regexMatcher.appendReplacement(sb, regexMatcher.group(1) +PASSWORD_STAR+ regexMatcher.group(3)); 
		} 
		regexMatcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Cuts to the first limit bytes, e.g. "abcdefg" with limit 5 becomes "abcde"; a null input is
	 * returned unchanged.
	 */
	private String subString(String src, int limit) {
		if (src != null) {
			byte[] strByte = src.getBytes();
			if (strByte.length > limit) {
				byte[] desc = new byte[limit];
				System.arraycopy(strByte, 0, desc, 0, desc.length);
				return new String(desc);
			}
		}
		return src;
	}

	/**
	 * Walks up the dot-separated name with exists, which looks up loggers without creating them,
	 * and returns the first logger with an explicit level. For example, if only
	 * "service.accesslog" has INFO, a call to com.x.Foo resolves to that logger. The last name
	 * checked is "service", so the root logger is never consulted.
	 */
	private Logger logContextIntercept(String name) {
		String childName = name;
		Logger logger;
		while (true) {
			logger = context.exists(childName);
			if (logger != null && logger.getLevel() != null) {
				return logger;
			}
			int h = childName.lastIndexOf(DOT);
			if (h == -1) {
				return null;
			} else {
				childName = childName.substring(0, h);
			}
		}
	}

	@SuppressWarnings("unused")
	private Logger getParentLogger(Logger logger) {
		if (logger.getName().lastIndexOf(DOT) != -1) {
			String parentName = logger.getName().substring(0, logger.getName().lastIndexOf(DOT));
			return context.exists(parentName);
		}
		return null;
	}

	@SuppressWarnings("unused")
	private Level getLoggerLevel(Logger logger) {
		Logger l = logger;
		if (logger.getLevel() == null) {
			while (l != null) {
				if (l.getLevel() != null) {
					return l.getLevel();
				}
				l = getParentLogger(l);
			}
		}
		return logger.getLevel();
	}

	/**
	 * "-monitor" removes the monitor filter from this reference. Each initializer setting is
	 * applied only when it is non-null, and a non-empty directUrl points the reference at that
	 * address. A registry is built from url only when url carries "refer"; the worker passes null,
	 * so that branch does not run from there.
	 */
	@SuppressWarnings("unchecked")
	private IAccessLogService createProxy(URL url) {
		String version = AccessLogFilterInitializer.version;
		String group = AccessLogFilterInitializer.group;
		String directUrl = AccessLogFilterInitializer.directUrl;
		Boolean check = AccessLogFilterInitializer.check;
		Boolean isInjvm = AccessLogFilterInitializer.isInjvm();

		ReferenceConfig<IAccessLogService> config = new ReferenceConfig<IAccessLogService>();
		config.setInterface(interfaceClass);
		config.setFilter("-monitor");
				
		if (version != null) {
			config.setVersion(version);
		}
		if (group != null) {
			config.setGroup(group);
		}
		if (directUrl != null && directUrl.length() > 0) {
			config.setUrl(directUrl);
		}
		if (isInjvm != null) {
			config.setInjvm(isInjvm);
		}
		if (check != null) {
			config.setCheck(check);
		}
		if (url != null && url.hasParameter("refer")) {
			String regAddress = url.getAddress();
			RegistryConfig registry = new RegistryConfig(regAddress);
			registry.setProtocol(url.getParameter("registry"));

			config.setRegistry(registry);
		}

		IAccessLogService accessLogService = DefaultServiceFactory.getService(config);
		// Kept so that addLogToQueue can check availability before it queues a record.
		logServiceInvoker = DefaultServiceFactory.getInvoke(config);
		return accessLogService;
	}
	
	/**
	 * Being an inner class, each worker locks and shares the state of the filter instance whose
	 * init created it.
	 */
	class LogWorker implements Runnable {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public void run() {
			AccessLog logObject = null;
			while (true) {
				try {
					// take blocks until a record arrives, and shutdownNow's interrupt ends the
					// wait.
					logObject = blockingQueue.take();
					logger.debug("thread " + name + " success get " + logObject.getServiceName() + " logObject , blockingQueue remain size " + blockingQueue.size());
				} catch (InterruptedException e) {
					logger.warn("thread " + name + " operate blockingQueue error " + e);
					// Restores the interrupt flag and exits, which is how destroy's forced
					// shutdown stops a worker.
					Thread.currentThread().interrupt();
					return;
				}
				// delay loading
				synchronized (AccessLogFilter.this) {
					// The proxy is created on the worker thread that takes the first record, never
					// on a provider call thread.
					if (!initService) {
						loadLogService(null);
						initService = true;
					}
				}
				try {
					logService.log(logObject);
				} catch (Throwable e) {
					logger.warn("invoke logService fail:" + e);
					logger.info("consumed AccessLog :" + logObject.getServiceName());
					// After one failed delivery, every record still queued is removed and only its
					// service name is logged, so that backlog is lost.
					cleanBlockingQueue();
				}
			}
		}
	}

	/**
	 * drainTo removes only the records queued at that moment and logs the service name of each;
	 * the records themselves are discarded.
	 */
	public static void cleanBlockingQueue() {
		List<AccessLog> unconsumedLogs = new ArrayList<AccessLog>();
		int unconsumedCount = blockingQueue.drainTo(unconsumedLogs);
		logger.info("unconsumed count " + unconsumedCount);

		for (int i = 0; i < unconsumedLogs.size(); i++) {
			logger.info("consumed AccessLog(" + i + "):" + unconsumedLogs.get(i).getServiceName());
		}
	}

	public void setProxyFactory(ProxyFactory proxyFactory) {
		this.proxyFactory = proxyFactory;
		try{
			// The first successful call starts the queue and workers. If init throws, inited stays
			// false, so a later call tries again.
			synchronized (this) {
				if (!inited) {
					init();
					inited = true;
				}
			}
		}catch(Throwable e){
			logger.warn("inited error "+e);
		}
	}

}
