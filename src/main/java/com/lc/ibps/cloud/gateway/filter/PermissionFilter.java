/*
 * Requires an access token on each request that passed the earlier filters. It looks first at the
 * X-Authorization-access_token header and then at the access_token request parameter. Only the
 * token's presence is checked, not its value. With a token, the request goes through and
 * "isSuccess" stays true; without one, routing stops and the gateway answers 401 with an
 * ILLEGAL_TOKEN result.
 */
package com.lc.ibps.cloud.gateway.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Description:  权限验证
 * </pre>
 *
 */
@Component
public class PermissionFilter extends ZuulFilter {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();
        if (logger.isDebugEnabled()) {
            logger.debug("Running PermissionFilter.");
        }

        String accessTokenHeader = request.getHeader("X-Authorization-access_token");
        String accessTokenParameter = request.getParameter("access_token");
        // The header wins over the parameter, and a blank value counts as absent: an empty header
        // with parameter "abc" yields "abc", and both empty yields null.
        String accessToken = (StringUtil.isBlank(accessTokenHeader)) ? (StringUtil.isBlank(accessTokenParameter) ? null : accessTokenParameter) : accessTokenHeader;

        if (null != accessToken) {
            // These repeat what GatewayFilter already set, so the request is forwarded normally.
            ctx.setSendZuulResponse(true);
            ctx.setResponseStatusCode(200);
            ctx.set("isSuccess", true);
        } else {
            // Forwarding stops, so the 401 and the body below are returned by the gateway itself.
            ctx.setSendZuulResponse(false);
            ctx.setResponseStatusCode(401);
            APIResult<Void> result = new APIResult<>();
            result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
            result.setCause("access token is not correct!");
            ctx.setResponseBody(result.toString());
            ctx.set("isSuccess", false);
        }
        return null;
    }

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();
        // The check is skipped if an IP filter has already set the flag false, or if the flag was
        // never set.
        return ctx.containsKey("isSuccess") && null != ctx.get("isSuccess") && (boolean) ctx.get("isSuccess");
    }

    @Override
    public int filterOrder() {
        // This runs last of these filters, after the IP checks at MIN_VALUE + 1 and MIN_VALUE + 2.
        return Integer.MIN_VALUE + 4;
    }

    @Override
    public String filterType() {
        return "pre";
    }

}
