/*
 * REST endpoints under /bpm/api/v2/process_definition list the process definitions the current
 * user may start, and start or execute one by id. The start and execute handlers replace a missing
 * body with an empty request. They turn its variables into BpmnVariableForSave entries through
 * getVariables and pass them to ProcessService. Any exception is logged with the definition id and
 * rethrown. Spring registers the controller only when BpmnEnabledCondition matches.
 */
package bpmn.api.v2.resource;

import bpmn.BpmnEnabledCondition;
import bpmn.api.v2.ProcessVariableHelper;
import bpmn.api.v2.model.ProcessVariable;
import bpmn.api.v2.model.StartProcessRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.ProcessDefEntry;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;

@RestController
@RequestMapping("/bpm/api/v2/process_definition")
@Conditional(BpmnEnabledCondition.class)
public class ProcessDefinitionResource {
    private static final Logger LOG = LoggerFactory.getLogger(ProcessDefinitionResource.class);

    @Autowired
    private ProcessService processService;

    @RequestMapping(method = RequestMethod.GET)
    public List<ProcessDefEntry> getProcessDefinitions() {
        return processService.getProcessesCurrentUserCanStart();
    }

    /**
     * Returns the id produced by ProcessService.startProcess. Because the body is optional, a POST
     * with no body starts the process with no variables.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{processDefinitionId}/start")
    @Secured("BPMN.USER.START_PROCESS")
    public Long startProcess(@PathVariable String processDefinitionId, @RequestBody(required = false) StartProcessRequest request) {
        try {
            // A missing body arrives as null. Substituting a default request gives getVariables an
            // empty list to iterate instead of a null.
            if (request == null) {
                request = new StartProcessRequest();
            }

            return tryStartProcess(processDefinitionId, request);
        } catch (Exception e) {
            // Logs the failing definition id, then rethrows the same exception. Rethrowing a
            // caught Exception compiles here because the try block throws no checked exceptions.
            LOG.error("Can't start process " + processDefinitionId, e);
            throw e;
        }
    }

    /**
     * Follows the same flow as startProcess, but calls ProcessService.executeProcess and returns
     * its result map.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{processDefinitionId}/execute")
    @Secured("BPMN.USER.START_PROCESS")
    public Map<String, Object> executeProcess(@PathVariable String processDefinitionId, @RequestBody(required = false) StartProcessRequest request) {
        try {
            if (request == null) {
                request = new StartProcessRequest();
            }

            return tryExecuteProcess(processDefinitionId, request);
        } catch (Exception e) {
            LOG.error("Can't start process " + processDefinitionId, e);
            throw e;
        }
    }

    private Long tryStartProcess(String processDefinitionId, StartProcessRequest request) {
        return processService.startProcess(processDefinitionId, getVariables(request));
    }

    private Map<String, Object> tryExecuteProcess(String processDefinitionId, StartProcessRequest request) {
        return processService.executeProcess(processDefinitionId, getVariables(request));
    }

    /**
     * Maps each request variable, in list order, to a name/value pair whose value comes from
     * ProcessVariableHelper.getValue. A request with no variables yields an empty list.
     */
    private static List<BpmnVariableForSave> getVariables(StartProcessRequest request) {
        List<BpmnVariableForSave> variables = new ArrayList<>();
        for (ProcessVariable variable : request.getProcessVariables()) {
            variables.add(
                    new BpmnVariableForSave(
                            variable.name,
                            ProcessVariableHelper.getValue(variable)
                    )
            );
        }

        return variables;
    }

}
