/*
 * Orders SerchQuestion items ascending by create time, using compareTo on getCreate_time() values.
 */
package com.norvitix.util;

import com.norvitix.entity.SerchQuestion;

import java.util.Comparator;

public class IndexComparator implements Comparator<SerchQuestion> {
	@Override
	public int compare(SerchQuestion element1, SerchQuestion element2) {
		return element1.getCreate_time().compareTo(element2.getCreate_time());
	}
}
