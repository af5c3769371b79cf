/*
 * Plain unit checks with no Spring context: EnvProperties lookups by one or two keys,
 * DoubleUtil.valueOf parsing, and Round.round rounding.
 */
package com.jalnerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.jalnerix.spring.config.env.EnvProperties;
import com.jalnerix.util.num.DoubleUtil;
import com.jalnerix.util.round.Round;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * EnvProperties (spring/config/env), DoubleUtil.valueOf and Round.round.
 */
public class SmallUtilitiesTest {

	@Test
	public void readSettingsNumbersAndRoundHalfUp() {
		EnvProperties env = new EnvProperties();
		// Values come back trimmed and as text. A missing key at either level gives an empty
		// string.
		env.setEnv(Map.of("name", " backend ", "db", Map.of("url", " jdbc:x ", "pool", 5)));
		assertEquals(List.of("backend", "jdbc:x", "5", "", "", ""), List.of(env.getProperty("name"),
				env.getProperty("db", "url"), env.getProperty("db", "pool"), env.getProperty("none"),
				env.getProperty("db", "none"), env.getProperty("none", "url")));

		// null and blank text read as 0.0, and numbers pass through unchanged. Text that is no
		// number throws.
		assertEquals(List.of(2.5, 0.0, 0.0, 3.0), List.of(DoubleUtil.valueOf(" 2.50 "), DoubleUtil.valueOf(null),
				DoubleUtil.valueOf(" "), DoubleUtil.valueOf(3)));
		assertThrows(NumberFormatException.class, () -> DoubleUtil.valueOf("abc"));

		// 1.005 and 2.675 are not exact in binary, yet they round up, and -1.005 gives -1.01. One
		// argument means two places.
		assertEquals(List.of(1.01, 2.68, -1.01, 1.2), List.of(Round.round(1.005), Round.round(2.675),
				Round.round(-1.005), Round.round(1.2)));
		assertEquals(List.of(1.235, 2.0), List.of(Round.round(1.23456, 3), Round.round(1.5, 0)));
	}
}
