package androidx.databinding;

/**
 * What the data-binding compiler generates per app to hold instance binding adapters. The
 * screens here use only static adapters, so it has no members.
 */
public interface DataBindingComponent {
}
