/*
 * Binds the framework.core.* settings. The single flag defaults to true, and
 * LogUtils.onlyAllowedService names the setting
 * framework.core.check-application-type-for-service=false as the way to turn it off.
 */
package com.brivenia.framework.boot.autoconfigure.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "framework.core")
public class FrameworkCoreProperties {

	/** While on, a web application may not use the service starters. */
	private boolean checkApplicationTypeForService = true;

	public boolean getCheckApplicationTypeForService() {
		return checkApplicationTypeForService;
	}

	public void setCheckApplicationTypeForService(boolean checkApplicationTypeForService) {
		this.checkApplicationTypeForService = checkApplicationTypeForService;
	}
}
