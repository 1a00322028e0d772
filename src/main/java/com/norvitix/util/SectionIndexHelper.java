/*
 * Implements SectionIndexer for a list split into consecutive sections with known item counts. The
 * constructor turns the counts into each section's starting position, and both lookups map between
 * sections and positions through those starts.
 */
package com.norvitix.util;

import android.widget.SectionIndexer;

import java.util.Arrays;

public class SectionIndexHelper implements SectionIndexer {
    private final String[] sections;
    private final int[] sectionOffsets;
    private final int totalCount;

    public SectionIndexHelper(String[] sections, int[] counts) {
        if (sections == null || counts == null) {
            throw new NullPointerException();
        }
        if (sections.length != counts.length) {
            throw new IllegalArgumentException("The sections and counts arrays must have the same length");
        }
		this.sections = sections;
		// The caller's array is kept and its names are trimmed in place, with nulls becoming "".
		// Counts [2, 0, 3] give offsets [0, 2, 2] and totalCount 5. Counts must not be negative,
		// because binarySearch needs sorted offsets.
		sectionOffsets = new int[counts.length];
        int offset = 0;
        for (int i = 0; i < counts.length; i++) {
        	// 去掉空格
        	if (this.sections[i] == null) {
        		this.sections[i] = "";
        	} else {
        		this.sections[i] = sections[i].trim();
        	}
            sectionOffsets[i] = offset;
            offset += counts[i];
        }
        totalCount = offset;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }
	
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sections.length) {
            return -1;
        }
        return sectionOffsets[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= totalCount) {
            return -1;
        }
        int index = Arrays.binarySearch(sectionOffsets, position);
        // On a miss, binarySearch returns -(insertion point) - 1, so -index - 2 gives the section
        // that starts before the position. With offsets [0, 2, 2], position 1 yields -2 and then
        // section 0.
        index = index >= 0 ? index : -index - 2;
        // Empty sections share their offset with the next section, so take the last one starting there.
        while (index + 1 < sectionOffsets.length && sectionOffsets[index + 1] == position) {
            index++;
        }
        return index;
    }

}
