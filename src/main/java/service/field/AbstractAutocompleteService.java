/*
 * Adds lookups by id, by several ids and by business id on top of the paged text search, plus
 * search restricted by a parent control's value. Every query builds LoadOptions, adds entity
 * filters, loads the columns from getColumnsToLoad through loadDao and turns each row into a model
 * with the subclass's convertToSearchModel. Parent filtering goes through parentControlReference
 * and business-id lookup through businessIdColumn. Drop-down labels come from dropDownColumns,
 * whose columns join the loaded set whenever they are configured.
 */
package service.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import model.AutocompleteModel;
import model.column.SearchDisplayColumn;

import org.springframework.context.support.MessageSourceAccessor;

import property.enums.DisplayType;
import property.grid.ColumnSort;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;

import utils.QueryUtils;

public abstract class AbstractAutocompleteService<T extends AutocompleteModel> extends AbstractSearchService<T> implements AutocompleteService<T> {
    /**
     * Resolves the message keys of the LocalizedExceptions thrown when the business-id column is
     * unset or matches more than one row.
     */
    protected static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/autocomplete_messages");

    /**
     * Optional columns whose formatted values are joined into the drop-down label; when present
     * they are loaded with every query.
     */
    @AdvancedProperty
    public SearchDisplayColumn[] dropDownColumns;
    /**
     * Loaded whenever it is set; loadAutocompleteModelByBusinessId needs it and throws a
     * LocalizedException when it is null.
     */
    @LocalGraphSource(sourceFieldName = "loadDao")
    public EntityColumn businessIdColumn;
    /**
     * Column compared with the parent value: IN when the value is a Collection, EQUAL for anything
     * else.
     */
    @LocalGraphSource(sourceFieldName = "loadDao")
    public EntityColumn parentControlReference;

    @Override
    protected Set<EntityColumn> getColumnsToLoad() {
        // The parent builds a new set on each call, so adding columns here does not carry over
        // between queries.
        Set<EntityColumn> columnsToLoad = super.getColumnsToLoad();
        if (businessIdColumn != null) {
            columnsToLoad.add(businessIdColumn);
        }
        if (dropDownColumns != null && dropDownColumns.length > 0) {
            Arrays.stream(dropDownColumns).map(SearchDisplayColumn::getEntityColumn).forEach(columnsToLoad::add);
        }
        return columnsToLoad;
    }

    @Override
    public List<T> loadAutocompleteModels(Object[] ids) {
        LoadOptions loadOptions = new LoadOptions();
        // The limit grows to the number of ids, so every requested id can get its model.
        loadOptions.setLimit(Math.max(valuesLimit, ids.length));

        // Sorting follows the same rule as load: explicit columnSorts take priority, otherwise the
        // display columns are sorted ascending.
        if (columnSorts.length > 0) {
            for (ColumnSort columnSort : columnSorts) {
                loadOptions.addSortField(columnSort.field, columnSort.sortOrder);
            }
        } else if (displayType == DisplayType.MULTI_COLUMN) {
            Arrays.stream(displayColumns).forEach(searchDisplayColumn -> loadOptions.addSortField(searchDisplayColumn.getEntityColumn(), SortOrder.ASC));
        } else if (displayType == DisplayType.ONE_COLUMN) {
            loadOptions.addSortField(displayColumn, SortOrder.ASC);
        }
        List<EntityFilter> filters = new ArrayList<>();
        // Only the id filter is set, with no offset and no text search, unlike load; ids must be
        // non-null because its length is read above.
        filters.add(getIdsInColumnEntityFilter(ids));
        loadOptions.setEntityFilters(filters);
        List<TableRow> loadedData = loadDao.load(getColumnsToLoad(), loadOptions);
        return loadedData.stream()
                .map(this::convertToSearchModel)
                .collect(Collectors.toList());
    }

    @Override
    public T loadAutocompleteModel(Object id, Object parentValue, boolean excludeGraphConditions) {
        LoadOptions loadOptions = new LoadOptions();
        // The parent filter applies on top of the primary-key lookup, so a row whose parent does
        // not match yields no model.
        List<EntityFilter> filters = getFilters(parentValue);
        loadOptions.setEntityFilters(filters);
        TableRow row;
        if (excludeGraphConditions) {
            row = loadDao.loadWithoutGraphConditionsByPK(getColumnsToLoad(), loadOptions, id);
        } else {
            row = loadDao.loadByPK(getColumnsToLoad(), loadOptions, new Object[]{id});
        }
        // A row holding only the valid flag is taken to mean no match, and null is returned instead
        // of a model.
        return row.getColumnToDataMap().size() > 1 ? convertToSearchModel(row) : null;
    }

    @Override
    public T loadAutocompleteModelByBusinessId(Object businessId, Object parentValue) {
        LoadOptions loadOptions = new LoadOptions();
        // A limit of two is enough to tell a unique match from a duplicate without loading every
        // matching row.
        loadOptions.setLimit(2);
        List<EntityFilter> filters = getFilters(parentValue);
        // The check runs after the parent filter is built but before any query is made.
        if (businessIdColumn == null) {
            throw new LocalizedException("autocomplete_business_id_column_not_set", MESSAGE_SOURCE);
        }
        filters.add(getBusinessIdColumnEntityFilter(businessId));
        loadOptions.setEntityFilters(filters);
        List<TableRow> loadedData = loadDao.load(getColumnsToLoad(), loadOptions);
        if (loadedData.isEmpty()) {
            return null;
        }
        // For example, two rows sharing one business id fill the limit of two and raise the
        // not-unique exception instead of picking either row.
        if (loadedData.size() > 1) {
            throw new LocalizedException("autocomplete_business_id_column_not_unique", MESSAGE_SOURCE);
        }
        TableRow row = loadedData.get(0);
        return convertToSearchModel(row);
    }

    @Override
    public List<T> loadDataByParentValueWithFilter(String inputString, Integer inputPage, Object parentValue, Object filterValue) {
        LoadOptions loadOptions = new LoadOptions();
        List<EntityFilter> entityFilters = new ArrayList<>();
        // The parent filter is always added, and the filter-column filter only for a non-null
        // filterValue; load then adds paging, sorting and the text-search group on top of these.
        entityFilters.add(getParentColumnEntityFilter(parentValue));
        if (filterValue != null) {
            entityFilters.add(getFilterColumnEntityFilter(filterValue));
        }
        loadOptions.setEntityFilters(entityFilters);
        return load(inputString, inputPage, loadOptions);
    }

    /**
     * Returns a mutable list so that callers can append more filters; a null parent value adds no
     * filter at all.
     */
    protected List<EntityFilter> getFilters(Object parentValue) {
        List<EntityFilter> filters = new ArrayList<>();
        if (parentValue != null) {
            filters.add(getParentColumnEntityFilter(parentValue));
        }
        return filters;
    }

    private EntityFilter getParentColumnEntityFilter(Object parentValue) {
        // Example: a List holding 3 and 7 becomes IN (3, 7) on parentControlReference, while a
        // single value 3 becomes EQUAL 3.
        if (parentValue instanceof Collection) {
            return new EntityFilter(parentValue, FilterOperation.IN, parentControlReference);
        }
        return new EntityFilter(parentValue, FilterOperation.EQUAL, parentControlReference);
    }

    private EntityFilter getBusinessIdColumnEntityFilter(Object businessId) {
        return new EntityFilter(businessId, FilterOperation.EQUAL, businessIdColumn);
    }

    private EntityFilter getIdsInColumnEntityFilter(Object[] ids) {
        // The id column comes from loadDao, and the array is wrapped as a list so it can serve as
        // the IN operand.
        return new EntityFilter(Arrays.asList(ids), FilterOperation.IN, QueryUtils.getIdField(loadDao));
    }

    /**
     * Joins the display columns for MULTI_COLUMN or reads the single display column for
     * ONE_COLUMN; any other display type throws a RuntimeException.
     */
    protected String getDisplayLabelValue(TableRow row) {
        if (displayType == DisplayType.MULTI_COLUMN) {
            return createLabelByColumnAndRow(row, displayColumns);
        } else if (displayType == DisplayType.ONE_COLUMN) {
            // A null value gives an empty label.
            return Objects.toString(row.get(displayColumn), "");
        }
        throw new RuntimeException("Incorrect search column type " + displayType);
    }

    /**
     * Returns null, not an empty string, when no drop-down columns are configured.
     */
    protected String getDropDownLabelValue(TableRow row) {
        if (dropDownColumns != null && dropDownColumns.length > 0) {
            return createLabelByColumnAndRow(row, dropDownColumns);
        }
        return null;
    }
}
