/*
 * Implemented once per binding; sourceId tells which view was clicked.
 */
package listener;

/** Receives the clicks of a binding's views, by the source id given to its BindingClickListener. */
public interface ClickHandler {
    void onClick(int sourceId);
}
