/*
 * Unchecked exception that only passes its message on to RuntimeException.
 */
package exception;

public class UnsupportedAggregationException extends RuntimeException {
    public UnsupportedAggregationException(String message) {
        super(message);
    }
}
