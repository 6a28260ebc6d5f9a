package jobs.forms;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import service.FormPostActionHandler;

/** A post-action of the test page: keeps the values it is given. */
public class RecordingPostAction implements FormPostActionHandler {

    /**
     * This list is static, so the tests can read what any instance recorded. Tests clear it before
     * counting.
     */
    static final List<Map<EntityColumn, Object>> CALLS = new CopyOnWriteArrayList<>();

    @Override
    public void postAction(Map<EntityColumn, Object> values) {
        CALLS.add(values);
    }
}
