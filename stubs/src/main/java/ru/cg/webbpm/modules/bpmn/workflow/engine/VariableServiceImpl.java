/* Stand-in for the platform's VariableService bean: variables of the current instance of the in-memory engine. */
package ru.cg.webbpm.modules.bpmn.workflow.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;

@Service
public class VariableServiceImpl implements VariableService {

    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)}");

    @Autowired
    private BpmnEngine engine;

    @Override
    public String replaceBpmnVariables(String template) {
        return replaceBpmnVariables(template, null);
    }

    /**
     * A reference to a variable the instance does not have, or any reference outside an
     * instance, stays as written; a null value gives an empty text.
     */
    @Override
    public String replaceBpmnVariables(String template, String arrayDelimiter) {
        ProcessInstance instance = engine.currentInstance();
        if (template == null || instance == null) {
            return template;
        }
        String delimiter = arrayDelimiter == null ? ", " : arrayDelimiter;
        Matcher matcher = REFERENCE.matcher(template);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1).trim();
            String text = instance.variables.containsKey(name)
                    ? format(instance.variables.get(name), delimiter)
                    : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(text));
        }
        return matcher.appendTail(result).toString();
    }

    @Override
    public List<String> getAddresses(String addressTemplate, String delimiter) {
        String separator = delimiter == null ? "," : delimiter;
        List<String> addresses = new ArrayList<>();
        String text = replaceBpmnVariables(addressTemplate, separator);
        if (text != null) {
            for (String address : text.split(Pattern.quote(separator))) {
                if (!address.isBlank()) {
                    addresses.add(address.trim());
                }
            }
        }
        return addresses;
    }

    @Override
    public Object getProcessVariable(String name) {
        return engine.getCurrentVariable(name);
    }

    @Override
    public void setProcessVariable(String name, Object value) {
        engine.setCurrentVariable(name, value);
    }

    @Override
    public void setProcessVariables(List<BpmnVariableForSave> variables) {
        variables.forEach(variable -> engine.setCurrentVariable(variable.getName(), variable.getValue()));
    }

    private static String format(Object value, String delimiter) {
        if (value == null) {
            return "";
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(delimiter));
        }
        return value.toString();
    }
}
