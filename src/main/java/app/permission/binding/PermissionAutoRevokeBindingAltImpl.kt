/*
 * Binds a permission-state view model to an auto-revoke permission screen: a padded container, a
 * checkbox with an HTML description, an action button and an included header binding. Setting the
 * view model, or a whole-object change reported by it, ORs bit 1 into a dirty mask, while
 * invalidateAll sets the mask to 2. executeBindings reads and clears that mask under a lock, then
 * refreshes views according to which bits were set. Bit 1 or bit 2 refreshes the model-driven
 * state, and only bit 2 also sets the checkbox text and the button's click listener. The header
 * binding is invalidated, checked for pending work, given the lifecycle owner and executed
 * together with this binding.
 */
package app.permission.binding

import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableString
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.adapters.CompoundButtonBindingAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.databinding.adapters.ViewBindingAdapter
import androidx.lifecycle.LifecycleOwner
import listener.BindingClickListener
import listener.ClickHandler
import com.calvovio.evertrack.R
import model.PermissionState
import androidx.appcompat.content.res.AppCompatResources

class PermissionAutoRevokeBindingAltImpl(
    root: View,
    bindingComponent: DataBindingComponent?
) : PermissionBaseBinding(bindingComponent, root, 1), ClickHandler {

    /**
     * Starts with every bit set, but the invalidateAll call in init replaces it with 2 before any
     * rebind.
     */
    var mDirtyFlags: Long = -1L
    val headerBinding: OverlayHeaderBinding
    val mboundView1: LinearLayout
    val mboundView2: CheckBox
    val mboundView3: Button
    /**
     * Created with this handler and source id 1; it is attached to the button only on a pass where
     * bit 2 is dirty.
     */
    val mCallback1: BindingClickListener

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        // Forwards the owner so the included header observes with the same lifecycle as this
        // binding.
        headerBinding.lifecycleOwner = lifecycleOwner
    }

    init {
        // Six slots: 0 the root, 1 to 3 the bound views, 4 the included header and 5 the scroll
        // view, which is mapped but kept in no field.
        val bindings = mapBindings(
            bindingComponent,
            root,
            6,
            sIncludes,
            sViewsWithIds
        )
        this.headerBinding = bindings[4] as OverlayHeaderBinding
        // Registers the header as a child binding so it is rebound together with this one.
        setContainedBinding(this.headerBinding)
        (bindings[0] as RelativeLayout).setTag(null)
        this.mboundView1 = bindings[1] as LinearLayout
        this.mboundView1.setTag(null)
        this.mboundView2 = bindings[2] as CheckBox
        this.mboundView2.setTag(null)
        this.mboundView3 = bindings[3] as Button
        this.mboundView3.setTag(null)
        setRootTag(root)
        this.mCallback1 = BindingClickListener(this, 1)
        invalidateAll()
    }

    override fun invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, so a pending bit 1 is dropped; that is harmless because bit
            // 2 alone already passes the mask-3 test in executeBindings.
            this.mDirtyFlags = 2
        }
        this.headerBinding.invalidateAll()
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true
            }
        }
        // Pending work in the header alone also counts, so the result is true if either binding
        // has a nonzero mask.
        return if (this.headerBinding.hasPendingBindings()) {
            true
        } else false
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Only variable id 6 is accepted; any other id returns false. The value is registered in
        // observer slot 0, so its change notifications arrive in onFieldChange with localFieldId
        // 0.
        return if (6 == variableId) {
            val viewModel = value as PermissionState?
            updateRegistration(0, viewModel)
            this.viewModel = viewModel
            synchronized(this) {
                this.mDirtyFlags = this.mDirtyFlags or 1L
            }
            notifyPropertyChanged(6)
            super.requestRebind()
            true
        } else {
            false
        }
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // Only slot 0, the view model, is tracked, and only fieldId 0, a change to the whole
        // object, marks it dirty; a change reported for a single field returns false and schedules
        // nothing.
        if (localFieldId != 0) {
            return false
        } else {
            return if (fieldId != 0) {
                false
            } else {
                synchronized(this) {
                    this.mDirtyFlags = this.mDirtyFlags or 1L
                    true
                }
            }
        }
    }

    /**
     * The button always passes false to the check function. Nothing runs if the view model or its
     * check function is null.
     */
    override fun onClick(sourceId: Int) {
        // sourceId is not read, so every source id leads to the same call.
        val viewModel = this.viewModel
        if (viewModel != null) {
            val function = viewModel.checkFunction
            function?.invoke(false)
        }
    }

    override fun executeBindings() {
        var extraPadding = 0f
        var drawable: Drawable? = null
        var btnText: String? = null
        val checkedChangeListener: CompoundButton.OnCheckedChangeListener?
        var done: Boolean
        val compact: Boolean
        val isChecked: Boolean
        var flag: Long = 0L
        synchronized(this) {
            // Copying and clearing under the lock means changes made while binding set fresh bits
            // that are kept for the next pass instead of being lost.
            flag = this.mDirtyFlags
            this.mDirtyFlags = 0L
        }
        val viewModel = this.viewModel
        // Example: after setVariable the mask is 1, and 1 AND 3 is 1, so the model values are
        // read; after invalidateAll it is 2, and 2 AND 3 is 2, which also passes.
        val dirtyFlagsBit0 = flag and 3L
        if (dirtyFlagsBit0 != 0L) {
            // With a null view model every value falls back to false or null, which gives the
            // orange button, the text "Disable" and normal padding.
            if (viewModel != null) {
                checkedChangeListener = viewModel.checkedListener
                done = viewModel.granted
                compact = viewModel.showHeader
                isChecked = viewModel.enabled
            } else {
                checkedChangeListener = null
                done = false
                compact = false
                isChecked = false
            }
            flag = if (dirtyFlagsBit0 != 0L) {
                if (done) flag or 40L else flag or 20L
            } else {
                flag
            }
            flag = if ((flag and 3L) != 0L) {
                if (compact) flag or 128L else flag or 64L
            } else {
                flag
            }
            // done is true, so the background is green and the text is "Done"; done is false, so
            // the background is orange and the text is "Disable".
            drawable = if (done) AppCompatResources.getDrawable(
                this.mboundView3.context,
                R.drawable.bg_green_button
            ) else AppCompatResources.getDrawable(
                this.mboundView3.context,
                R.drawable.bg_orange_button
            )
            btnText = if (done) "Done" else "Disable"
            // compact comes from showHeader: true gives padding_small as top padding, false gives
            // padding_normal.
            extraPadding =
                if (compact) this.mboundView1.resources.getDimension(R.dimen.padding_small) else this.mboundView1.resources.getDimension(
                    R.dimen.padding_normal
                )
        } else {
            checkedChangeListener = null
            done = false
            isChecked = false
        }
        // Same test as the branch above, so extraPadding, drawable and btnText here are always the
        // values computed for this pass.
        if ((flag and 3L) != 0L) {
            this.headerBinding.setViewModel(viewModel)
            ViewBindingAdapter.setPaddingTop(this.mboundView1, extraPadding)
            CompoundButtonBindingAdapter.setChecked(this.mboundView2, isChecked)
            // The null inverse listener leaves no two-way binding, so checkbox changes reach the
            // model only through checkedListener.
            CompoundButtonBindingAdapter.setListeners(
                this.mboundView2,
                checkedChangeListener,
                null
            )
            ViewBindingAdapter.setBackground(this.mboundView3, drawable)
            TextViewBindingAdapter.setText(this.mboundView3, btnText)
        }
        // Bit 2 comes only from invalidateAll, so the HTML description and the click listener are
        // applied on the first pass and after full invalidations, never on view model changes
        // alone.
        if ((flag and 2L) != 0L) {
            val checkBox = this.mboundView2
            val s = this.mboundView2.resources.getString(R.string.permission_auto_revoke_mute_desc)
            checkBox.setText(
                SpannableString(Html.fromHtml(s)),
                TextView.BufferType.SPANNABLE
            )
            this.mboundView3.setOnClickListener(this.mCallback1)
        }
        // Runs the header's own pending bindings after it has been handed the view model above.
        executeBindingsOn(this.headerBinding)
    }

    companion object {
        private val sIncludes = IncludedLayouts(6)
        private val sViewsWithIds = SparseIntArray()

        init {
            sIncludes.setIncludes(
                0,
                arrayOf("overlay_header"),
                intArrayOf(4),
                intArrayOf(R.layout.overlay_header)
            )
            sViewsWithIds.put(R.id.scrollView, 5)
        }
    }
}
