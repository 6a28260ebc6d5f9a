/*
 * Declares no members, so it can serve only as a marker type.
 */
package rpc;

public interface LoadGraphSource {
}
