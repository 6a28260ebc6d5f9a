/*
 * Loads calendar events for a user and date range, either from every configured type or only from
 * the named types.
 */
package component.calendar.service;

import component.calendar.dto.EventDto;

import java.util.Date;
import java.util.List;

public interface EventCalendarService {

    List<EventDto> loadEvents(String userId, Date dateBegin, Date dateEnd);

    List<EventDto> loadSelectedTypesEvents(String userId, Date dateBegin, Date dateEnd, String[] eventTypes);

}
