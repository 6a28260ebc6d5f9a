/*
 * Stores event dates for one calendar as rows keyed by calendar id and synchronises them with the
 * list of date strings sent from a form. Saving loads the stored dates, formats them as dd.MM.yyyy
 * and compares them with the submitted strings. Stored dates missing from the form are deleted,
 * and submitted dates missing from storage are inserted. Reading uses the same ascending load and
 * the same formatting.
 */
package service;

import component.CustomGraphSaveLoadComponent;
import component.field.dataconvert.DateValueConverter;

import dao.CalendarDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import model.FieldData;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * getLoadColumn is overridden to return the primary-key column.
 */
public class CalendarServiceImpl extends CustomGraphSaveLoadComponent<Long> implements CalendarService {

    public CalendarDao dao;

    @LocalGraphSource(sourceFieldName = "dao")
    @NotNull
    public EntityColumn mainTablePKColumn;

    @LocalGraphSource(sourceFieldName = "dao")
    @TypedColumn(colTypes = EntityColumnType.DATETIME)
    @NotNull
    public EntityColumn dateEventColumn;

    @LocalGraphSource(sourceFieldName = "dao")
    @NotNull
    public EntityColumn calendarIdColumn;

    /**
     * Optional: when configured, each inserted row also gets the four-digit year as a string.
     */
    @LocalGraphSource(sourceFieldName = "dao")
    public EntityColumn yearColumn;

    /**
     * Optional: receives the two-digit month, for example "03" for March.
     */
    @LocalGraphSource(sourceFieldName = "dao")
    public EntityColumn monthColumn;

    /**
     * Optional: receives the two-digit day of the month, for example "05" for the fifth.
     */
    @LocalGraphSource(sourceFieldName = "dao")
    public EntityColumn dayColumn;

    /**
     * A new SimpleDateFormat per call, because that class keeps mutable state and cannot safely be
     * shared between threads.
     */
    private static String getDay(Date date) {
        return new SimpleDateFormat("dd").format(date);
    }

    private static String getMonth(Date date) {
        return new SimpleDateFormat("MM").format(date);
    }

    private static String getYear(Date date) {
        return new SimpleDateFormat("yyyy").format(date);
    }

    @Override
    public EntityColumn getLoadColumn() {
        return mainTablePKColumn;
    }

    /**
     * Stored dates and form strings compare as plain strings, so the form must send this exact
     * zero-padded pattern; "5.3.yyyy" would never match "05.03.yyyy".
     */
    private SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void save(Long id, List<FieldData> dataList) {
        //Получаем с формы список дат: недостающие в БД даты добавляем, отсутствующие в списке удаляем
        String currentComponentId = getObjectId();
        // Only the first field entry whose GUID equals this component's object id is used; without
        // one, or with a null value, nothing is deleted or inserted.
        Optional<FieldData> fieldDataOptional = dataList.stream().filter(fieldData -> fieldData.getComponentGuid().equals(currentComponentId)).findFirst();
        if (!fieldDataOptional.isPresent()) {
            return;
        }
        List<String> fieldDataValue = (List<String>) fieldDataOptional.get().getValue();
        if (fieldDataValue == null) {
            return;
        }
        // A set, so a date submitted twice is inserted at most once.
        Set<String> updatedDates = new HashSet<>(fieldDataValue);
        Set<String> existingDates = loadDates(id).stream()
                .map(getDateFormat()::format)
                .collect(Collectors.toSet());
        DateValueConverter converter = new DateValueConverter();

//              Удаление строк, отсутствующих в данных с формы
        existingDates.forEach(existingDate -> {
            if (!updatedDates.contains(existingDate)) {
                EntityFilter dateEntityFilter = new EntityFilter(converter.convertValueForSave(existingDate), FilterOperation.EQUAL, dateEventColumn);
                EntityFilter calendarEntityFilter = new EntityFilter(id, FilterOperation.EQUAL, calendarIdColumn);
                List<EntityFilter> filters = new ArrayList<>();
                filters.add(dateEntityFilter);
                filters.add(calendarEntityFilter);
                dao.delete(filters);
            }
        });

//              Добавление строк, которых нет в БД
        updatedDates.forEach(updatedDate -> {
            if (!existingDates.contains(updatedDate)) {
                Map<EntityColumn, Object> valuesForSave = new HashMap<>();
                // The string is converted once and reused for the date column and the day, month
                // and year parts.
                Date date = converter.convertValueForSave(updatedDate);
                valuesForSave.put(dateEventColumn, date);
                valuesForSave.put(calendarIdColumn, id);
                if(dayColumn != null){
                    valuesForSave.put(dayColumn, getDay(date));
                }
                if(monthColumn != null) {
                    valuesForSave.put(monthColumn, getMonth(date));
                }
                if(yearColumn != null) {
                    valuesForSave.put(yearColumn, getYear(date));
                }
                dao.save(valuesForSave);
            }
        });
    }

    /**
     * distinct is needed because several stored rows can format to the same day string; the order
     * stays ascending because of the load's sort.
     */
    @Override
    public List<String> loadEventDates(long calendarId) {
        return loadDates(calendarId).stream()
                .map(getDateFormat()::format)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Loads only the date column for rows of this calendar, sorted ascending; each value is cast
     * to Date.
     */
    private List<Date> loadDates(Long calendarId) {
        LoadOptions loadOptions = new LoadOptions();
        List<EntityFilter> entityFilters = Collections.singletonList(new EntityFilter(calendarId, FilterOperation.EQUAL, calendarIdColumn));
        loadOptions.setEntityFilters(entityFilters);

        Map<EntityColumn, SortOrder> sortOrderMap = Collections.singletonMap(dateEventColumn, SortOrder.ASC);
        loadOptions.setSortFields(sortOrderMap);

        List<TableRow> tableRows = dao.load(Collections.singleton(dateEventColumn), loadOptions);
        return tableRows.stream()
                .map(rawRow -> (Date) rawRow.get(dateEventColumn))
                .collect(Collectors.toList());
    }
}
