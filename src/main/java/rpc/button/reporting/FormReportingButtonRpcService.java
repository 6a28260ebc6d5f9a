/*
 * Generates a report from the form's field data by delegating to a FormReportingButtonService
 * script, then converts the result for the client through the inherited convert method.
 */
package rpc.button.reporting;

import model.FieldData;
import model.ReportClientModel;

import ru.cg.webbpm.modules.reporting.runtime.api.model.ReportModel;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

import service.button.reporting.FormReportingButtonService;

@SuppressWarnings("unused")
@RpcService
public class FormReportingButtonRpcService extends BaseReportingButtonRpcService {

    private FormReportingButtonService formReportingButtonService;

    @Override
    protected void start() {
        super.start();
        // The script is resolved once in start, so generate relies on start having run first.
        formReportingButtonService =
            getScript(FormReportingButtonService.class);
    }

    @RpcCall
    public ReportClientModel generate(FieldData[] fieldData) {
        ReportModel reportModel = formReportingButtonService.generate(fieldData);
        return convert(reportModel);
    }

}
