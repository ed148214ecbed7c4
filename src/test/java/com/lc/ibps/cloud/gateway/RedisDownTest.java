/*
 * Checks that the gateway keeps proxying when Redis cannot be reached. Redis is pointed at a
 * closed loopback port with a short timeout. A request through the gateway must still return the
 * backend's ok, while an ERROR line from InitialConfigure appears in the captured output.
 */
package com.lc.ibps.cloud.gateway;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@DirtiesContext
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.redis.timeout=500ms")
class RedisDownTest {

	static final Backend backend = new Backend();

	@DynamicPropertySource
	static void settings(DynamicPropertyRegistry registry) {
		registry.add("ibps-platform-provider.ribbon.listOfServers", backend::address);
		// closedAddress gives "localhost:port"; the part after the colon becomes a Redis port with
		// nothing listening on it.
		registry.add("spring.redis.port", () -> Backend.closedAddress().split(":")[1]);
	}

	@AfterAll
	static void stop() {
		backend.stop();
	}

	@Autowired
	TestRestTemplate rest;

	@Test
	void requestPassesAndErrorIsLogged(CapturedOutput output) {
		assertThat(rest.getForObject("/platform/a?access_token=t", String.class)).isEqualTo("ok");
		// The pattern matches the ERROR level and the shortened logger name as Spring Boot's
		// default console log format prints them.
		assertThat(output.getOut()).containsPattern("ERROR .* c\\.lc\\.ibps\\.cloud\\.config\\.InitialConfigure");
	}
}
