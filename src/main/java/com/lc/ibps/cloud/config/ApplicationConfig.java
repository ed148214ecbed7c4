/*
 * Spring bean bound to properties under the application prefix. Its one flag, ribbonProxy, binds
 * from application.ribbon-proxy and defaults to false when unset.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 应用设置
 */
@Configuration
@ConfigurationProperties("application")
public class ApplicationConfig {

	private boolean ribbonProxy;

	public boolean isRibbonProxy() {
		return ribbonProxy;
	}

	public void setRibbonProxy(boolean ribbonProxy) {
		this.ribbonProxy = ribbonProxy;
	}
}
