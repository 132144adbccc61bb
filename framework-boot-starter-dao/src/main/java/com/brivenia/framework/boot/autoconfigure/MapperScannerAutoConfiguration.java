/*
 * Registers a MyBatis mapper scanner that turns each interface extending BaseMapper under the
 * configured base packages into a mapper bound to the sqlSessionFactory bean. The package list
 * comes from the framework.mybatis.base-packages property, captured by setEnvironment before the
 * scanner is built. The factory method records its bean name in AutoInitManage, and the check bean
 * fails startup if a scanner exists that this class did not create. After the context refreshes,
 * the listener looks the scanner up by bean name and sets the factory name again.
 */
package com.brivenia.framework.boot.autoconfigure;

import com.brivenia.framework.mybatis.mapper.BaseMapper;

import org.mybatis.spring.mapper.MapperScannerConfigurer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;

/**
 * MyBatisMapper动态代码生成器扫描的自动配置<br />
 *
 */
@Configuration
@AutoConfigureAfter({MyBatisAutoConfiguration.class})
public class MapperScannerAutoConfiguration implements EnvironmentAware, ApplicationListener {
	private static Logger logger = LoggerFactory.getLogger(MapperScannerAutoConfiguration.class);

	private static final String COMPONENT_ID = "MyBatis";
	private static final String MAPPER_SCANNER_CONFIGURER = "mapperScannerConfigurer";

	// Null when the property is not set; it is read once, when the environment is supplied.
	private String basePackage;

	@Override
	public void setEnvironment(Environment environment) {
		basePackage = environment.getProperty("framework.mybatis.base-packages");
	}

	@Bean
	@ConditionalOnMissingBean
	public MapperScannerConfigurer mapperScannerConfigurer() {
		MapperScannerConfigurer mapperScannerConfigurer = new MapperScannerConfigurer();
		mapperScannerConfigurer.setBasePackage(basePackage);
		mapperScannerConfigurer.setMarkerInterface(BaseMapper.class);
		// Set here because the scan runs while bean definitions are processed, before any event.
		mapperScannerConfigurer.setSqlSessionFactoryBeanName(MyBatisAutoConfiguration.SQL_SESSION_FACTORY);
		LogUtils.instantiateInfo(COMPONENT_ID, MAPPER_SCANNER_CONFIGURER, MapperScannerConfigurer.class, logger);

		AutoInitManage.addInit(MAPPER_SCANNER_CONFIGURER);
		return mapperScannerConfigurer;
	}

	@Bean
	@ConditionalOnBean({MapperScannerConfigurer.class})
	public String checkMapperScannerConfigurer(MapperScannerConfigurer bean) {
		if (bean != null && !AutoInitManage.isInit(MAPPER_SCANNER_CONFIGURER)) {
			throw new RuntimeException(LogUtils.checkConflict(MapperScannerConfigurer.class, MapperScannerAutoConfiguration.class));
		}
		return null;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// The listener is declared raw, so it receives every application event; only a refresh is
		// acted on.
		if (event instanceof ContextRefreshedEvent) {
			ApplicationContext applicationContext = ((ContextRefreshedEvent) event).getApplicationContext();
			// Looked up by the @Bean method's name, so renaming mapperScannerConfigurer breaks
			// this lookup.
			MapperScannerConfigurer mapperScannerConfigurer = applicationContext.getBean(MAPPER_SCANNER_CONFIGURER, MapperScannerConfigurer.class);
			// Points the scanner at the factory bean by name, not by instance. The name must equal
			// MyBatisAutoConfiguration.SQL_SESSION_FACTORY; the mappers already scanned got it at
			// creation.
			mapperScannerConfigurer.setSqlSessionFactoryBeanName(MyBatisAutoConfiguration.SQL_SESSION_FACTORY);
		}
	}

}
