/*
 * Declares AdPlaceholder, an empty public class with no fields or methods.
 */
package com.syridex.vipkid;

public class AdPlaceholder {

}
