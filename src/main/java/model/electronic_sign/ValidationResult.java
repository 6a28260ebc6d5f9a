/*
 * Accumulates which document ids passed or failed validation, together with the messages for each
 * group; addAll merges another result into this one.
 */
package model.electronic_sign;

import java.util.ArrayList;
import java.util.List;

/**
 * Результат валидации
 */
public class ValidationResult {
    /**
     * Список ИД валидных документов
     */
    private final List<Object> validDocumentIds;

    /**
     * Список ИД невалидных документов
     */
    private final List<Object> invalidDocumentIds;

    /**
     * Системные сообщения, при валидных документах
     */
    private final List<String> validMessages;

    /**
     * Системные сообщения, пояняющие ошибки невалидных документов
     */
    private final List<String> invalidMessages;

    /**
     * Starts with four empty mutable lists, so addAll can append to them.
     */
    public ValidationResult() {
        this.validDocumentIds = new ArrayList<>();
        this.invalidDocumentIds = new ArrayList<>();
        this.invalidMessages = new ArrayList<>();
        this.validMessages = new ArrayList<>();
    }

    /**
     * Note the argument order: invalid ids come first, then valid ids, then valid and invalid
     * messages. The lists are stored as given.
     */
    public ValidationResult(List<Object> invalidDocumentIds, List<Object> validDocumentIds, List<String> validMessages, List<String> invalidMessages) {
        this.validDocumentIds = validDocumentIds;
        this.invalidDocumentIds = invalidDocumentIds;
        this.validMessages = validMessages;
        this.invalidMessages = invalidMessages;
    }

    /**
     * After the merge, an id found invalid on either side stays only in the invalid list. Example:
     * this has valid [1,2] and invalid [3]; the other has valid [2,3,4] and invalid [1].
     * Afterwards this has valid [2,4] and invalid [3,1].
     */
    public void addAll(ValidationResult result) {
        // This step also removes entries from the other result's own valid list.
        result.validDocumentIds.removeAll(this.getInvalidDocumentIds());
        this.validDocumentIds.removeAll(result.invalidDocumentIds);

        // Works on a copy, so ids already valid here are not added twice.
        List<Object> resultValidDocumentIds = new ArrayList<>(result.validDocumentIds);
        resultValidDocumentIds.removeAll(this.validDocumentIds);
        this.validDocumentIds.addAll(resultValidDocumentIds);

        // Invalid ids and both message lists are appended as they are.
        this.invalidDocumentIds.addAll(result.invalidDocumentIds);

        this.validMessages.addAll(result.validMessages);
        this.invalidMessages.addAll(result.invalidMessages);
    }

    public List<Object> getValidDocumentIds() {
        return validDocumentIds;
    }

    public List<Object> getInvalidDocumentIds() {
        return invalidDocumentIds;
    }

    public List<String> getValidMessages() {
        return validMessages;
    }

    public List<String> getInvalidMessages() {
        return invalidMessages;
    }
}
