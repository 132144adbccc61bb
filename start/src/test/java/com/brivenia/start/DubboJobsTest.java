/*
 * Calls AccountService over Dubbo within one JVM and checks the provider-side access log and the
 * service monitor. A Recorder, exported once on port 20981, answers at the configured direct URL
 * as IAccessLogService; its records land in a shared queue that next reads, and two latches let a
 * test hold the log worker inside it. The ordered tests share this static state and a queue
 * capacity of one. Levels on the service.accesslog loggers decide which calls are logged, the
 * queue mode decides what a full queue does, monitor totals are polled, and destroy comes last
 * because it stops the workers.
 */
package com.brivenia.start;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.dubbo.monitor.Monitor;
import com.alibaba.dubbo.monitor.support.AbstractMonitorFactory;
import com.alibaba.dubbo.rpc.RpcException;
import com.brivenia.framework.base.monitor.accesslog.domain.AccessLog;
import com.brivenia.framework.base.monitor.accesslog.filter.AccessLogFilter;
import com.brivenia.framework.base.monitor.accesslog.service.AccessLogFilterInitializer;
import com.brivenia.framework.base.monitor.accesslog.service.IAccessLogService;
import com.brivenia.framework.base.monitor.accesslog.service.LOGQUEUE_MODE;
import com.brivenia.framework.base.monitor.statistic.ServiceMonitor;
import com.brivenia.framework.mybatis.entity.BaseEntity.RowStateEnum;
import com.brivenia.start.entity.Account;
import com.brivenia.start.entity.AccountCondition;
import com.brivenia.start.service.AccountService;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;

/**
 * The start's Dubbo jobs, exported and called in one JVM on 127.0.0.1: the configuration, the
 * provider access log (sent to a recording IAccessLogService) and the service monitor.
 */
@SpringBootTest(webEnvironment = WebEnvironment.NONE, properties = {"framework.dubbo.protocol.port=20980",
		"framework.accesslog.direct-url=dubbo://127.0.0.1:20981?timeout=10000", "framework.accesslog.capacity=1",
		"framework.accesslog.time-out=300"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DubboJobsTest {

	// Every access log record that reached the recorder, in arrival order; static, so every test
	// instance shares it.
	private static final LinkedBlockingQueue<AccessLog> received = new LinkedBlockingQueue<AccessLog>();
	// the recorder waits at the gate while it is closed, and says when a record has entered
	private static volatile CountDownLatch gate = new CountDownLatch(0);
	// Counts down when a record enters the recorder, so a test knows a worker is busy there before
	// it fills the queue.
	private static volatile CountDownLatch entered = new CountDownLatch(1);
	// JUnit creates a new instance for each test, so this flag is static and the export runs
	// before the first test only.
	private static boolean recorderExported;

	@Reference(url = "dubbo://127.0.0.1:20980")
	private AccountService accountService;

	@Autowired
	private AccessLogFilterInitializer accessLogFilterInitializer;

	// Parent logger whose level switches the provider's access log on.
	private final Logger accessLog = (Logger) LoggerFactory.getLogger("service.accesslog");

	// Per-interface child logger; when its level is set, it overrides the parent for
	// AccountService calls.
	private final Logger accountServiceAccessLog = (Logger) LoggerFactory.getLogger("service.accesslog." + AccountService.class.getName());

	/** A consumer's copy of AccountService with a method that the provider's class lacks. */
	public interface Absent {
		String removedMethod();
	}

	static class Recorder implements IAccessLogService {
		@Override
		public void log(AccessLog log) {
			// Signals first and then waits, so a closed gate holds the calling worker after its
			// record has left the queue.
			entered.countDown();
			try {
				gate.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the record is still added below.
				Thread.currentThread().interrupt();
			}
			received.add(log);
		}
	}

	@BeforeEach
	void exportRecorder() {
		if (!recorderExported) {
			ServiceConfig<IAccessLogService> service = new ServiceConfig<IAccessLogService>();
			service.setApplication(new ApplicationConfig("access-log-recorder"));
			service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
			service.setProtocol(new ProtocolConfig("dubbo", 20981));
			service.setInterface(IAccessLogService.class);
			service.setRef(new Recorder());
			service.export();
			recorderExported = true;
		}
		// Each test starts with the interface logger inheriting, the parent at INFO and the
		// DISCARD mode, whatever the last test left.
		accountServiceAccessLog.setLevel(null);
		accessLog.setLevel(Level.INFO);
		AccessLogFilterInitializer.mode = LOGQUEUE_MODE.DISCARD;
	}

	private long count(String name) {
		AccountCondition condition = new AccountCondition();
		condition.setName(name);
		return accountService.countByCondition(condition);
	}

	private static AccessLog next() throws InterruptedException {
		// Waits up to ten seconds because records arrive through the asynchronous worker.
		AccessLog log = received.poll(10, TimeUnit.SECONDS);
		assertThat(log).as("an access log record").isNotNull();
		return log;
	}

	@Test
	@Order(1)
	void exportsWithTheFrameworkConfigsAndConsumersCallIt() throws InterruptedException {
		// At INFO the call's arguments are logged as JSON.
		assertThat(count("nobody")).isZero();
		// the start's own setting: service.accesslog at INFO
		assertThat(next().getArguments()).contains("\"name\":\"nobody\"");

		// entities cross with their row state and set fields
		accessLog.setLevel(null);
		// With the level cleared nothing is logged, so these calls leave no records for later
		// reads.
		Account account = new Account();
		account.setId("over-dubbo");
		account.setName("a");
		account.setRowState(RowStateEnum.ADDED.getValue());
		// The set key and the ADDED state cross to the provider, whose save inserts the row.
		assertThat(accountService.save(account)).isEqualTo(1);
		Account stored = accountService.selectByPrimaryKey(Account.class, "over-dubbo");
		stored.setName("b");
		assertThat(accountService.updateWithQuery(stored).getName()).isEqualTo("b");
		accountService.delete(stored);
	}

	@Test
	@Order(2)
	void theAccessLogFollowsTheLevelAndMasksPasswords() throws InterruptedException {
		Account account = new Account();
		account.setName("logged");
		account.setPassword("secret");
		// At DEBUG the record also carries the result.
		accessLog.setLevel(Level.DEBUG);
		String id = accountService.insertWithPrimaryKey(account);
		AccessLog debug = next();
		assertThat(debug.getServiceName()).isEqualTo(AccountService.class.getName());
		// The method info holds the declared parameter types, followed by a space.
		assertThat(debug.getMethodInfo()).isEqualTo("insertWithPrimaryKey(com.brivenia.framework.mybatis.entity.BaseEntity) ");
		assertThat(debug.getArguments()).contains("\"password\":\"*\"").doesNotContain("secret");
		// The result is logged as JSON: the returned key in quotes.
		assertThat(debug.getResult()).isEqualTo("\"" + id + "\"");
		assertThat(debug.getProviderAppName()).isEqualTo("framework-start");
		assertThat(debug.getExceptionMsg()).isNull();
		// a password of any characters whose value crosses the 1000-byte cut is masked whole
		Account cut = new Account();
		cut.setId("missing");
		// The name's length places the password's value across the cut.
		cut.setName("n".repeat(935));
		cut.setPassword("pass word!-pass word");
		// No row has the key "missing", so null comes back, and the call is still logged.
		assertThat(accountService.selectByPrimaryKey(cut)).isNull();
		assertThat(next().getArguments()).contains("\"password\":\"*\"").doesNotContain("pass word");

		accessLog.setLevel(Level.INFO);
		count("info");
		AccessLog info = next();
		assertThat(info.getArguments()).contains("\"name\":\"info\"");
		// At INFO the result is left out.
		assertThat(info.getResult()).isNull();

		// ERROR: failed calls only; WARN and no level: nothing
		accessLog.setLevel(Level.ERROR);
		// This call succeeds, so at ERROR it is not logged.
		count("error-ok");
		Account duplicate = new Account();
		duplicate.setId(id);
		// Inserting the same key again fails with a duplicate key error; at ERROR this failed call
		// is logged.
		assertThatThrownBy(() -> accountService.insert(duplicate)).hasMessageContaining("duplicate key");
		accessLog.setLevel(Level.WARN);
		count("warn");
		accessLog.setLevel(null);
		count("none");
		// a level on the interface's own logger wins over the one above it
		accessLog.setLevel(Level.WARN);
		accountServiceAccessLog.setLevel(Level.INFO);
		count("interface");

		// Of the calls since the INFO record, two were logged, in call order: the failed insert
		// and the one under the interface logger.
		AccessLog error = next();
		assertThat(error.getExceptionMsg()).contains("duplicate key");
		assertThat(next().getArguments()).contains("\"name\":\"interface\"");

		// a call that the provider's invoker ends in RpcException: a method its class lacks
		accountServiceAccessLog.setLevel(null);
		ReferenceConfig<Absent> reference = new ReferenceConfig<Absent>();
		reference.setApplication(new ApplicationConfig("older-consumer"));
		reference.setInterface(Absent.class);
		// Points Absent at the provider's AccountService path, whose class has no removedMethod to
		// invoke.
		reference.setUrl("dubbo://127.0.0.1:20980/" + AccountService.class.getName());
		Absent absent = reference.get();
		for (Level level : new Level[] {Level.DEBUG, Level.INFO, Level.ERROR}) {
			accessLog.setLevel(level);
			// Each of these levels logs the failure, and its record still carries start time, end
			// time and elapsed time.
			assertThatThrownBy(absent::removedMethod).isInstanceOf(RpcException.class).hasMessageContaining("removedMethod");
			AccessLog failed = next();
			assertThat(failed.getMethodInfo()).isEqualTo("removedMethod() ");
			assertThat(failed.getExceptionMsg()).startsWith(RpcException.class.getName()).contains("removedMethod");
			assertThat(failed.getStartTime()).isNotNull();
			assertThat(failed.getEndTime()).isNotNull();
			assertThat(failed.getElapse()).isNotNegative();
		}
		// nor are the calls to IAccessLogService itself logged
		assertThat(received.poll(500, TimeUnit.MILLISECONDS)).isNull();
	}

	@Test
	@Order(3)
	void theQueueModesDecideWhatAFullQueueDoes() throws Exception {
		// Closes the gate so the worker that takes the next record stays inside the recorder.
		gate = new CountDownLatch(1);
		entered = new CountDownLatch(1);
		count("taken");
		// The worker now holds taken, so the queue of one is empty again.
		assertThat(entered.await(10, TimeUnit.SECONDS)).isTrue();
		count("queued"); // the queue holds one record
		// The queue is full, and DISCARD drops this record without waiting.
		count("discarded");
		AccessLogFilterInitializer.mode = LOGQUEUE_MODE.TIMEOUT;
		long start = System.currentTimeMillis();
		// TIMEOUT waits the configured 300 ms for space, then drops the record.
		count("timed-out");
		assertThat(System.currentTimeMillis() - start).isGreaterThanOrEqualTo(300);
		AccessLogFilterInitializer.mode = LOGQUEUE_MODE.DISCARD_AND_THROW;
		// DISCARD_AND_THROW drops the record, yet the call still returns its count, zero.
		assertThat(count("thrown")).isZero();
		AccessLogFilterInitializer.mode = LOGQUEUE_MODE.BLOCK;
		// BLOCK waits for space, so this call cannot finish while the queue stays full.
		CompletableFuture<Long> blocked = CompletableFuture.supplyAsync(() -> count("blocked"));
		Thread.sleep(300);
		assertThat(blocked).isNotDone();
		// Opening the gate lets the worker finish taken and take queued, which frees room for
		// blocked.
		gate.countDown();
		assertThat(blocked.get(10, TimeUnit.SECONDS)).isZero();

		// Only the three records that found room arrive, in order; discarded, timed-out and thrown
		// never do.
		for (String name : new String[] {"taken", "queued", "blocked"}) {
			assertThat(next().getArguments()).contains("\"name\":\"" + name + "\"");
		}
		assertThat(received.poll(500, TimeUnit.MILLISECONDS)).isNull();
	}

	@Test
	@Order(4)
	void theMonitorTotalsTheCallsOfTheService() throws InterruptedException {
		URL query = URL.valueOf("count://127.0.0.1/" + AccountService.class.getName());
		List<URL> totals = null;
		accessLog.setLevel(null);
		// Repeats calls until the monitor reports totals, for at most 100 rounds of 100 ms.
		for (int i = 0; i < 100 && (totals == null || totals.isEmpty()); i++) {
			count("monitored");
			Thread.sleep(100);
			for (Monitor monitor : AbstractMonitorFactory.getMonitors()) {
				totals = monitor.lookup(query);
			}
		}
		// The only registered monitor is the ServiceMonitor, so the lookup above read its totals.
		assertThat(AbstractMonitorFactory.getMonitors()).singleElement().isInstanceOf(ServiceMonitor.class);
		assertThat(totals).filteredOn(total -> "countByCondition".equals(total.getParameter("method")))
				.singleElement().satisfies(total -> assertThat(total.getParameter("success", 0L)).isPositive());
	}

	@Test
	@Order(5)
	@Timeout(30) // destroy waits shutdown_timeOut milliseconds for the workers
	void destroyStopsTheWorkersAndDrainsTheQueue() throws Exception {
		// Captures AccessLogFilter's own log, where records drained at shutdown are written.
		ListAppender<ILoggingEvent> filterLog = new ListAppender<ILoggingEvent>();
		filterLog.start();
		((Logger) LoggerFactory.getLogger(AccessLogFilter.class)).addAppender(filterLog);
		gate = new CountDownLatch(1);
		entered = new CountDownLatch(1);
		// in-flight is taken and held at the gate, and drained then waits in the queue.
		count("in-flight");
		assertThat(entered.await(10, TimeUnit.SECONDS)).isTrue();
		count("drained");
		// A 200 ms shutdown wait keeps destroy short while the worker is held.
		AccessLogFilterInitializer.shutdown_timeOut = 200;
		accessLogFilterInitializer.destroy();
		// Opening the gate after destroy lets the held worker deliver in-flight.
		gate.countDown();

		// the queued record is drained to the local log, by destroy or by the interrupted worker
		String drained = "consumed AccessLog(0):" + AccountService.class.getName();
		// Polls the captured log for up to five seconds, because the drain may happen on another
		// thread.
		for (int i = 0; i < 50 && filterLog.list.stream().noneMatch(e -> drained.equals(e.getFormattedMessage())); i++) {
			Thread.sleep(100);
		}
		assertThat(filterLog.list).extracting(ILoggingEvent::getFormattedMessage).contains(drained);
		// in-flight reaches the recorder, while drained goes only to the local log.
		assertThat(next().getArguments()).contains("in-flight");
		assertThat(received.poll(500, TimeUnit.MILLISECONDS)).isNull();
	}
}
