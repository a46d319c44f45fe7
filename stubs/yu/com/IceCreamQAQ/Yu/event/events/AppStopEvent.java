package com.IceCreamQAQ.Yu.event.events;

/**
 * Replacement for Yu's AppStopEvent, sent to the @Event methods of every @EventListener when the
 * JVM shuts down.
 */
public class AppStopEvent {
}
