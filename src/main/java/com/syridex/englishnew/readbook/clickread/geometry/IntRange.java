/*
 * Holds a public, mutable start and end; the constructor stores them as given, unchecked.
 */
package com.syridex.englishnew.readbook.clickread.geometry;

public class IntRange {
    public int start;
    public int end;

    public IntRange(int startValue, int endValue) {
        start = startValue;
        end = endValue;
    }
}
