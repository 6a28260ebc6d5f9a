/*
 * RPC front for a sign button, where each call forwards to the injected SignButtonServiceV2. The
 * calls cover the steps of signing: finding ids without a signature, fetching content as text or
 * Base64, and saving the posted signatures, optionally completing the current task. Only the two
 * content calls add their own check, a cap on batch size.
 */
package ru.cg.webbpm.electronic_sign_v2.rpc;

import java.util.List;

import model.BpmnVariableForSave;
import model.electronic_sign.ValidationResponse;

import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.electronic_sign.Document;
import ru.cg.webbpm.electronic_sign.SignedDocument;
import ru.cg.webbpm.electronic_sign_v2.service.SignButtonServiceV2;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.annotations.RpcSharedProperty;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@RpcService
public class SignButtonRpcServiceV2 extends Behavior {
    public SignButtonServiceV2 signButtonService;
    /**
     * Shared with the client. Zero means no limit; a positive value caps how many ids one content
     * request may ask for.
     */
    @RpcSharedProperty
    public int maxDocumentsToSign = 0;

    @RpcCall
    public List<Long> getIdsForNonSignedDoc(Long[] documentIds) {
        return signButtonService.getIdsForNonSignedDoc(documentIds);
    }

    @RpcCall
    public List<Document> getDocuments(Long[] documentIds) {
        // Example: with a limit of 10, a request for 11 ids throws before any document is read,
        // while 10 ids pass through.
        if (maxDocumentsToSign != 0 && maxDocumentsToSign < documentIds.length) {
            throw new RuntimeException("The number of documents being signed exceeds the maximum number of documents available for signature.");
        }
        return signButtonService.getDocuments(documentIds);
    }

    @RpcCall
    public List<Document> getDocumentsInBase64(Long[] documentIds) {
        if (maxDocumentsToSign != 0 && maxDocumentsToSign < documentIds.length) {
            throw new RuntimeException("The number of documents being signed exceeds the maximum number of documents available for signature.");
        }
        return signButtonService.getDocumentsInBase64(documentIds);
    }

    /**
     * Transactional, so the signature saves and the task completion done by the service commit or
     * roll back together.
     */
    @RpcCall
    @Transactional
    public ValidationResponse saveSignBatchAndCompleteTask(Long[] documentIdsRaw, SignedDocument[] signedDocuments, String navigateTo, BpmnVariableForSave[] bpmnVariables, Boolean allowResign) {
        return signButtonService.saveSignBatchAndCompleteTask(documentIdsRaw, signedDocuments, navigateTo, bpmnVariables, allowResign);
    }

    @RpcCall
    @Transactional
    public ValidationResponse saveSignBatch(Long[] documentIdsRaw, SignedDocument[] signedDocuments,
                                            Boolean allowResign) {
        return signButtonService.saveSignBatch(documentIdsRaw, signedDocuments, allowResign);
    }
}
