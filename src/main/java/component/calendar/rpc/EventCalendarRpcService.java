/*
 * Exposes event loading over RPC and passes each call to the injected EventCalendarService.
 */
package component.calendar.rpc;

import component.calendar.dto.EventDto;
import component.calendar.service.EventCalendarService;

import java.util.Date;
import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@RpcService
public class EventCalendarRpcService extends Behavior {

    public EventCalendarService eventCalendarService;

    @RpcCall
    public List<EventDto> loadEvents(String userId, Date dateBegin, Date dateEnd) {
        return eventCalendarService.loadEvents(userId, dateBegin, dateEnd);
    }

    @RpcCall
    public List<EventDto> loadSelectedTypesEvents(String userId, Date dateBegin, Date dateEnd, String[] eventTypes) {
        // Null eventTypes means no type filter, so every source and service is loaded; an empty
        // array instead matches no type and yields an empty list.
        return eventTypes == null ? eventCalendarService.loadEvents(userId, dateBegin, dateEnd) :
                eventCalendarService.loadSelectedTypesEvents(userId, dateBegin, dateEnd, eventTypes);
    }
}
