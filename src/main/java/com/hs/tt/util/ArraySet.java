/*
 * Implements a Set over an ArrayList: contains, which uses equals, rejects duplicates, and every
 * other operation is passed to the list.
 */
package com.hs.tt.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Set backed by a list: iteration follows insertion order, and adding an element already held
 * leaves it where it is. Lookups are linear, so it suits small sets.
 */
public class ArraySet<E> extends AbstractSet<E> {
	
	private final ArrayList<E> elements = new ArrayList<E>();
	
	public ArraySet() {
		super();
	}
	
	@Override
	public boolean add(E e) {
		// A null element is accepted once, since ArrayList.contains also matches null.
		if (elements.contains(e)) {
			return false;
		}
		return elements.add(e);
	}
	
	@Override
	public boolean contains(Object o) {
		return elements.contains(o);
	}
	
	@Override
	public boolean remove(Object o) {
		// At most one copy is ever held, so removing the first match removes the element entirely.
		return elements.remove(o);
	}
	
	@Override
	public void clear() {
		elements.clear();
	}
	
	@Override
	public Iterator<E> iterator() {
		return elements.iterator();
	}
	
	@Override
	public int size() {
		return elements.size();
	}
}
