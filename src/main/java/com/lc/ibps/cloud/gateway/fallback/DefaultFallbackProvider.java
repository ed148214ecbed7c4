/*
 * Supplies the reply Zuul sends when a routed service cannot be reached. Instead of an error
 * status it returns 200 with a JSON content type and an APIResult body whose state marks the
 * service unavailable. The provider answers for the route set through setRoute, or for every route
 * when none was set.
 */
package com.lc.ibps.cloud.gateway.fallback;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.netflix.zuul.filters.route.FallbackProvider;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;

public class DefaultFallbackProvider implements FallbackProvider {

	private static Logger logger = LoggerFactory.getLogger(DefaultFallbackProvider.class);
	private static final String DEFAULT_ROUTE = "*";

	private String route;
	
	public void setRoute(String route) {
		this.route = route;
	}
	
	@Override
	public String getRoute() {
		// A blank route is replaced with "*" and stored, so later calls skip this check and return
		// the wildcard.
		if(StringUtil.isBlank(route)) {
			route = DEFAULT_ROUTE;
		}
		logger.debug("route = {}.", route);
		return route;
	}

	@Override
	public ClientHttpResponse fallbackResponse(String route, Throwable cause) {
		
		logger.debug("cause is {}null.", (cause == null ? "" : "not "));
		
		logger.debug("服务【{}】不可用", route, cause);
		return new ClientHttpResponse() {
			@Override
			public HttpStatus getStatusCode() throws IOException {
				// The status is always 200, so callers must read the state code in the body to see
				// the failure; the raw code and reason phrase below are derived from it.
				return HttpStatus.OK;
			}

			@Override
			public int getRawStatusCode() throws IOException {
				return this.getStatusCode().value();
			}

			@Override
			public String getStatusText() throws IOException {
				return this.getStatusCode().getReasonPhrase();
			}

			// There is nothing to release, since the body is an in-memory byte stream.
			@Override
			public void close() {
			}

			@Override
			public InputStream getBody() throws IOException {
				// 统一返回服务不可用结果
				APIResult<Void> result = new APIResult<Void>();
				result.setState(StateEnum.UNAVAILABLE_SERVICE.getCode());
				// Here route is the parameter Zuul passes in, not the field. With route
				// ibps-form-provider and cause message M, the text reads
				// 服务【ibps-form-provider】不可用，M, and a null cause yields the word null.
				result.setCause("服务【" + route + "】不可用，" + (null == cause ? "null" : cause.getMessage()));
				return new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
			}

			@Override
			public HttpHeaders getHeaders() {
				HttpHeaders headers = new HttpHeaders();
				MediaType mt = new MediaType("application", "json", Charset.forName("UTF-8"));
				headers.setContentType(mt);
				return headers;
			}
		};
	}
}
