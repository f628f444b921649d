/*
 * Pins down the contact rules by asserting outcomes in com.hs.ttmail.util and com.hs.ttmail.vo.
 * NameListProvider.getFiles must group a Chinese name and two Hangul names without throwing, and
 * getUserFWD must turn a mixed Latin and Hangul name into a key. NameSort must rank two equal
 * spellings consistently in both directions. ContactVo must be equal by phone number alone, and
 * MailContactsVo.toJson must give JSON that org.json can read back with its groups in order. Each
 * test builds fresh objects through the contact and group helpers.
 */
package com.hs.ttmail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hs.ttmail.vo.ContactGroupVo;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.MailContactsVo;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The rules contact lists rest on: grouping and order by name, equality by number, the groups' JSON. */
public class ContactRulesTest {

	@Test
	public void namesOutsideGbkAreGroupedAndSpelledWithoutFailing() {
		// One Chinese and two Hangul names go in; the expected count of five is more than the
		// three contacts given, so the returned list holds entries beyond the input ones.
		List<ContactVo> grouped = NameListProvider.getFiles(Arrays.asList(contact("李雷", "13800000001"),
				contact("한나", "13800000002"), contact("하나", "13800000003")));
		assertEquals(5, grouped.size());
		// The expected key keeps the Latin letters in lower case and ends in "0" where the name
		// ends in a Hangul character.
		assertEquals("hi0", NameListProvider.getUserFWD("Hi한"));
		// the first contact of an empty sorted list, then one more
		NameListProvider.add2List(contact("Bob", "13800000004"));
		// Neither add2List call is followed by an assertion, so this part fails only if a call
		// throws.
		NameListProvider.add2List(contact("Ann", "13800000005"));
	}

	@Test
	public void sameSpellingsCompareTheSameBothWays() {
		// Same nickname and spelling but different numbers, so the two contacts are not equal
		// objects.
		ContactVo a = contact("LiLei", "13800000001");
		ContactVo b = contact("LiLei", "13800000002");
		a.setSpellingName("LiLei");
		b.setSpellingName("LiLei");
		NameSort sort = new NameSort();
		// Checks antisymmetry by sign only: if compare(a, b) gives 1, compare(b, a) must give -1,
		// and both giving 0 also passes, whatever the magnitudes.
		assertEquals(-Integer.signum(sort.compare(a, b)), Integer.signum(sort.compare(b, a)));
	}

	@Test
	public void contactsAreEqualByNumberAndNeverToOtherThings() {
		ContactVo a = contact("Ann", "13800000001");
		// A different nickname with the same phone number is expected to count as equal.
		assertTrue(a.equals(contact("Anna", "13800000001")));
		assertFalse(a.equals(null));
		// A String holding the very same number must still be unequal, so a match needs a
		// ContactVo.
		assertFalse(a.equals("13800000001"));
		// A ContactVo with no number set must answer false rather than throw when compared with
		// one that has a number.
		assertFalse(new ContactVo().equals(a));
	}

	@Test
	public void contactGroupsMakeOneJsonArray() throws Exception {
		MailContactsVo contacts = new MailContactsVo();
		contacts.setContactGroups(Arrays.asList(group("1", "家人"), group("2", "同事")));
		// Parsing with org.json makes the test fail on malformed output or on a missing
		// contactGroups array.
		JSONObject json = new JSONObject(contacts.toJson());
		assertEquals(2, json.getJSONArray("contactGroups").length());
		// The second group given must come back at index 1, so toJson keeps the list order.
		assertEquals("同事", json.getJSONArray("contactGroups").getJSONObject(1).getString("groupName"));
	}

	/**
	 * Only the nickname and phone number are set; the spelling and other fields keep whatever a
	 * new ContactVo starts with.
	 */
	private static ContactVo contact(String name, String phone) {
		ContactVo vo = new ContactVo();
		vo.setNickName(name);
		vo.setPhoneNum(phone);
		return vo;
	}

	private static ContactGroupVo group(String id, String name) {
		ContactGroupVo vo = new ContactGroupVo();
		vo.setGroupId(id);
		vo.setGroupName(name);
		return vo;
	}
}
