/*
 * Supplies a calendar field's default value: the distinct non-null dates from rows whose year
 * column is at least the current year, formatted as dd.MM.yyyy strings. When no loadDao is set it
 * returns an empty list without querying.
 */
package service.field;

import database.dao.DefaultLoadDao;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

public class CalendarDefaultValueServiceImpl extends Behavior implements FieldDefaultValueService<List<String>> {
    public DefaultLoadDao loadDao;

    @LocalGraphSource(sourceFieldName = "loadDao")
    @NotNull
    public EntityColumn dateColumn;

    @LocalGraphSource(sourceFieldName = "loadDao")
    @NotNull
    public EntityColumn yearColumn;

    /**
     * Creates a new formatter on each call, since SimpleDateFormat keeps mutable state and is not
     * thread-safe.
     */
    private SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy");
    }

    @Override
    public List<String> loadDefaultValue() {
        if (loadDao == null) {
            return Collections.emptyList();
        }
        LoadOptions loadOptions = new LoadOptions();
        // The current year is passed as a four-digit string, such as "yyyy" formatting of today's
        // date, and compared with GREATER_OR_EQUAL against yearColumn.
        String year = new SimpleDateFormat("yyyy").format(new Date());
        loadOptions.setEntityFilters(Collections.singletonList(
                new EntityFilter(year, FilterOperation.GREATER_OR_EQUAL, yearColumn)));
        // Only dateColumn is loaded, so it is the only value each row can supply.
        List<TableRow> tableRows = loadDao.load(Collections.singleton(dateColumn), loadOptions);
        return tableRows.stream()
                .map(tableRow -> (Date) tableRow.get(dateColumn))
                .filter(Objects::nonNull)
                .map(getDateFormat()::format)
                .distinct()
                .collect(Collectors.toList());
    }

    @Override
    public void start() {
        super.start();
    }
}
