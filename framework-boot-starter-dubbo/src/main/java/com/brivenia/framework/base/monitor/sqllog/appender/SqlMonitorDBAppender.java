/*
 * Logback appender that turns each formatted SQL-monitor message into a SqlMonitorLog and passes
 * it to ISqlExecuteLogService.insertRecord. append calls messageToObj, which collapses whitespace,
 * splits the message on the separator and fills fields by position: client IP, elapsed, statement
 * name, bound SQL, parameters and threshold. In the parameters, replacePassword masks password
 * values, and subString cuts text fields to byte limits. start sets the logger named by
 * skipLoggerName to OFF. setLogService must be called before events arrive, or every append fails
 * inside its catch.
 */
package com.brivenia.framework.base.monitor.sqllog.appender;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.brivenia.framework.base.monitor.sqllog.domain.SqlMonitorLog;
import com.brivenia.framework.base.monitor.sqllog.service.ISqlExecuteLogService;
import com.brivenia.framework.base.utils.StringUtils;
import com.brivenia.framework.base.utils.UUIDUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlMonitorDBAppender extends AppenderBase<LoggingEvent> {
	Logger logger = LoggerFactory.getLogger(SqlMonitorDBAppender.class);

	/**
	 * The cast holds only when logback is the SLF4J binding; otherwise the constructor throws
	 * ClassCastException.
	 */
	private LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

	private ISqlExecuteLogService logService;


	/**
	 * Both limits count bytes in the platform default charset, as subString measures them, not
	 * characters.
	 */
	private int parametersLength = 2000;
	private int boundSqlLength = 2000;
	/**
	 * Passed to String.split, so any value set here is read as a regular expression.
	 */
	private String logMsgRegexStr = "#-#";

	/**
	 * Matches a JSON pair "password":"value" in any letter case; group 2 is the value, any JSON
	 * string text up to its closing quote.
	 */
	private String passWordRegexStr = "(\"[p|P]{1}[a|A]{1}[s|S]{2}[w|W]{1}[o|O]{1}[r|R]{1}[d|D]{1}\":\")((?:[^\"\\\\]|\\\\.)+)(\")";

	/**
	 * Goes through appendReplacement, where '$' and '\' have special meaning, so a value
	 * containing them must be escaped.
	 */
	private String passWordRepVal = "*";

	/**
	 * Matches a single whitespace character, so each one becomes one space: "a\t\nb" becomes "a
	 * b", not "a b".
	 */
	private String blankRegex = "\\s";

	private String blankReplacement = " ";

	/**
	 * Compiled once from the default; only setPassWordRegexStr recompiles it, so changing
	 * passWordRegexStr in any other way has no effect.
	 */
	private Pattern passWordRegex = Pattern.compile(passWordRegexStr);

	/**
	 * Read only in start, so setSkipLoggerName must be called before start to take effect.
	 */
	private String skipLoggerName="MONITOR_SQL.com.hylandtec.ibank.common.dao.SqlMonitorLogDao";

	private int splitMaxSize=6;
	@Override
	public void start() {
		super.start();
		// LoggerContext.getLogger creates the logger if it does not exist, so the name need not be
		// in use yet.
		ch.qos.logback.classic.Logger skipLogger = context.getLogger(skipLoggerName);
		Level oldLevel = skipLogger.getLevel();
		skipLogger.setLevel(Level.OFF);
		logger.debug("skipLogger level is " + oldLevel + " , set Level.OFF");
	}

	@Override
	protected void append(LoggingEvent eventObject) {
		// Catching Throwable keeps parse failures and a missing logService from reaching the code
		// that logged the event; the record is dropped and an error is logged.
		try {
			SqlMonitorLog log = messageToObj(eventObject.getFormattedMessage());
			if (log != null) {
				logService.insertRecord(log);
			}
		} catch (Throwable e) {
			logger.error("write sql monitor error:" + e + "\t,formattedMessage:"
					+ (eventObject == null ? null : eventObject.getFormattedMessage()));
		}
	}


	/**
	 * 消息内容格式： 客户端IP#-#耗时#-#语句ID#-#已绑定SQL#-#参数#-#阀值
	 * 
	 * @param msg
	 * @return
	 */
	public SqlMonitorLog messageToObj(String msg) {
		SqlMonitorLog log = null;
		if (!StringUtils.isEmpty(msg)) {
			log = new SqlMonitorLog();
			msg = msg.replaceAll(blankRegex, blankReplacement);
			// split drops trailing empty parts, so "ip#-#12#-#" yields 2 parts and the later
			// positions never run.
			String msgArray[] = msg.split(logMsgRegexStr);
			// A message with 1 part or more than splitMaxSize parts goes down this path; elapsed
			// and statement name are read only where those parts exist.
			if(msgArray==null||msgArray.length<=1||msgArray.length>splitMaxSize){
				// Fallback: the whole message is stored as bound SQL and the overflow goes into
				// parameters. With both limits at 2000, a 4500-byte message gives bound SQL bytes
				// 0–1999 and parameters bytes 2000–3999, and a 3000-byte message gives parameters
				// bytes 2000–2999.
				int length = msg.getBytes().length;
				logger.debug("split msg error , msg length is "+length);
				log.setId(UUIDUtils.getUniqueLong());
				log.setClientIp(msgArray[0]);
				if(msgArray.length>1&&!StringUtils.isEmpty(msgArray[1])){
					// A non-numeric value throws NumberFormatException out of this method, and
					// append's catch then drops the whole record.
					log.setElapsed(Long.parseLong(msgArray[1]));
				}
				if(msgArray.length>2){
					log.setStatementName(msgArray[2]);
				}
				if(length>boundSqlLength){
					log.setBoundSql(subString(msg,boundSqlLength));
					if(length>boundSqlLength+parametersLength){
						log.setParameters(subString(msg,boundSqlLength,parametersLength));
					}else{
						log.setParameters(subString(msg,boundSqlLength,length-boundSqlLength));
					}
				}else{
					log.setBoundSql(subString(msg,length));
				}
				return log;

			}
			// Each part is handled by its index; parts beyond index 5 fall to default and are
			// ignored, which only matters when splitMaxSize is raised above 6.
			log.setId(UUIDUtils.getUniqueLong());
			for (int i = 0; i < msgArray.length; i++) {
				switch (i) {
				case 0:// IP
					log.setClientIp(msgArray[0]);
					break;
				case 1:// 耗时
					 if(!StringUtils.isEmpty(msgArray[1])){
						 log.setElapsed(Long.parseLong(msgArray[1]));
					 }
					break;
				case 2: // 记录标识
					log.setStatementName(msgArray[2]);
					break;
				case 3: // 已绑定SQL
					try {
						msgArray[3] = msgArray[3].replaceAll(blankRegex, blankReplacement);
						log.setBoundSql(subString(msgArray[3], boundSqlLength));
					} catch (Exception e) {
						logger.warn("SqlMonitorLog id:" + log.getId() + " subString BOUND_SQL error :" + msgArray[1]);
						log.setBoundSql("set sql error");
					}
					break;
				case 4: // 参数
					if (StringUtils.isEmpty(msgArray[4]) || "null".equalsIgnoreCase(msgArray[4])) {
						break;
					}
					try {
						// Masking runs before truncation, so a password cut off at the limit is
						// masked whole.
						log.setParameters(replacePassword(msgArray[4]));
						log.setParameters(subString(log.getParameters(), parametersLength));
					} catch (Exception e) {
						logger.warn("SqlMonitorLog id:" + log.getId() + " subString PARAMETERS error :" + msgArray[2]);
						log.setParameters("set Parameters error");
					}
					break;
				case 5: //阀值
					// This relies on case 1 having run earlier in the loop. For example, elapsed
					// 1500 and threshold 1000 give overTime 500; an elapsed time under the
					// threshold gives a negative value.
					if (StringUtils.isEmpty(msgArray[5]) || log.getElapsed() == null) {
						break;
					}
					Long overTime = log.getElapsed() - Long.parseLong(msgArray[5]);
					log.setOverTime(overTime);
					break;
				default:
					break;
				}
			}
		}
		return log;
	}

	/**
	 * Keeps the key and quotes of each match and swaps only the value, so {"Password":"a\"b"}
	 * becomes {"Password":"*"}; empty or null input returns null.
	 */
	private String replacePassword(String srcStr) {
		if (!StringUtils.isEmpty(srcStr)) {
			Matcher regexMatcher = passWordRegex.matcher(srcStr);
			StringBuffer sb = new StringBuffer();
			while (regexMatcher.find()) {
				regexMatcher.appendReplacement(sb, regexMatcher.group(1)+passWordRepVal+regexMatcher.group(3));
			}
			regexMatcher.appendTail(sb);
			return sb.toString();
		}
		return null;
	}

	private String subString(String src, int limit){
		return subString(src,0,limit);
	}
	
	/**
	 * Copies limit bytes starting at srcPos. Callers must keep srcPos + limit within the byte
	 * length, or arraycopy throws IndexOutOfBoundsException. A cut in the middle of a multibyte
	 * character decodes as a replacement character.
	 */
	private String subString(String src,int srcPos, int limit) {
		if (src != null) {
			byte strByte[] = src.getBytes();
			if (strByte.length > limit) {
				byte[] desc = new byte[limit];
				System.arraycopy(strByte, srcPos, desc, 0, desc.length);
				return new String(desc);
			}
		}
		return src;
	}

	public int getParametersLength() {
		return parametersLength;
	}

	public void setParametersLength(int parametersLength) {
		this.parametersLength = parametersLength;
	}

	public int getBoundSqlLength() {
		return boundSqlLength;
	}

	public void setBoundSqlLength(int boundSqlLength) {
		this.boundSqlLength = boundSqlLength;
	}

	public String getLogMsgRegexStr() {
		return logMsgRegexStr;
	}

	public void setLogMsgRegexStr(String logMsgRegexStr) {
		this.logMsgRegexStr = logMsgRegexStr;
	}

	public String getPassWordRegexStr() {
		return passWordRegexStr;
	}

	public void setPassWordRegexStr(String passWordRegexStr) {
		this.passWordRegexStr = passWordRegexStr;
		// Recompiles the pattern so the new expression is what replacePassword uses.
		this.passWordRegex = Pattern.compile(passWordRegexStr);
	}

	public String getPassWordRepVal() {
		return passWordRepVal;
	}

	public void setPassWordRepVal(String passWordRepVal) {
		this.passWordRepVal = passWordRepVal;
	}

	public String getBlankRegex() {
		return blankRegex;
	}

	public void setBlankRegex(String blankRegex) {
		this.blankRegex = blankRegex;
	}

	public String getBlankReplacement() {
		return blankReplacement;
	}

	public void setBlankReplacement(String blankReplacement) {
		this.blankReplacement = blankReplacement;
	}

	public ISqlExecuteLogService getLogService() {
		return logService;
	}

	public void setLogService(ISqlExecuteLogService logService) {
		this.logService = logService;
	}

	public void setSkipLoggerName(String skipLoggerName) {
		this.skipLoggerName = skipLoggerName;
	}

	public void setSplitMaxSize(int splitMaxSize) {
		this.splitMaxSize = splitMaxSize;
	}
}
