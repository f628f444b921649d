/*
 * Sorts mail items by utime, newest first.
 */
package com.hs.ttmail.util;

import com.hs.ttmail.vo.MailExtVo;

import java.util.Comparator;

public class SpaceComparator implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		// Only a pair of MailExtVo objects is ordered by time, and any other pair compares as 0.
		// For example, utimes 5 and 9 give 1, so the item with 9 comes first; equal utimes give 0.
		int result = 1;
		if (o1 instanceof MailExtVo
				&& o2 instanceof MailExtVo) {
			MailExtVo sv1 = (MailExtVo) o1;
			MailExtVo sv2 = (MailExtVo) o2;

			if (sv1 != null) {
				if (sv2 == null
						|| !(sv2 instanceof MailExtVo)) {
					result = -1;
				} else {
					long t1 = sv1.getUtime();
					long t2 = sv2.getUtime();
					if (t1 < t2) {
						result = 1;
					} else if (t1 > t2) {
						result = -1;
					} else {
						result = 0;
					}
				}
			}
		}else if (o1 instanceof MailExtVo
				&& o2 instanceof MailExtVo) {
			MailExtVo sv1 = (MailExtVo) o1;
			MailExtVo sv2 = (MailExtVo) o2;

			if (sv1 != null) {
				if (sv2 == null
						|| !(sv2 instanceof MailExtVo)) {
					result = -1;
				} else {
					long t1 = sv1.getUtime();
					long t2 = sv2.getUtime();
					if (t1 < t2) {
						result = 1;
					} else if (t1 > t2) {
						result = -1;
					} else {
						result = 0;
					}
				}
			}
		}else{
			result=0;
		}
		return result;
	}
}
