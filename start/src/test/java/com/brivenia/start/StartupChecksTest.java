/*
 * Checks that the starter stops startup in two cases: when an application defines its own
 * MyBatisDao bean, and when it runs as a servlet web application. Each test first expects run() to
 * fail with the message LogUtils builds for that check. It then runs again with the property that
 * allows the case and closes the context. Order annotations keep the DAO test first.
 */
package com.brivenia.start;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.brivenia.framework.boot.autoconfigure.DaoAutoConfiguration;
import com.brivenia.framework.boot.autoconfigure.LogUtils;
import com.brivenia.framework.mybatis.dao.MyBatisDao;
import com.brivenia.framework.mybatis.dao.impl.MyBatisDaoImpl;

import java.util.function.Supplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * The starter's startup checks. The DAO check runs first: the names of the beans the framework
 * created are kept for the whole JVM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupChecksTest {

	/**
	 * Adds the application's own MyBatisDao bean, which clashes with the one DaoAutoConfiguration
	 * provides.
	 */
	static class OwnDao {
		@Bean
		MyBatisDao myBatisDao(SqlSessionTemplate sqlSessionTemplate) {
			MyBatisDaoImpl dao = new MyBatisDaoImpl();
			dao.setSqlSessionTemplate(sqlSessionTemplate);
			return dao;
		}
	}

	@Test
	@Order(1)
	void anApplicationsOwnDaoStopsStartupUnlessAllowed() {
		// Each run gets a fresh builder from the Supplier.
		Supplier<SpringApplicationBuilder> application = () -> new SpringApplicationBuilder(StartApplication.class, OwnDao.class)
				.web(WebApplicationType.NONE);
		assertThatThrownBy(() -> application.get().run()).hasStackTraceContaining(LogUtils.checkConflict(MyBatisDao.class, DaoAutoConfiguration.class));
		application.get().run("--framework.mybatis.custom-dao-bean=true").close();
	}

	@Test
	@Order(2)
	void theApplicationTypeCheckStopsAWebApplicationWhileOn() {
		// A GenericWebApplicationContext gives the servlet application type without starting an
		// embedded web server.
		Supplier<SpringApplicationBuilder> application = () -> new SpringApplicationBuilder(StartApplication.class)
				.web(WebApplicationType.SERVLET).contextFactory(type -> new GenericWebApplicationContext());
		assertThatThrownBy(() -> application.get().run()).hasStackTraceContaining(LogUtils.onlyAllowedService("framework-boot-starter-dao"));
		application.get().run("--framework.core.check-application-type-for-service=false").close();
	}
}
