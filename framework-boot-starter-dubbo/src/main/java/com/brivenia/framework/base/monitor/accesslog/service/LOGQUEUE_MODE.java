/*
 * The queue modes a setting can choose; AccessLogFilterInitializer defaults to DISCARD_AND_THROW.
 */
package com.brivenia.framework.base.monitor.accesslog.service;

public enum LOGQUEUE_MODE {
    BLOCK,
    DISCARD,
    DISCARD_AND_THROW,
    TIMEOUT
}
