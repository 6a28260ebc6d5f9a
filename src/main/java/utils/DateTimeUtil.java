/*
 * Converts between strings, Date, java.time and JDBC date types. The methods that choose a zone
 * themselves use UTC, while the JDBC valueOf conversions use the JVM default zone.
 */
package utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.TimeZone;

/**
 * Вспомогательный класс для работы с датой/временем.
 */
public final class DateTimeUtil {

    /**
     * Возвращает дату, полученную из строки (с смещением)
     */
    public static ZonedDateTime transformToDate(String stringDate) {
        try {
            return ZonedDateTime.parse(stringDate, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        } catch (DateTimeParseException ex) {
            // Fallback for dd.MM.yyyy text. A value with no space is taken as a bare date, gets
            // midnight appended and is read as UTC. Text that has a space must already carry
            // HH:mm:ss, or the second parse throws.
            if (!stringDate.contains(" ")) {
                stringDate = stringDate + " 00:00:00"; // Считаем, что это дата без времени
            }
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneOffset.UTC);
            return ZonedDateTime.parse(stringDate, dateTimeFormatter);
        }
    }

    /**
     * Возвращает строку, полученную из даты в yyyy-MM-dd'T'HH:mm:ss.SSS'Z' формате
     */
    public static String transformToString(Date value) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. The
        // literal Z is correct only because the zone is set to UTC on the next line.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return transformToString(value, dateFormat);
    }

    /**
     * Возвращает строку, полученную из даты в переданном формате.
     */
    public static String transformToString(Date value, DateFormat formatter) {
        return formatter.format(value);
    }

    public static Instant getNowDateUtc(){
        // Midnight UTC of the current day, not the current instant.
        return Instant.now().atOffset(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS).toInstant();
    }

    public static Instant getNowDateTimeUtc() {
        return Instant.now().atOffset(ZoneOffset.UTC).toInstant();
    }

    public static LocalDateTime dateToLocalDateTimeUtc(Date date){
        // Unlike dateToLocalDateUtc, there is no null check: a null date throws
        // NullPointerException.
        return date.toInstant().atOffset(ZoneOffset.UTC).toLocalDateTime();
    }

    public static LocalDate dateToLocalDateUtc(Date date){
        return date == null ? null : dateToLocalDateTimeUtc(date).toLocalDate();
    }

    public static java.sql.Date convertToSqlDate(LocalDate localDate) {
        return localDate == null ? null : java.sql.Date.valueOf(localDate);
    }

    public static Timestamp convertToTimestamp(LocalDate localDate, boolean atStartOfDay) {
        // atStartOfDay false gives 23:59:59.999999999 of that day.
        return localDate == null ? null :
                Timestamp.valueOf(atStartOfDay ? localDate.atStartOfDay() : localDate.atTime(LocalTime.MAX));
    }
}
