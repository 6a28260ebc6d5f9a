/*
 * Form component that shows a column value as a string and converts it back to the type of its
 * chosen entity column when saving. Both directions read the column's Java type at call time, so
 * one converter serves Boolean, Date, Number and other columns. Columns of any other type save the
 * raw string and load through toString.
 */
package component;

import component.field.dataconvert.DataConverter;
import component.field.persist.AbstractGraphPersistComponent;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;

import utils.DateTimeUtil;

public class Text extends AbstractGraphPersistComponent<Object, String> {

    @GraphSource(FormGraphSource.class)
    @NotNull
    public EntityColumn columnForSave;

    @Override
    protected DataConverter<Object, String> getDataConverter() {
        return new DataConverter<Object, String>() {
            @Override
            public Object convertValueForSave(String value) {
                Class<?> clazz = columnForSave.getType();
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // including null, saves as false.
                if (Boolean.class.isAssignableFrom(clazz)) {
                    return Boolean.valueOf(value);
                } else if (Date.class.isAssignableFrom(clazz)) {
                    return Date.from(DateTimeUtil.transformToDate(value).toInstant());
                } else if (Number.class.isAssignableFrom(clazz)) {
                    try {
                        // Parses with the default locale and yields a Long or a Double, for
                        // example "12" gives 12L; text that does not start with a number fails and
                        // is rethrown as an unchecked exception.
                        return NumberFormat.getInstance().parse(value);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }

                return value;
            }

            @Override
            public String convertValueForLoad(Object value) {
                Class<?> clazz = columnForSave.getType();
                if (Date.class.isAssignableFrom(clazz)) {
                    // Dates load as day.month.year, with two-digit day and month, a four-digit
                    // year and no time part.
                    DateFormat dateTimeFormatter = new SimpleDateFormat("dd.MM.yyyy");
                    return DateTimeUtil.transformToString((Date) value, dateTimeFormatter);
                }

                return value != null ? value.toString() : null;
            }
        };
    }

    @Override
    public EntityColumn getEntityColumn() {
        return columnForSave;
    }
}
