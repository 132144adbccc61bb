/*
 * Binds the framework.mybatis.* settings: the MyBatis config location, the application's mapper
 * XML patterns and the customDaoBean flag. resolveMapperLocations expands the patterns into
 * resources. It puts the framework's own mapper first, then the matches of each configured pattern
 * in the order they are configured.
 */
package com.brivenia.framework.boot.autoconfigure.properties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

@ConfigurationProperties(prefix = "framework.mybatis")
public class MybatisProperties {

	/** The framework's own statements (dynamic SQL), loaded beside the application's mappers. */
	private static final String FRAMEWORK_MAPPER_LOCATION = "classpath:com/brivenia/framework/FrameworkMapper.xml";

	/**
	 * Defaults to the config file bundled on the framework's classpath.
	 */
	private String configLocation = "classpath:com/brivenia/framework/mybatis-config.xml";

	/**
	 * Empty by default, so resolveMapperLocations then returns only the framework mapper.
	 */
	private String[] mapperLocations = new String[0];

	private boolean customDaoBean = false;

	/**
	 * A wildcard pattern that matches nothing adds no resources, and a failed lookup throws
	 * IOException. The list keeps duplicates, so a pattern that also matches FrameworkMapper.xml
	 * lists that file twice.
	 */
	public Resource[] resolveMapperLocations() throws IOException {
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		List<Resource> resources = new ArrayList<Resource>();
		resources.addAll(Arrays.asList(resolver.getResources(FRAMEWORK_MAPPER_LOCATION)));
		for (String mapperLocation : mapperLocations) {
			resources.addAll(Arrays.asList(resolver.getResources(mapperLocation)));
		}
		return resources.toArray(new Resource[0]);
	}

	public String getConfigLocation() {
		return configLocation;
	}

	public void setConfigLocation(String configLocation) {
		this.configLocation = configLocation;
	}

	public String[] getMapperLocations() {
		return mapperLocations;
	}

	public void setMapperLocations(String[] mapperLocations) {
		this.mapperLocations = mapperLocations;
	}

	public boolean getCustomDaoBean() {
		return customDaoBean;
	}

	public void setCustomDaoBean(boolean customDaoBean) {
		this.customDaoBean = customDaoBean;
	}
}
