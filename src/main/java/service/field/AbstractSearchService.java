/*
 * Runs paged text searches through loadDao and turns each row into a model with the subclass's
 * convertToSearchModel. load sets the limit and offset from valuesLimit and the page number, adds
 * sort fields, splits the input into search strings, builds the filter group for the display type
 * and queries the columns from getColumnsToLoad. displayType chooses between a single display
 * column and several, and the methods that branch on it throw a RuntimeException for any other
 * value. Labels are built by formatting the display columns and joining the non-empty parts with
 * glue.
 */
package service.field;

import database.dao.AutocompleteLoadDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import model.column.SearchColumn;
import model.column.SearchDisplayColumn;

import property.enums.DisplayType;
import property.enums.SearchingType;
import property.grid.ColumnSort;
import property.grid.Formatter;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilterGroup;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import utils.QueryUtils;

public abstract class AbstractSearchService<T> implements SearchService<T> {

    /**
     * Page size as well as the offset step: page 2 with a limit of 20 reads rows from offset 40.
     */
    @NotNull
    public Integer valuesLimit;
    /**
     * Chooses the text match used by getFilterOperation: CONTAINS for EVERYWHERE, START_WITH for
     * FROM_BEGINNING.
     */
    @NotNull
    public SearchingType searchingType;
    @Deprecated
    @LocalGraphSource(sourceFieldName = "loadDao")
    @Visible(predicate = "false")
    public EntityColumn columnForSort;

    @Deprecated
    @Visible(predicate = "false")
    public SortOrder sortOrder;

    @NotNull
    public DisplayType displayType;
    @LocalGraphSource(sourceFieldName = "loadDao")
    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    @NotNull(predicate = "displayType == DisplayType.ONE_COLUMN")
    @Visible(predicate = "displayType == DisplayType.ONE_COLUMN")
    public EntityColumn displayColumn;

    /**
     * In MULTI_COLUMN mode these columns are loaded, sorted ascending by default, joined into the
     * label and, unless searchColumns is set, matched against each search token.
     */
    @NotNull(predicate = "displayType == DisplayType.MULTI_COLUMN")
    @Visible(predicate = "displayType == DisplayType.MULTI_COLUMN")
    public SearchDisplayColumn[] displayColumns;

    /**
     * When non-empty, these columns replace displayColumns as the columns each search token is
     * matched against in MULTI_COLUMN mode.
     */
    @AdvancedProperty
    public SearchColumn[] searchColumns;

    /**
     * Separator placed between non-empty column values in a label; a null glue joins them with no
     * separator.
     */
    @Visible(predicate = "displayType == DisplayType.MULTI_COLUMN")
    public String glue;

    /**
     * Column that filter values are compared with, using case-insensitive equality.
     */
    @LocalGraphSource(sourceFieldName = "loadDao")
    public EntityColumn filterColumn;

    public AutocompleteLoadDao loadDao;

    /**
     * Starts as an empty array so the length checks never meet null; a non-empty array replaces
     * the default ascending sort on the display columns.
     */
    public ColumnSort[] columnSorts = new ColumnSort[0];

    @Override
    public List<T> loadData(String inputString, Integer inputPage) {
        LoadOptions loadOptions = new LoadOptions();
        return load(inputString, inputPage, loadOptions);
    }

    @Override
    public List<T> loadDataWithFilter(String inputString, Integer inputPage, Object filterValue) {
        LoadOptions loadOptions = new LoadOptions();
        // The filter is added whatever filterValue is; the text search is then added to it by
        // load.
        EntityFilter entityFilter = getFilterColumnEntityFilter(filterValue);
        List<EntityFilter> entityFilters = new ArrayList<>();
        entityFilters.add(entityFilter);
        loadOptions.setEntityFilters(entityFilters);
        return load(inputString, inputPage, loadOptions);
    }

    protected String getLabelValue(TableRow row) {
        String label;
        if (displayType == DisplayType.MULTI_COLUMN) {
            label = createLabelByColumnAndRow(row, displayColumns);
        } else if (displayType == DisplayType.ONE_COLUMN) {
            // A null value gives an empty label.
            label = Objects.toString(row.get(displayColumn), "");
        } else {
            throw new RuntimeException("Incorrect search column type " + displayType);
        }
        return label;
    }

    /**
     * Example: formatted values "A", "" and "B" with glue ", " give "A, B", because empty parts
     * are dropped before joining and no separators are doubled.
     */
    protected String createLabelByColumnAndRow(TableRow row, SearchDisplayColumn[] columns) {
        return Arrays.stream(columns)
                .map(column -> formatValue(column, row))
                .filter(value -> !value.equals(""))
                .collect(Collectors.joining(glue != null ? glue : ""));
    }

    /**
     * Each call returns a new set that always holds the id column, which lets subclasses add their
     * own columns to it safely.
     */
    protected Set<EntityColumn> getColumnsToLoad() {
        Set<EntityColumn> columnsToLoad = new HashSet<>();
        columnsToLoad.add(QueryUtils.getIdField(loadDao));
        if (displayType == DisplayType.MULTI_COLUMN) {
            Arrays.stream(displayColumns).map(SearchDisplayColumn::getEntityColumn).forEach(columnsToLoad::add);
        } else if (displayType == DisplayType.ONE_COLUMN) {
            columnsToLoad.add(displayColumn);
        } else {
            throw new RuntimeException("Incorrect search column type " + displayType);
        }
        return columnsToLoad;
    }

    /**
     * Example: value 5 with prefix "(" and postfix ")" gives "(5)"; a value that is null, or empty
     * after formatting, gives the column's empty value with no prefix or postfix.
     */
    protected String formatValue(SearchDisplayColumn column, TableRow row) {
        Object value = row.get(column.getEntityColumn());
        Formatter<?, Object> formatter = column.getFormatter();
        Object formattedValue = formatter != null ? formatter.format(value) : value;
        return (formattedValue != null && !Objects.equals(formattedValue, ""))
                ? column.getPrefix() + formattedValue + column.getPostfix()
                : column.getEmptyValue();
    }

    protected abstract T convertToSearchModel(TableRow row);

    /**
     * Reuses any group already set on loadOptions, so the search filters are added beside filters
     * that are already there instead of replacing them.
     */
    protected EntityFilterGroup getEntityFilterGroup(List<String> searchStrings, LoadOptions loadOptions) {
        EntityFilterGroup entityFilterGroup = loadOptions.getEntityFilterGroup();
        if (entityFilterGroup == null) {
            entityFilterGroup = new EntityFilterGroup(new ArrayList<>());
        }
        if (displayType == DisplayType.MULTI_COLUMN) {
            entityFilterGroup.addEntityFilterGroup(getDisplayEntityFilterGroup(searchStrings));
        } else if (displayType == DisplayType.ONE_COLUMN) {
            // getSearchString returns exactly one string in ONE_COLUMN mode, so index 0 is always
            // present.
            entityFilterGroup.addEntityFilter(getDisplayEntityFilter(searchStrings.get(0)));
        } else {
            throw new RuntimeException("Incorrect search column type " + displayType);
        }
        return entityFilterGroup;
    }

    /**
     * Builds an AND of per-token OR groups, so every token must match at least one column.
     * Example: tokens "ab" and "cd" over columns X and Y give (X~ab OR Y~ab) AND (X~cd OR Y~cd).
     */
    private EntityFilterGroup getDisplayEntityFilterGroup(List<String> searchStrings) {
        EntityFilterGroup entityFilterGroup = new EntityFilterGroup(new ArrayList<>(), Operator.AND);
        searchStrings.stream()
                .map(searchString -> {
                    if (searchColumns != null && searchColumns.length > 0) {
                        List<EntityFilter> entityFilters = Arrays.stream(searchColumns)
                                .map(searchColumn -> new EntityFilter(searchString, getFilterOperation(), searchColumn.entityColumn))
                                .collect(Collectors.toList());
                        return new EntityFilterGroup(entityFilters, Operator.OR);
                    }
                    List<EntityFilter> entityFilters = Arrays.stream(displayColumns)
                            .map(displayColumn -> new EntityFilter(searchString, getFilterOperation(), displayColumn.entityColumn))
                            .collect(Collectors.toList());
                    return new EntityFilterGroup(entityFilters, Operator.OR);
                })
                .forEach(entityFilterGroup::addEntityFilterGroup);
        return entityFilterGroup;
    }

    protected FilterOperation getFilterOperation() {
        // A null searchingType makes the switch throw a NullPointerException before the default
        // branch is reached.
        switch (searchingType) {
            case EVERYWHERE:
                return FilterOperation.CONTAINS;
            case FROM_BEGINNING:
                return FilterOperation.START_WITH;
            default:
                throw new IllegalArgumentException("Unknown searching type = " + searchingType);
        }
    }

    private EntityFilter getDisplayEntityFilter(String inputString) {
        return new EntityFilter(inputString, getFilterOperation(), displayColumn);
    }

    protected List<T> load(String inputString, Integer inputPage, LoadOptions loadOptions) {
        // The limit and offset are set before filtering, so paging applies to the filtered and
        // sorted result.
        loadOptions.setLimit(valuesLimit);
        loadOptions.setOffset(inputPage * valuesLimit);
        if (columnSorts.length > 0) {
            for (ColumnSort columnSort : columnSorts) {
                loadOptions.addSortField(columnSort.field, columnSort.sortOrder);
            }
        } else if (displayType == DisplayType.MULTI_COLUMN) {
            Arrays.stream(displayColumns).forEach(searchDisplayColumn -> loadOptions.addSortField(searchDisplayColumn.getEntityColumn(), SortOrder.ASC));
        } else if (displayType == DisplayType.ONE_COLUMN) {
            loadOptions.addSortField(displayColumn, SortOrder.ASC);
        }

        List<String> searchStrings = getSearchString(inputString);
        // The group is built after the sort fields are set and stored back on loadOptions, since
        // getEntityFilterGroup may have created a new one.
        EntityFilterGroup entityFilterGroup = getEntityFilterGroup(searchStrings, loadOptions);
        loadOptions.setEntityFilterGroup(entityFilterGroup);
        List<TableRow> loadedData = loadDao.load(getColumnsToLoad(), loadOptions);
        return loadedData.stream()
                .map(this::convertToSearchModel)
                .collect(Collectors.toList());
    }

    private List<String> getSearchString(String inputString) {
        if (displayType == DisplayType.MULTI_COLUMN) {
            // Splits on single spaces and drops the empty pieces that repeated spaces leave: "  ab
            // cd " becomes ["ab", "cd"].
            return Arrays.stream(inputString.trim().split(" "))
                    .filter(token -> !token.isEmpty())
                    .collect(Collectors.toList());
        } else if (displayType == DisplayType.ONE_COLUMN) {
            // ONE_COLUMN searches for the whole trimmed input as a single string, inner spaces
            // included.
            return Collections.singletonList(inputString.trim());
        } else {
            throw new RuntimeException("Incorrect search column type " + displayType);
        }
    }

    protected EntityFilter getFilterColumnEntityFilter(Object filterValue) {
        return new EntityFilter(filterValue, FilterOperation.EQUAL_IGNORE_CASE, filterColumn);
    }
}
