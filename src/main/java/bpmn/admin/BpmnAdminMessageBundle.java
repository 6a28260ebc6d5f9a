package bpmn.admin;

import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.resources.api.ResourceMessageBundle;

/**
 * Бандл сообщений для Администратора бизнес-процессов
 */
@Component
public class BpmnAdminMessageBundle extends ResourceMessageBundle {

    /**
     * Инициализация бандла для механизма BPMN
     */
    public BpmnAdminMessageBundle() {
        // Messages are read from the bpmn-admin bundle on the classpath.
        super("classpath:/messages/bpmn-admin");
    }
}
