/*
 * Runs the e-mail processes through a test host and checks what arrives in an in-memory GreenMail
 * SMTP server, as well as what a recording listener was told. start() seeds two database tables,
 * starts GreenMail and then boots the host with the process file. clear() empties every mailbox
 * and the shared EVENTS list before each test, so message counts and event order reflect only that
 * test. Each test starts a process with run() and reads delivered messages per address through
 * inbox() and only().
 */
package jobs.email;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import bpmn.handler.email_handler.EmailEvent;
import bpmn.handler.email_handler.EmailListener;
import bpmn.handler.email_handler.FailEmailEvent;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import service.email.EmailService;
import service.email.EmailSettings;
import support.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The e-mail jobs H6, H7 and H10: processes of src/test/resources/processes/email.json run by the
 * host's engine, sending to GreenMail on localhost:3025 (the SMTP resource of config/jndi-resources.xml).
 */
class EmailJobsTest {

    /**
     * Static so that entries appended by any Recorder instance are visible to the tests; it is
     * cleared before each test.
     */
    static final List<String> EVENTS = new ArrayList<>();
    private static GreenMail mail;
    private static TestHost host;

    /** A listener configured on the handlers: records what it is told. */
    public static class Recorder implements EmailListener {
        /**
         * The subject here is the event's own value, which the variables test shows is the
         * template before substitution, e.g. "Order ${order}".
         */
        public void beforeSending(EmailEvent event) {
            EVENTS.add("before " + event.getSubject());
        }

        public void afterSending(EmailEvent event) {
            EVENTS.add("after " + event.getSubject());
        }

        /**
         * Appends true when the failure event carries an exception id, so a refused send is
         * recorded as "fail Refused true".
         */
        public void failSending(FailEmailEvent event) {
            EVENTS.add("fail " + event.getSubject() + " " + (event.getExceptionId() != null));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Tables are dropped and recreated so that every run starts from the same two persons (Ann
        // with A1, Bob with B2) and two files, which the row and file processes read.
        TestHost.sql("drop table if exists email_person", "drop table if exists email_file",
                "create table email_person (id serial primary key, name text, email text, code text)",
                "insert into email_person (name, email, code) values ('Ann', 'ann@rows.org', 'A1'), ('Bob', 'bob@rows.org', 'B2')",
                "create table email_file (id serial primary key, file_name text, content bytea)",
                "insert into email_file (file_name, content) values ('a.txt', 'alpha'::bytea), ('b.txt', 'beta'::bytea)");
        mail = new GreenMail(ServerSetupTest.SMTP);
        // The sender address the tests later expect in From.
        mail.setUser("bpm@localhost", "bpm", "bpm");
        mail.start();
        // Started last, once the tables and the mail server exist, so that any process the host
        // runs can find both.
        host = TestHost.start("bpmn.process.file", "src/test/resources/processes/email.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        mail.stop();
    }

    @BeforeEach
    void clear() throws Exception {
        // Without purging, only() would also see mails from earlier tests and its single-message
        // check would fail.
        mail.purgeEmailFromAllMailboxes();
        EVENTS.clear();
    }

    @Test
    void h6MailWithVariablesCopiesHtmlBodyAndAttachment() throws Exception {
        run("email-send", var("to", "ann@to.org"), var("cc", "cat@cc.org"), var("bcc", "bill@bcc.org"),
                var("order", "42"), var("name", "Ann"), var("fileName", "note.txt"), var("fileContent", "hello".getBytes()));
        // The Bcc address receives its own copy while the delivered message carries no Bcc header,
        // as the next checks confirm.
        MimeMessage message = only("ann@to.org");
        assertEquals("Order 42", message.getSubject());
        assertEquals("BPM <bpm@localhost>", message.getFrom()[0].toString());
        assertEquals("cat@cc.org", message.getRecipients(Message.RecipientType.CC)[0].toString());
        assertEquals("Order 42", only("bill@bcc.org").getSubject());
        assertEquals(null, message.getHeader("Bcc"));
        // Part 0 is the rendered HTML body; part 1 is the attachment named and filled from the
        // fileName and fileContent variables.
        Multipart parts = (Multipart) message.getContent();
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertTrue(parts.getBodyPart(0).getContent().toString().contains("Dear Ann, order 42 is ready."));
        assertEquals("note.txt", parts.getBodyPart(1).getFileName());
        assertEquals("hello", GreenMailUtil.getBody(parts.getBodyPart(1)));
        // The listener sees the unsubstituted subject, so events read "Order ${order}" while the
        // mail itself says "Order 42"; there is exactly one before and one after.
        assertEquals(List.of("before Order ${order}", "after Order ${order}"), EVENTS);
    }

    @Test
    void h6OneMailPerLoadedRow() throws Exception {
        // One mail per email_person row, with subject and body filled from that row: Ann gets
        // "Code for Ann" and code A1.
        run("email-rows");
        MimeMessage ann = only("ann@rows.org");
        assertEquals("Code for Ann", ann.getSubject());
        assertTrue(((Multipart) ann.getContent()).getBodyPart(0).isMimeType("text/plain"));
        assertEquals("Your code is A1.", ((Multipart) ann.getContent()).getBodyPart(0).getContent());
        assertEquals("Code for Bob", only("bob@rows.org").getSubject());
        // Exactly two messages in all, one per seeded row, so nothing was sent twice or to anyone
        // else.
        assertEquals(2, mail.getReceivedMessages().length);
    }

    @Test
    void h6OneMailPerLoadedRowWithoutSubject() throws Exception {
        run("email-rows-no-subject");
        assertEquals("Your code is B2.", ((Multipart) only("bob@rows.org").getContent()).getBodyPart(0).getContent());
        assertEquals(2, mail.getReceivedMessages().length);
    }

    @Test
    void h6AttachmentsFromTheDatabase() throws Exception {
        run("email-db-files", var("to", "ann@to.org"));
        Multipart parts = (Multipart) only("ann@to.org").getContent();
        // One body part plus one attachment per email_file row: 1 + 2 = 3.
        assertEquals(3, parts.getCount());
        List<String> files = new ArrayList<>();
        // Starts at 1 to skip the body part; the names are sorted before comparing because the
        // test does not fix the order in which the rows are attached.
        for (int i = 1; i < parts.getCount(); i++) {
            BodyPart part = parts.getBodyPart(i);
            files.add(part.getFileName() + "=" + GreenMailUtil.getBody(part));
        }
        assertEquals(List.of("a.txt=alpha", "b.txt=beta"), files.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void h7InvitationUpdateAndCancelShareTheStoredUid() throws Exception {
        // A fixed instant, so the DTSTART line can be checked exactly; the end time lies one hour
        // later (3600_000 ms).
        Date start = new Date(1893456000000L);
        Map<String, Object> variables = run("email-calendar", var("topic", "Budget"), var("author", "boss@corp.org"),
                var("members", "ann@to.org,bob@to.org"), var("start", start), var("end", new Date(start.getTime() + 3600_000)));
        // The process stores the calendar UID in eventId, and the update and cancel mails must
        // reuse it.
        String uid = (String) variables.get("eventId");
        assertNotNull(uid);
        // Ann's inbox holds the invite, the update and the cancel in delivery order, so index i
        // lines up with methods[i] and marks[i].
        MimeMessage[] sent = inbox("ann@to.org").toArray(new MimeMessage[0]);
        assertEquals(3, sent.length);
        // Both members from the comma-separated list are recipients of the same message.
        assertEquals(2, sent[0].getAllRecipients().length);
        assertEquals("Meeting: Budget", sent[0].getSubject());
        assertEquals("Moved: Budget", sent[1].getSubject());
        String[] methods = {"REQUEST", "REQUEST", "CANCEL"};
        String[] marks = {"SEQUENCE:0", "SEQUENCE:1", "STATUS:CANCELLED"};
        for (int i = 0; i < 3; i++) {
            BodyPart part = ((Multipart) sent[i].getContent()).getBodyPart(0);
            assertEquals("text/calendar; charset=UTF-8", part.getContentType());
            // Every header line must have the name: value form, so no header was split without its
            // colon.
            assertTrue(Collections.list(sent[i].getAllHeaderLines()).stream().allMatch(line -> line.contains(":")));
            assertEquals("urn:content-classes:calendarmessage", part.getHeader("Content-Class")[0]);
            // Removes CRLF-plus-space folding so that long iCalendar lines can be matched whole.
            String ics = GreenMailUtil.getBody(part).replace("\r\n ", "");
            // The first and last positions are equal only if VERSION appears exactly once.
            assertEquals(ics.indexOf("VERSION:"), ics.lastIndexOf("VERSION:"));
            assertTrue(ics.startsWith("BEGIN:VCALENDAR\r\nPRODID:-//Example//Meetings//EN\r\nVERSION:2.0\r\nMETHOD:" + methods[i]), ics);
            assertTrue(ics.contains("UID:" + uid + "\r\n") && ics.contains(marks[i] + "\r\n"), ics);
            assertTrue(ics.contains("DTSTART:20300101T000000Z") && ics.contains("ORGANIZER:mailto:boss@corp.org"), ics);
            assertTrue(ics.contains("ATTENDEE;ROLE=REQ-PARTICIPANT:mailto:bob@to.org"), ics);
            // Only the invite and the update (i equal to 0 and 1) carry the description; the
            // cancel does not.
            assertEquals(i < 2, ics.contains("DESCRIPTION:About Budget"), ics);
        }
    }

    @Test
    void h10MailFromCodeThroughTheSessionBean() throws Exception {
        // Sends without a process, using the host's Session bean, which delivers to GreenMail like
        // the processes do.
        Session session = host.host.getContext().getBean(Session.class);
        host.host.getContext().getBean(EmailService.class)
                .sendEmail(new EmailSettings(session, new String[] {"ann@to.org"}, "Report", "<b>Done</b>", true));
        MimeMessage message = only("ann@to.org");
        assertEquals("bpm@localhost", message.getFrom()[0].toString());
        assertEquals("Report", message.getSubject());
        // The true flag makes the body HTML, which shows in the raw MIME text as a UTF-8 text/html
        // part.
        assertTrue(GreenMailUtil.getBody(message).contains("Content-Type: text/html;charset=UTF-8"));
        assertTrue(GreenMailUtil.getBody(message).contains("<b>Done</b>"));
    }

    @Test
    void refusedSendReachesTheListenerAndTheProcessGoesOn() throws Exception {
        run("email-refused");
        assertEquals(List.of("before Refused", "fail Refused true"), EVENTS);
        assertEquals("Went on", only("a@to.org").getSubject());
    }

    /**
     * Returns the process variables that executeProcess hands back; the tests read the mailboxes
     * right after it returns.
     */
    private static Map<String, Object> run(String process, BpmnVariableForSave... variables) {
        return host.host.getContext().getBean(ProcessService.class).executeProcess(process, Arrays.asList(variables));
    }

    private static BpmnVariableForSave var(String name, Object value) {
        return new BpmnVariableForSave(name, value);
    }

    /** The messages delivered to the address's mailbox, in order. */
    private static List<MimeMessage> inbox(String address) throws Exception {
        // An address with no user yields an empty list instead of failing.
        GreenMailUser user = mail.getUserManager().getUserByEmail(address);
        return user == null ? List.of() : mail.getManagers().getImapHostManager().getInbox(user).getMessages().stream()
                .map(StoredMessage::getMimeMessage).collect(Collectors.toList());
    }

    /**
     * Asserts exactly one message, so a duplicate or missing send fails at this point.
     */
    private static MimeMessage only(String address) throws Exception {
        List<MimeMessage> messages = inbox(address);
        assertEquals(1, messages.size());
        return messages.get(0);
    }
}
