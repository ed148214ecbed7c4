/*
 * Base for code that Spring Boot runs once the application has started. run ignores the
 * command-line arguments and hands control straight to the subclass hook ext.
 */
package com.lc.ibps.cloud.bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.util.ClassUtils;

/**
 * 启动完成后执行的入口，子类在 ext() 中扩展。
 */
public abstract class AbstractCommandLineRunner implements CommandLineRunner {

	/**
	 * getUserClass strips a CGLIB proxy subclass, so log lines carry the subclass's own class
	 * name.
	 */
	protected Logger logger = LoggerFactory.getLogger(ClassUtils.getUserClass(getClass()));

	protected abstract void ext();

	@Override
	public void run(String... args) throws Exception {
		ext();
	}
}
