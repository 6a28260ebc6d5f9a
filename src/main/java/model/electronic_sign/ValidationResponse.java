/*
 * Response that pairs an overall ValidationStatus with the messages explaining it; both are set
 * once in the constructor.
 */
package model.electronic_sign;

import java.util.List;

public class ValidationResponse {
    /**
     * Результат валидации
     */
    public ValidationStatus status;

    /**
     * Системные сообщения поясняющие ошибку
     */
    public List<String> messages;

    public ValidationResponse(ValidationStatus status, List<String> messages) {
        this.status = status;
        this.messages = messages;
    }
}
