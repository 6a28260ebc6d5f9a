/*
 * Gives calendar event dates as strings for a given calendar id.
 */
package service;

import java.util.List;

public interface CalendarService {

    List<String> loadEventDates(long calendarId);
}
