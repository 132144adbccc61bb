/*
 * Checks the SQL monitor logging path. A logback configuration sends MONITOR_SQL messages through
 * a thread-pool async appender to a SqlMonitorDBAppender, which parses each "#-#"-separated
 * message into a SqlMonitorLog and passes it to the Recorder as its logService. The first test
 * drives that path in its own LoggerContext and then stops it. The second calls messageToObj
 * directly to pin the parsing rules: part counts, "null" parameters, password masking, byte cuts
 * and overtime.
 */
package com.brivenia.start;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.brivenia.framework.base.monitor.sqllog.appender.SqlMonitorDBAppender;
import com.brivenia.framework.base.monitor.sqllog.appender.ThreadPoolAsyncAppender;
import com.brivenia.framework.base.monitor.sqllog.domain.SqlMonitorLog;
import com.brivenia.framework.base.monitor.sqllog.service.ISqlExecuteLogService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class SqlMonitorAppenderTest {

	/**
	 * Records received by the recorder; static, so whichever Recorder instance the configuration
	 * uses feeds this test.
	 */
	private static final LinkedBlockingQueue<SqlMonitorLog> records = new LinkedBlockingQueue<SqlMonitorLog>();

	/** The logService that the logback configuration names. */
	public static class Recorder implements ISqlExecuteLogService {
		@Override
		public void insertRecord(SqlMonitorLog sqlMonitorLog) {
			records.add(sqlMonitorLog);
		}

		@Override
		public void insertRecords(List<SqlMonitorLog> sqlMonitors) {
			records.addAll(sqlMonitors);
		}
	}

	@Test
	void aMonitorMessageReachesTheLogServiceAsOneParsedRecord() throws Exception {
		// A fresh LoggerContext keeps this configuration apart from the application's logging, so
		// stop() ends only these appenders.
		LoggerContext context = new LoggerContext();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		configurator.doConfigure(getClass().getResource("/sql-monitor-logback.xml"));
		// Collects the error events that SqlMonitorDBAppender logs in the default context.
		ListAppender<ILoggingEvent> errors = new ListAppender<ILoggingEvent>();
		errors.start();
		((Logger) LoggerFactory.getLogger(SqlMonitorDBAppender.class)).addAppender(errors);

		Logger monitor = context.getLogger("MONITOR_SQL");
		// Six parts: IP, elapsed 1500, statement, SQL, parameters and a threshold of 1000. The
		// line break in the SQL becomes a space, and the overtime is 1500 - 1000 = 500.
		monitor.info("127.0.0.1#-#1500#-#AccountMapper.selectByCondition#-#select *\n  from account#-#{\"password\":\"abc\"}#-#1000");
		monitor.info("not a monitor message");

		// two workers: the records may arrive in either order
		Map<String, SqlMonitorLog> byClientIp = new HashMap<String, SqlMonitorLog>();
		for (int i = 0; i < 2; i++) {
			SqlMonitorLog received = records.poll(10, TimeUnit.SECONDS);
			assertThat(received).isNotNull();
			byClientIp.put(received.getClientIp(), received);
		}
		// The unparsed message is stored with its whole text as the client IP, so the two records
		// get different keys.
		SqlMonitorLog record = byClientIp.get("127.0.0.1");
		assertThat(record.getElapsed()).isEqualTo(1500L);
		assertThat(record.getStatementName()).isEqualTo("AccountMapper.selectByCondition");
		assertThat(record.getBoundSql()).isEqualTo("select *   from account");
		assertThat(record.getParameters()).isEqualTo("{\"password\":\"*\"}");
		assertThat(record.getOverTime()).isEqualTo(500L);
		// a message without separators is kept whole
		assertThat(byClientIp.get("not a monitor message").getBoundSql()).isEqualTo("not a monitor message");
		assertThat(records.poll(500, TimeUnit.MILLISECONDS)).isNull();
		assertThat(errors.list).noneMatch(event -> event.getLevel() == Level.ERROR);

		// the workers run on daemon threads of their own name, which stop() ends
		List<Thread> workers = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().startsWith("SqlMonitorAsyncAppender-worker-")).collect(Collectors.toList());
		assertThat(workers).extracting(Thread::getName)
				.containsExactlyInAnyOrder("SqlMonitorAsyncAppender-worker-0", "SqlMonitorAsyncAppender-worker-1");
		assertThat(workers).allMatch(Thread::isDaemon);

		// Stopping the context stops the async appender, the database appender inside it and both
		// worker threads.
		ThreadPoolAsyncAppender async = (ThreadPoolAsyncAppender) monitor.getAppender("SQL_ASYNC");
		Object db = async.getAppender("SQL_DB");
		context.stop();
		assertThat(async.isStarted()).isFalse();
		assertThat(db).isInstanceOf(SqlMonitorDBAppender.class).hasFieldOrPropertyWithValue("started", false);
		assertThat(workers).noneMatch(Thread::isAlive);
	}

	@Test
	void messageToObjRules() {
		SqlMonitorDBAppender appender = new SqlMonitorDBAppender();
		// An empty message yields no record.
		assertThat(appender.messageToObj("")).isNull();

		// fewer parts: the rest stays unset
		SqlMonitorLog fewer = appender.messageToObj("127.0.0.1#-#20#-#stmt");
		assertThat(fewer.getStatementName()).isEqualTo("stmt");
		assertThat(fewer.getBoundSql()).isNull();
		assertThat(fewer.getOverTime()).isNull();

		// "null" parameters are absent; under the threshold the overtime is negative
		SqlMonitorLog under = appender.messageToObj("127.0.0.1#-#20#-#stmt#-#select 1#-#null#-#30");
		assertThat(under.getParameters()).isNull();
		// The overtime is 20 - 30 = -10.
		assertThat(under.getOverTime()).isEqualTo(-10L);

		// the password pattern that was set masks the parameters
		SqlMonitorDBAppender pwd = new SqlMonitorDBAppender();
		pwd.setPassWordRegexStr("(\"pwd\":\")(\\w+?)(\")");
		// The pattern that was set replaces the default one, so only pwd is masked and password
		// stays.
		assertThat(pwd.messageToObj("ip#-#1#-#s#-#select 1#-#{\"pwd\":\"abc\",\"password\":\"def\"}").getParameters())
				.isEqualTo("{\"pwd\":\"*\",\"password\":\"def\"}");

		// a password of any characters is masked before the parameters are cut inside it
		SqlMonitorDBAppender cutPwd = new SqlMonitorDBAppender();
		cutPwd.setParametersLength(20);
		// The 24-byte parameters shrink to 16 once masked, which fits under the 20-byte cut.
		assertThat(cutPwd.messageToObj("ip#-#1#-#s#-#select 1#-#{\"password\":\"a b!c-d.e\"}").getParameters())
				.isEqualTo("{\"password\":\"*\"}");

		// lengths are cut to the configured bytes
		appender.setBoundSqlLength(10);
		appender.setParametersLength(5);
		SqlMonitorLog cut = appender.messageToObj("127.0.0.1#-#20#-#stmt#-#select * from account#-#{\"a\":1}#-#");
		// The cut to 10 bytes gives "select * f" and the cut to 5 gives {"a":; an empty threshold
		// part leaves the overtime unset.
		assertThat(cut.getBoundSql()).isEqualTo("select * f");
		assertThat(cut.getParameters()).isEqualTo("{\"a\":");
		assertThat(cut.getOverTime()).isNull();

		// more parts than six: the whole message is split by length into SQL and parameters
		SqlMonitorLog over = appender.messageToObj("ip#-#20#-#s#-#a#-#b#-#c#-#d");
		assertThat(over.getClientIp()).isEqualTo("ip");
		assertThat(over.getElapsed()).isEqualTo(20L);
		assertThat(over.getStatementName()).isEqualTo("s");
		assertThat(over.getBoundSql()).isEqualTo("ip#-#20#-#");
		assertThat(over.getParameters()).isEqualTo("s#-#a");
	}
}
