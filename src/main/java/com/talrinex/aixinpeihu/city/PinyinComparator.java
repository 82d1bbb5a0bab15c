package com.talrinex.aixinpeihu.city;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// Entries whose sort letter is "#" go after all lettered entries, and two "#" entries are
		// equal. Sort letters must not be null.
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
