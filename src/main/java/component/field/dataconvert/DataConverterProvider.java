/*
 * Looks up a shared converter by runtime class in a fixed, read-only map that is built once when
 * the class is initialised. Any collection type goes to the collection converter, and classes
 * without an entry get a pass-through converter. Null values get a singleton whose load side
 * yields an empty string. The map holds one instance per entry, so the same converter object is
 * returned on every call for that class.
 */
package component.field.dataconvert;

import java.lang.invoke.MethodHandles;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataConverterProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Keyed by exact class and read with get, not assignability. Apart from collections, a
     * subclass such as AtomicInteger finds no entry.
     */
    private static final Map<Class<?>, DataConverter<?, ?>> converterMap;

    private DataConverterProvider() {}

    public static <T> DataConverter<T, ?> getDataConverter(Class<T> clazz) {
        DataConverter<?, ?> converter;

        // ArrayList and HashSet alike get the Collection entry; this check comes before the
        // exact-class lookup.
        if (Collection.class.isAssignableFrom(clazz)) {
            converter = converterMap.get(Collection.class);
        } else {
            converter = converterMap.get(clazz);
        }

        // A class without an entry gets a new pass-through converter each time, logged at debug
        // level, instead of null.
        if (converter == null) {
            converter = new EmptyConverter<>();
            LOGGER.debug("Empty DataConverter is provided for " +
                            MessageFormat.format("type={0}:{1}", clazz.getSimpleName(), clazz.getName()));
        }

        // Unchecked cast: the result is typed to the caller's class on one side, while the other
        // side stays a wildcard.
        return (DataConverter<T, ?>) converter;
    }

    public static DataConverter getDataConverter(Object value) {
        // Null has no class to look up, so the shared null-value converter answers instead.
        if (value == null) return NullValueConverter.getInstance();
        return getDataConverter(value.getClass());
    }

    /**
     * Identity converter handed out for classes without an entry; both directions return the
     * argument as is.
     */
    public static class EmptyConverter<R> implements DataConverter<R, R> {

        @Override
        public R convertValueForSave(R value) {
            return value;
        }

        @Override
        public R convertValueForLoad(R value) {
            return value;
        }
    }

    private static class NullValueConverter implements DataConverter<Object, Object> {
        private static final NullValueConverter INSTANCE = new NullValueConverter();

        static NullValueConverter getInstance() {
            return INSTANCE;
        }

        @Override
        public Object convertValueForSave(Object value) {
            return value;
        }

        @Override
        public Object convertValueForLoad(Object value) {
            // Load ignores its argument and always returns an empty string, so a null value reads
            // back as "", while save keeps it null.
            return "";
        }
    }

    static {
        // Entries go into a temporary map that is then wrapped read-only, so they cannot change
        // after class initialisation.
        Map<Class<?>, DataConverter<?, ?>> converterMapTemp = new HashMap<>();
        converterMapTemp.put(BigDecimal.class, new BigDecimalValueConverter());
        converterMapTemp.put(Long.class, new LongValueConverter());
        converterMapTemp.put(Double.class, new DoubleValueConverter());
        converterMapTemp.put(Boolean.class, new BooleanValueConverter());
        converterMapTemp.put(Integer.class, new IntegerValueConverter());
        converterMapTemp.put(Short.class, new ShortValueConverter());
        converterMapTemp.put(Float.class, new FloatValueConverter());
        converterMapTemp.put(String.class, new StringValueConverter());
        converterMapTemp.put(Date.class, new DateValueConverter());
        // java.sql.Date gets its own entry because the exact-class lookup would otherwise miss it.
        converterMapTemp.put(java.sql.Date.class, new DateValueConverter());
        converterMapTemp.put(Timestamp.class, new TimestampValueConverter());
        converterMapTemp.put(Time.class, new TimeValueConverter());
        converterMapTemp.put(LocalDate.class, new LocalDateConverter());
        converterMapTemp.put(LocalDateTime.class, new LocalDateTimeConverter());
        converterMapTemp.put(Collection.class, new CollectionDataConverter<>());
        converterMapTemp.put(List.class, new ListConverter<>());

        converterMap = Collections.unmodifiableMap(converterMapTemp);
    }
}
