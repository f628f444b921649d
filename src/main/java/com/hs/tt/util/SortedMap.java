/*
 * HashMap that also keeps its keys in a Vector in the order they were last put. firstKey, lastKey,
 * get(int), keySet and valueSet follow that order, while plain lookups use the hash table. values
 * comes straight from the HashMap.
 */
package com.hs.tt.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SortedMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = -861205405511243758L;

	private Vector<K> queue = new Vector<K>();

	public SortedMap() {
		this(0);
	}

	public SortedMap(int initialCapacity) {
		super();
	}

	public void clear() {
		queue.clear();
		super.clear();
	}

	/**
	 * Gives the copy its own key order, so later puts on one map do not change the other.
	 */
	public SortedMap<K, V> clone() {
		SortedMap<K, V> copy = (SortedMap<K, V>) super.clone();
		copy.queue = new Vector<K>(queue);
		return copy;
	}

	public boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return super.containsValue(value);
	}

	public K firstKey() {
		return queue.firstElement();
	}

	/**
	 * Looks up by position in put order: after put(a), put(b), put(a), index 0 gives b's value and
	 * index 2 gives null.
	 */
	public V get(int index) {
		return (index >= 0 && index < queue.size()) ? super
				.get(queue.get(index)) : null;
	}

	public V get(Object key) {
		return super.get(key);
	}

	public boolean isEmpty() {
		return super.isEmpty();
	}

	public Set<K> keySet() {
		Set<K> s = new ArraySet<K>();
		s.addAll(queue);
		return s;
	}

	public K lastKey() {
		return queue.lastElement();
	}

	public V put(K key, V value) {
		// Putting a key again moves it to the end of the order instead of listing it twice.
		if (queue.contains(key)) {
			queue.remove(key);
		}
		queue.add(key);
		return super.put(key, value);
	}

	public void putAll(Map<? extends K, ? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	public V remove(Object key) {
		if (queue.contains(key)) {
			queue.remove(key);
		}
		return super.remove(key);
	}

	public int size() {
		return super.size();
	}

	public Set<V> valueSet() {
		Set<V> s = new ArraySet<V>();
		for(K k:queue){
			s.add(super.get(k));
		}
		return s;
	}

	public Collection<V> values() {
		return super.values();
	}

}
