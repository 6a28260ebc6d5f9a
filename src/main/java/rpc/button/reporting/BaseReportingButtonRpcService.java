/*
 * Base for reporting buttons that turns a generated ReportModel into the client-side
 * ReportClientModel, copying the file name and passing the file content through the load
 * conversion of a ByteaValueConverter.
 */
package rpc.button.reporting;

import component.field.dataconvert.ByteaValueConverter;

import model.ReportClientModel;

import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@SuppressWarnings("unused")
public abstract class BaseReportingButtonRpcService extends Behavior {

    private ByteaValueConverter converter = new ByteaValueConverter();

    /**
     * Subclasses call this after generating a report; one converter instance serves every call on
     * this object.
     */
    protected ReportClientModel convert(ReportModel reportModel){
        ReportClientModel reportClientModel = new ReportClientModel();
        reportClientModel.setFileName(reportModel.getFileName());
        reportClientModel.setFileContent(converter.convertValueForLoad(reportModel.getFileContent()));
        return reportClientModel;
    }

}
