/*
 * Plain data holder for one booking: its id, date, booking type and title.
 */
package model.calendar;

import java.util.Date;

public class BookingCalendarEvent {

    public Long id;
    public Date date;
    public String bookingType;
    public String title;
}
