/*
 * Empty abstract root of the configuration-change events; it cannot be instantiated directly.
 */
package com.zaldenix.voa.event.config;

public abstract class ChangeConfigEvent {

}
