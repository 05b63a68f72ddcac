/*
 * A one-method sink for values a producer passes on, taking any Object.
 */
package handler;

/** Takes one value handed on by its producer. */
public interface ValueHandler {
    void accept(Object value);
}
