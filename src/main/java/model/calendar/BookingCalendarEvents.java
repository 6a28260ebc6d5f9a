/*
 * Model that holds booking events as an array copied from the list passed to its constructor; a
 * null list throws NullPointerException.
 */
package model.calendar;

import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class BookingCalendarEvents {

    public BookingCalendarEvent[] events;

    public BookingCalendarEvents(List<BookingCalendarEvent> events){
        this.events = events.toArray(new BookingCalendarEvent[events.size()]);
    }
}
