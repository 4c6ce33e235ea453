/*
 * Wraps a single mutable int in a public field set by the constructor.
 */
package com.syridex.corenew.holder;

public class ValueHolder {
    public int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
