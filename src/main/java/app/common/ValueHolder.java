/*
 * One mutable Object slot that every holder of the same instance can write and read.
 */
package app.common;

/** Carries one value to a runnable. */
public class ValueHolder {
    public Object value;
}
