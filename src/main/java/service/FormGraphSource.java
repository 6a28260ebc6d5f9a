/*
 * Declares no members; it only marks types by implementing it.
 */
package service;

public interface FormGraphSource {
}
