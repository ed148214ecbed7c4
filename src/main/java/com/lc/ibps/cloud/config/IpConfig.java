/*
 * Holds the gateway's IP blacklist and whitelist, bound from properties under the "ip" prefix, and
 * answers whether an address falls in either list. Both checks work the same way: an empty address
 * or the all-range entry matches at once, otherwise each two-part entry is tried in list order and
 * the first match wins.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.util.IpV4Util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 黑白名单来源
 */
@Configuration
@ConfigurationProperties("ip")
public class IpConfig {
	
	/**
	 * A list entry equal to this exact string matches every address without any range check.
	 */
	private static final String ALL_IP = "0.0.0.0,0.0.0.0";
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private List<String> black;
	
	private List<String> white;
	
	public IpConfig(){
		black = new ArrayList<String>();
		white = new ArrayList<String>();
	}

	public List<String> getBlack() {
		return black;
	}
	
	public List<String> getWhite() {
		return white;
	}
	
	/**
	 * 是不是在白名单里面，先判断是不是全部都放开，否则就判读IP.
	 * @param ip
	 * @return
	 */
	public boolean isWhite(String ip){
		
		// An empty address counts as a match in both lists, so it is whitelisted and blacklisted
		// at the same time.
		if(BeanUtils.isEmpty(ip)){
			return true;
		}
		
		// 判定允许所有的IP
		if(white.contains(ALL_IP)){
			return true;
		}
		
		String[] sourceArray = null;
		for(String source : white){
			// 判断是否在允许范围内，支持 xxx.xxx.xxx.xxx, xxx.xxx.xxx.xxx 格式
			sourceArray = source.split(",");
			// Entries are split on commas without trimming; any entry that does not give exactly
			// two parts is logged and skipped rather than failing the whole check.
			if(sourceArray.length != 2){
				logger.warn("Illegal ip data [{}], right format is [{}].", source, ALL_IP);
				continue;
			}
			if (IpV4Util.checkSameSegment(sourceArray[0], IpV4Util.getIpV4Value(sourceArray[1]), ip)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 是不是在黑名单里面，先判断是不是全部都拦截，否则就判读IP.
	 * @param ip
	 * @return
	 */
public boolean isBlack(String ip){
		
		if(BeanUtils.isEmpty(ip)){
			return true;
		}
		
		// 判定拦截所有的IP
		if(black.contains(ALL_IP)){
			return true;
		}
		
		String[] sourceArray = null;
		for(String source : black){
			// 判断是否在拦截范围内，支持 xxx.xxx.xxx.xxx, xxx.xxx.xxx.xxx 格式
			sourceArray = source.split(",");
			if(sourceArray.length != 2){
				logger.warn("Illegal ip data [{}], right format is [{}].", source, ALL_IP);
				continue;
			}
			if (IpV4Util.checkSameSegment(sourceArray[0], IpV4Util.getIpV4Value(sourceArray[1]), ip)) {
				return true;
			}
		}
		
		return false;
	}
	
}
