/*
 * Service contract behind the sign button. It reports which ids lack a signature and returns
 * document content as text or Base64. It also validates and stores batches of signatures,
 * optionally completing the current process task.
 */
package ru.cg.webbpm.electronic_sign_v2.service;

import java.util.List;

import model.BpmnVariableForSave;
import model.electronic_sign.ValidationResponse;

import ru.cg.webbpm.electronic_sign.Document;
import ru.cg.webbpm.electronic_sign.SignedDocument;

public interface SignButtonServiceV2 {
    List<Long> getIdsForNonSignedDoc(Long[] documentIds);

    List<Document> getDocuments(Long[] documentIds);

    List<Document> getDocumentsInBase64(Long[] documentIds);
    ValidationResponse saveSignBatchAndCompleteTask(Long[] documentIdsRaw, SignedDocument[] signedDocuments, String navigateTo, BpmnVariableForSave[] bpmnVariables, Boolean allowResign);

    ValidationResponse saveSignBatch(Long[] documentIdsRaw, SignedDocument[] signedDocuments, Boolean allowResign);
}
