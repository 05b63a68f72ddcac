/*
 * Plain holder for a public counter and a timestamp, with no logic.
 */
package app.session;

public final class PollState {
    public int count;
    public long timestamp;
}
