/*
 * Defines an empty class with no fields, constructors or methods.
 */
package com.syridex.englishnew.util;

public class Stub {
}
