/*
 * Checks a batch of document ids and returns their validation result.
 */
package ru.cg.webbpm.electronic_sign;

import model.electronic_sign.ValidationResult;

public interface SignedRecordValidator {
    ValidationResult validate(Long[] documentIds);
}
