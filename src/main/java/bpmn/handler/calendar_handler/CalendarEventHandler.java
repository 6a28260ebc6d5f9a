/*
 * Task handler that emails an iCalendar invitation, update or cancellation for the configured
 * calendar event. executeHandler builds an SMTP session from smtpConfiguration and sets the
 * sender, subject and TO recipients. It then attaches a single text/calendar part built from a
 * VEvent wrapped in a Calendar, and sends the message. Event members are resolved to e-mail
 * addresses through VariableService, both for recipients and for attendees, and the name,
 * description and author have BPMN variables substituted. The operation type decides the calendar
 * METHOD, whether SEQUENCE or STATUS is added, and whether a subject and description are set.
 */
package bpmn.handler.calendar_handler;

import bpmn.BpmnEnabledCondition;
import bpmn.handler.common.SessionBySmtp;
import bpmn.handler.common.SmtpConfiguration;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import model.calendar.CalendarEvent;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Sequence;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.util.RandomUidGenerator;
import net.fortuna.ical4j.util.UidGenerator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;

import property.enums.OperationTypeCalendar;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.jndi.inject.annotation.JndiAutowired;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

@Conditional(BpmnEnabledCondition.class)
public class CalendarEventHandler implements TaskHandler {

    @Autowired
    private VariableService variableService;

    @JndiAutowired
    @NotNull
    public SmtpConfiguration smtpConfiguration;

    /**
     * Written as the calendar's PRODID property.
     */
    @NotNull
    public String calendarId;

    /**
     * Must be set before executeHandler runs, since every builder method reads it.
     */
    public CalendarEvent calendarEvent;

    /**
     * Prefix that turns an e-mail address into the mailto URI form used for the organizer and
     * attendees.
     */
    private static final String MAIL_TO = "mailto:";

    @Override
    public void executeHandler() throws Exception {
        SessionBySmtp sessionBySmtp = new SessionBySmtp();
        Session session = sessionBySmtp.createSession(smtpConfiguration);

        MimeMessage message = new MimeMessage(session);
        setMessageAttribute(message);
        setBody(message);

        Transport.send(message);
    }

    private void setMessageAttribute(MimeMessage message) throws MessagingException {
        message.setFrom(new InternetAddress(smtpConfiguration.from));
        // Cancellations get no subject. Other operations use the event name with BPMN variables
        // replaced.
        if (calendarEvent.getOperationType() != OperationTypeCalendar.CANCEL) {
            String eventName = variableService.replaceBpmnVariables(calendarEvent.getEventName());
            message.setSubject(eventName);
        }

        List<InternetAddress> addressList = new ArrayList<>();
        for (String address : calendarEvent.getMembersEvent()) {
            // One member entry may expand to several addresses. Null entries are skipped rather
            // than passed to InternetAddress.
            List<String> emailAddresses = variableService.getAddresses(address, null);
            for (String emailAddress : emailAddresses) {
                if (emailAddress != null) {
                    InternetAddress internetAddress = new InternetAddress(emailAddress);
                    addressList.add(internetAddress);
                }
            }
        }

        message.addRecipients(Message.RecipientType.TO, addressList.toArray(new InternetAddress[addressList.size()]));
    }

    private void setBody(MimeMessage message) throws MessagingException {
        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setHeader("Content-Class", "urn:content-classes:calendarmessage");
        messageBodyPart.setHeader("Content-ID", "calendar_message");

        VEvent event = setEventParameters();
        Calendar calendar = setCalendarParameters(event);

        try {
            messageBodyPart.setDataHandler(new DataHandler(
                    new ByteArrayDataSource(calendar.toString(), "text/calendar; charset=UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        }

        Multipart multipart = new MimeMultipart();

        multipart.addBodyPart(messageBodyPart);
        message.setContent(multipart);
    }

    private VEvent setEventParameters() {
        // Both values are cast to Date, so a holder with any other value type throws
        // ClassCastException here.
        Date dateTimeStart = (Date) calendarEvent.getDateTimeStart().getValue();
        Date dateTimeEnd = (Date) calendarEvent.getDateTimeEnd().getValue();
        DateTime start = new DateTime(dateTimeStart);
        // With UTC set, DTSTART and DTEND are written in UTC form and need no time-zone
        // definition.
        start.setUtc(true);
        DateTime end = new DateTime(dateTimeEnd);
        end.setUtc(true);
        VEvent event = new VEvent();
        event.getProperties().add(new DtStart(start));
        event.getProperties().add(new DtEnd(end));

        if (calendarEvent.getOperationType() != OperationTypeCalendar.CANCEL) {
            String description = variableService.replaceBpmnVariables(calendarEvent.getEventDescription(), null);
            event.getProperties().add(new Description(description));
        }

        String author = variableService.replaceBpmnVariables(calendarEvent.getEventAuthor());
        // The organizer is a mailto URI built from the substituted author. URI.create throws
        // IllegalArgumentException if that text is not a valid URI.
        Organizer organizer = new Organizer(URI.create(MAIL_TO + author));
        event.getProperties().add(organizer);

        Uid uid;
        // iCalendar clients match updates and cancellations to an event by UID. A generated UID is
        // saved into the process variable named by getSaveEventIdTo. Otherwise the UID is read
        // from getTakeEventIdFrom, whose value must be non-null.
        if (calendarEvent.generateEventId) {
            UidGenerator ug = new RandomUidGenerator();
            uid = ug.generateUid();
            variableService.setProcessVariable(calendarEvent.getSaveEventIdTo().getName(), uid.getValue());
        } else {
            String eventId = calendarEvent.getTakeEventIdFrom().getValue().toString();
            uid = new Uid(eventId);
        }
        event.getProperties().add(uid);

        // Uses the same address expansion as the recipients, and each resolved address becomes a
        // required-participant ATTENDEE.
        for (String address : calendarEvent.getMembersEvent()) {
            List<String> emailAddresses = variableService.getAddresses(address, null);
            for (String emailAddress : emailAddresses) {
                if (emailAddress != null) {
                    Attendee attendee = new Attendee(URI.create(MAIL_TO + emailAddress));
                    attendee.getParameters().add(Role.REQ_PARTICIPANT);
                    event.getProperties().add(attendee);
                }
            }
        }

        // CREATE adds SEQUENCE 0, UPDATE adds SEQUENCE 1 and CANCEL adds STATUS CANCELLED. Any
        // other value adds none of these.
        switch (calendarEvent.getOperationType()) {
            case CREATE:
                createEvent(event);
                break;
            case UPDATE:
                updateEvent(event);
                break;
            case CANCEL:
                cancelEvent(event);
                break;
            default:
                break;
        }

        return event;
    }

    private Calendar setCalendarParameters(VEvent event) {
        Calendar iCalendar = new Calendar();
        iCalendar.getProperties().add(new ProdId(calendarId));
        iCalendar.getProperties().add(Version.VERSION_2_0);
        // A cancellation is sent with METHOD CANCEL, and every other operation with METHOD
        // REQUEST, matching the iTIP methods for withdrawing and issuing an invitation.
        if (calendarEvent.getOperationType() == OperationTypeCalendar.CANCEL) {
            iCalendar.getProperties().add(new Method("CANCEL"));
        } else {
            iCalendar.getProperties().add(new Method("REQUEST"));
        }
        iCalendar.getProperties().add(CalScale.GREGORIAN);
        iCalendar.getComponents().add(event);

        return iCalendar;
    }

    private void createEvent(VEvent event) {
        event.getProperties().add(new Sequence(0));
    }

    private void updateEvent(VEvent event) {
        event.getProperties().add(new Sequence(1));
    }

    private void cancelEvent(VEvent event) {
        event.getProperties().add(new Status("CANCELLED"));
    }
}
