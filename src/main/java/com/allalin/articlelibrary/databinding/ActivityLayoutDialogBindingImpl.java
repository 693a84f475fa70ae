/*
 * Concrete dialog binding for a layout with no variables or expressions. The constructor maps the
 * root and two id-carrying views into an array and passes them to the base class. executeBindings
 * then only clears the dirty flags that invalidateAll sets.
 */
package com.allalin.articlelibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.allalin.articlelibrary.R;

public class ActivityLayoutDialogBindingImpl extends ActivityLayoutDialogBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array that mapBindings fills; slot 0 is
        // the root, so the array has three entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_manager, 1);
        sViewsWithIds.put(R.id.action_bar, 2);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityLayoutDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityLayoutDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 holds the action bar and slot 1 the fragmentManager layout, swapped here to match
        // the base constructor's parameter order; 0 local fields are observed.
        super(bindingComponent, root, 0
            , (Toolbar) bindings[2]
            , (RelativeLayout) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding in the root view's tag.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag; setting it marks the binding dirty until
                // executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
