package com.IceCreamQAQ.Yu.event.events;

/**
 * Replacement for Yu's AppStartEvent, sent to the @Event methods of every @EventListener at start.
 */
public class AppStartEvent {
}
