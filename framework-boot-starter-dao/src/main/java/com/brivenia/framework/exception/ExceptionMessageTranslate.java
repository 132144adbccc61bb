/*
 * Turns a throwable into a display message. Null gives an empty string, and BusinessException
 * messages pass unchanged. Other errors get a prefix chosen by Spring exception type, followed by
 * the original message.
 */
package com.brivenia.framework.exception;

import org.springframework.core.NestedRuntimeException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;

/**
 * 统一异常消息处理类<br />
 *
 */
public class ExceptionMessageTranslate {

	public static String translate(Throwable e) {
		if(e == null) {
			return "";
		}

		String message = e.getMessage();
		/*
		 * 识别自定义异常
		 */
		if(e instanceof BusinessException) {
			return message;
		}

		/*
		 * 识别常见的SpringFrameWork异常
		 */
		if(e instanceof DataIntegrityViolationException && message.contains("duplicate key value violates unique constraint")) {
			// Checked before DataAccessException, its supertype; for example, an integrity
			// violation without the duplicate-key text falls to the next branch.
			return "重复操作，请返回刷新页面。<br /><br />" + message;
		} else if(e instanceof DataAccessException) {
			return "服务器异常，数据操作错误。<br /><br />" + message;
		} else if(e instanceof NestedRuntimeException) {
			return "服务器异常，低层服务错误。<br /><br />" + message;
		}

		/*
		 * 默认异常
		 */
		return "服务器异常。<br /><br />" + message;
	}

}
