/*
 * Registers the gateway's shared beans: a CORS filter for every path, a rate-limit key generator
 * and error handler for the Zuul rate-limit library, and a set of Zuul fallback providers. Each
 * fallback provider is a separate DefaultFallbackProvider instance. One has no route and so
 * answers for any route without its own provider, while each of the others is tied to one service
 * route id. The beans do not depend on one another, so their declaration order does not matter.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.cloud.gateway.fallback.DefaultFallbackProvider;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.RateLimitKeyGenerator;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.RateLimitUtils;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.properties.RateLimitProperties;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.repository.DefaultRateLimiterErrorHandler;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.repository.RateLimiterErrorHandler;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.support.DefaultRateLimitKeyGenerator;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.netflix.zuul.filters.Route;
import org.springframework.cloud.netflix.zuul.filters.route.FallbackProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

@Configuration
public class InitialConfigure {
	/**
	 * Shared with the anonymous rate-limit error handler below, which has no logger of its own.
	 */
	private static Logger logger = LoggerFactory.getLogger(InitialConfigure.class);

	@Bean
	public CorsFilter corsFilter() {
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        CorsConfiguration config = buildCorsConfig();
        source.registerCorsConfiguration("/**", config);
        return new CorsFilter(source);
    }

    private CorsConfiguration buildCorsConfig() {
        CorsConfiguration config = new CorsConfiguration();
        // Credentials are off while origin, header and method are all wildcards, so any site may
        // call the gateway, but browsers reject responses to cross-origin calls that carry
        // credentials.
        config.setAllowCredentials(false);
        config.addAllowedOrigin("*");
        config.addAllowedHeader("*");
        config.addAllowedMethod("*");
        // Browsers may cache preflight results for 18000 seconds, which is five hours.
        config.setMaxAge(18000L);
        return config;
    }
    
    /**
     * Customized {@link RateLimitKeyGenerator} that appends the request method to the default rate limit key.
     */
    @Bean
    public RateLimitKeyGenerator rateLimitKeyGenerator(RateLimitProperties properties, RateLimitUtils rateLimitUtils) {
        // Extends the library's default generator instead of replacing it, so the key parts built
        // from the configured policy stay the same and only a suffix is added.
        return new DefaultRateLimitKeyGenerator(properties, rateLimitUtils) {
            @Override
            public String key(HttpServletRequest request, Route route, RateLimitProperties.Policy policy) {
                // Appending the HTTP method splits the counters per verb: if the default key were
                // K, a GET and a POST on the same route become K:GET and K:POST, and each uses up
                // its own limit.
                return super.key(request, route, policy) + ":" + request.getMethod();
            }
        };
    }
	
    /**
     * Error handler that only logs rate limiter repository failures.
     */
    @Bean
    public RateLimiterErrorHandler rateLimitErrorHandler() {
        // Each override only logs and never rethrows, so a failure to read or store counters in
        // the rate-limit repository shows up in the log rather than being raised from these
        // callbacks.
        return new DefaultRateLimiterErrorHandler() {
            @Override
            public void handleSaveError(String key, Exception e) {
                // The key argument is not logged, only the exception message and stack trace.
                logger.error(e.getMessage(), e);
            }

            @Override
            public void handleFetchError(String key, Exception e) {
            	logger.error(e.getMessage(), e);
            }

            @Override
            public void handleError(String msg, Exception e) {
            	// The msg argument is ignored here, and the exception's own message is logged
            	// instead.
            	logger.error(e.getMessage(), e);
            }
        };
    }
    
    /** 
     * 未指定路由的降级处理，对所有服务生效。
     **/
    @Bean
    public FallbackProvider routeZuulFallbackProvider(){
    	// No route is set, so getRoute falls back to "*" and Zuul uses this provider for any route
    	// that has no provider of its own.
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeOauthZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	// The route string must equal the Zuul route id exactly; if it does not, that service
    	// stays on the default provider above.
    	routeZuulFallback.setRoute("ibps-oauthserver-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routePlatformFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-platform-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeFileZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-fileserver-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeTimerZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-timer-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeMsgZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-messageserver-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeIdentifierZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-identifier-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeOfficeZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-office-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeFormZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-form-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeBpmnZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-bpmn-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeReportZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-report-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routePortalZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-portal-provider");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeOrg1ZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	// The six org providers differ only in their numeric suffix, and each suffix is a separate
    	// route id, so another org instance would need its own bean.
    	routeZuulFallback.setRoute("ibps-org-provider1");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeOrg2ZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-org-provider2");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeOrg3ZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-org-provider3");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeOrg4ZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-org-provider4");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeOrg5ZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-org-provider5");
    	return routeZuulFallback;
    }
    
    @Bean
    public FallbackProvider routeOrg6ZuulFallbackProvider(){
    	DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
    	routeZuulFallback.setRoute("ibps-org-provider6");
    	// This is the last provider of eighteen: one default and seventeen tied to routes, each
    	// its own instance so that setRoute on one never affects another.
    	return routeZuulFallback;
    }

}
