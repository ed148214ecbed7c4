/*
 * End-to-end tests of the gateway, started on a random port with IP lists, routes and a rate limit
 * set as properties. Some routes point at a live Backend and others at closed ports, so the tests
 * see proxied answers, refusals and fallbacks. A refusal must come back as 401 with a JSON body
 * whose state is a StateEnum code and whose cause is fixed text. Tests share one Backend, so
 * counters and lastHeaders are read only around their own calls.
 */
package com.lc.ibps.cloud.gateway;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.api.base.constants.StateEnum;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The context is dropped after this class so later test classes do not reuse routes pointing at
 * this Backend, which stop() shuts down.
 */
@DirtiesContext
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"ip.white[0]=127.0.0.0,255.0.0.0", "ip.white[1]=198.51.100.0,255.255.255.0",
		"ip.black[0]=198.51.100.7,255.255.255.255",
		"zuul.routes.ibps-form-provider=/form/**", "zuul.routes.other-provider=/other/**",
		"zuul.routes.limited=/limited/**",
		"zuul.ratelimit.key-prefix=${random.uuid}",
		"zuul.ratelimit.policy-list.limited[0].limit=2",
		"zuul.ratelimit.policy-list.limited[0].refresh-interval=60",
		"zuul.ratelimit.policy-list.limited[0].type=origin"})
class GatewayTest {

	// Created when the class loads, before the context starts, so its port is known when routes()
	// supplies properties.
	static final Backend backend = new Backend();

	@DynamicPropertySource
	static void routes(DynamicPropertyRegistry registry) {
		// The platform service, used through /platform, and the limited route both reach the live
		// backend.
		registry.add("ibps-platform-provider.ribbon.listOfServers", backend::address);
		registry.add("limited.ribbon.listOfServers", backend::address);
		// Closed ports make these two services fail, which drives the fallback test.
		registry.add("ibps-form-provider.ribbon.listOfServers", Backend::closedAddress);
		registry.add("other-provider.ribbon.listOfServers", Backend::closedAddress);
	}

	@AfterAll
	static void stop() {
		backend.stop();
	}

	@Autowired
	TestRestTemplate rest;

	// headers are name, value pairs in order; an odd count makes headers[i + 1] throw
	// ArrayIndexOutOfBoundsException.
	ResponseEntity<String> call(HttpMethod method, String path, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(headers[i], headers[i + 1]);
		}
		// TestRestTemplate resolves the relative path against the gateway's random port.
		return rest.exchange(path, method, new HttpEntity<>(httpHeaders), String.class);
	}

	static JsonNode json(ResponseEntity<String> response) throws Exception {
		return new ObjectMapper().readTree(response.getBody());
	}

	// Each refusal must be 401 and carry both the expected state code and cause in its JSON body.
	static void assertRefused(ResponseEntity<String> response, StateEnum state, String cause) throws Exception {
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
		assertThat(json(response).get("state").asInt()).isEqualTo(state.getCode());
		assertThat(json(response).get("cause").asText()).isEqualTo(cause);
	}

	@Test
	void startLogsIgnoredServices(CapturedOutput output) {
		assertThat(output.getOut()).contains("ignore services ==> [*].");
	}

	@Test
	void requestWithoutTokenIsRefused() throws Exception {
		// The counter snapshot shows the refused request never reached the backend.
		int before = backend.requests;
		assertRefused(call(HttpMethod.GET, "/platform/a"), StateEnum.ILLEGAL_TOKEN, "access token is not correct!");
		assertThat(backend.requests).isEqualTo(before);
	}

	@Test
	void tokenInHeaderOrParameterIsProxiedWithGatewayMark() {
		// The token may come as a header or as the access_token query parameter; either way the
		// backend must see X-Authorization-gateway set to Y.
		ResponseEntity<String> response = call(HttpMethod.GET, "/platform/a", "X-Authorization-access_token", "t");
		assertThat(response.getBody()).isEqualTo("ok");
		assertThat(backend.lastHeaders.getFirst("X-Authorization-gateway")).isEqualTo("Y");
		// Cleared so the second check cannot pass on headers left over from the first call.
		backend.lastHeaders = null;
		assertThat(call(HttpMethod.GET, "/platform/a?access_token=t").getBody()).isEqualTo("ok");
		assertThat(backend.lastHeaders.getFirst("X-Authorization-gateway")).isEqualTo("Y");
	}

	@Test
	void blackListedCallerIsRefused() throws Exception {
		// The forwarded address lies inside the second white segment but matches the exact black
		// entry, so the black list must win.
		assertRefused(call(HttpMethod.GET, "/platform/a", "X-Authorization-access_token", "t", "X-Forwarded-For", "198.51.100.7"),
				StateEnum.ILLEGAL_IP, "IpAddr is forbidden!");
	}

	@Test
	void callerOutsideWhiteListIsRefused() throws Exception {
		// The socket address is loopback and allowed, so this refusal shows that the forwarded
		// header decides; the address is in neither white segment.
		assertRefused(call(HttpMethod.GET, "/platform/a", "X-Authorization-access_token", "t", "X-Forwarded-For", "192.0.2.1"),
				StateEnum.ILLEGAL_IP, "IpAddr is forbidden!");
	}

	@Test
	void unavailableServiceGetsItsFallback() throws Exception {
		// A fallback answers 200, not 401, with the unavailable service's name in the cause; a
		// second service must follow the same pattern.
		ResponseEntity<String> named = call(HttpMethod.GET, "/form/a", "X-Authorization-access_token", "t");
		assertThat(named.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(json(named).get("state").asInt()).isEqualTo(StateEnum.UNAVAILABLE_SERVICE.getCode());
		assertThat(json(named).get("cause").asText()).startsWith("服务【ibps-form-provider】不可用，");
		ResponseEntity<String> other = call(HttpMethod.GET, "/other/a", "X-Authorization-access_token", "t");
		assertThat(json(other).get("state").asInt()).isEqualTo(StateEnum.UNAVAILABLE_SERVICE.getCode());
		assertThat(json(other).get("cause").asText()).startsWith("服务【other-provider】不可用，");
	}

	@Test
	void corsPreflightAllowsAnyOriginWithoutCredentials() {
		// A preflight needs both Origin and Access-Control-Request-Method. The answer must allow
		// any origin, send no credentials flag and be cacheable for 18000 seconds, which is five
		// hours.
		ResponseEntity<String> response = call(HttpMethod.OPTIONS, "/platform/a",
				"Origin", "http://app.example", "Access-Control-Request-Method", "POST");
		assertThat(response.getHeaders().getAccessControlAllowOrigin()).isEqualTo("*");
		assertThat(response.getHeaders().getAccessControlAllowCredentials()).isFalse();
		assertThat(response.getHeaders().getAccessControlMaxAge()).isEqualTo(18000L);
	}

	@Test
	void rateLimitIsKeptPerMethod() {
		// With a limit of 2, the third GET gets 429, but a POST on the same path still passes, so
		// the counters are kept apart per HTTP method.
		assertThat(call(HttpMethod.GET, "/limited/a", "X-Authorization-access_token", "t").getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(call(HttpMethod.GET, "/limited/a", "X-Authorization-access_token", "t").getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(call(HttpMethod.GET, "/limited/a", "X-Authorization-access_token", "t").getStatusCode()).isEqualTo(HttpStatus.TOO_MANY_REQUESTS);
		assertThat(call(HttpMethod.POST, "/limited/a", "X-Authorization-access_token", "t").getStatusCode()).isEqualTo(HttpStatus.OK);
	}
}
