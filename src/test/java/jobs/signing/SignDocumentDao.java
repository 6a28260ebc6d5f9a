/*
 * Stores and reads signatures for documents, keeping them in sign_signature keyed by document_id
 * and reading documents from sign_document through jOOQ SQL. saveOrUpdateDocument tries an update
 * and falls back to saveDocument's insert. getSignInfo and getIdsForNonSignedDoc join or test
 * sign_signature against sign_document to tell signed documents from unsigned ones.
 */
package jobs.signing;

import static org.jooq.impl.DSL.field;
import static org.jooq.impl.DSL.name;
import static org.jooq.impl.DSL.selectOne;
import static org.jooq.impl.DSL.table;

import java.util.List;

import org.jooq.DSLContext;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;

import ru.cg.webbpm.electronic_sign.DocumentDao;
import ru.cg.webbpm.electronic_sign.SaveOperation;
import ru.cg.webbpm.electronic_sign.SignInfo;
import ru.cg.webbpm.electronic_sign.SignedDocument;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;

/** The test application's signatures: one row of sign_signature per document of sign_document. */
public class SignDocumentDao implements DocumentDao<Long> {

    @Autowired
    private DslProvider dslProvider;

    @Override
    public void saveDocument(Long documentId, SignedDocument signed) {
        // The signatory is the name of the current Spring Security authentication; signed_at is
        // not set here.
        dsl().insertInto(table("sign_signature"))
                .set(field("document_id"), documentId)
                .set(field("document"), signed.document)
                .set(field("sign"), signed.sign)
                .set(field("hash_algorithm"), signed.hashAlgorithm)
                .set(field("signatory"), SecurityContextHolder.getContext().getAuthentication().getName())
                .execute();
    }

    @Override
    public SaveOperation saveOrUpdateDocument(Long documentId, SignedDocument signed) {
        // The update comes first. Zero changed rows means the document has no signature yet, so
        // the insert path runs.
        int updated = dsl().update(table("sign_signature"))
                .set(field("document"), signed.document)
                .set(field("sign"), signed.sign)
                .set(field("hash_algorithm"), signed.hashAlgorithm)
                .where(field("document_id").eq(documentId))
                .execute();
        if (updated > 0) {
            return SaveOperation.UPDATE;
        }
        saveDocument(documentId, signed);
        return SaveOperation.INSERT;
    }

    /** Null for an unknown document; a SignInfo without sign for an unsigned one. */
    @Override
    public SignInfo getSignInfo(Long documentId) {
        // The left join keeps a row for an unsigned document, with null signature columns, while
        // an id absent from sign_document yields no row. signed_at is cast to text for
        // signingTime.
        Record row = dsl().select(field(name("s", "document")), field(name("s", "sign")),
                        field(name("s", "signatory")), field(name("s", "signed_at")).cast(String.class))
                .from(table("sign_document").as("d"))
                .leftJoin(table("sign_signature").as("s")).on(field(name("s", "document_id")).eq(field(name("d", "id"))))
                .where(field(name("d", "id")).eq(documentId))
                .fetchOne();
        if (row == null) {
            return null;
        }
        SignInfo info = new SignInfo();
        info.signedData = (String) row.get(0);
        info.sign = (String) row.get(1);
        info.signatory = (String) row.get(2);
        info.signingTime = (String) row.get(3);
        return info;
    }

    @Override
    public List<Long> getIdsForNonSignedDoc(Long[] documentIds) {
        // The result keeps only given ids that exist in sign_document and have no sign_signature
        // row, in ascending id order.
        return dsl().select(field("id", Long.class)).from(table("sign_document"))
                .where(field("id").in((Object[]) documentIds))
                .andNotExists(selectOne().from(table("sign_signature")).where(field("document_id").eq(field(name("sign_document", "id")))))
                .orderBy(field("id"))
                .fetch(0, Long.class);
    }

    private DSLContext dsl() {
        return dslProvider.getDslContext(null);
    }
}
