/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.zaldenix.discoverlib.event;

public class DiscoverStopEvent {
	
}
