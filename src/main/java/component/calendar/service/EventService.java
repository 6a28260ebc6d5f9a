/*
 * Pluggable provider of events for a user and date range.
 */
package component.calendar.service;

import component.calendar.dto.EventDto;

import java.util.Date;
import java.util.List;

public interface EventService {

    List<EventDto> loadEvents(String userId, Date dateBegin, Date dateEnd);
}
