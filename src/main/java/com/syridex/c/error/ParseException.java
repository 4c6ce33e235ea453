/*
 * Checked exception holding only a detail message; it adds no fields of its own.
 */
package com.syridex.c.error;

public class ParseException extends Exception {

    public ParseException(String detailMessage) {
        super(detailMessage);
    }

}
