/*
 * Implements the sign button service: content is read from the DocumentProvider in its latest
 * format version, and signatures posted back are validated and stored through the DocumentDao. A
 * save runs every configured validator over the whole batch and merges their results. It then
 * stores signatures only for ids not listed as invalid, calls any post-sign handlers and turns the
 * outcome into SUCCESS, FAIL or PARTIALLY. The task-completing variant reuses that save and
 * advances the process only when the outcome is not FAIL, using the injected BPMN context and
 * navigation service.
 */
package ru.cg.webbpm.electronic_sign_v2.service.impl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import model.BpmnVariableForSave;
import model.electronic_sign.ValidationResponse;
import model.electronic_sign.ValidationResult;
import model.electronic_sign.ValidationStatus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.MessageSourceAccessor;

import ru.cg.webbpm.electronic_sign.Document;
import ru.cg.webbpm.electronic_sign.DocumentDao;
import ru.cg.webbpm.electronic_sign.DocumentProvider;
import ru.cg.webbpm.electronic_sign.PostSignHandler;
import ru.cg.webbpm.electronic_sign.SaveOperation;
import ru.cg.webbpm.electronic_sign.SignedDocument;
import ru.cg.webbpm.electronic_sign.SignedRecordValidator;
import ru.cg.webbpm.electronic_sign_v2.service.SignButtonServiceV2;
import ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext;
import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.ProcessNavigationService;

public class SignButtonServiceV2Impl implements SignButtonServiceV2 {
    private static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/SignButton");
    @NotNull
    public DocumentProvider documentProvider;
    @NotNull
    public DocumentDao documentDao;
    /**
     * When true, any invalid id aborts the whole batch before anything is saved. When false, the
     * ids not listed as invalid are still saved.
     */
    public boolean failOnValidate;
    /**
     * Optional. When null no validation runs, so no id is treated as invalid.
     */
    public SignedRecordValidator[] validators;
    @AdvancedProperty
    public PostSignHandler[] postSignHandlers;
    @Autowired
    private BpmnContext bpmnContext;
    @Autowired
    private ProcessNavigationService processNavigationService;

    @Override
    public List<Long> getIdsForNonSignedDoc(Long[] documentIds) {
        return documentDao.getIdsForNonSignedDoc(documentIds);
    }

    /**
     * Возвращаем список исходных содержимых документов
     */
    @Override
    public List<Document> getDocuments(Long[] documentIds) {
        return getDocumentIdStream(documentIds)
                .map(documentId -> {
                    // The latest version is asked for per id and stamped on the returned Document
                    // next to its content.
                    String latestFormatVersion = documentProvider.latestFormatVersion();
                    String document = getDocument(latestFormatVersion, documentId);
                    // An empty document yields a null entry, so the list stays aligned by index
                    // with the requested ids; a null document throws instead.
                    if (document.isEmpty()) return null;
                    return new Document().version(latestFormatVersion).content(document);
                })
                .collect(Collectors.toList());
    }

    /**
     * Возвращаем список содержимых документов, закодированных в base64
     */
    @Override
    public List<Document> getDocumentsInBase64(Long[] documentIds) {
        return getDocumentIdStream(documentIds)
                .map(documentId -> {
                    String latestFormatVersion = documentProvider.latestFormatVersion();
                    String document = getDocument(latestFormatVersion, documentId);
                    // Text is encoded as UTF-8 bytes before Base64; e.g. "Aé" is the three bytes
                    // 41 C3 A9, giving the four characters "QcOp".
                    byte[] documentBase64 = Base64.getEncoder().encode(document.getBytes(StandardCharsets.UTF_8));
                    // Base64 output uses only ASCII characters, so reading it as US-ASCII keeps it
                    // unchanged.
                    String documentBase64String = new String(documentBase64, StandardCharsets.US_ASCII);
                    return new Document().version(latestFormatVersion).contentInBase64(documentBase64String);
                })
                .collect(Collectors.toList());
    }

    @Override
    public ValidationResponse saveSignBatchAndCompleteTask(Long[] documentIdsRaw, SignedDocument[] signedDocuments, String navigateTo, BpmnVariableForSave[] bpmnVariables, Boolean allowResign) {
        // Rejects a null id array before anything is validated or saved.
        Long[] documentIds = getDocumentIdStream(documentIdsRaw).toArray(Long[]::new);
        ValidationResponse result = saveSignBatch(documentIds, signedDocuments, allowResign);
        // Both SUCCESS and PARTIALLY complete the task, so a batch with some invalid ids still
        // advances the process.
        if (result.status != ValidationStatus.FAIL) {
            processNavigationService.completeTask(bpmnContext.processInstanceId(), bpmnContext.taskInstanceId(), navigateTo, new ArrayList<>(Arrays.asList(bpmnVariables)));
        }
        return result;
    }

    /**
     * Проверяем документы на валидность (по правилам SignedRecordValidator[] validators)
     * и сохраняем подписи документов, не попавших в список невалидных
     *
     * @param documentIdsRaw id документов для подписи
     * @param signedDocuments объекты содержащие поля для сохранения в БД
     * @return validResponse
     */
    @Override
    public ValidationResponse saveSignBatch(Long[] documentIdsRaw, SignedDocument[] signedDocuments, Boolean allowResign) {
        // Precondition: signedDocuments[i] belongs to documentIds[i]. The loop runs over
        // signedDocuments, so that array must not be longer than the ids.
        Long[] documentIds = getDocumentIdStream(documentIdsRaw).toArray(Long[]::new);
        ValidationResult result = validateSign(documentIds);
        // With failOnValidate set, one invalid id returns FAIL with only the invalid messages,
        // skipping all saves and post-sign handlers.
        if (failOnValidate && !result.getInvalidDocumentIds().isEmpty()) return new ValidationResponse(ValidationStatus.FAIL, result.getInvalidMessages());
        for (int i = 0; i < signedDocuments.length; i++) {
            Object documentId = documentIds[i];
            // Invalid ids are skipped, but each still uses up its matching signedDocuments entry,
            // which keeps the pairing by index intact.
            if (!result.getInvalidDocumentIds().contains(documentId)) {
                saveSignedDocument(documentIds[i], signedDocuments[i], allowResign);
            }
        }

        // Handlers run even when some ids were invalid and left unsaved.
        if (postSignHandlers != null) {
            Arrays.stream(postSignHandlers).forEach(postSignHandler -> postSignHandler.afterSign(result, documentIds));
        }

        // The outcome is SUCCESS when no id is listed invalid and FAIL when none is listed valid;
        // otherwise it is PARTIALLY, with valid messages before invalid ones. With no validators
        // both lists are empty, which gives SUCCESS.
        if (result.getInvalidDocumentIds().isEmpty()) {
            return new ValidationResponse(ValidationStatus.SUCCESS, result.getValidMessages());
        } else if (result.getValidDocumentIds().isEmpty()) {
            return new ValidationResponse(ValidationStatus.FAIL, result.getInvalidMessages());
        } else {
            ArrayList<String> resultMessages = new ArrayList<>();
            resultMessages.addAll(result.getValidMessages());
            resultMessages.addAll(result.getInvalidMessages());
            return new ValidationResponse(ValidationStatus.PARTIALLY, resultMessages);
        }
    }

    /**
     * Сохраняет документ и возвращает объект описывающий что было сделано
     *
     * @param signedDocument объект содержащий в себе поля таблицы в БД
     * @return SaveOperation.INSERT
     * @return SaveOperation.UPDATE
     */
    protected SaveOperation saveSignedDocument(Long documentId, SignedDocument signedDocument, Boolean allowResign) {
            // Fills whichever content field is missing, changing the passed object. Without Base64
            // the text is encoded; otherwise the Base64 is decoded and overwrites document, e.g.
            // "QcOp" sets document to "Aé".
            if (signedDocument.documentInBase64 == null) {
                byte[] documentBase64 = Base64.getEncoder().encode(signedDocument.document.getBytes(StandardCharsets.UTF_8));
                signedDocument.documentInBase64 = new String(documentBase64, StandardCharsets.UTF_8);
            } else {
                byte[] document = Base64.getDecoder().decode(signedDocument.documentInBase64.getBytes(StandardCharsets.UTF_8));
                signedDocument.document = new String(document, StandardCharsets.UTF_8);
            }
            // With resign allowed the DAO picks insert or update and reports which one it did.
            // Otherwise a plain save is done and INSERT is returned.
            if (allowResign) {
                return documentDao.saveOrUpdateDocument(documentId, signedDocument);
            } else {
                documentDao.saveDocument(documentId, signedDocument);
                return SaveOperation.INSERT;
            }
    }

    protected Stream<Long> getDocumentIdStream(Long[] documentIds) {
        // getDocuments, getDocumentsInBase64 and both save methods pass their id arrays through
        // here, so a null array fails as IllegalArgumentException.
        if (documentIds == null) {
            throw new IllegalArgumentException("Array of document ids cannot be null.");
        }
        return Arrays.stream(documentIds);
    }

    protected ValidationResult validateSign(Long[] documentIds) {
        // Each validator sees the full id array, and its result is added to one running total in
        // the order the validators are configured.
        final ValidationResult validationResultTotal = new ValidationResult();
        if (validators != null) {
            for (SignedRecordValidator validator : validators) {
                validationResultTotal.addAll(validator.validate(documentIds));
            }
        }
        return validationResultTotal;
    }

    private String getDocument(String latestFormatVersion, Long documentId) {
        // The provider takes the id first, then the version, the reverse of this method's
        // parameters. A null result becomes a localized document.not.found error and aborts the
        // whole list being built.
        String document = documentProvider.getDocument(documentId, latestFormatVersion);
        if (document == null) {
            throw new LocalizedException("document.not.found", MESSAGE_SOURCE);
        }
        return document;
    }
}
