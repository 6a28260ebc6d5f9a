/*
 * Tells whether a signature save inserted a new record or updated one.
 */
package ru.cg.webbpm.electronic_sign;

public enum SaveOperation {
    INSERT, UPDATE
}
