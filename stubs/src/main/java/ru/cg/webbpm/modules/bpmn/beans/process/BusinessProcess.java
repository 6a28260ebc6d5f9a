/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.beans.process.BusinessProcess, a configured reference to a process definition. */
package ru.cg.webbpm.modules.bpmn.beans.process;

public class BusinessProcess {

    /**
     * Id of the process definition in the process file.
     */
    public String processDefinitionId;
}
