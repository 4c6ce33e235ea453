/*
 * Holds two public, mutable ints; the constructor sets first, then second.
 */
package com.syridex.englishnew.readbook.clickread.geometry;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int a, int b) {
        first = a;
        second = b;
    }
}
