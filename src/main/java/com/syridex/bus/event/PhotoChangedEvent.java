/*
 * Carries no data: an event of this type is told apart only by its class.
 */
package com.syridex.bus.event;

public class PhotoChangedEvent {
}
