/*
 * Remote search service that also acts as a load graph source.
 */
package service.field;

import rpc.LoadGraphSource;

public interface SearchRpcService extends LoadGraphSource {
}
