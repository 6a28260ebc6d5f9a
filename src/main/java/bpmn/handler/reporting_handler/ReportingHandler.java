/*
 * Runs as a process task that calls the inherited generateReport and copies the returned report's
 * file name and content into two process variables.
 */
package bpmn.handler.reporting_handler;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.reporting.runtime.api.ReportGenerationService;
import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.common.BaseEntityGraphReportingService;

public class ReportingHandler extends BaseEntityGraphReportingService implements TaskHandler {

	@NotNull
	public BpmnVariable<String> fileNameVariable;
	/**
	 * A raw BpmnVariable, so it accepts the report content whatever its type.
	 */
	@NotNull
	public BpmnVariable fileContentVariable;

	public ReportingHandler(final ReportGenerationService reportGenerationService) {
		super(reportGenerationService);
	}

	@Override
	public void executeHandler() {
		// Both setValue calls below depend on this model, so a failure here leaves both variables
		// unchanged.
		final ReportModel reportModel = generateReport();

		fileNameVariable.setValue(reportModel.getFileName());
		fileContentVariable.setValue(reportModel.getFileContent());
	}
}
