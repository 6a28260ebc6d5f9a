package ru.cg.webbpm.electronic_sign;

import java.util.List;

/**
 * T is the id type, yet getIdsForNonSignedDoc takes Long ids.
 */
public interface DocumentDao<T> {
    /**
     * Used when resigning is off; the caller then always reports INSERT.
     */
    void saveDocument(T documentId, SignedDocument signedDocument);

    /**
     * When called with <pre>T documentId</pre> if method found document with this <pre>documentId</pre>
     * document will be updated with received <pre>SignedDocument</pre>
     * If document was not found it will be created with <pre>SignedDocument</pre>
     * @return SaveOperation
     */
    SaveOperation saveOrUpdateDocument(T documentId, SignedDocument signedDocument);

    SignInfo getSignInfo(T documentId);

    List<Long> getIdsForNonSignedDoc(Long[] documentIds);
}
