/*
 * Holds one calendar event as sent to the client: its type, id, start and end as formatted
 * strings, title texts and a free map of filterable data. Each setter returns this, so calls can
 * be chained while building an event.
 */
package component.calendar.dto;

import java.util.Map;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class EventDto {

    public String eventType;

    public String id;

    public String startDate;

    public String endDate;

    /**
     * Filled in the order of the source's title columns; an entry is null when its column value
     * was null.
     */
    public String[] titles;

    public Map<String, Object> filterableData;

    public EventDto setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public EventDto setId(String id) {
        this.id = id;
        return this;
    }

    public EventDto setStartDate(String startDate) {
        this.startDate = startDate;
        return this;
    }

    public EventDto setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    public EventDto setTitles(String[] titles) {
        this.titles = titles;
        return this;
    }

    public EventDto setFilterableData(Map<String, Object> map) {
        this.filterableData = map;
        return this;
    }
}
