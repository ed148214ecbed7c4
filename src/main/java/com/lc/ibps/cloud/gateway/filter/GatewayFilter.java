/*
 * Runs first among these pre filters and marks each request as allowed. The IP and token filters
 * after it run only while "isSuccess" is true, so this is what lets them check the request. When
 * ribbon proxying is enabled, it also stores the client IP in a thread-bound RequestLocal for code
 * running later on the same thread.
 */
package com.lc.ibps.cloud.gateway.filter;

import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Description:  自定义过滤器实现；网关验证
 * </pre>
 *
 */
@Component
public class GatewayFilter extends ZuulFilter {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private ApplicationConfig applicationConfig;


    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();

        String ip = RequestUtil.getIpAddr(ctx.getRequest());

        if (logger.isDebugEnabled()) {
            logger.debug("running gateway filter.");
            logger.debug("request ip {}.", ip);
        }

        if (applicationConfig.isRibbonProxy()) {
            // ip线程内共享
            RequestLocal newRequestLocal = new RequestLocal();
            newRequestLocal.setIp(ip);
            // The IP is stored only when isRibbonProxy returns true; otherwise RequestLocal is not
            // touched here.
            RequestLocal.setCurrent(newRequestLocal);
        }

        ctx.setSendZuulResponse(true);
        ctx.setResponseStatusCode(200);
        // Seeding the flag true is what enables the later filters; without it, their shouldFilter
        // returns false and none of them run.
        ctx.set("isSuccess", true);
        // The header is added to the request forwarded downstream, with the value Y.
        ctx.addZuulRequestHeader("X-Authorization-gateway", "Y");
        return null;
    }

    @Override
    public boolean shouldFilter() {
        return true;
    }

    @Override
    public int filterOrder() {
        // This is the lowest possible order, so it runs before WhiteIpFilter, BlackIpFilter and
        // PermissionFilter.
        return Integer.MIN_VALUE;
    }

    @Override
    public String filterType() {
        return "pre";
    }

}
