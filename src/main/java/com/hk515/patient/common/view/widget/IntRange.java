/*
 * Holds count consecutive ints starting at start, with an inclusive end, so (5,3) covers 5 to 7
 * and count 0 contains nothing.
 */
package com.hk515.patient.common.view.widget;

public class IntRange {

    private int start;
    private int count;

    public IntRange() {
        this(0, 0);
    }

    public IntRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return getStart() + getCount() - 1;
    }

    public int getCount() {
        return count;
    }

    public boolean contains(int value) {
        return value >= getStart() && value <= getEnd();
    }
}
