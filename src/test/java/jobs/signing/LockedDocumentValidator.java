/*
 * Validates document ids for signing by reading sign_document once and splitting the given ids
 * into valid and invalid lists, each with a message per id. A document counts as invalid when its
 * locked column is true.
 */
package jobs.signing;

import static org.jooq.impl.DSL.field;
import static org.jooq.impl.DSL.table;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import model.electronic_sign.ValidationResult;
import ru.cg.webbpm.electronic_sign.SignedRecordValidator;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;

/** A validator of the test page: documents with sign_document.locked may not be signed. */
public class LockedDocumentValidator implements SignedRecordValidator {

    @Autowired
    private DslProvider dslProvider;

    @Override
    public ValidationResult validate(Long[] documentIds) {
        // A single query fetches which of the given ids are locked. The cast spreads the array as
        // the values of the in clause.
        List<Long> locked = dslProvider.getDslContext(null).select(field("id", Long.class)).from(table("sign_document"))
                .where(field("id").in((Object[]) documentIds).and(field("locked", Boolean.class).isTrue()))
                .fetch(0, Long.class);
        List<Object> valid = new ArrayList<>();
        List<Object> invalid = new ArrayList<>();
        List<String> validMessages = new ArrayList<>();
        List<String> invalidMessages = new ArrayList<>();
        // For ids 5 and 6 with only 6 locked, the result is valid [5] with "Document 5 is open"
        // and invalid [6] with "Document 6 is locked".
        for (Long id : documentIds) {
            (locked.contains(id) ? invalid : valid).add(id);
            (locked.contains(id) ? invalidMessages : validMessages).add("Document " + id + (locked.contains(id) ? " is locked" : " is open"));
        }
        // The constructor takes the invalid ids first, then the valid ids, then the valid and
        // invalid messages.
        return new ValidationResult(invalid, valid, validMessages, invalidMessages);
    }
}
