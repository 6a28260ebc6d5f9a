/*
 * Loads grid rows through a LoadDao, with optional column aggregations and an optional total row
 * count, and exports the loaded rows as Base64-encoded CSV, XLS or XLSX files. loadData and
 * loadDataWithRowCount build LoadOptions from paging, filters and sorting; getGridRows then loads
 * the rows, always with the id column, and fetches the aggregation values in separate DAO calls.
 * exportData loads the filtered rows with no offset or limit, rewrites values through each
 * column's export formatter, and passes them to the CSV or Excel writer chosen by the format. When
 * aggregation values exist, each export gets an extra leading column that stays empty except in a
 * final totals row labelled by aggregationHeaderForExport.
 */
package service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.FileModel;
import model.Filter;
import model.grid.GridColumnAggregationValues;
import model.grid.GridDataExportFormat;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import property.enums.GridDisplayType;
import property.grid.Formatter;
import property.grid.GridColumn;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.bean.TableRowWithMultiColumn;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;

import service.grid.AbstractDependentGridService;

import utils.GridUtils;
import utils.QueryUtils;

public class GridServiceImpl extends AbstractDependentGridService<GridRow> implements GridService {

    /**
     * DAO used without a null check by every row, count and aggregation query of this service, so
     * it must be set before any load or export.
     */
    public LoadDao loadDao;
    /**
     * Заголовок строки в которой отображаются значения аггрегации используемый в отчетах CSV/XLS/XLSX
     */
    @AdvancedProperty
    public String aggregationHeaderForExport;

    /**
     * Aggregation values are computed from options built only from the filters argument, while the
     * rows use the full paging and sort options.
     */
    @Override
    public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        LoadOptions options = getOptions(offset, limit, filters, sortInfos);
        return getGridRows(filters, options);
    }

    /**
     * Возвращает список записей для отобржаения в гриде и, при наличии, список со значениями аггрегации
     * @param filters массив фильтров
     * @param options настройки для dao
     * @return список записей и, при наличии, список аггрегированных значений
     */
    protected GridRows getGridRows(Filter[] filters, LoadOptions options) {
        // Rows and aggregations are loaded in separate DAO calls, so the same filters drive both.
        List<GridRow> processedRows = getProcessedRows(options);
        GridColumnAggregationValues aggregationValues = getGridColumnAggregationValues(filters);
        // Only a non-empty aggregation result is attached, and the exporters add their label
        // column and totals row only when the rows carry aggregation values.
        return aggregationValues.isEmpty()
                ? new GridRows(processedRows)
                : new GridRows(processedRows, aggregationValues);
    }

    /**
     * Получение записей для отобржаения в гриде.
     * @param loadOptions настройки для dao
     * @return обработанный список записей
     */
    protected List<GridRow> getProcessedRows(LoadOptions loadOptions) {
        // The same id column is added to the load in getRawData and used here to identify each
        // converted row.
        EntityColumn idField = getIdEntityColumn();
        List<TableRow> rawData = getRawData(loadOptions);
        return convertRawLoadedData(rawData, idField);
    }

    /**
     * Получение не обработанных записей для отобржаения в гриде (с id)
     * @param loadOptions настройки для dao
     * @return не обработанный список записей
     */
    protected List<TableRow> getRawData(LoadOptions loadOptions) {
        EntityColumn idField = getIdEntityColumn();
        Set<EntityColumn> columns = getEntityColumnsForLoad();
        // The id column is added to whatever columns the grid displays so that
        // convertRawLoadedData can key every row by it.
        columns.add(idField);
        return loadDao.load(columns, loadOptions);
    }

    /**
     * Получение записи с аггрегированными значениями
     * @param filters массив фильтров
     * @return запись с аггрегированными значениями
     */
    protected GridColumnAggregationValues getGridColumnAggregationValues(Filter[] filters) {
        Set<AggregateFuncField> aggregateFuncFields = getGridAggregateFuncFields();
        Set<AggregateFuncField> aggregateFuncMultiFields = getGridAggregateFuncMultiFields();
        LoadOptions aggregationOptions = getAggregationOptions(filters);
        GridColumnAggregationValues gridColumnAggregationValues = new GridColumnAggregationValues();

        // No single-field aggregation query is sent when no column defines one.
        if (!aggregateFuncFields.isEmpty()) {
            TableRow tableRow = loadDao.loadAggregations(aggregateFuncFields, aggregationOptions);
            for (GridColumn gridColumn : columns.columns()) {
                // getAggregationEntry picks this column's value out of the single aggregation row;
                // null means the column has nothing to aggregate.
                Map.Entry<String, Object> entry = getAggregationEntry(gridColumn, tableRow.getColumnToDataMap());
                if (entry != null) {
                    gridColumnAggregationValues.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // Multi-column aggregations come back keyed by their list of entity columns, not by grid
        // column.
        if (!aggregateFuncMultiFields.isEmpty()) {
            TableRowWithMultiColumn tableRow = loadDao.loadMultiFieldAggregations(aggregateFuncMultiFields, aggregationOptions);
            for (Map.Entry<List<EntityColumn>, Object> entityColumnObjectEntry :
                    tableRow.getColumnToDataMap().entrySet()) {
                // The column list is turned into the multi-column grid name, which becomes the key
                // of the aggregation value.
                String gridColumnName = GridUtils.toGridColumnName(entityColumnObjectEntry.getKey(),
                        GridDisplayType.MULTI_COLUMN);
                Object value = entityColumnObjectEntry.getValue();
                gridColumnAggregationValues.put(gridColumnName, value);
            }
        }

        return gridColumnAggregationValues;
    }

    protected EntityColumn getIdEntityColumn() {
        return QueryUtils.getIdField(loadDao);
    }

    /**
     * Runs a third DAO call for the total count with the same options used for the page, and
     * stores it on the result.
     */
    @Override
    public GridRows loadDataWithRowCount(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        LoadOptions options = getOptions(offset, limit, filters, sortInfos);
        GridRows gridRows = getGridRows(filters, options);
        long totalRowCount = loadDao.getTotalRowCount(options);

        gridRows.setTotalRowCount(totalRowCount);
        return gridRows;
    }
    
    @Override
    protected GridRow createGridRow() {
        return new GridRow();
    }

    /**
     * Sequence is load, format in place, then build the file, so exported values are the formatted
     * ones rather than the raw ones.
     */
    @Override
    public FileModel exportData(String[] columnIdsToExport, GridDataExportFormat exportFormat, Filter[] filters,
                                SortInfo[] sortInfos){
        // Null offset and limit are passed, so no page bounds come from the caller.
        LoadOptions options = getOptions(null, null, filters, sortInfos);
        GridRows gridRows = getGridRows(filters, options);
        // Formatting must happen before getFileModelWithContent because the writers read the row
        // values directly.
        formatTableRow(gridRows);
        return getFileModelWithContent(columnIdsToExport, exportFormat, gridRows);
    }

    /**
     * Builds a map from the grid column name of each column's field to its export formatter;
     * columns without one are left out, so their values are exported unchanged.
     */
    protected Map<String, Formatter<?, ?>> getExportFormatters() {
        Map<String, Formatter<?, ?>> exportFormatters = new HashMap<>();
        Arrays.stream(columns.columns()).forEach(column -> {
            Formatter<?, ?> exportFormatter = column.getExportFormatter();
            if (exportFormatter != null) {
                String name = GridUtils.toGridColumnName(column.field);
                exportFormatters.put(name, column.getExportFormatter());
            }
        });
        return exportFormatters;
    }

    protected void formatTableRow(GridRows gridRows) {
        Map<String, Formatter<?, ?>> exportFormatters = getExportFormatters();
        // Each matching map entry is replaced through setValue, which changes the loaded rows
        // themselves rather than a copy.
        Arrays.stream(gridRows.getRows()).forEach(row -> row.entrySet().forEach(entry -> {
            String name = entry.getKey();
            Formatter<?, ?> formatter = exportFormatters.get(name);
            if (formatter != null) {
                entry.setValue(GridUtils.getFormattedValue(entry.getValue(), formatter));
            }
        }));
    }

    /**
     * Fills the file content with the writer for the chosen format, then names the file after the
     * current date in day.month.year form followed by that extension.
     */
    protected FileModel getFileModelWithContent(String[] columnIdsToExport, GridDataExportFormat exportFormat,
                                                GridRows gridRows) {
        FileModel fileModel = new FileModel();
        fileModel.setFileId(getObjectId());
        // A null format fails here with NullPointerException, because a Java switch on an enum
        // dereferences its value.
        switch (exportFormat) {
            case XLS:
                fileModel.setFileExtension(".xls");
                fileModel.setFileContent(getXlsContent(columnIdsToExport, gridRows));
                break;
            case XLSX:
                fileModel.setFileExtension(".xlsx");
                fileModel.setFileContent(getXlsxContent(columnIdsToExport, gridRows));
                break;
            case CSV:
                fileModel.setFileExtension(".csv");
                fileModel.setFileContent(getCsvContent(columnIdsToExport, gridRows));
                break;
            default:
                // Any enum constant without a case ends the export with IllegalArgumentException.
                throw new IllegalArgumentException("Unknown export format = " + exportFormat);
        }
        fileModel.setFileName(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) +
                fileModel.fileExtension);
        fileModel.setIsImage(false);

        return  fileModel;
    }

    /**
     * Returns every configured column in declared order; GridV2ServiceImpl overrides this to use
     * the requested column ids.
     */
    protected List<GridColumn> getOrderedColumns(String[] columnIdsToExport) {
        return Arrays.asList(columns.columns());
    }

    /**
     * Layout example with columns Name and Amount and aggregation present: the header is an empty
     * cell, Name and Amount; each data row starts with an empty cell; the last row holds
     * aggregationHeaderForExport, then the aggregated Name and Amount values.
     */
    private String getCsvContent(String[] columnIdsToExport, GridRows gridRows) {
        List<GridColumn> orderedColumns = getOrderedColumns(columnIdsToExport);
        GridColumnAggregationValues aggregationValues = gridRows.getAggregationValues();
        List<String> headers = new ArrayList<>();

        // The leading null header keeps every later column aligned with the label cell of the
        // totals row.
        if (aggregationValues != null) {
            headers.add(null);
        }
        orderedColumns.forEach(column -> headers.add(column.displayName));

        StringWriter appendable = new StringWriter();

        try (CSVPrinter csvPrinter = new CSVPrinter(appendable, CSVFormat.DEFAULT)) {
            csvPrinter.printRecord(headers);

            for (GridRow gridRow : gridRows.getRows()) {
                List<Object> fields = new ArrayList<>();

                if (aggregationValues != null) {
                    fields.add(null);
                }
                for (GridColumn gridColumn : orderedColumns) {
                    // Row values and aggregation values are both looked up by getClientColumnId,
                    // so each column's value and total share one key.
                    fields.add(gridRow.get(getClientColumnId(gridColumn)));
                }

                csvPrinter.printRecord(fields);
            }

            if (aggregationValues != null) {
                List<Object> aggregationFields = new ArrayList<>();

                aggregationFields.add(aggregationHeaderForExport);
                for (GridColumn gridColumn : orderedColumns) {
                    aggregationFields.add(aggregationValues.get(getClientColumnId(gridColumn)));
                }
                csvPrinter.printRecord(aggregationFields);
            }

            // The CSV text is returned Base64-encoded, the same encoding the Excel writers return,
            // so FileModel always carries text content.
            return Base64.getEncoder().encodeToString(appendable.toString().getBytes());
        } catch (IOException e) {
            // IOException from the printer is rethrown unchecked, so callers of exportData see a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * The streaming XSSF workbook is used for .xlsx; it is closed in getExcelContent after
     * writing.
     */
    private String getXlsxContent(String[] columnIdsToExport, GridRows gridRows) {
        return getExcelContent(columnIdsToExport, gridRows, new SXSSFWorkbook());
    }

    /**
     * HSSF produces the legacy binary .xls format through the same Excel writer.
     */
    private String getXlsContent(String[] columnIdsToExport, GridRows gridRows) {
        return getExcelContent(columnIdsToExport, gridRows, new HSSFWorkbook());
    }

    /**
     * Shared by both Excel formats: header at row 0, data from row 1, optional totals row last,
     * then column autosizing and serialisation to Base64.
     */
    private String getExcelContent(String[] columnIdsToExport, GridRows gridRows, Workbook workbook) {
        List<GridColumn> orderedColumns = getOrderedColumns(columnIdsToExport);
        Sheet sheet = workbook.createSheet();
        // Streaming sheets must track columns before autoSizeColumn, otherwise autosizing them
        // fails; tracking starts before any row is written, so rows flushed to disk count too.
        if (sheet instanceof SXSSFSheet) {
            ((SXSSFSheet) sheet).trackAllColumnsForAutoSizing();
        }

        writeHeaderLine(workbook, sheet, orderedColumns, gridRows.getAggregationValues() != null);
        writeDataLines(workbook, sheet, orderedColumns, gridRows);

        // With the leading aggregation column the data columns end one index further.
        for (int i = 0; i < orderedColumns.size() + (gridRows.getAggregationValues() != null ? 1 : 0); i++) {
            sheet.autoSizeColumn(i);
        }

        // Closing the workbook also deletes the temporary files of a streaming workbook.
        try (workbook; ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            workbook.write(bos);
            return Base64.getEncoder().encodeToString(bos.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Header cells get a bold style; the first column is left without a header when aggregation
     * values exist, matching the empty label column of the data rows.
     */
    private void writeHeaderLine(Workbook workbook, Sheet sheet, List<GridColumn> orderedColumns,
                                 boolean hasAggregationValues) {
        Row row = sheet.createRow(0);
        CellStyle style = createBoldStyle(workbook);
        int i = hasAggregationValues ? 1 : 0;

        for (GridColumn column : orderedColumns) {
            // The bold style is passed as the date style too, since header cells hold display
            // names.
            createCell(row, i, column.displayName, style, style);
            i++;
        }
    }

    /**
     * Numbers become double cells, booleans boolean cells, the three date types date cells
     * switched to dateStyle, null a blank cell, and anything else its toString text.
     */
    private void createCell(Row row, int columnCount, Object value, CellStyle style, CellStyle dateStyle){
        Cell cell = row.createCell(columnCount);

        if (value == null) {
            cell.setBlank();
        } else if (value instanceof Number) {
            cell.setCellValue(((Number)value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean)value);
        }
        else if (value instanceof Date) {
            cell.setCellValue((Date)value);
            style = dateStyle;
        } else if (value instanceof LocalDate) {
            cell.setCellValue((LocalDate)value);
            style = dateStyle;
        } else if (value instanceof LocalDateTime) {
            cell.setCellValue((LocalDateTime)value);
            style = dateStyle;
        } else {
            cell.setCellValue(value.toString());
        }
        // The style is set on blank cells as well, so empty totals keep the bold style.
        cell.setCellStyle(style);
    }

    /**
     * Example with three rows and aggregation: data fill sheet rows 1 to 3 starting at column 1,
     * and the totals row is written at row 4 with its label in column 0.
     */
    private void writeDataLines(Workbook workbook, Sheet sheet, List<GridColumn> orderedColumns, GridRows gridRows) {
        int rowCount = 1;
        // One plain style and one date style are created once and shared by all data cells instead
        // of being created per cell.
        CellStyle style = workbook.createCellStyle();
        CellStyle dateStyle = createDateStyle(workbook, style);
        GridColumnAggregationValues aggregationValues = gridRows.getAggregationValues();

        for (GridRow gridRow : gridRows.getRows()) {
            int columnCount = aggregationValues != null ? 1 : 0;
            // The post-increment leaves rowCount at the first free row, which the totals row below
            // uses.
            Row row = sheet.createRow(rowCount++);

            for (GridColumn gridColumn : orderedColumns) {
                createCell(row, columnCount, gridRow.get(getClientColumnId(gridColumn)), style, dateStyle);
                columnCount++;
            }

        }

        // The totals row uses its own bold styles so it stands out from the data rows.
        if (aggregationValues != null) {
            Row aggregationRow = sheet.createRow(rowCount);
            CellStyle boldStyle = createBoldStyle(workbook);
            CellStyle boldDateStyle = createDateStyle(workbook, boldStyle);
            createCell(aggregationRow, 0, aggregationHeaderForExport, boldStyle, boldDateStyle);
            int columnCount = 1;
            for (GridColumn gridColumn : orderedColumns) {
                createCell(aggregationRow, columnCount, aggregationValues.get(getClientColumnId(gridColumn)), boldStyle, boldDateStyle);
                columnCount++;
            }
        }
    }

    /**
     * Each call creates a new style and font in the workbook; it is called once for the header and
     * once for the totals row.
     */
    private CellStyle createBoldStyle(Workbook workbook) {
        CellStyle boldStyle = workbook.createCellStyle();
        Font font = workbook.createFont();

        font.setBold(true);
        boldStyle.setFont(font);
        return boldStyle;
    }

    /**
     * Copying the base style keeps its font, so dates in the bold totals row stay bold.
     */
    private CellStyle createDateStyle(Workbook workbook, CellStyle baseStyle) {
        CellStyle dateStyle = workbook.createCellStyle();

        // The base style with the day-month-year and time format of the date export formatters.
        dateStyle.cloneStyleFrom(baseStyle);
        dateStyle.setDataFormat(workbook.createDataFormat().getFormat("dd.mm.yyyy hh:mm:ss"));
        return dateStyle;
    }
}
