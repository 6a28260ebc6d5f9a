/*
 * Exposes GET /bpm/api/v2/task, which returns TaskService's task list to callers granted
 * BPMN.USER.TASK_LIST. Spring registers the controller only when BpmnEnabledCondition matches.
 */
package bpmn.api.v2.resource;

import bpmn.BpmnEnabledCondition;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import ru.cg.webbpm.modules.bpmn.workflow.api.bean.Task;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;

@RestController
@RequestMapping("/bpm/api/v2/task")
@Conditional(BpmnEnabledCondition.class)
public class TaskResource {
    @Autowired
    private TaskService taskService;

    @RequestMapping(method = RequestMethod.GET)
    @Secured("BPMN.USER.TASK_LIST")
    public List<Task> getTasks() {
        return taskService.getTasks();
    }
}
