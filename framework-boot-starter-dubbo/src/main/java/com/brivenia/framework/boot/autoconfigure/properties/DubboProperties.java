package com.brivenia.framework.boot.autoconfigure.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The framework.dubbo.* settings; DubboAutoConfiguration reads their values from the Environment.
 */
@ConfigurationProperties(prefix = "framework.dubbo")
public class DubboProperties {
}
