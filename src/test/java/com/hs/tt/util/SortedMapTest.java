/*
 * Checks SortedMap, whose key order follows each key's latest put, and ArraySet, the
 * insertion-ordered set that its keySet and valueSet return. A clone must change independently of
 * its source. Clearing the set returned by keySet must leave the map's entries in place.
 */
package com.hs.tt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/** SortedMap keeps its keys in the order they were last put; its key and value sets are ArraySets. */
public class SortedMapTest {

	@Test
	public void keysFollowTheLastPutAndSurviveRemovalAndCopies() {
		SortedMap<String, Integer> map = new SortedMap<String, Integer>();
		map.put("c", 3);
		map.put("a", 1);
		map.put("b", 2);
		// Putting c again moves it from first to last, so the order c, a, b becomes a, b, c, and
		// its value becomes 30.
		map.put("c", 30);
		assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<String>(map.keySet()));
		assertEquals(Arrays.asList(1, 2, 30), new ArrayList<Integer>(map.valueSet()));
		assertEquals("a", map.firstKey());
		assertEquals("c", map.lastKey());
		// get with an int reads by position: index 1 gives b's value 2, and index 3 lies past the
		// three entries, so it gives null.
		assertEquals(Integer.valueOf(2), map.get(1));
		assertNull(map.get(3));

		SortedMap<String, Integer> copy = map.clone();
		copy.put("d", 4);
		copy.remove("a");
		assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<String>(map.keySet()));
		assertEquals(Arrays.asList("b", "c", "d"), new ArrayList<String>(copy.keySet()));

		map.putAll(Collections.singletonMap("e", 5));
		assertEquals("e", map.lastKey());
		map.remove("e");

		// Clearing the returned key set leaves all three entries, so removing a afterwards still
		// returns 1.
		map.keySet().clear();
		assertEquals(3, map.size());
		assertEquals(Integer.valueOf(1), map.remove("a"));
		assertEquals("b", map.firstKey());
		map.clear();
		assertTrue(map.isEmpty());
		assertTrue(map.keySet().isEmpty());
	}

	@Test
	public void arraySetKeepsFirstPlaceOfEachElement() {
		Set<String> set = new ArraySet<String>();
		assertTrue(set.add("x"));
		assertTrue(set.add("y"));
		// A duplicate add returns false and leaves x in its first place, ahead of y.
		assertFalse(set.add("x"));
		assertEquals(Arrays.asList("x", "y"), new ArrayList<String>(set));
		assertTrue(set.remove("x"));
		assertFalse(set.contains("x"));
		assertEquals(1, set.size());
	}
}
