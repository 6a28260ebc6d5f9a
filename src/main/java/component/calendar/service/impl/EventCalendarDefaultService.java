/*
 * Builds a user's calendar events for a date range by merging two kinds of entries:
 * database-backed EventSource entries, each queried through loadDao with its own column set and
 * filter, and EventServiceType entries that delegate to an EventService. Database results come
 * first, in array order, followed by service results, and each event is tagged with the event type
 * of the entry that produced it. The selected-types variant narrows both arrays to the requested
 * types and then runs the same two steps.
 */
package component.calendar.service.impl;

import component.calendar.dto.EventDto;
import component.calendar.rpc.EventCalendarRpcService;
import component.calendar.service.EventCalendarService;

import database.dao.DefaultLoadDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilterGroup;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import utils.DateTimeUtil;

@Service
public class EventCalendarDefaultService implements EventCalendarService {

    @NotNull
    public DefaultLoadDao loadDao;

    /**
     * Optional column shared by every source; when set, it is loaded and every source query gets
     * an equality filter on the user id.
     */
    @GraphSource(value = EventCalendarRpcService.class, scanMode = GraphSource.ScanMode.SELF)
    public EntityColumn userIdColumn;

    /**
     * Empty by default, so an unconfigured service returns an empty list rather than failing.
     */
    public EventSource[] eventSources = new EventSource[0];

    public EventServiceType[] serviceTypes = new EventServiceType[0];

    @Override
    public List<EventDto> loadEvents(String userId, Date dateBegin, Date dateEnd) {
        // loadEventsBySources returns a new ArrayList, so appending the service results to it is
        // allowed.
        List<EventDto> eventDtoList = loadEventsBySources(userId, dateBegin, dateEnd, eventSources);
        eventDtoList.addAll(loadEventsByServices(userId, dateBegin, dateEnd, serviceTypes));
        return eventDtoList;
    }

    @Override
    public List<EventDto> loadSelectedTypesEvents(String userId, Date dateBegin, Date dateEnd, String[] eventTypes) {
        // eventTypes must not be null; the RPC layer sends null to loadEvents instead. Duplicate
        // type names collapse in the set.
        Set<String> eventTypesSet = Arrays.stream(eventTypes).collect(Collectors.toSet());
        EventSource[] eventSources = Arrays.stream(this.eventSources)
                .filter(eventSource -> eventTypesSet.contains(eventSource.eventType))
                .toArray(EventSource[]::new);

        EventServiceType[] eventServiceTypes = Arrays.stream(serviceTypes)
                .filter(eventServiceType -> eventTypesSet.contains(eventServiceType.eventType))
                .toArray(EventServiceType[]::new);

        List<EventDto> eventDtoList = loadEventsBySources(userId, dateBegin, dateEnd, eventSources);
        eventDtoList.addAll(loadEventsByServices(userId, dateBegin, dateEnd, eventServiceTypes));
        return eventDtoList;
    }

    /**
     * Runs one load per source, in array order, and converts each row with the source it came
     * from.
     */
    private List<EventDto> loadEventsBySources(String userId, Date startDate, Date dateEnd, EventSource[] eventSources) {
        List<EventDto> eventDtoList = new ArrayList<>();
        for (EventSource eventSource : eventSources) {
            LoadOptions loadOptions = getLoadOptions(userId, startDate, dateEnd, eventSource);
            Set<EntityColumn> columns = getColumns(eventSource);
            eventDtoList.addAll(loadDao.load(columns, loadOptions)
                    .stream().map(tableRow -> toEventDto(eventSource, tableRow)).collect(Collectors.toList()));
        }
        return eventDtoList;
    }

    private List<EventDto> loadEventsByServices(String userId, Date dateBegin, Date dateEnd, EventServiceType[] eventServiceTypes) {
        // The entry's eventType overwrites whatever type the service set; setEventType returns the
        // same object, so map keeps that instance.
        return Arrays.stream(eventServiceTypes)
                .flatMap(eventServiceType -> eventServiceType.eventService
                        .loadEvents(userId, dateBegin, dateEnd)
                        .stream()
                        .map(eventDto -> eventDto.setEventType(eventServiceType.eventType))
                ).collect(Collectors.toList());
    }

    private EventDto toEventDto(EventSource eventSource, TableRow tableRow) {
        EventDto eventDto = new EventDto()
                .setEventType(eventSource.eventType);
        if (eventSource.eventIdColumn != null) {
            // The cast selects String.valueOf(Object), so a null id becomes the text "null";
            // without an id column the id stays null.
            eventDto.setId(String.valueOf((Object) tableRow.get(eventSource.eventIdColumn)));
        }
        // The start column is required, so its value is converted without a null check.
        eventDto.setStartDate(DateTimeUtil.transformToString((Date) tableRow.get(eventSource.startDateColumn)));
        // The end date is set only when the column is configured and this row has a value;
        // otherwise endDate stays null.
        if (eventSource.endDateColumn != null && tableRow.get(eventSource.endDateColumn) != null) {
            eventDto.setEndDate(DateTimeUtil.transformToString((Date) tableRow.get(eventSource.endDateColumn)));
        }
        if (eventSource.titleColumns != null && eventSource.titleColumns.length > 0) {
            // Each title column gives one entry in column order, and null values stay null instead
            // of becoming "null"; for example, values "Meeting" and null give ["Meeting", null].
            String[] titles = Arrays.stream(eventSource.titleColumns)
                    .map(tableRow::get)
                    .map(object -> object == null ? null : String.valueOf(object))
                    .toArray(String[]::new);
            eventDto.setTitles(titles);
        }
        return eventDto;
    }

    /**
     * Collects every column that toEventDto and the filters read. Because it is a Set, a column
     * listed twice, such as one used both as a title and as the id, is loaded once.
     */
    private Set<EntityColumn> getColumns(EventSource eventSource) {
        Set<EntityColumn> columnSet;
        if (eventSource.titleColumns != null) {
            columnSet = Arrays.stream(eventSource.titleColumns).collect(Collectors.toSet());
        } else {
            columnSet = new HashSet<>();
        }
        if (userIdColumn != null) {
            columnSet.add(userIdColumn);
        }
        if (eventSource.eventIdColumn != null) {
            columnSet.add(eventSource.eventIdColumn);
        }
        columnSet.add(eventSource.startDateColumn);
        if (eventSource.endDateColumn != null) {
            columnSet.add(eventSource.endDateColumn);
        }
        return columnSet;
    }

    private LoadOptions getLoadOptions(String userId, Date dateBegin, Date dateEnd, EventSource eventSource) {
        LoadOptions loadOptions = new LoadOptions();
        // Without a userIdColumn no user filter is added, and the userId argument has no effect.
        if (userIdColumn != null) {
            loadOptions.getEntityFilterGroup()
                    .addEntityFilter(new EntityFilter(userId, FilterOperation.EQUAL, userIdColumn));
        }

        // Both bounds are inclusive, so an event starting exactly at dateBegin or at dateEnd
        // matches.
        EntityFilterGroup startDateFilterGroup = new EntityFilterGroup();
        startDateFilterGroup.addEntityFilter(
                new EntityFilter(dateBegin, FilterOperation.GREATER_OR_EQUAL, eventSource.startDateColumn));
        startDateFilterGroup.addEntityFilter(
                new EntityFilter(dateEnd, FilterOperation.LESS_OR_EQUAL, eventSource.startDateColumn));

        EntityFilterGroup filterGroup;
        if (eventSource.endDateColumn != null) {
            EntityFilterGroup endDateFilterGroup = new EntityFilterGroup();
            endDateFilterGroup.addEntityFilter(
                    new EntityFilter(dateBegin, FilterOperation.GREATER_OR_EQUAL, eventSource.endDateColumn));
            endDateFilterGroup.addEntityFilter(
                    new EntityFilter(dateEnd, FilterOperation.LESS_OR_EQUAL, eventSource.endDateColumn));

            // Strict comparisons: start before dateBegin and end after dateEnd. Boundary cases are
            // already caught by the first two groups. With a range of 10 to 20, an event from 5 to
            // 25 matches only here, while one from 5 to 8 matches no group.
            EntityFilterGroup spanFilterGroup = new EntityFilterGroup();
            spanFilterGroup.addEntityFilter(
                    new EntityFilter(dateBegin, FilterOperation.LESS_THAN, eventSource.startDateColumn));
            spanFilterGroup.addEntityFilter(
                    new EntityFilter(dateEnd, FilterOperation.GREATER_THAN, eventSource.endDateColumn));

            // event matches if its start or its end falls within the range, or it spans the whole range
            filterGroup = new EntityFilterGroup(Collections.emptyList(), Operator.OR);
            filterGroup.addEntityFilterGroup(startDateFilterGroup);
            filterGroup.addEntityFilterGroup(endDateFilterGroup);
            filterGroup.addEntityFilterGroup(spanFilterGroup);
        } else {
            // Without an end column, only the start date decides whether an event is in range.
            filterGroup = startDateFilterGroup;
        }

        // Added as a subgroup of the top-level group, alongside any user filter rather than
        // replacing it.
        loadOptions.getEntityFilterGroup().addEntityFilterGroup(filterGroup);

        return loadOptions;
    }
}
