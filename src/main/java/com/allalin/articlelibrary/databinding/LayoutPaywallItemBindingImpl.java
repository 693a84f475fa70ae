/*
 * Binds one purchase option to a row of three text views. setPurchaseOption stores the option,
 * sets a dirty bit and requests a rebind. executeBindings then copies the option's title, price
 * and purchase info into the views and hides the description when the info is null. The option is
 * not observed, so later changes inside the same object show only after setPurchaseOption or
 * invalidateAll is called again.
 */
package com.allalin.articlelibrary.databinding;

import androidx.databinding.adapters.TextViewBindingAdapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allalin.articlelibrary.BR;

public class LayoutPaywallItemBindingImpl extends LayoutPaywallItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * mapBindings collects four views: index 0 is the root ConstraintLayout, 1 the title, 2 the
     * description and 3 the price.
     */
    public LayoutPaywallItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LayoutPaywallItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots, which is why onFieldChange always returns false. The superclass
        // takes the text views in the order description, price, title, matching indices 2, 3 and
        // 1.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvDescription.setTag(null);
        this.tvPrice.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bits: 0x1 means the option was set, 0x2 a full rebind. Assigning 0x2 replaces earlier bits,
     * and both fall in the 0x3 mask that gates all work.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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

    /**
     * Only BR.purchaseOption is accepted; other ids return false and change nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.purchaseOption == variableId) {
            setPurchaseOption((com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPurchaseOption(@Nullable com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption PurchaseOption) {
        // Stored before the bit is set, so the pass triggered by requestRebind reads the new
        // option.
        this.mPurchaseOption = PurchaseOption;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.purchaseOption);
        super.requestRebind();
    }

    /**
     * No slot is ever registered, so no field change can need a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a setPurchaseOption during this pass
        // schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String purchaseOptionPrice = null;
        com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption purchaseOption = mPurchaseOption;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxPurchaseOptionPurchaseInfo = null;
        java.lang.String purchaseOptionPurchaseTitle = null;
        boolean purchaseOptionPurchaseInfoNull = false;
        int purchaseOptionPurchaseInfoNullViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {


            if ((dirtyFlags & 0x3L) != 0) {

                    // A null option leaves all three strings null, which hides the description.
                    if (purchaseOption != null) {
                        // read purchaseOption.price
                        purchaseOptionPrice = purchaseOption.getPrice();
                        // read purchaseOption.purchaseTitle
                        purchaseOptionPurchaseTitle = purchaseOption.getPurchaseTitle();
                    }


                    if (purchaseOption != null) {
                        // read purchaseOption.purchaseInfo
                        androidxDatabindingViewDataBindingSafeUnboxPurchaseOptionPurchaseInfo = purchaseOption.getPurchaseInfo();
                    }


                    // read purchaseOption.purchaseInfo == null
                    purchaseOptionPurchaseInfoNull = (androidxDatabindingViewDataBindingSafeUnboxPurchaseOptionPurchaseInfo) == (null);
                // 0x4 and 0x8 only record the branch on the local copy and are never written back.
                if((dirtyFlags & 0x3L) != 0) {
                    if(purchaseOptionPurchaseInfoNull) {
                            dirtyFlags |= 0x4L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                // read purchaseOption.purchaseInfo == null ? View.GONE : View.VISIBLE
                purchaseOptionPurchaseInfoNullViewVISIBLEViewGONE = ((purchaseOptionPurchaseInfoNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // Example: an option with purchaseInfo null sets tvDescription's text to null and makes it
        // GONE, while tvTitle and tvPrice still receive the title and price strings.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.tvDescription, androidxDatabindingViewDataBindingSafeUnboxPurchaseOptionPurchaseInfo);
            this.tvDescription.setVisibility(purchaseOptionPurchaseInfoNullViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.tvPrice, purchaseOptionPrice);
            TextViewBindingAdapter.setText(this.tvTitle, purchaseOptionPurchaseTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
