/*
 * Binds a PermissionState to a settings screen with an included header, a description text and an
 * enabled check box. setVariable registers the model in observer slot 0 and marks bit 1, and
 * invalidateAll marks bit 2. executeBindings passes the model to the header and sets the check box
 * from enabled. It also installs the model's checkedListener, then flushes the header binding.
 */
package app.permission.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import androidx.databinding.adapters.TextViewBindingAdapter;
import com.calvovio.evertrack.R;
import model.PermissionState;

public final class SettingsScreenBinding extends PermissionBaseBinding {
@Nullable
public static final ViewDataBinding.IncludedLayouts includedLayouts;
@Nullable
public static final SparseIntArray viewIdMap;
@NonNull
public final TextView mboundView1;
@NonNull
public final CheckBox enabledCheckBox;
@NonNull
public final OverlayHeaderBinding headerBinding;
public long mDirtyFlags;
static {
// Five slots: 0 is the root, 1 the description text, 2 the check box, 3 the included header, and 4
// the scroll view found by id.
includedLayouts = new ViewDataBinding.IncludedLayouts(5);
includedLayouts.setIncludes(
0, new String[]{"overlay_header"}, new int[]{3}, new int[]{R.layout.overlay_header});
viewIdMap = new SparseIntArray();
viewIdMap.put(R.id.scrollView, 4);
}

public SettingsScreenBinding(@NonNull View root, @NonNull DataBindingComponent bindingComponent) {
super(bindingComponent, root, 1);
this.mDirtyFlags = -1L;
Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap);
ScrollView scrollView = (ScrollView) bindings[4];
this.headerBinding = (OverlayHeaderBinding) bindings[3];
// As a contained binding, the header routes its rebind requests through this binding.
this.setContainedBinding(this.headerBinding);
((RelativeLayout) bindings[0]).setTag(null);
this.mboundView1 = (TextView) bindings[1];
this.mboundView1.setTag(null);
this.enabledCheckBox = (CheckBox) bindings[2];
this.enabledCheckBox.setTag(null);
this.setRootTag(root);
this.invalidateAll();
}

@Override
public final void executeBindings() {
long dirtyFlags;
boolean viewModelEnabled;
OnCheckedChangeListener viewModelCheckedListener;
PermissionState viewModel;
synchronized(this) {
dirtyFlags = this.mDirtyFlags;
this.mDirtyFlags = 0L;
}

viewModel = this.viewModel;
viewModelCheckedListener = null;
viewModelEnabled = false;
// With a null model the box is unchecked and no listener is installed, since the listener stays
// null.
if ((dirtyFlags & 3L) != 0L && viewModel != null) {
viewModelCheckedListener = viewModel.checkedListener;
viewModelEnabled = viewModel.enabled;
}

if ((dirtyFlags & 3L) != 0L) {
this.headerBinding.setViewModel(viewModel);
// The checked state is written before the listener is installed, so on the first bind no model
// listener sees this change.
CompoundButtonBindingAdapter.setChecked(this.enabledCheckBox, viewModelEnabled);
CompoundButtonBindingAdapter.setListeners(this.enabledCheckBox, viewModelCheckedListener, null);
}

// The description comes from a string resource and is written only on a full invalidation.
if ((2L & dirtyFlags) != 0L) {
TextViewBindingAdapter.setText(this.mboundView1, this.mboundView1.getResources().getString(R.string.activity_error_issue_desc));
}

ViewDataBinding.executeBindingsOn(this.headerBinding);
}

/**
 * Work is pending if this binding or the included header still has dirty flags.
 */
@Override
public final boolean hasPendingBindings() {
synchronized(this) {
if (this.mDirtyFlags != 0L) {
return true;
}
}

if (this.headerBinding.hasPendingBindings()) {
return true;
} else {
return false;
}
}

/**
 * Resetting to bit 2 also matches the mask of 3, so the model-driven views refresh as well.
 */
@Override
public final void invalidateAll() {
synchronized(this) {
this.mDirtyFlags = 2L;
}

this.headerBinding.invalidateAll();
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
 * Only field id 0 marks the model dirty; any other id returns false.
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
public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
super.setLifecycleOwner(lifecycleOwner);
this.headerBinding.setLifecycleOwner(lifecycleOwner);
}

/**
 * Only variable id 6 is accepted; registering it in slot 0 lets later field changes reach
 * onFieldChangeViewModel.
 */
@Override
public final boolean setVariable(int variableId, @Nullable Object variable) {
if (6 == variableId) {
PermissionState viewModel = (PermissionState) variable;
this.updateRegistration(0, viewModel);
this.viewModel = viewModel;
synchronized(this) {
this.mDirtyFlags |= 1L;
}

this.notifyPropertyChanged(6);
super.requestRebind();
} else {
return false;
}

return true;
}
}
