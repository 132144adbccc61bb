/*
 * Builds the application's SqlSessionFactory from the DataSource that Spring Boot's data source
 * auto-configuration provides. It uses the mapper XML locations and the MyBatis config file given
 * in MybatisProperties. The factory method logs the settings and records its bean name in
 * AutoInitManage, and the check bean fails startup if a factory exists without that record. A
 * separate check refuses to start inside a web application when the core service-only property is
 * enabled.
 */
package com.brivenia.framework.boot.autoconfigure;

import com.brivenia.framework.base.utils.JSONUtils;
import com.brivenia.framework.boot.autoconfigure.properties.FrameworkCoreProperties;
import com.brivenia.framework.boot.autoconfigure.properties.MybatisProperties;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.DefaultResourceLoader;

/**
 * MyBatis的自动配置。
 *
 */
@Configuration
@AutoConfigureAfter({DataSourceAutoConfiguration.class})
@EnableConfigurationProperties({MybatisProperties.class, FrameworkCoreProperties.class})
public class MyBatisAutoConfiguration {
	private static Logger logger = LoggerFactory.getLogger(MyBatisAutoConfiguration.class);

	private static final String COMPONENT_ID = "MyBatis";
	// Package-private so MapperScannerAutoConfiguration can reuse it; it must match the
	// sqlSessionFactory method name, which becomes the bean name.
	static final String SQL_SESSION_FACTORY = "sqlSessionFactory";

	@Autowired
	private MybatisProperties properties;

	@Autowired
	FrameworkCoreProperties coreProperties;

	@Bean
	@ConditionalOnMissingBean
	public SqlSessionFactory sqlSessionFactory(DataSource dataSource) {
		LogUtils.configInfo(COMPONENT_ID, JSONUtils.objectToString(properties), logger);

		try {
			SqlSessionFactoryBean sessionFactory = new SqlSessionFactoryBean();
			sessionFactory.setDataSource(dataSource);
			sessionFactory.setMapperLocations(properties.resolveMapperLocations());
			// DefaultResourceLoader accepts classpath: prefixes as well as URLs, so the property
			// can point at either.
			sessionFactory.setConfigLocation(new DefaultResourceLoader().getResource(properties.getConfigLocation()));
			LogUtils.instantiateInfo(COMPONENT_ID, SQL_SESSION_FACTORY, SqlSessionFactoryBean.class, logger);

			// getObject builds the factory on its first call, parsing the config and mapper files;
			// any exception from that is wrapped below with a logged failure message.
			AutoInitManage.addInit(SQL_SESSION_FACTORY);
			return sessionFactory.getObject();
		} catch (Exception e) {
			throw new RuntimeException(LogUtils.instantiateFailureMsg(COMPONENT_ID, SQL_SESSION_FACTORY, SqlSessionFactoryBean.class, e, logger));
		}
	}

	@Bean
	@ConditionalOnBean({SqlSessionFactory.class})
	public String checkSqlSessionFactory(SqlSessionFactory bean) {
		if (bean != null && !AutoInitManage.isInit(SQL_SESSION_FACTORY)) {
			throw new RuntimeException(LogUtils.checkConflict(SqlSessionFactory.class, MyBatisAutoConfiguration.class));
		}
		return null;
	}

	@Bean
	@ConditionalOnWebApplication
	public String checkApplicationType() {
		if(coreProperties.getCheckApplicationTypeForService()) {
			throw new RuntimeException(LogUtils.onlyAllowedService("framework-boot-starter-dao"));
		}
		return null;
	}
}
