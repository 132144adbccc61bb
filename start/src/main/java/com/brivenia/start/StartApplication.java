package com.brivenia.start;

import com.alibaba.dubbo.config.spring.context.annotation.DubboComponentScan;
import com.brivenia.framework.base.monitor.accesslog.service.AccessLogFilterInitializer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * The shortest back end on both starters: AccountService on PostgreSQL, exported through Dubbo.
 */
@SpringBootApplication
@DubboComponentScan("com.brivenia.start.service")
public class StartApplication {

	/**
	 * The Dubbo scan covers com.brivenia.start.service and its subpackages, which is how
	 * AccountServiceImpl in service.impl gets exported.
	 */
	public static void main(String[] args) {
		SpringApplication.run(StartApplication.class, args);
	}

	/** Where the provider access log goes (framework.accesslog.*); stops its workers on shutdown. */
	@Bean
	@ConfigurationProperties(prefix = "framework.accesslog")
	public AccessLogFilterInitializer accessLogFilterInitializer() {
		// Spring binds framework.accesslog.* onto this instance after the method returns.
		return new AccessLogFilterInitializer();
	}
}
