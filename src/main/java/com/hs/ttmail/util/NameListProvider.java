/*
 * Groups contacts under letter headings and builds letter keys from names, based on each name's
 * first character. 'A'–'Z' and 'a'–'z' map straight to a letter, and other characters up to 255 go
 * under "#". Characters above 255 are GBK-encoded, and their zone*100+position code is looked up
 * in secPosvalueList. getFiles fills the shared static mymap with one list per heading, each
 * starting with a header ContactVo of contactType -1, then joins the lists in firstname order.
 * isStringbig and getHANZIbig give the ordering used by the binary-search inserts, and gettheChar
 * with getUserFWD turns a whole name into a lowercase letter key.
 */
package com.hs.ttmail.util;

import com.hs.ttmail.vo.ContactVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameListProvider {
	/**
	 * Upper bound of add2List's binary search; because it is a static field, it is shared by all
	 * callers and is reset from sortedContacts' size at the start of each call.
	 */
	private static int lastIndex;
	public static boolean iscacheSet = false;
	/**
	 * Shared list that add2List keeps ordered by isStringbig; add2List only ever inserts into it.
	 */
	private static List<ContactVo> sortedContacts = new ArrayList<ContactVo>();
	/**
	 * Heading names: index 0 is "#" and index k (1–26) is the k-th letter, so 'A' (65) lands at 65
	 * - 64 = 1 and a secPosvalueList slot n lands at n + 1.
	 */
	private static String[] firstname = new String[] { "#", "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Digit strings used by getUserFWD when gettheChar returns 10 or less.
	 */
	private static String[] num = new String[] { "0", "1", "2", "3", "4", "5",
			"6", "7", "8" };
	/**
	 * Heading name to that heading's list; it is cleared at the start of each getFiles call and
	 * filled by both getFiles and getKion through this static field.
	 */
	private static Map<String, List<ContactVo>> mymap = new HashMap<String, List<ContactVo>>();
	/**
	 * Ascending bounds: a code c falls in slot n (0–25) when secPosvalueList[n] <= c <
	 * secPosvalueList[n + 1]; codes below the first entry or at or above the last match no slot.
	 */
	private static final int[] secPosvalueList = { 1601, 1637, 1833, 2078,
			2274, 2302, 2433, 2594, 2786, 2787, 3106, 3212, 3472, 3635, 3722,
			3730, 3858, 4027, 4086, 4390, 4558, 4559, 4560, 4684, 4925, 5249,
			5600 };

	/**
	 * 按首字母分组排序，支持中文和英文两种形式
	 */
	public static List<ContactVo> getFiles(List<ContactVo> file) {
		// Clearing first means each call starts without headings left over from an earlier call.
		mymap.clear();
		List<ContactVo> mylist = new ArrayList<ContactVo>();
		for (ContactVo vo : file) {
			int i = getKion(vo.getNickName(), vo);
			// i==-1时，getKion已经把该联系人放入分组
			if (i != -1) {
				// i is a slot 0–25, or 0 from getKion's fallback, so firstname[i + 1] is the
				// letter heading; for example, slot 2 gives "C".
				if (mymap.containsKey(firstname[i + 1])) {
					// Contacts reaching this point are inserted in binary-search order, while
					// getKion puts letter and other contacts straight after the header.
					addgroup2List(mymap.get(firstname[i + 1]), vo);
				} else {
					List<ContactVo> listVo = new ArrayList<ContactVo>();
					ContactVo firstVo = new ContactVo();
					firstVo.setNickName(firstname[i + 1]);
					// Headers are marked by contactType -1; getContactList and getKion recognise
					// headers by that value.
					firstVo.setContactType(-1);
					listVo.add(0, firstVo);
					addgroup2List(listVo, vo);
					mymap.put(firstname[i + 1], listVo);
				}
			}
		}
		// Joining in firstname order yields "#" first, then A to Z, each header followed by its
		// contacts; headings with no map entry are skipped.
		for (String f : firstname) {
			if (mymap.containsKey(f)) {
				mylist.addAll(mymap.get(f));
			}
		}
		return mylist;
	}

	/**
	 * 排序后去掉没有成员的分组标题
	 */
	public static List<ContactVo> getContactList(List<ContactVo> file) {
		// Works on a copy, so the order of the caller's list is left unchanged.
		List<ContactVo> myList = new ArrayList<ContactVo>();
		myList.addAll(file);
		if (file.size() != 0) {
			Collections.sort(myList, new NameSort());
			List<Integer> inValidIndexList = new ArrayList<Integer>();
			int i = 0;
			// A header followed directly by another header has no members; for example, types [-1,
			// -1, 0, -1] mark index 0 here and index 3 as the trailing header, leaving [-1, 0].
			for (i = 0; i < myList.size() - 1; i++) {
				if (myList.get(i).getContactType() == -1 && myList
						.get(i + 1).getContactType() == -1) {
					inValidIndexList.add(i);
				}
			}
			if (myList.get(myList.size() - 1).getContactType() == -1) {
				inValidIndexList.add(myList.size() - 1);
			}
			if (!inValidIndexList.isEmpty()) {
				List<ContactVo> tempList = new ArrayList<ContactVo>();
				// Indices refer to the sorted copy, so the rebuild must use myList and not the
				// input list.
				for (i = 0; i < myList.size(); i++) {
					if (!inValidIndexList.contains(i)) {
						tempList.add(myList.get(i));
					}
				}
				myList = tempList;
			}
			return myList;

		}
		return myList;
	}

	/**
	 * Inserts fVo where the binary search finds its place, comparing nicknames with isStringbig.
	 * With "a", "c" and new "b": start 0, lastIndex 1, index 0; "a" is not bigger, so start
	 * becomes 1 and the loop stops. Index 1 holds "c", which is bigger, so "b" goes in at 1,
	 * giving a, b, c.
	 */
	public static void add2List(ContactVo fVo) {
		int start = 0;
		int end = 0;
		int index = 0;
		lastIndex = sortedContacts.size() - 1;
		// An empty list needs no search; the first entry simply becomes index 0.
		if (lastIndex == -1) {
			sortedContacts.add(fVo);
			return;
		}
		end = lastIndex / 2;
		while (start < lastIndex) {
			index = (lastIndex + start) / 2;
			if (isStringbig(sortedContacts.get(index).getNickName(),
					fVo.getNickName())) {
				lastIndex = index - 1;
			} else {
				start = index + 1;
			}
		}
		index = (lastIndex + start) / 2;
		if (isStringbig(sortedContacts.get(index).getNickName(),
				fVo.getNickName())) {
			sortedContacts.add(start, fVo);
		} else {
			sortedContacts.add(lastIndex + 1, fVo);
		}
	}

	/**
	 * Same search as add2List but on the given group and with a local lastIndex; in getFiles the
	 * group's index 0 is its header, whose one-letter name takes part in the comparisons.
	 */
	public static void addgroup2List(List<ContactVo> group, ContactVo fvo) {
		int start = 0;
		int end = 0;
		int index = 0;
		int lastIndex = group.size() - 1;
		if (lastIndex == -1) {
			group.add(fvo);
		}
		end = lastIndex / 2;
		while (start < lastIndex) {
			index = (start + lastIndex) / 2;
			if (isStringbig(group.get(index).getNickName(), fvo.getNickName())) {
				lastIndex = index - 1;
			} else {
				start = index + 1;
			}
		}
		index = (start + lastIndex) / 2;
		if (isStringbig(group.get(index).getNickName(), fvo.getNickName())) {
			group.add(start, fvo);
		} else {
			group.add(lastIndex + 1, fvo);
		}
	}

	/**
	 * True only when, at the first position where the getHANZIbig codes differ, old_string's code
	 * is larger. For example, "b" vs "a" compares 98 with 97 and returns true. Only the shorter
	 * length is scanned, so equal names or a prefix give false: "ab" vs "abc" is false in both
	 * orders.
	 */
	public static boolean isStringbig(String old_string, String new_string) {
		int flag = 0;
		boolean ret_flag = false;
		char[] old_str = old_string.toCharArray();
		char[] new_str = new_string.toCharArray();
		if (old_str.length > new_str.length) {
			flag = new_str.length;
		} else {
			flag = old_str.length;
		}
		for (int i = 0; i < flag; i++) {
			int oldZm = getHANZIbig(old_str[i]);
			int newZm = getHANZIbig(new_str[i]);
			if (oldZm == newZm) {
				continue;
			} else {
				if (oldZm > newZm) {
					ret_flag = true;
				} else {
					ret_flag = false;
				}
				break;
			}
		}
		return ret_flag;
	}

	/**
	 * Characters up to 255 compare by their own code. Others are GBK-encoded through URLEncoder
	 * into "%XX%XX" and turned into zone*100+position, with each byte minus 0xA0. For bytes C1 A2
	 * that is 33*100+2 = 3302. An encoding not of that form (no GBK code gives "%3F") yields 0.
	 */
	private static int getHANZIbig(char charbig) {
		int true_code = 0;
		try {
			int temp = charbig;
			if (temp <= 255) {
				true_code = temp;
			} else {
				String s = URLEncoder.encode(String.valueOf(charbig), "GBK");
				byte[] b = s.getBytes();
				if (b[0] == 37 && b.length >= 6) { // First Byte
					// Hex digit to value: '0'–'9' minus 0x30 and 'A'–'F' minus 0x37, so 'C'
					// becomes 12; URLEncoder writes upper-case hex.
					int n1 = (b[1] > 0x39 ? b[1] - 0x37 : b[1] - 0x30);
					int n2 = (b[2] > 0x39 ? b[2] - 0x37 : b[2] - 0x30);
					int z = (n1 << 4) + n2 - 0xA0;
					int n3 = (b[4] > 0x39 ? b[4] - 0x37 : b[4] - 0x30);
					int n4 = (b[5] > 0x39 ? b[5] - 0x37 : b[5] - 0x30);
					int d = (n3 << 4) + n4 - 0xA0;
					true_code = z * 100 + d;
				}
			}
		} catch (UnsupportedEncodingException e) {
			// If GBK is unavailable, the code stays 0.
			e.printStackTrace();
		}
		return true_code;
	}

	/**
	 * @param name
	 * @param vo
	 * @return 中文返回首字母序号；英文字母及其他字符直接放入分组并返回-1
	 */
	public static int getKion(String name, ContactVo vo) {
		// An empty name fails here, because the first character is read without a length check.
		char[] c1 = name.toCharArray();
		char a = c1[0];
		int i1 = c1[0];
		// Above 255 only a slot number is returned, and getFiles does the grouping.
		if (i1 > 255) {
			try {
				String s = URLEncoder.encode(String.valueOf(a), "GBK");
				byte[] b1 = s.getBytes();
				if (b1[0] == 37 && b1.length >= 6) { // First Byte
					int z = (b1[1] > 0x39 ? b1[1] - 0x37 : b1[1] - 0x30);
					int d = (b1[2] > 0x39 ? b1[2] - 0x37 : b1[2] - 0x30);
					int n1 = (z << 4) + d - 0xA0;

					// Second Byte
					z = (b1[4] > 0x39 ? b1[4] - 0x37 : b1[4] - 0x30);
					d = (b1[5] > 0x39 ? b1[5] - 0x37 : b1[5] - 0x30);
					int n2 = (z << 4) + d - 0xA0;

					// Same zone*100+position code as getHANZIbig; for example, bytes C1 A2 give
					// 3302, which lies in slot 11 because 3212 <= 3302 < 3472.
					int n3 = n1 * 100 + n2;
					for (int n = 0; n < 26; n++)
						if (n3 >= secPosvalueList[n]
								&& n3 < secPosvalueList[n + 1])
							return n;
				}
				// A character whose encoding is not "%XX%XX", or whose code lies outside the table,
				// counts as index 0.
				return 0;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached only when GBK encoding throws, giving 0 like the fallback.
			i1 = 0;
		} else {
			// For 'A'–'Z', the heading is firstname[i1 - 64], so 'D' (68) goes under "D". The
			// contact goes right after the header, not in sorted order, and a header entry
			// (contactType -1) only creates the heading.
			if ((i1 >= 65) && (i1 <= 90)) {
				if (mymap.containsKey(firstname[i1 - 64])) {
					if (vo.getContactType() != -1)
						mymap.get(firstname[i1 - 64]).add(1, vo);
				} else {
					List<ContactVo> listVo = new ArrayList<ContactVo>();
					ContactVo firstVo = new ContactVo();
					firstVo.setNickName(firstname[i1 - 64]);
					firstVo.setContactType(-1);
					listVo.add(0, firstVo);
					if (vo.getContactType() != -1)
						listVo.add(vo);
					mymap.put(firstname[i1 - 64], listVo);
				}

				return -1;
			} else {
				// For 'a'–'z', i1 - 96 picks the same headings, so 'd' also goes under "D".
				if ((i1 >= 97) && (i1 <= 122)) {
					if (mymap.containsKey(firstname[i1 - 96])) {
						if (vo.getContactType() != -1)
							mymap.get(firstname[i1 - 96]).add(1, vo);
					} else {
						List<ContactVo> listVo = new ArrayList<ContactVo>();
						ContactVo firstVo = new ContactVo();
						firstVo.setNickName(firstname[i1 - 96]);
						firstVo.setContactType(-1);
						listVo.add(0, firstVo);
						if (vo.getContactType() != -1)
							listVo.add(vo);
						mymap.put(firstname[i1 - 96], listVo);
					}
					return -1;
				} else {
					// Any other character up to 255, digits included, goes under "#".
					if (mymap.containsKey(firstname[0])) {
						if (vo.getContactType() != -1)
							mymap.get(firstname[0]).add(1, vo);
					} else {
						List<ContactVo> listVo = new ArrayList<ContactVo>();
						ContactVo firstVo = new ContactVo();
						firstVo.setNickName(firstname[0]);
						firstVo.setContactType(-1);
						listVo.add(0, firstVo);
						if (vo.getContactType() != -1)
							listVo.add(vo);
						mymap.put(firstname[0], listVo);
					}
					return -1;
				}
			}
		}
		return i1;
	}

	/**
	 * Maps a name's first character to a number. Letters give 11–36 ('A' or 'a' is 11), and
	 * characters above 255 in slot n give n + 11, the letter getKion would pick. '1'–'9' give 0–8,
	 * and anything else gives 0.
	 */
	public static int gettheChar(String string) {
		char[] c1 = string.toCharArray();
		char a = c1[0];
		int i1 = c1[0];
		if (i1 > 255) {
			try {
				String s = URLEncoder.encode(String.valueOf(a), "GBK");
				byte[] b1 = s.getBytes();
				if (b1[0] == 37 && b1.length >= 6) { // First Byte
					int z = (b1[1] > 0x39 ? b1[1] - 0x37 : b1[1] - 0x30);
					int d = (b1[2] > 0x39 ? b1[2] - 0x37 : b1[2] - 0x30);
					int n1 = (z << 4) + d - 0xA0;

					// Second Byte
					z = (b1[4] > 0x39 ? b1[4] - 0x37 : b1[4] - 0x30);
					d = (b1[5] > 0x39 ? b1[5] - 0x37 : b1[5] - 0x30);
					int n2 = (z << 4) + d - 0xA0;

					int n3 = n1 * 100 + n2;
					for (int n = 0; n < 26; n++)
						if (n3 >= secPosvalueList[n]
								&& n3 < secPosvalueList[n + 1])
							return n + 1 + 10;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Characters above 255 outside the table, or with GBK unavailable, give 0.
			return 0;
		} else {
			if ((i1 >= 65) && (i1 <= 90)) {
				return i1 - 64 + 10;
			} else {
				if ((i1 >= 97) && (i1 <= 122)) {
					return i1 - 96 + 10;
				} else {
					if ((i1 >= 49) && (i1 <= 57)) {
						return i1 - 49;
					} else {
						return 0;
					}
				}
			}
		}
	}

	/**
	 * Builds one key character per input character: results above 10 index firstname (11 gives
	 * "A"), and the rest index num, then the key is lowercased. For example, "Ab" gives 11 and 12,
	 * that is "A" and "B", so the result is "ab"; an empty username gives "".
	 */
	public static String getUserFWD(String username) {
		String myfwd = "";
		for (int i = 0; i <= username.length() - 1; i++) {
			int s1 = gettheChar(username.substring(i, i + 1));
			if (s1 > 10) {
				myfwd += firstname[s1 - 10];
			} else {
				myfwd += num[s1];
			}
		}
		return myfwd.toLowerCase();
	}

}
