/*
 * Callback run after a signing batch, given validation results and ids.
 */
package ru.cg.webbpm.electronic_sign;

import model.electronic_sign.ValidationResult;

public interface PostSignHandler {
    void afterSign(ValidationResult validationResult, Long[] ids);
}
