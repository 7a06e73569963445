/*
 * Fixes by example what CheckValidUtil accepts and the exact text StringUtil makes from lists and
 * back; each test is independent, so a changed rule fails as one assertion.
 */
package com.ralbera.middleware.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The input rules the log-in, register and edit screens rest on (CheckValidUtil), and the ";" list form that the
 * stores and the LIKE '%id%' queries rest on (StringUtil).
 */
public class InputRulesTest {

	@Test
	public void mobileIsElevenDigitsStartingWithOne() {
		assertTrue(CheckValidUtil.isValidPhoneNum("13812345678"));
		// A first digit other than 1, only ten digits or a letter each fail; null gives false, not
		// an exception.
		assertFalse(CheckValidUtil.isValidPhoneNum("23812345678"));
		assertFalse(CheckValidUtil.isValidPhoneNum("1381234567"));
		assertFalse(CheckValidUtil.isValidPhoneNum("1381234567a"));
		assertFalse(CheckValidUtil.isValidPhoneNum(null));
	}

	@Test
	public void telephoneTakesAreaCodeExtensionAndMobile() {
		assertTrue(CheckValidUtil.isValidTelePhoneNum("0571-88888888"));
		assertTrue(CheckValidUtil.isValidTelePhoneNum("+86-571-88888888-123"));
		// the reset-password screen checks an 11-digit mobile with this rule
		assertTrue(CheckValidUtil.isValidTelePhoneNum("13812345678"));
		// Six bare digits fail, and so do letters in the local number after an area code.
		assertFalse(CheckValidUtil.isValidTelePhoneNum("123456"));
		assertFalse(CheckValidUtil.isValidTelePhoneNum("0571-8888abcd"));
	}

	@Test
	public void emailNeedsUserAndDottedDomain() {
		assertTrue(CheckValidUtil.isValidEmail("li.si@example.com.cn"));
		// No dot after the @, no @ at all, or an empty string each fail.
		assertFalse(CheckValidUtil.isValidEmail("li.si@example"));
		assertFalse(CheckValidUtil.isValidEmail("li.si.example.com"));
		assertFalse(CheckValidUtil.isValidEmail(""));
	}

	@Test
	public void specialCharactersByFieldKind() {
		// Spaces, brackets, '-', '#' and Chinese text pass; a single quote, an ASCII ';' or a
		// backslash is flagged, and null is not.
		assertFalse(CheckValidUtil.isHaveSpecialCharacters("张三 (北京) 1-2#"));
		assertTrue(CheckValidUtil.isHaveSpecialCharacters("O'Neil"));
		assertTrue(CheckValidUtil.isHaveSpecialCharacters("a;b"));
		assertTrue(CheckValidUtil.isHaveSpecialCharacters("a\\b"));
		assertFalse(CheckValidUtil.isHaveSpecialCharacters(null));
		// customer and companion fields hold names joined by ";", and refuse the full-width semicolon
		assertFalse(CheckValidUtil.isHaveSpecialCharacters("张三；李四"));
		assertTrue(CheckValidUtil.isHaveSpecialCharactersEX("张三；李四"));
		assertFalse(CheckValidUtil.isHaveSpecialCharactersEX("a;b;"));
		// the remark may hold ";" but no quotation marks
		assertFalse(CheckValidUtil.isHaveSpecialQuotation("先拜访;再签到"));
		assertTrue(CheckValidUtil.isHaveSpecialQuotation("\"重要\""));
	}

	@Test
	public void listIsStoredAsSemicolonTerminatedText() {
		// Each item, the last one too, ends in ';'; an empty list gives "" while null stays null.
		assertEquals("12;345;", StringUtil.transformListToString(Arrays.asList("12", "345")));
		assertEquals("", StringUtil.transformListToString(new ArrayList<String>()));
		assertNull(StringUtil.transformListToString(null));
		assertEquals(Arrays.asList("12", "345"), StringUtil.transformStringToList("12;345;"));
		// The trailing ';' leaves no empty item behind, but "" parses to null, not to an empty
		// list.
		assertNull(StringUtil.transformStringToList(""));
	}

	@Test
	public void inListIsQuotedAndCommaSeparated() {
		// Items are quoted and comma-joined with no trailing comma; a quote inside an item is
		// doubled as in SQL, so a'b gives 'a''b', and null gives "" rather than null.
		assertEquals("'1','2'", StringUtil.transformListToStringEX(Arrays.asList("1", "2")));
		assertEquals("'a''b'", StringUtil.transformListToStringEX(Arrays.asList("a'b")));
		assertEquals("", StringUtil.transformListToStringEX(null));
	}
}
