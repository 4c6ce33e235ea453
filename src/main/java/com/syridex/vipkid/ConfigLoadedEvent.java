/*
 * An empty event type: an instance carries no data, only its class.
 */
package com.syridex.vipkid;

public class ConfigLoadedEvent {
}
