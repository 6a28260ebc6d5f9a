/* Stand-in engine part (no platform type): the in-memory process engine behind the platform's BPM services. */
package ru.cg.webbpm.modules.bpmn.workflow.engine;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.Task;

/**
 * Keeps process definitions (read from the process file) and instances in memory and runs them.
 * <p>The process file, named by the Spring property {@code bpmn.process.file} (or loaded with
 * {@link #loadProcessFile}), is {@code {"processes": [ProcessDefinition...]}}.
 * <p>Starting an instance runs its service tasks up to the first user task; completing that task
 * stores its variables and goes on; running past the last node (or reaching an {@code end} node)
 * completes the instance. A failing service task undoes the call: a new instance is dropped, an
 * existing one gets back its variables and open task.
 * <p>Service-task handlers are built by {@link #handlerFactory} from the node's
 * {@code {"class": ..., "fields": {...}}}; the host sets it to its page-script builder.
 */
@Component
public class BpmnEngine {

    private static volatile BpmnEngine current;

    @Value("${bpmn.process.file:}")
    private String processFile;

    private final Map<String, ProcessDefinition> definitions = new ConcurrentHashMap<>();
    private final Map<Long, ProcessInstance> instances = new ConcurrentHashMap<>();
    /** Every task ever opened, by id, with its instance. */
    private final Map<Long, ProcessInstance> taskInstances = new ConcurrentHashMap<>();
    private final AtomicLong instanceIds = new AtomicLong();
    private final AtomicLong taskIds = new AtomicLong();
    private final ObjectMapper objectMapper = new ObjectMapper().findAndRegisterModules();

    /**
     * Builds a service task's handler from {@code {"class": ..., "fields": {...}}}: the host sets it
     * to its page-script builder.
     */
    public Function<JsonNode, Object> handlerFactory;

    public BpmnEngine() {
        current = this;
    }

    @PreDestroy
    public void close() {
        if (current == this) {
            current = null;
        }
    }

    /**
     * The engine of the running Spring context, for beans Jackson creates (BpmnVariable).
     */
    public static BpmnEngine get() {
        BpmnEngine engine = current;
        if (engine == null) {
            throw new IllegalStateException("No BPM engine has been created");
        }
        return engine;
    }

    @PostConstruct
    public void init() throws IOException {
        if (processFile != null && !processFile.isBlank()) {
            loadProcessFile(Path.of(processFile));
        }
    }

    public void loadProcessFile(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            loadProcesses(in);
        }
    }

    /**
     * Reads definitions as JSON, where jBPM deploys BPMN 2.0 XML; a definition whose id is already
     * loaded is replaced outright, so one process id never has two versions at once, as jBPM
     * allows across deployments.
     */
    public void loadProcesses(InputStream in) throws IOException {
        JsonNode root = objectMapper.readTree(in);
        for (JsonNode node : root.path("processes")) {
            ProcessDefinition definition = objectMapper.treeToValue(node, ProcessDefinition.class);
            definitions.put(definition.id, definition);
        }
    }

    public Collection<ProcessDefinition> definitions() {
        return definitions.values();
    }

    public ProcessDefinition definition(String processDefinitionId) {
        ProcessDefinition definition = definitions.get(processDefinitionId);
        if (definition == null) {
            throw new IllegalArgumentException("Unknown process definition: " + processDefinitionId);
        }
        return definition;
    }

    public Collection<ProcessInstance> instances() {
        return instances.values();
    }

    public ProcessInstance instance(Long processInstanceId) {
        ProcessInstance instance = processInstanceId == null ? null : instances.get(processInstanceId);
        if (instance == null) {
            throw new IllegalArgumentException("Unknown process instance: " + processInstanceId);
        }
        return instance;
    }

    public ProcessInstance instanceOfTask(Long taskInstanceId) {
        ProcessInstance instance = taskInstanceId == null ? null : taskInstances.get(taskInstanceId);
        if (instance == null) {
            throw new IllegalArgumentException("Unknown task: " + taskInstanceId);
        }
        return instance;
    }

    public String currentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication == null ? null : authentication.getName();
    }

    public ProcessInstance start(String processDefinitionId, List<BpmnVariableForSave> variables) {
        ProcessDefinition definition = definition(processDefinitionId);
        ProcessInstance instance = new ProcessInstance(instanceIds.incrementAndGet(), definition, currentUser());
        store(instance, variables);
        instances.put(instance.id, instance);
        try {
            synchronized (instance) {
                run(instance, 0);
            }
        } catch (RuntimeException e) {
            instances.remove(instance.id);
            throw e;
        }
        return instance;
    }

    /**
     * Completes the open task {@code taskInstanceId}, storing the variables, and goes on to the
     * node with id {@code goTo}, or when null to the task's next node.
     */
    public void complete(Long processInstanceId, Long taskInstanceId, List<BpmnVariableForSave> variables, String goTo) {
        ProcessInstance instance = instance(processInstanceId);
        synchronized (instance) {
            checkOpenTask(instance, taskInstanceId);
            ProcessNode node = instance.definition.nodes.get(instance.position);
            undoOnFailure(instance, () -> {
                store(instance, variables);
                instance.task = null;
                int next;
                if (goTo != null) {
                    next = instance.definition.indexOf(goTo);
                } else {
                    Object navigation = instance.variables.get("navigation");
                    String target = navigation == null ? null : node.navigation.get(navigation.toString());
                    next = target != null ? instance.definition.indexOf(target) : following(instance, instance.position);
                }
                run(instance, next);
            });
        }
    }

    /**
     * Ends the open task and goes on from the error event node catching {@code eventName}.
     */
    public void sendErrorEvent(Long processInstanceId, Long taskInstanceId, String eventName, List<BpmnVariableForSave> variables) {
        ProcessInstance instance = instance(processInstanceId);
        synchronized (instance) {
            checkOpenTask(instance, taskInstanceId);
            int catcher = -1;
            List<ProcessNode> nodes = instance.definition.nodes;
            for (int i = 0; i < nodes.size() && catcher < 0; i++) {
                // The catcher is the first errorEvent node in the whole process with that event
                // name, whatever task is open; in BPMN an error is caught by a boundary event on
                // the activity that throws it or by an event subprocess.
                if ("errorEvent".equals(nodes.get(i).type) && eventName.equals(nodes.get(i).event)) {
                    catcher = i;
                }
            }
            if (catcher < 0) {
                throw new IllegalStateException("Process " + instance.definition.id + " does not catch the error event " + eventName);
            }
            int from = catcher;
            undoOnFailure(instance, () -> {
                store(instance, variables);
                instance.task = null;
                run(instance, following(instance, from));
            });
        }
    }

    public void abort(Long processInstanceId) {
        ProcessInstance instance = instance(processInstanceId);
        synchronized (instance) {
            if (instance.state != ProcessInstance.ACTIVE) {
                throw new IllegalStateException("Process instance " + processInstanceId + " is not active");
            }
            instance.task = null;
            instance.state = ProcessInstance.ABORTED;
        }
    }

    /**
     * The instance of the current call (BpmnContext), or null outside one.
     */
    public ProcessInstance currentInstance() {
        Long processInstanceId = BpmnContext.currentProcessInstanceId();
        return processInstanceId == null ? null : instance(processInstanceId);
    }

    public Object getCurrentVariable(String name) {
        ProcessInstance instance = currentInstance();
        return instance == null ? null : instance.variables.get(name);
    }

    public void setCurrentVariable(String name, Object value) {
        ProcessInstance instance = currentInstance();
        if (instance == null) {
            throw new IllegalStateException("No current process instance to set variable " + name);
        }
        instance.variables.put(name, value);
    }

    public Map<String, Object> variables(ProcessInstance instance) {
        synchronized (instance.variables) {
            return new LinkedHashMap<>(instance.variables);
        }
    }

    public static Comparator<ProcessInstance> order(String orderBy) {
        if (orderBy == null) {
            return Comparator.comparing(ProcessInstance::getId);
        }
        switch (orderBy) {
            case "start": return Comparator.comparing(ProcessInstance::getDataTimeStamp).thenComparing(ProcessInstance::getId);
            case "processName": return Comparator.comparing(ProcessInstance::getProcessName, Comparator.nullsFirst(Comparator.naturalOrder()));
            case "processVersion": return Comparator.comparing(ProcessInstance::getProcessVersion, Comparator.nullsFirst(Comparator.naturalOrder()));
            case "processInstanceDescription": return Comparator.comparing(ProcessInstance::getProcessInstanceDescription, Comparator.nullsFirst(Comparator.naturalOrder()));
            case "id": return Comparator.comparing(ProcessInstance::getId);
            default: throw new IllegalArgumentException("Cannot order process instances by " + orderBy);
        }
    }

    private void checkOpenTask(ProcessInstance instance, Long taskInstanceId) {
        Task task = instance.task;
        if (instance.state != ProcessInstance.ACTIVE || task == null || !task.getId().equals(taskInstanceId)) {
            throw new IllegalStateException("Task " + taskInstanceId + " is not open in process instance " + instance.id);
        }
    }

    private void store(ProcessInstance instance, List<BpmnVariableForSave> variables) {
        if (variables != null) {
            variables.forEach(variable -> instance.variables.put(variable.getName(), variable.getValue()));
        }
    }

    private void undoOnFailure(ProcessInstance instance, Runnable step) {
        Map<String, Object> variables = variables(instance);
        Task task = instance.task;
        int position = instance.position;
        try {
            step.run();
        } catch (RuntimeException e) {
            instance.variables.clear();
            instance.variables.putAll(variables);
            instance.task = task;
            instance.position = position;
            instance.state = ProcessInstance.ACTIVE;
            throw e;
        }
    }

    private int following(ProcessInstance instance, int index) {
        String next = instance.definition.nodes.get(index).next;
        return next == null ? index + 1 : instance.definition.indexOf(next);
    }

    /**
     * Runs nodes from {@code index} until a user task opens or the instance completes.
     */
    private void run(ProcessInstance instance, int index) {
        List<ProcessNode> nodes = instance.definition.nodes;
        while (index < nodes.size()) {
            ProcessNode node = nodes.get(index);
            // Only these four node types exist, with no gateways or parallel branches, so an
            // instance follows one path and has at most one open user task, while jBPM can keep
            // several tasks of one instance active at the same time.
            switch (node.type) {
                case "serviceTask":
                    execute(instance, node);
                    break;
                case "userTask":
                    Task task = new Task(taskIds.incrementAndGet(), node.name, instance.id,
                            instance.definition.id, instance.definition.name);
                    taskInstances.put(task.getId(), instance);
                    instance.position = index;
                    instance.task = task;
                    return;
                case "errorEvent":
                    index++;
                    continue;
                case "end":
                    index = nodes.size();
                    continue;
                default:
                    throw new IllegalStateException("Unknown node type " + node.type + " in process " + instance.definition.id);
            }
            index = following(instance, index);
        }
        instance.state = ProcessInstance.COMPLETED;
    }

    private void execute(ProcessInstance instance, ProcessNode node) {
        Long[] previous = BpmnContext.set(instance.id, null);
        try {
            ((TaskHandler) handlerFactory.apply(node.handler)).executeHandler();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Service task " + node.handler.path("class").asText() + " of process instance " + instance.id + " failed", e);
        } finally {
            BpmnContext.restore(previous);
        }
    }
}
