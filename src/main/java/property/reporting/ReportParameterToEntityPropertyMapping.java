/*
 * Pairs one report parameter name with an entity column as a plain bean with getters and setters.
 * The column is picked from the graph of a BaseEntityGraphReportingService, scanning only that
 * source itself, and both fields are marked NotNull.
 */
package property.reporting;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.reporting.api.common.annotation.ReportParameter;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.common.BaseEntityGraphReportingService;

public class ReportParameterToEntityPropertyMapping {

	@NotNull
	@ReportParameter
	public String reportParameter;

	@NotNull
	@GraphSource(value = BaseEntityGraphReportingService.class, scanMode = GraphSource.ScanMode.SELF)
	public EntityColumn column;

	public String getReportParameter() {
		return reportParameter;
	}

	public void setReportParameter(String reportParameter) {
		this.reportParameter = reportParameter;
	}

	public EntityColumn getColumn() {
		return column;
	}

	public void setColumn(EntityColumn column) {
		this.column = column;
	}
}
