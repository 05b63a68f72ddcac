/*
 * A parameterless supplier returning any Object, so callers cast the result.
 */
package invoke;

/** A value computed on demand. */
public interface Invokable {
    Object invoke();
}
