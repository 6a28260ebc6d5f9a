/*
 * Base for services that fill a report template from exactly one entity-graph row. After
 * injection, init() inverts the mapping array into a lookup from entity column to the report
 * parameter names it feeds. generateReport then loads those columns with a limit of two, insists
 * on exactly one row, and turns it into a parameter map. It adds the CSV options and passes
 * everything, with the template, format and the DAO's datasource name, to the report generation
 * service. init must run before generateReport, since both the load and the conversion read the
 * lookup it builds.
 */
package service.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import property.reporting.ReportParameterToEntityPropertyMapping;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.reporting.api.common.annotation.ReportTemplate;
import ru.cg.webbpm.modules.reporting.runtime.api.ReportGenerationService;
import ru.cg.webbpm.modules.reporting.runtime.api.bean.OutputFormat;
import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public abstract class BaseEntityGraphReportingService {

    @ReportTemplate
    @NotNull
    public String template;

    @NotNull
    public ReportParameterToEntityPropertyMapping[] mapping;

    @NotNull
    public LoadDao loadDao;

    @NotNull
    public OutputFormat outputFormat;

    @Visible(predicate = "outputFormat == OutputFormat.CSV")
    public String csvFieldDelimiter;

    @Visible(predicate = "outputFormat == OutputFormat.CSV")
    public String csvFieldEnclosure;

    @Visible(predicate = "outputFormat == OutputFormat.CSV")
    public Boolean csvForceFieldEnclosure;

    /**
     * Built once in init; a column may feed several parameters, and a parameter listed twice for
     * one column collapses to one entry.
     */
    private Map<EntityColumn, Set<String>> entityColumnToParameterMap;
    private ReportGenerationService reportGenerationService;


    public BaseEntityGraphReportingService(ReportGenerationService reportGenerationService) {
        this.reportGenerationService = reportGenerationService;
    }

    @PostConstruct
    protected void init() {
        // Sized to the mapping count with load factor 1.0, so the table holds one entry per
        // mapping without resizing.
        entityColumnToParameterMap = new HashMap<>(mapping.length, 1.0f);
        for (ReportParameterToEntityPropertyMapping parameterToPropertyMapping : mapping) {
            EntityColumn entityColumn = parameterToPropertyMapping.getColumn();
            // Groups every mapping sharing a column under one set, so that column is loaded once.
            Set<String> parameters = entityColumnToParameterMap.computeIfAbsent(entityColumn, k -> new HashSet<>());
            parameters.add(parameterToPropertyMapping.getReportParameter());
        }
    }

    protected ReportModel generateReport() {
        Map<String, Object> parameters = loadParameters();
        // The CSV keys are put after the loaded values, so they replace any same-named parameter;
        // they are put even when null or when the format is not CSV.
        parameters.put("webbpm.jasper.csv.FieldDelimiter", csvFieldDelimiter);
        parameters.put("webbpm.jasper.csv.FieldEnclosure", csvFieldEnclosure);
        parameters.put("webbpm.jasper.csv.ForceFieldEnclosure", csvForceFieldEnclosure);
        return reportGenerationService.generate(parameters, template, outputFormat, loadDao.getDatasourceJndiName());
    }

    private Map<String, Object> loadParameters() {
        LoadOptions loadOptions = new LoadOptions();
        // A limit of 2 is enough to tell exactly one row from several without loading the whole
        // result.
        loadOptions.setLimit(2);
        List<TableRow> result = loadDao.load(entityColumnToParameterMap.keySet(), loadOptions);
        if (result.size() == 0) {
            throw new RuntimeException(String.format("Query returned no rows while generating report [%s]", template));
        }
        if (result.size() > 1) {
            throw new RuntimeException(String.format("Query returned more than one row while generating report [%s]", template));
        }
        return convertTableRowToParameterMap(result.get(0));
    }

    /**
     * Copies each loaded column value to every parameter name mapped to it; columns with no mapped
     * names are skipped.
     */
    private Map<String, Object> convertTableRowToParameterMap(TableRow tableRow) {
        Map<EntityColumn, Object> columnToDataMap = tableRow.getColumnToDataMap();
        Map<String, Object> parametersMap = new HashMap<>(columnToDataMap.size());
        for (Map.Entry<EntityColumn, Object> columnToDataMapEntry : columnToDataMap.entrySet()) {
            EntityColumn column = columnToDataMapEntry.getKey();
            Set<String> parameterNames = entityColumnToParameterMap.get(column);
            if (parameterNames != null && !parameterNames.isEmpty()) {
                Object value = columnToDataMapEntry.getValue();
                parameterNames.forEach(parameterName ->
                        parametersMap.put(parameterName, value)
                );
            }
        }
        return parametersMap;
    }

}
