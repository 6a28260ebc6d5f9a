/*
 * Pairs an event type label with the EventService whose events receive that label.
 */
package component.calendar.service.impl;

import component.calendar.service.EventService;

public class EventServiceType {

    public String eventType;

    public EventService eventService;
}
