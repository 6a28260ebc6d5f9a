/*
 * Converts entity columns to and from the string column names a grid uses, formats cell values for
 * loading, and copies jOOQ records into TableRow maps keyed by entity column. A single column's
 * name swaps every "." in its string form for "$", and toEntityColumn splits on that "$" to
 * rebuild it. Multi and complex column names instead put a prefix and "$" before the joined
 * columns.
 */
package utils;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jooq.Field;
import org.jooq.Record;
import org.jooq.SQLDialect;

import property.enums.GridDisplayType;
import property.grid.Formatter;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public final class GridUtils {
	public static final String MULTI_COLUMN_PREFIX = "multi_column_prefix";
	public static final String COMPLEX_COLUMN_PREFIX = "complex_column_prefix";

	private GridUtils() {
	}

	public static String toGridColumnName(EntityColumn entityColumn) {
		return entityColumn.toString().replace(".", "$");
	}

	/**
	 * Inside each column "." becomes "#" and columns are joined by "%". For example, columns
	 * printing as "a.b" and "c.d" give "multi_column_prefix$a#b%c#d". Any other display type
	 * throws.
	 */
	public static String toGridColumnName(List<EntityColumn> entityColumns, GridDisplayType type) {
		String postfix = entityColumns.stream().map(EntityColumn::toString).map(value -> value.replace(".", "#")).collect(Collectors.joining("%"));
		switch (type) {
			case MULTI_COLUMN:
				return MULTI_COLUMN_PREFIX + "$" + postfix;
			case COMPLEX_COLUMN:
				return COMPLEX_COLUMN_PREFIX + "$" + postfix;
			default:
				throw new RuntimeException("Incorrect grid column type " + type);
		}
	}

	/**
	 * Every "$" becomes ".", so this reverses only the single-column form.
	 */
	public static String toEntityColumnName(String gridColumnName) {
		return gridColumnName.replace('$', '.');
	}

	/**
	 * A name with no "$" or with more than one "$" has a part count other than two and is
	 * rejected.
	 */
	public static EntityColumn toEntityColumn(String gridColumnName) {
		String[] parts = gridColumnName.split("\\$");
		if (parts.length != 2) {
			throw new IllegalArgumentException(String.format("Can't parse sort info. Bad column format in column [%s]", gridColumnName));
		}
		return new EntityColumn(parts[0], parts[1]);
	}

	public static Object getFormattedValue(Object value, Formatter formatter) {
		return getFormattedValue(value, null, formatter);
	}

	/**
	 * A null value returns null before any converter lookup. The converter is looked up by the
	 * explicit type, or by the value's runtime class if none is given. The lookup runs even when a
	 * formatter is given, and the formatter's result then takes precedence.
	 */
	public static Object getFormattedValue(Object value, Class<?> type, Formatter formatter) {
		if (value == null) {
			return null;
		}
		Class<?> searchType = type != null ? type : value.getClass();
		DataConverter dataConverter = DataConverterProvider.getDataConverter(searchType);
		return formatter != null ? formatter.format(value) : dataConverter.convertValueForLoad(value);
	}

	public static List<TableRow> recordListToTableFieldDataList(List<Record> records, Set<EntityColumn> entityColumns, SQLDialect sqlDialect) {
		return records.stream().map(record -> recordToTableFieldData(record, entityColumns, sqlDialect)).collect(Collectors.toList());
	}

	/**
	 * A null record yields an empty row. Otherwise each column is resolved to a jOOQ field for the
	 * given dialect and read from the record.
	 */
	public static TableRow recordToTableFieldData(Record record, Set<EntityColumn> entityColumns, SQLDialect sqlDialect) {
		TableRow row = new TableRow();
		if (record != null) {
			entityColumns.forEach(entityColumn -> {
				Field<?> field = ru.cg.webbpm.modules.database.api.utils.QueryUtils.toJooqField(entityColumn, sqlDialect, true);
				row.put(entityColumn, record.getValue(field));
			});
		}
		return row;
	}

}
