/*
 * Unit tests for IpConfig's white and black lists, whose entries are "address,mask" strings; an
 * address is listed when it falls in an entry's segment.
 */
package com.lc.ibps.cloud.config;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class IpConfigTest {

	@Test
	void addressInsideOrOutsideListedSegment() {
		IpConfig config = new IpConfig();
		config.getWhite().add("192.168.1.0,255.255.255.0");
		config.getBlack().add("10.1.0.0,255.255.0.0");
		assertThat(config.isWhite("192.168.1.77")).isTrue();
		assertThat(config.isWhite("192.168.2.77")).isFalse();
		assertThat(config.isBlack("10.1.200.3")).isTrue();
		assertThat(config.isBlack("10.2.0.3")).isFalse();
	}

	@Test
	void allowAllEntry() {
		IpConfig config = new IpConfig();
		// An all-zero mask makes any address match, in either list.
		config.getWhite().add("0.0.0.0,0.0.0.0");
		config.getBlack().add("0.0.0.0,0.0.0.0");
		assertThat(config.isWhite("203.0.113.9")).isTrue();
		assertThat(config.isBlack("203.0.113.9")).isTrue();
	}

	@Test
	void illegalEntryIsSkipped() {
		IpConfig config = new IpConfig();
		// An entry without a mask must be skipped, so the valid entry after it still matches.
		config.getWhite().add("192.168.1.0");
		config.getWhite().add("192.168.1.0,255.255.255.0");
		assertThat(config.isWhite("192.168.1.5")).isTrue();
	}

	@Test
	void emptyAddress() {
		IpConfig config = new IpConfig();
		// Empty and null addresses are expected to count as listed in both lists.
		assertThat(config.isWhite("")).isTrue();
		assertThat(config.isBlack(null)).isTrue();
	}
}
