/*
 * Binds a PermissionState to a header that holds a back button and a label. setViewModel registers
 * the model in observer slot 0 and marks bit 1, and invalidateAll marks bit 2. executeBindings
 * uses these bits to show or hide the whole header by showHeader, set the label text, and attach
 * the back click listener.
 */
package app.permission.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import listener.BindingClickListener;
import listener.ClickHandler;
import model.PermissionState;

public final class OverlayHeaderBinding extends ViewDataBinding implements ClickHandler {
@NonNull
public final ImageButton backButton;
@NonNull
public final LinearLayout mboundView0;
@NonNull
public final TextView mboundView2;
@Nullable
public final BindingClickListener mCallback6;
@Nullable
public PermissionState mViewModel;
public long mDirtyFlags;
public OverlayHeaderBinding(@NonNull View root, @NonNull DataBindingComponent bindingComponent) {
super(bindingComponent, root, 1);
this.mDirtyFlags = -1L;
Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null);
this.backButton = (ImageButton) bindings[1];
this.mboundView0 = (LinearLayout) bindings[0];
this.backButton.setTag(null);
this.mboundView0.setTag(null);
this.mboundView2 = (TextView) bindings[2];
this.mboundView2.setTag(null);
this.setRootTag(root);
this.mCallback6 = new BindingClickListener(this, 1);
this.invalidateAll();
}

/**
 * A back click runs the model's backAction; a null model or a null action makes it do nothing.
 */
@Override
public final void onClick(int sourceId) {
PermissionState viewModel = this.mViewModel;
if (viewModel != null) {
Runnable backAction = viewModel.backAction;
if (backAction != null) {
backAction.run();
}
}

}

public final void setViewModel(@Nullable PermissionState ViewModel) {
this.updateRegistration(0, ViewModel);
this.mViewModel = ViewModel;
synchronized(this) {
this.mDirtyFlags |= 1L;
}

this.notifyPropertyChanged(6);
super.requestRebind();
}

@Override
public final void executeBindings() {
long dirtyFlags;
String viewModelLabel;
int mboundView0Visibility;
boolean viewModelShowHeader;
PermissionState viewModel;
synchronized(this) {
dirtyFlags = this.mDirtyFlags;
this.mDirtyFlags = 0L;
}

viewModel = this.mViewModel;
viewModelLabel = null;
mboundView0Visibility = 0;
// Mask 3 covers a new model and a full invalidation; with a null model the label is null and the
// header is GONE.
long temp = dirtyFlags & 3L;
if (temp != 0L) {
if (viewModel != null) {
viewModelLabel = viewModel.label;
viewModelShowHeader = viewModel.showHeader;
} else {
viewModelShowHeader = false;
}

if (temp != 0L) {
if (viewModelShowHeader) {
dirtyFlags |= 8L;
} else {
dirtyFlags |= 4L;
}
}

mboundView0Visibility = viewModelShowHeader ? View.VISIBLE : View.GONE;
}

// Bit 2 comes only from invalidateAll, so the listener is attached on a full invalidation and not
// on model changes.
if ((2L & dirtyFlags) != 0L) {
this.backButton.setOnClickListener(this.mCallback6);
}

if ((3L & dirtyFlags) != 0L) {
this.mboundView0.setVisibility(mboundView0Visibility);
TextViewBindingAdapter.setText(this.mboundView2, viewModelLabel);
}

}

@Override
public final boolean hasPendingBindings() {
synchronized(this) {
return this.mDirtyFlags != 0L;
}
}

/**
 * Sets only bit 2, yet the mask of 3 in executeBindings still refreshes the visibility and text
 * from the current model.
 */
@Override
public final void invalidateAll() {
synchronized(this) {
this.mDirtyFlags = 2L;
}

this.requestRebind();
}

@Override
public final boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
switch (localFieldId) {
case 0:
return this.onFieldChangeViewModel((PermissionState)object, fieldId);
default:
return false;
}
}

/**
 * Only field id 0 marks the model dirty; any other id returns false, and no rebind follows.
 */
private boolean onFieldChangeViewModel(PermissionState ViewModel, int fieldId) {
switch (fieldId) {
case 0:
synchronized(this) {
this.mDirtyFlags |= 1L;
return true;
}
default:
return false;
}
}

@Override
public final boolean setVariable(int variableId, @Nullable Object variable) {
if (6 == variableId) {
this.setViewModel((PermissionState)variable);
} else {
return false;
}

return true;
}
}
