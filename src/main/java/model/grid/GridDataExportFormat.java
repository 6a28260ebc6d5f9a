/*
 * Lists three grid data export formats: CSV, XLS and XLSX.
 */
package model.grid;

public enum GridDataExportFormat {
    CSV,
    XLS,
    XLSX
}
