package jobs.signing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import model.electronic_sign.ValidationResult;
import ru.cg.webbpm.electronic_sign.PostSignHandler;

/** A post-sign handler of the test page: keeps the valid and invalid ids it is told of. */
public class RecordingPostSignHandler implements PostSignHandler {

    /**
     * Static so the test thread can read what the host's instance recorded. It is cleared before
     * each test.
     */
    static final List<String> CALLS = new CopyOnWriteArrayList<>();

    @Override
    public void afterSign(ValidationResult result, Long[] ids) {
        CALLS.add(result.getValidDocumentIds() + " " + result.getInvalidDocumentIds());
    }
}
