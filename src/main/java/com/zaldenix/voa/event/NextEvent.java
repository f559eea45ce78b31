/*
 * Empty marker event; its class alone carries the signal.
 */
package com.zaldenix.voa.event;

public class NextEvent {

}
