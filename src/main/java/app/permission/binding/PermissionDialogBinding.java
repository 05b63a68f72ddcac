/*
 * Binds a title, a primary button label, a checked value and a PermissionState to a dialog with a
 * title text and two buttons. Each setter stores its value, sets its own bit (1 model, 2 label, 4
 * checked, 8 title) and requests a rebind. invalidateAll sets bit 16, and executeBindings updates
 * only the views whose bits are dirty. A click on the primary button passes the stored checked
 * value to the model's checkFunction, and a click on the other button runs negativeAction.
 */
package app.permission.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import listener.BindingClickListener;
import listener.ClickHandler;
import issue.PermissionCheckFunction;
import model.PermissionState;

public final class PermissionDialogBinding extends ViewDataBinding implements ClickHandler {
@NonNull
public final TextView mboundView1;
@NonNull
public final Button mboundView2;
@NonNull
public final Button mboundView3;
@Nullable
public final BindingClickListener mCallback2;
@Nullable
public final BindingClickListener mCallback3;
@Nullable
public String mViewModelLabel;
@Nullable
public PermissionState mViewModel;
@Nullable
public Boolean mChecked;
@Nullable
public String mTitle;
public long mDirtyFlags;
public PermissionDialogBinding(@NonNull View root, @NonNull DataBindingComponent bindingComponent) {
super(bindingComponent, root, 1);
this.mDirtyFlags = -1L;
Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null);
LinearLayout mboundView0 = (LinearLayout) bindings[0];
mboundView0.setTag(null);
this.mboundView1 = (TextView) bindings[1];
this.mboundView1.setTag(null);
this.mboundView2 = (Button) bindings[2];
this.mboundView2.setTag(null);
this.mboundView3 = (Button) bindings[3];
this.mboundView3.setTag(null);
this.setRootTag(root);
// Source ids 1 and 2 pick the branch in onClick, so they must match its switch cases.
this.mCallback2 = new BindingClickListener(this, 1);
this.mCallback3 = new BindingClickListener(this, 2);
this.invalidateAll();
}

@Override
public final void onClick(int sourceId) {
PermissionState viewModel;
switch (sourceId) {
case 1:
// mChecked may be null and is passed on unchanged.
Boolean checked = this.mChecked;
viewModel = this.mViewModel;
if (viewModel != null) {
PermissionCheckFunction checkedChangeFunction = viewModel.checkFunction;
if (checkedChangeFunction != null) {
checkedChangeFunction.invoke(checked);
}
}
break;
case 2:
viewModel = this.mViewModel;
if (viewModel != null) {
Runnable negativeAction = viewModel.negativeAction;
if (negativeAction != null) {
negativeAction.run();
}
}
}

}

public final void setViewModelLabel(@Nullable String ViewModelLabel) {
this.mViewModelLabel = ViewModelLabel;
synchronized(this) {
this.mDirtyFlags |= 2L;
}

this.notifyPropertyChanged(1);
super.requestRebind();
}

public final void setTitle(@Nullable String Title) {
this.mTitle = Title;
synchronized(this) {
this.mDirtyFlags |= 8L;
}

this.notifyPropertyChanged(3);
super.requestRebind();
}

/**
 * Bit 4 is in no mask in executeBindings; the value matters only when the primary button is
 * clicked.
 */
public final void setChecked(@Nullable Boolean checked) {
this.mChecked = checked;
synchronized(this) {
this.mDirtyFlags |= 4L;
}

this.notifyPropertyChanged(5);
super.requestRebind();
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
boolean viewModelShowNegativeButton;
String viewModelLabel;
int mboundView3Visibility;
PermissionState viewModel;
String title;
synchronized(this) {
dirtyFlags = this.mDirtyFlags;
this.mDirtyFlags = 0L;
}

viewModelLabel = this.mViewModelLabel;
viewModel = this.mViewModel;
title = this.mTitle;
mboundView3Visibility = 0;
// Mask 17 covers a new model or a full invalidation; a null model counts as no negative button, so
// that button is GONE.
long temp = dirtyFlags & 17L;
if (temp != 0L) {
viewModelShowNegativeButton = viewModel != null ? viewModel.showNegativeButton : false;
if (temp != 0L) {
if (viewModelShowNegativeButton) {
dirtyFlags |= 64L;
} else {
dirtyFlags |= 32L;
}
}

mboundView3Visibility = viewModelShowNegativeButton ? View.VISIBLE : View.GONE;
}

// Example: setTitle alone sets bit 8, and only this block runs, because 24 & 8 is non-zero while
// 18 & 8, 16 & 8 and 17 & 8 are all zero.
if ((24L & dirtyFlags) != 0L) {
TextViewBindingAdapter.setText(this.mboundView1, title);
}

if ((18L & dirtyFlags) != 0L) {
TextViewBindingAdapter.setText(this.mboundView2, viewModelLabel);
}

// Listeners are attached only on a full invalidation.
if ((16L & dirtyFlags) != 0L) {
this.mboundView2.setOnClickListener(this.mCallback2);
this.mboundView3.setOnClickListener(this.mCallback3);
}

// mboundView3 is the button wired to the negative action.
if ((17L & dirtyFlags) != 0L) {
this.mboundView3.setVisibility(mboundView3Visibility);
}

}

@Override
public final boolean hasPendingBindings() {
synchronized(this) {
return this.mDirtyFlags != 0L;
}
}

/**
 * Bit 16 alone matches every mask in executeBindings, so all views are refreshed from the stored
 * values.
 */
@Override
public final void invalidateAll() {
synchronized(this) {
this.mDirtyFlags = 16L;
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

/**
 * Each accepted id is the one its setter passes to notifyPropertyChanged; any other id returns
 * false.
 */
@Override
public final boolean setVariable(int variableId, @Nullable Object variable) {
boolean variableSet = true;
if (1 == variableId) {
this.setViewModelLabel((String)variable);
} else if (5 == variableId) {
this.setChecked((Boolean)variable);
} else if (6 == variableId) {
this.setViewModel((PermissionState)variable);
} else if (3 == variableId) {
this.setTitle((String)variable);
} else {
variableSet = false;
}

return variableSet;
}
}
