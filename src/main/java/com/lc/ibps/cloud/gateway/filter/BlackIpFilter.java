/*
 * Rejects requests whose client IP is on the configured blacklist, as a Zuul pre filter. It runs
 * only while the shared "isSuccess" flag in the request context is true, which GatewayFilter sets
 * earlier. On a match it stops routing, answers 401 with an ILLEGAL_IP result body, and sets the
 * flag false so that later filters reading it skip the request.
 */
package com.lc.ibps.cloud.gateway.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.config.IpConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Description:  自定义过滤器实现；设置黑名单
 * </pre>
 *
 */
@Component
public class BlackIpFilter extends ZuulFilter {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private IpConfig ipConfig;


    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();

        if (logger.isDebugEnabled()) {
            logger.debug("running black filter.");
        }

        // The address comes from RequestUtil.getIpAddr, the same call WhiteIpFilter uses, so both
        // lists are checked against the same value.
        String ip = RequestUtil.getIpAddr(ctx.getRequest());

        // 判断ip是否为黑名单IP，若在，则拒绝请求
        boolean isBlack = ipConfig.isBlack(ip);
        // The list is turned into JSON only when debug logging is on, so that work is avoided
        // otherwise.
        if (logger.isDebugEnabled()) {
            logger.debug("black ip list is {}.", JacksonUtil.toJsonString(ipConfig.getBlack()));
        }

        if (isBlack) {
            // With this set to false, Zuul does not forward the request, and the status and body
            // set below become the gateway's own response.
            ctx.setSendZuulResponse(false);
            ctx.setResponseStatusCode(401);
            APIResult<Void> result = new APIResult<>();
            result.setState(StateEnum.ILLEGAL_IP.getCode());
            result.setCause("IpAddr is forbidden!");
            ctx.setResponseBody(result.toString());
            // Clearing the flag makes PermissionFilter's shouldFilter return false, so a
            // blacklisted request is never token-checked.
            ctx.set("isSuccess", false);
            logger.warn("IpAddr {} is forbidden!", ip);
        }
        return null;
    }

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();
        // All three checks must pass: a missing key or a null value gives false before the cast
        // would unbox null.
        return ctx.containsKey("isSuccess") && null != ctx.get("isSuccess") && (boolean) ctx.get("isSuccess");
    }

    @Override
    public int filterOrder() {
        // Lower orders run first, so this runs after WhiteIpFilter (MIN_VALUE + 1) and before
        // PermissionFilter (MIN_VALUE + 4).
        return Integer.MIN_VALUE + 2;
    }

    @Override
    public String filterType() {
        return "pre";
    }

}
