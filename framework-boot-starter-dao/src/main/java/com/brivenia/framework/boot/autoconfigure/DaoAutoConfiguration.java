/*
 * Registers the MyBatisDao and SqlSessionTemplate beans unless the context already defines them,
 * then checks where each bean came from. Each factory method writes its bean name into
 * AutoInitManage. The matching check bean receives that bean as its argument, so it runs after the
 * bean exists, and reads the record back; a missing record means another definition won, and
 * startup fails. The template wraps the SqlSessionFactory from MyBatisAutoConfiguration, which is
 * processed first, and the DAO wraps the template.
 */
package com.brivenia.framework.boot.autoconfigure;

import com.brivenia.framework.boot.autoconfigure.properties.MybatisProperties;
import com.brivenia.framework.mybatis.dao.MyBatisDao;
import com.brivenia.framework.mybatis.dao.impl.MyBatisDaoImpl;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 基础Dao的自动配置<br />
 *
 */
@Configuration
@AutoConfigureAfter({MyBatisAutoConfiguration.class})
@EnableConfigurationProperties({MybatisProperties.class})
public class DaoAutoConfiguration {
	private static Logger logger = LoggerFactory.getLogger(DaoAutoConfiguration.class);

	private static final String COMPONENT_ID = "MyBatis";
	private static final String MY_BATIS_DAO = "myBatisDao";
	private static final String SQL_SESSION_TEMPLATE = "sqlSessionTemplate";

	@Autowired
	private MybatisProperties properties;

	@Bean
	@ConditionalOnMissingBean
	public MyBatisDao myBatisDao(SqlSessionTemplate sqlSessionTemplate) {
		MyBatisDaoImpl myBatisDao = new MyBatisDaoImpl();
		myBatisDao.setSqlSessionTemplate(sqlSessionTemplate);
		LogUtils.instantiateInfo(COMPONENT_ID, MY_BATIS_DAO, MyBatisDaoImpl.class, logger);

		// Recorded only on this path; checkMyBatisDao relies on this mark to tell this bean apart
		// from a user-defined one.
		AutoInitManage.addInit(MY_BATIS_DAO);
		return myBatisDao;
	}

	@Bean
	@ConditionalOnBean({MyBatisDao.class})
	public String checkMyBatisDao(MyBatisDao bean) {
		// A MyBatisDao defined elsewhere passes only when the custom-DAO property is true;
		// otherwise startup stops with a conflict message naming the type and this class.
		if (bean != null && (!AutoInitManage.isInit(MY_BATIS_DAO) && !properties.getCustomDaoBean())) {
			throw new RuntimeException(LogUtils.checkConflict(MyBatisDao.class, DaoAutoConfiguration.class));
		}
		return null;
	}

	@Bean
	@ConditionalOnMissingBean
	public SqlSessionTemplate sqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
		SqlSessionTemplate sqlSessionTemplate = new SqlSessionTemplate(sqlSessionFactory);
		LogUtils.instantiateInfo(COMPONENT_ID, SQL_SESSION_TEMPLATE, SqlSessionTemplate.class, logger);

		AutoInitManage.addInit(SQL_SESSION_TEMPLATE);
		return sqlSessionTemplate;
	}

	@Bean
	@ConditionalOnBean({SqlSessionTemplate.class})
	public String checkSqlSessionTemplate(SqlSessionTemplate bean) {
		if (bean != null && !AutoInitManage.isInit(SQL_SESSION_TEMPLATE)) {
			throw new RuntimeException(LogUtils.checkConflict(SqlSessionTemplate.class, DaoAutoConfiguration.class));
		}
		return null;
	}
}
