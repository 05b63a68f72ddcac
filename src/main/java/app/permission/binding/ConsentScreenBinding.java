/*
 * Binds a PermissionState to a consent screen made of an included header, an included footer
 * dialog, five step icons and an action button. setVariable registers the model and marks bit 2,
 * and invalidateAll marks bit 4. executeBindings clears the flags under the lock and derives the
 * button look and the visibilities from granted and showHeader. It then passes the model into both
 * included bindings and flushes them. showHeader switches between two groups: the footer with the
 * first step icon, or the other step icons with the action button.
 */
package app.permission.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import listener.BindingClickListener;
import listener.ClickHandler;
import com.calvovio.evertrack.R;
import issue.PermissionCheckFunction;
import androidx.appcompat.content.res.AppCompatResources;
import model.PermissionState;

public final class ConsentScreenBinding extends OverlayScreenBinding implements ClickHandler {
@Nullable
public static final ViewDataBinding.IncludedLayouts includedLayouts;
@Nullable
public static final SparseIntArray viewIdMap;
@NonNull
public final Button actionButton;
@Nullable
public final BindingClickListener mCallback5;
@NonNull
public final ImageView stepIcon1;
@NonNull
public final ImageView stepIcon2;
@NonNull
public final ImageView stepIcon3;
@NonNull
public final ImageView stepIcon4;
@NonNull
public final ImageView stepIcon5;
public long mDirtyFlags;
static {
// Eleven slots: 0 is the root RelativeLayout, 1 to 7 are the content layout, step icons and action
// button, 8 and 9 are the included header and footer, and 10 is the scroll view found by id.
includedLayouts = new ViewDataBinding.IncludedLayouts(11);
includedLayouts.setIncludes(
0, new String[]{"overlay_header", "overlay_footer"}, new int[]{8, 9}, new int[]{R.layout.overlay_header, R.layout.overlay_footer});
viewIdMap = new SparseIntArray();
viewIdMap.put(R.id.scrollView, 10);
}

@NonNull
public final LinearLayout contentLayout;
@NonNull
public final OverlayHeaderBinding headerBinding;

public ConsentScreenBinding(@NonNull View root, @NonNull DataBindingComponent bindingComponent) {
this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewIdMap));
}

// The views are mapped before the base constructor runs, since it receives the included footer binding.
private ConsentScreenBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
super(bindingComponent, root, (PermissionDialogBinding) bindings[9]);
// All bits stay set only until invalidateAll at the end of this constructor replaces them with bit
// 4.
this.mDirtyFlags = -1L;
ScrollView scrollView = (ScrollView) bindings[10];
// Registering the footer as a contained binding routes any rebind it requests through this
// binding.
this.setContainedBinding(this.footerBinding);
this.stepIcon1 = (ImageView) bindings[2];
this.stepIcon1.setTag(null);
this.stepIcon2 = (ImageView) bindings[3];
this.stepIcon2.setTag(null);
this.stepIcon3 = (ImageView) bindings[4];
this.stepIcon3.setTag(null);
this.stepIcon4 = (ImageView) bindings[5];
this.stepIcon4.setTag(null);
this.stepIcon5 = (ImageView) bindings[6];
this.stepIcon5.setTag(null);
this.actionButton = (Button) bindings[7];
this.actionButton.setTag(null);
this.headerBinding = (OverlayHeaderBinding) bindings[8];
this.setContainedBinding(this.headerBinding);
((RelativeLayout) bindings[0]).setTag(null);
this.contentLayout = (LinearLayout) bindings[1];
this.contentLayout.setTag(null);
this.setRootTag(root);
// Source id 1 comes back to onClick, which ignores it because the action button is the only click
// source here.
this.mCallback5 = new BindingClickListener(this, 1);
this.invalidateAll();
}

/**
 * A click reports false to the view model's checkFunction; a null model or a null function makes
 * it do nothing.
 */
@Override
public final void onClick(int sourceId) {
PermissionState viewModel = this.viewModel;
if (viewModel != null) {
PermissionCheckFunction checkedChangeFunction = viewModel.checkFunction;
if (checkedChangeFunction != null) {
checkedChangeFunction.invoke(Boolean.FALSE);
}
}

}

/**
 * Footer callbacks arrive through observer slot 0; only field id 0 marks bit 1, and any other id
 * returns false, so no rebind is requested.
 */
public final boolean onFieldChangeFooterBinding(int fieldId) {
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

/**
 * View model callbacks arrive through observer slot 1, the slot setVariable registers, and mark
 * bit 2.
 */
private boolean onFieldChangeViewModel(PermissionState ViewModel, int fieldId) {
switch (fieldId) {
case 0:
synchronized(this) {
this.mDirtyFlags |= 2L;
return true;
}
default:
return false;
}
}

@Override
public final void executeBindings() {
long dirtyFlags;
int footerVisibility;
String actionButtonText;
float contentPaddingTop;
int stepIcon2Visibility;
Drawable actionButtonBackground;
synchronized(this) {
dirtyFlags = this.mDirtyFlags;
this.mDirtyFlags = 0L;
}

PermissionState viewModel = this.viewModel;
actionButtonText = null;
footerVisibility = 0;
contentPaddingTop = 0.0F;
actionButtonBackground = null;
stepIcon2Visibility = 0;
// Mask 6 covers a new view model (bit 2) and a full invalidation (bit 4); a null model leaves
// granted and showHeader false.
long temp = dirtyFlags & 6L;
if (temp != 0L) {
boolean viewModelGranted = false;
boolean viewModelShowHeader = false;
if (viewModel != null) {
viewModelGranted = viewModel.granted;
viewModelShowHeader = viewModel.showHeader;
}

if (temp != 0L) {
if (viewModelGranted) {
dirtyFlags |= 320L;
} else {
dirtyFlags |= 160L;
}
}

if ((dirtyFlags & 6L) != 0L) {
if (viewModelShowHeader) {
dirtyFlags |= 5136L;
} else {
dirtyFlags |= 2568L;
}
}

// Example: granted true and showHeader false give the green background, the text Done, the footer
// and first icon visible, icons two to five and the button gone, and padding_normal above the
// content.
actionButtonBackground = AppCompatResources.getDrawable(this.actionButton.getContext(), viewModelGranted ? R.drawable.bg_green_button : R.drawable.bg_orange_button);
actionButtonText = viewModelGranted ? "Done" : "Allow";
footerVisibility = viewModelShowHeader ? View.GONE : View.VISIBLE;
stepIcon2Visibility = viewModelShowHeader ? View.VISIBLE : View.GONE;
contentPaddingTop = viewModelShowHeader ? this.contentLayout.getResources().getDimension(R.dimen.padding_small) : this.contentLayout.getResources().getDimension(R.dimen.padding_normal);
}

// A footer-only change (bit 1) skips these view updates, but the nested executeBindingsOn calls at
// the end still run.
if ((6L & dirtyFlags) != 0L) {
this.footerBinding.getRoot().setVisibility(footerVisibility);
this.footerBinding.setViewModel(viewModel);
this.headerBinding.setViewModel(viewModel);
ViewBindingAdapter.setPaddingTop(this.contentLayout, contentPaddingTop);
// The first icon follows the footer, while the other four icons and the action button take the
// opposite visibility.
this.stepIcon1.setVisibility(footerVisibility);
this.stepIcon2.setVisibility(stepIcon2Visibility);
this.stepIcon3.setVisibility(stepIcon2Visibility);
this.stepIcon4.setVisibility(stepIcon2Visibility);
this.stepIcon5.setVisibility(stepIcon2Visibility);
this.actionButton.setVisibility(stepIcon2Visibility);
ViewBindingAdapter.setBackground(this.actionButton, actionButtonBackground);
TextViewBindingAdapter.setText(this.actionButton, actionButtonText);
}

// Bit 4 comes only from invalidateAll, so the footer's fixed checked state, title and label, and
// the click listener, are written on a full invalidation and not on model changes.
if ((4L & dirtyFlags) != 0L) {
this.footerBinding.setChecked(true);
this.footerBinding.setTitle("You must set it for proper operation!");
this.footerBinding.setViewModelLabel("Allow");
this.actionButton.setOnClickListener(this.mCallback5);
}

// The included bindings are flushed after receiving the model above, so they render the same state
// in this pass.
ViewDataBinding.executeBindingsOn(this.headerBinding);
ViewDataBinding.executeBindingsOn(this.footerBinding);
}

@Override
public final boolean hasPendingBindings() {
synchronized(this) {
if (this.mDirtyFlags != 0L) {
return true;
}
}

if (this.headerBinding.hasPendingBindings()) {
return true;
} else if (this.footerBinding.hasPendingBindings()) {
return true;
} else {
return false;
}
}

/**
 * Replaces the flags rather than adding to them, and invalidates both included bindings before one
 * rebind is scheduled.
 */
@Override
public final void invalidateAll() {
synchronized(this) {
this.mDirtyFlags = 4L;
}

this.headerBinding.invalidateAll();
this.footerBinding.invalidateAll();
this.requestRebind();
}

@Override
public final boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
switch (localFieldId) {
case 0:
return this.onFieldChangeFooterBinding(fieldId);
case 1:
return this.onFieldChangeViewModel((PermissionState)object, fieldId);
default:
return false;
}
}

@Override
public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
super.setLifecycleOwner(lifecycleOwner);
this.headerBinding.setLifecycleOwner(lifecycleOwner);
this.footerBinding.setLifecycleOwner(lifecycleOwner);
}

/**
 * Only variable id 6 is accepted; observer slot 1 makes later field changes reach
 * onFieldChangeViewModel.
 */
@Override
public final boolean setVariable(int variableId, @Nullable Object variable) {
if (6 == variableId) {
PermissionState viewModel = (PermissionState) variable;
this.updateRegistration(1, viewModel);
this.viewModel = viewModel;
synchronized(this) {
this.mDirtyFlags |= 2L;
}

this.notifyPropertyChanged(6);
super.requestRebind();
} else {
return false;
}

return true;
}
}
