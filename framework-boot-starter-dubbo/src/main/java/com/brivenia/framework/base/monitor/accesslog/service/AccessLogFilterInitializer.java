/*
 * Keeps the access-log settings in static fields, and instance setters write to those fields. A
 * bean built by the container therefore makes its configuration visible to any code that reads the
 * statics directly. When the container disposes of the bean, destroy passes shutdown on to
 * AccessLogFilter.destroy().
 */
package com.brivenia.framework.base.monitor.accesslog.service;

import com.brivenia.framework.base.monitor.accesslog.filter.AccessLogFilter;

import org.springframework.beans.factory.DisposableBean;

public final class AccessLogFilterInitializer
        implements DisposableBean {

    /**
     * Stays null until setInjvm is called, and isInjvm returns it unchanged, so a caller that
     * unboxes it while it is unset gets a NullPointerException.
     */
    public static Boolean injvm = null;


    /**
     * Each setter writes a static field, so the latest call wins for every reader in the class
     * loader, whichever instance made it.
     */
    public void setInjvm(Boolean injvm) {
        AccessLogFilterInitializer.injvm = injvm;
    }

    public static Boolean isInjvm(){
        return injvm;
    }

    public void setCapacity(int capacity) {
        AccessLogFilterInitializer.capacity = capacity;
    }

    public void setThreadNum(int threadNum) {
        AccessLogFilterInitializer.threadNum = threadNum;
    }

    public void setMode(LOGQUEUE_MODE mode) {
        AccessLogFilterInitializer.mode = mode;
    }

    public void setTimeOut(int timeOut) {
        AccessLogFilterInitializer.timeOut = timeOut;
    }

    public void setShutdown_timeOut(int shutdown_timeOut) {
        AccessLogFilterInitializer.shutdown_timeOut = shutdown_timeOut;
    }

    public void setDirectUrl(String directUrl) {
        AccessLogFilterInitializer.directUrl = directUrl;
    }

    public void setCheck(Boolean check) {
        AccessLogFilterInitializer.check = check;
    }

    public void setVersion(String version) {
        AccessLogFilterInitializer.version = version;
    }

    public void setGroup(String group) {
        AccessLogFilterInitializer.group = group;
    }

    public static String directUrl = null;

    public static Boolean check = false;

    public static String version = null;


    public static String group = null;

    /**
     * These defaults apply until a setter overrides them.
     */
    public static int capacity = 256;
    public static int threadNum = 1;
    public static LOGQUEUE_MODE mode = LOGQUEUE_MODE.DISCARD_AND_THROW ;
    public static int timeOut = 1000;
    public static int shutdown_timeOut = 20000;
    public static boolean inited = false;

    public void init(){
    }

    /**
     * Spring calls this when it disposes of the bean; any exception from AccessLogFilter.destroy()
     * goes back to the container.
     */
    @Override
    public void destroy() throws Exception {
        AccessLogFilter.destroy();
    }
}
