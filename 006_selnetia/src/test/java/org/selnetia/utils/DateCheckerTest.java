package org.selnetia.utils;

import static org.junit.Assert.*;

import org.junit.Test;

/** The publication window DisplayFileAction checks (dd/mm/yyyy, an empty bound is no bound). */
public class DateCheckerTest {

	@Test
	public void publicationWindow() {
		assertTrue(DateChecker.checkDate("01/01/2000", "31/12/2999"));
		assertFalse(DateChecker.checkDate("01/01/2000", "31/12/2001"));
		assertFalse(DateChecker.checkDate("01/01/2999", ""));
		assertTrue(DateChecker.checkDate("", ""));
		assertTrue(DateChecker.checkDate("01/01/2000", ""));
		assertFalse(DateChecker.checkDate("", "01/01/2000"));
		assertTrue(DateChecker.checkDate("2000-01-01", ""));
	}
}
