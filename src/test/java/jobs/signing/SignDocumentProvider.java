/*
 * Supplies documents to sign from the sign_document table: getDocument returns the content column
 * of the row with the asked id. It offers a single format version, "1", which is both the only
 * supported and the latest one.
 */
package jobs.signing;

import static org.jooq.impl.DSL.field;
import static org.jooq.impl.DSL.table;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.electronic_sign.DocumentProvider;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;

/** The test application's documents: the text of sign_document.content, in its one format "1". */
public class SignDocumentProvider implements DocumentProvider<Long> {

    @Autowired
    private DslProvider dslProvider;

    @Override
    public List<String> supportedFormatVersions() {
        return List.of("1");
    }

    @Override
    public String latestFormatVersion() {
        return "1";
    }

    @Override
    public String getDocument(Long documentId, String formatVersion) {
        // formatVersion is not read, since "1" is the only format. fetchOne gives null when no row
        // has the id, and id being the primary key keeps the result to at most one row.
        return dslProvider.getDslContext(null).select(field("content", String.class)).from(table("sign_document"))
                .where(field("id").eq(documentId)).fetchOne(0, String.class);
    }
}
