/*
 * Empty marker event; its type alone is the message.
 */
package com.zaldenix.voa.event;

public class PauseEvent {

}
