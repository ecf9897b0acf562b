package com.obvanor.sns.utils;

import com.obvanor.sns.elements.FriendElement;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<FriendElement> {

	@Override
	public int compare(FriendElement o1, FriendElement o2) {
		String s1 = o1.sortLetters == null ? "#" : o1.sortLetters;
		String s2 = o2.sortLetters == null ? "#" : o2.sortLetters;
		if (s1.equals(s2)) {
			return 0;
		}
		if (s1.equals("#")) {
			return 1;
		}
		if (s2.equals("#")) {
			return -1;
		}
		return s1.compareTo(s2);
	}
}
