/*
 * Task lifecycle states: the constructor sets PENDING and result dispatch sets FINISHED.
 */
package app.task;

public enum Status {
    PENDING,RUNNING,FINISHED;
}
