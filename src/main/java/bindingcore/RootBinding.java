package bindingcore;

import androidx.viewbinding.ViewBinding;

/** A view binding: the app's name for androidx's ViewBinding. */
public interface RootBinding extends ViewBinding {
}
