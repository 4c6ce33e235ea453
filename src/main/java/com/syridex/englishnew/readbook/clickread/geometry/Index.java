/*
 * Wraps one public, mutable int so holders of the object can change it.
 */
package com.syridex.englishnew.readbook.clickread.geometry;

public class Index {
    public int value;

    public Index(int value) {
        this.value = value;
    }
}
