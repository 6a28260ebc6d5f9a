package model.electronic_sign;

/**
 * Overall status of a validation batch, set by the counts of valid and invalid documents.
 */
public enum ValidationStatus {
    /**
     * Все документы валидны
     */
    SUCCESS,
    /**
     * Ни одного валидного документа. Провалидировано 0.
     */
    FAIL,
    /**
     * Часть валидных, часть невалидных
     */
    PARTIALLY

}
