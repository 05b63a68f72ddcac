/*
 * Adapts Android's view click callback to ClickHandler. Each instance forwards the source id fixed
 * at construction and drops the View, so one handler can serve many views told apart by id.
 */
package listener;

import android.view.View;

/** A view's click listener that hands the click to the binding with a fixed source id. */
public final class BindingClickListener implements View.OnClickListener {
    private final ClickHandler handler;
    private final int sourceId;

    public BindingClickListener(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        handler.onClick(sourceId);
    }
}
