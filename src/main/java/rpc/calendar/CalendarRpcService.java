/*
 * Serves event dates for a calendar id by delegating to a CalendarServiceImpl script, resolved in
 * start and held through the CalendarService interface.
 */
package rpc.calendar;

import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.CalendarService;
import service.CalendarServiceImpl;

@RpcService
@SuppressWarnings("unused")
public class CalendarRpcService extends Behavior {

    private CalendarService calendarService;

    @Override
    protected void start() {
        super.start();
        // loadEventDates relies on this lookup having run.
        calendarService = getScript(CalendarServiceImpl.class);
    }

    @RpcCall
    public List<String> loadEventDates(long calendarId) {
        return calendarService.loadEventDates(calendarId);
    }

}
