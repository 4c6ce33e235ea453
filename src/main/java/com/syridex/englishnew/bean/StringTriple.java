/*
 * Mutable holder of three strings, with public fields and matching getters and setters. The empty
 * constructor leaves all three null, and the other constructor sets them in order.
 */
package com.syridex.englishnew.bean;

public class StringTriple {
    public String first;
    public String second;
    public String third;

    public StringTriple() {
    }

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
