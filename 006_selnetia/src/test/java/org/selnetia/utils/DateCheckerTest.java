/*
 * Checks DateChecker's publication window on dd/MM/yyyy day strings counted from today: a today
 * between the bounds passes, one outside fails, an empty bound stays open, and an unparsable date
 * counts as absent.
 */
package org.selnetia.utils;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateCheckerTest {

	private static String day(int offset) {
		// The offset is in whole days: 86400000 ms is one day, and the long literal makes the
		// product long, so day(-2) moves the clock back 172800000 ms before formatting.
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	@Test
	public void publicationWindow() {
		assertTrue("inside", DateChecker.checkDate(day(-2), day(2)));
		assertFalse("before", DateChecker.checkDate(day(2), day(5)));
		assertFalse("after", DateChecker.checkDate(day(-5), day(-2)));
		assertTrue("open end", DateChecker.checkDate(day(-2), ""));
		assertFalse("open start, ended", DateChecker.checkDate("", day(-2)));
		assertTrue("no bounds", DateChecker.checkDate("", ""));
	}

	@Test
	public void malformedDateCountsAsAbsent() {
		assertNull(DateChecker.parseDate("2024-01-01"));
		assertTrue(DateChecker.checkDate("junk", day(2)));
	}
}
