/*
 * Tests StringUtil's bank card check (digits only, with a check digit) and its ID number check
 * (digits, a birth date, length, and a final check character that may be X).
 */
package com.teltalio.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void bankCardNumbersPassTheLuhnCheckIncludingCheckDigitZero() {
		assertTrue(StringUtil.isBankCardNumber("6222021234567800010"));
		// The same digits with the last one changed from 4 to 5 must fail, so the last digit is
		// checked.
		assertTrue(StringUtil.isBankCardNumber("6217000000000000004"));
		assertFalse(StringUtil.isBankCardNumber("6217000000000000005"));
		assertFalse(StringUtil.isBankCardNumber("62170000000000000A4"));
	}

	@Test
	public void idNumbersNeedDigitsABirthDateAndTheirCheckCharacter() {
		assertTrue(StringUtil.isIDs("11010519491231002X"));
		assertTrue(StringUtil.isIDs("110105198001010016"));
		assertFalse(StringUtil.isIDs("110105198001010017"));
		assertFalse(StringUtil.isIDs("1101051980A1010016"));
		assertFalse(StringUtil.isIDs("1101051980010100"));
	}
}
