/*
 * Empty class with no fields or methods; it carries no data itself.
 */
package com.syridex.event.user;

public class TaskMarkerD {
}
