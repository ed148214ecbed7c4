/*
 * Starts the gateway as a Spring Boot application with service discovery, Feign clients, Hystrix
 * and the Zuul proxy switched on, while data source, JPA and transaction manager
 * auto-configuration are left out. Once the context is up, the inherited command-line runner hook
 * runs and then logs the services Zuul was told not to proxy.
 */
package com.lc.ibps;

import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.hystrix.EnableHystrix;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;

@EnableDiscoveryClient
@EnableFeignClients
@EnableHystrix
@EnableZuulProxy
@SpringBootApplication
@EnableAutoConfiguration(exclude = {DataSourceAutoConfiguration.class, HibernateJpaAutoConfiguration.class, DataSourceTransactionManagerAutoConfiguration.class})
public class ZuulApplication extends AbstractCommandLineRunner {

	// Bound from the zuul properties by Spring Cloud and read only in run.
	@Autowired
	private ZuulProperties zuulProperties;

	@Override
	protected void ext() {

	}

	public static void main(String[] args) throws IOException {
		SpringApplication.run(ZuulApplication.class, args);
	}

	/**
	 * 输出忽略不需要代理的服务名称。
	 */
	@Override
	public void run(String... args) throws Exception {
		// The parent's run executes first, so its startup work comes before the log line.
		super.run(args);
		logger.info("ignore services ==> {}.", zuulProperties.getIgnoredServices());
	}
}
