/*
 * Binds the paywall screen's views to a TWXPaywallViewModel. Setting the model, or a change in one
 * of its observable members, sets a bit in mDirtyFlags and asks for a rebind. executeBindings then
 * takes and clears those bits and re-reads only the model values whose bits are set. It turns them
 * into text, visibility and click listeners on the mapped views. The privacy, manage-subscriptions
 * and restore rows share one click callback keyed by a source id, which forwards to the model read
 * at click time. The entitlements row instead uses a reusable listener that holds the model
 * directly.
 */
package com.allalin.articlelibrary.databinding;

import androidx.databinding.adapters.TextViewBindingAdapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allalin.articlelibrary.BR;

/**
 * Implements Listener so the three OnClickListener objects built in the constructor can call back
 * into _internalCallbackOnClick with their source id.
 */
public class LayoutPaywallBindingImpl extends LayoutPaywallBinding implements com.allalin.articlelibrary.generated.callback.OnClickListener.Listener {

    /**
     * Both stay null and are passed to mapBindings, meaning the layout has no included layouts and
     * no extra views looked up by id.
     */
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
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Shown and hidden together with privacyPolicyView; both are GONE while the model's privacy
     * policy title is null.
     */
    @NonNull
    private final android.view.View privacyDivider;
    @NonNull
    private final android.widget.TextView privacyPolicyView;
    /**
     * Follows hasSubPurchases, together with manageSubscriptionsView and subTitleView.
     */
    @NonNull
    private final android.view.View subDivider;
    @NonNull
    private final android.widget.TextView manageSubscriptionsView;
    /**
     * Visible when either hasBuyPurchases or hasSubPurchases is true, like restorePurchasesView
     * and buyHintView.
     */
    @NonNull
    private final android.view.View buyDivider;
    @NonNull
    private final android.widget.TextView restorePurchasesView;
    @NonNull
    private final android.widget.TextView buyHintView;
    /**
     * Visible only while the model's isLoading is true, like progressView.
     */
    @NonNull
    private final android.view.View progressDivider;
    @NonNull
    private final com.allalin.articlelibrary.ui.base.TWXProgressView progressView;
    /**
     * Holds the purchase error text; the superclass's linearLayout, not this view, is what is
     * hidden when the error is null.
     */
    @NonNull
    private final android.widget.TextView purchaseErrorView;
    @NonNull
    private final android.widget.TextView buyTitleView;
    @NonNull
    private final android.widget.LinearLayout buyOptionsContainer;
    /**
     * The four option containers are refilled by TWXPaywallViewModel.addItems whenever the option
     * list, the option click callback or the model changes.
     */
    @NonNull
    private final android.widget.LinearLayout notInStoreBuyContainer;
    @NonNull
    private final android.widget.TextView subTitleView;
    @NonNull
    private final android.widget.LinearLayout subscribeOptionsContainer;
    @NonNull
    private final android.widget.LinearLayout notInStoreSubscribeContainer;
    /**
     * Text and visibility follow the entitlements title, and its click listener is the cached
     * OnClickListenerImpl.
     */
    @NonNull
    private final android.widget.TextView entitlementsView;
    // listeners
    @Nullable
    private OnClickListenerImpl entitlementsClickListener;
    /**
     * Built once with source ids 1, 2 and 3 and attached only on a full rebind. They hold no
     * model, so replacing the model needs no new listener.
     */
    private final android.view.View.OnClickListener privacyPolicyClickListener;
    private final android.view.View.OnClickListener manageSubscriptionsClickListener;
    private final android.view.View.OnClickListener restorePurchasesClickListener;

    /**
     * mapBindings collects the layout's 19 views into an array indexed by the layout's numbering.
     * Index 0 is the root RelativeLayout and index 1 the LinearLayout handed to the superclass.
     */
    public LayoutPaywallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private LayoutPaywallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots, matching local field ids 0 to 5 in
        // onFieldChange.
        super(bindingComponent, root, 6
            , (android.widget.LinearLayout) bindings[1]
            );
        this.linearLayout.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.privacyDivider = (android.view.View) bindings[10];
        this.privacyDivider.setTag(null);
        this.privacyPolicyView = (android.widget.TextView) bindings[11];
        this.privacyPolicyView.setTag(null);
        this.subDivider = (android.view.View) bindings[12];
        this.subDivider.setTag(null);
        this.manageSubscriptionsView = (android.widget.TextView) bindings[13];
        this.manageSubscriptionsView.setTag(null);
        this.buyDivider = (android.view.View) bindings[14];
        this.buyDivider.setTag(null);
        this.restorePurchasesView = (android.widget.TextView) bindings[15];
        this.restorePurchasesView.setTag(null);
        this.buyHintView = (android.widget.TextView) bindings[16];
        this.buyHintView.setTag(null);
        this.progressDivider = (android.view.View) bindings[17];
        this.progressDivider.setTag(null);
        this.progressView = (com.allalin.articlelibrary.ui.base.TWXProgressView) bindings[18];
        this.progressView.setTag(null);
        this.purchaseErrorView = (android.widget.TextView) bindings[2];
        this.purchaseErrorView.setTag(null);
        this.buyTitleView = (android.widget.TextView) bindings[3];
        this.buyTitleView.setTag(null);
        this.buyOptionsContainer = (android.widget.LinearLayout) bindings[4];
        this.buyOptionsContainer.setTag(null);
        this.notInStoreBuyContainer = (android.widget.LinearLayout) bindings[5];
        this.notInStoreBuyContainer.setTag(null);
        this.subTitleView = (android.widget.TextView) bindings[6];
        this.subTitleView.setTag(null);
        this.subscribeOptionsContainer = (android.widget.LinearLayout) bindings[7];
        this.subscribeOptionsContainer.setTag(null);
        this.notInStoreSubscribeContainer = (android.widget.LinearLayout) bindings[8];
        this.notInStoreSubscribeContainer.setTag(null);
        this.entitlementsView = (android.widget.TextView) bindings[9];
        this.entitlementsView.setTag(null);
        // Stores this binding as the root view's tag so it can be found from the view later.
        setRootTag(root);
        // listeners
        privacyPolicyClickListener = new com.allalin.articlelibrary.generated.callback.OnClickListener(this, 1);
        manageSubscriptionsClickListener = new com.allalin.articlelibrary.generated.callback.OnClickListener(this, 2);
        restorePurchasesClickListener = new com.allalin.articlelibrary.generated.callback.OnClickListener(this, 3);
        // Called last, after every view and listener field is assigned, so the first
        // executeBindings has all of them to work with.
        invalidateAll();
    }

    /**
     * Replaces the flags rather than OR-ing them. 0x200 is part of every mask in executeBindings,
     * so the next pass rebinds everything, including the three click listeners that bind only on
     * this bit.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    /**
     * Any bit not yet consumed by executeBindings means work is pending; the read uses the same
     * lock as the writers.
     */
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
     * Only BR.vm is accepted; any other id returns false and changes nothing. A value that isn't a
     * TWXPaywallViewModel fails the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel Vm) {
        // Slot 1 moves the change listener from the previous model to this one before it is
        // stored, so the old model's property changes no longer reach onChangeVm.
        updateRegistration(1, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x2 is in every model-dependent mask. For example, setVm(null) reruns every
            // block, and the null model then hides each conditional row.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration: 0 isLoading, 1 the model, 2
     * purchaseError, 3 purchaseOptions, 4 hasBuyPurchases, 5 hasSubPurchases. Returning true makes
     * the library request a rebind; unknown slots return false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVmIsLoading((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeVm((com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel) object, fieldId);
            case 2 :
                return onChangeVmPurchaseError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeVmPurchaseOptions((androidx.databinding.ObservableField<java.util.List<com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption>>) object, fieldId);
            case 4 :
                return onChangeVmHasBuyPurchases((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeVmHasSubPurchases((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * For these observable members only BR._all counts, which is the id reported when the whole
     * value changes; any other field id sets no bit and returns false.
     */
    private boolean onChangeVmIsLoading(androidx.databinding.ObservableBoolean VmIsLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * _all sets 0x2, which reruns every model-dependent block. onPurchaseOptionsClicked,
     * entitlementsTitle and privacyPolicyTitle set 0x40, 0x80 and 0x100, so only the block reading
     * that property reruns. Changes to other properties return false.
     */
    private boolean onChangeVm(com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.onPurchaseOptionsClicked) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.entitlementsTitle) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.privacyPolicyTitle) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPurchaseError(androidx.databinding.ObservableField<java.lang.String> VmPurchaseError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPurchaseOptions(androidx.databinding.ObservableField<java.util.List<com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption>> VmPurchaseOptions, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmHasBuyPurchases(androidx.databinding.ObservableBoolean VmHasBuyPurchases, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmHasSubPurchases(androidx.databinding.ObservableBoolean VmHasSubPurchases, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Input bits: 0x1 isLoading, 0x2 model, 0x4 purchaseError, 0x8 purchaseOptions, 0x10
     * hasBuyPurchases, 0x20 hasSubPurchases, 0x40 onPurchaseOptionsClicked, 0x80
     * entitlementsTitle, 0x100 privacyPolicyTitle, 0x200 full rebind. Each block's mask ORs 0x200,
     * 0x2 and its own bits, e.g. 0x24a = 0x200|0x40|0x8|0x2. Bits from 0x400 upward are set only
     * on the local copy, to record which way a branch went.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing in one locked step means a change arriving during this pass sets
        // fresh bits and causes another pass, instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once, so every block in this pass sees the same object even if setVm
        // runs meanwhile.
        com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel vm = mVm;
        // These locals start as null or false. With a null model the blocks below leave them so,
        // which yields GONE for every conditional view and a null entitlements listener.
        androidx.databinding.ObservableBoolean vmIsLoading = null;
        boolean vmIsLoadingGet = false;
        int vmIsLoadingViewVISIBLEViewGONE = 0;
        java.lang.String vmPrivacyPolicyTitle = null;
        boolean vmPrivacyPolicyTitleNull = false;
        int vmPrivacyPolicyTitleNullViewGONEViewVISIBLE = 0;
        OnClickListenerImpl vmOnClickEntitlementsAndroidComponentsOnClickEvent = null;
        androidx.databinding.ObservableField<java.util.List<com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption>> vmPurchaseOptions = null;
        java.util.List<com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption> vmPurchaseOptionsGet = null;
        com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult<com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption> vmOnPurchaseOptionsClicked = null;
        java.lang.String vmEntitlementsTitle = null;
        boolean vmEntitlementsTitleNull = false;
        int vmEntitlementsTitleNullViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> vmPurchaseError = null;
        java.lang.String vmPurchaseErrorGet = null;
        boolean vmPurchaseErrorGetNull = false;
        int vmPurchaseErrorGetNullViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableBoolean vmHasBuyPurchases = null;
        boolean vmHasBuyPurchasesGet = false;
        int vmHasBuyPurchasesViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean vmHasSubPurchases = null;
        boolean vmHasSubPurchasesGet = false;
        int vmHasSubPurchasesViewVISIBLEViewGONE = 0;
        boolean vmHasBuyPurchasesVmHasSubPurchases = true;
        int vmHasBuyPurchasesVmHasSubPurchasesViewVISIBLEViewGONE = 0;

        // 0x3ff holds all ten input bits; the blocks inside only compute values and touch no view.
        if ((dirtyFlags & 0x3ffL) != 0) {


            if ((dirtyFlags & 0x203L) != 0) {

                    if (vm != null) {
                        // read vm.isLoading
                        vmIsLoading = vm.isLoading();
                    }
                    // Registering on every pass keeps slot 0 on whatever ObservableBoolean the
                    // model now returns, and passing null drops the registration.
                    updateRegistration(0, vmIsLoading);


                    if (vmIsLoading != null) {
                        // read vm.isLoading.get()
                        vmIsLoadingGet = vmIsLoading.get();
                    }
                if((dirtyFlags & 0x203L) != 0) {
                    if(vmIsLoadingGet) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                // read vm.isLoading.get() ? View.VISIBLE : View.GONE
                vmIsLoadingViewVISIBLEViewGONE = ((vmIsLoadingGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Only a null title hides the row; an empty string still counts as present and shows
            // it.
            if ((dirtyFlags & 0x302L) != 0) {

                    if (vm != null) {
                        // read vm.privacyPolicyTitle
                        vmPrivacyPolicyTitle = vm.getPrivacyPolicyTitle();
                    }


                    // read vm.privacyPolicyTitle == null
                    vmPrivacyPolicyTitleNull = (vmPrivacyPolicyTitle) == (null);
                if((dirtyFlags & 0x302L) != 0) {
                    if(vmPrivacyPolicyTitleNull) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }


                // read vm.privacyPolicyTitle == null ? View.GONE : View.VISIBLE
                vmPrivacyPolicyTitleNullViewGONEViewVISIBLE = ((vmPrivacyPolicyTitleNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // One OnClickListenerImpl is created lazily and re-pointed at the current model. With
            // a null model setValue returns null, so the entitlements view loses its listener.
            if ((dirtyFlags & 0x202L) != 0) {

                    if (vm != null) {
                        // read (vm)::onClickEntitlements
                        vmOnClickEntitlementsAndroidComponentsOnClickEvent = (((entitlementsClickListener == null) ? (entitlementsClickListener = new OnClickListenerImpl()) : entitlementsClickListener).setValue(vm));
                    }
            }
            // The click callback and the option list are read under one mask because addItems
            // needs both. A change to either (0x40 or 0x8) refills all four containers.
            if ((dirtyFlags & 0x24aL) != 0) {

                    if (vm != null) {
                        // read vm.onPurchaseOptionsClicked
                        vmOnPurchaseOptionsClicked = vm.getOnPurchaseOptionsClicked();
                        // read vm.purchaseOptions
                        vmPurchaseOptions = vm.getPurchaseOptions();
                    }
                    updateRegistration(3, vmPurchaseOptions);


                    if (vmPurchaseOptions != null) {
                        // read vm.purchaseOptions.get()
                        vmPurchaseOptionsGet = vmPurchaseOptions.get();
                    }
            }
            if ((dirtyFlags & 0x282L) != 0) {

                    if (vm != null) {
                        // read vm.entitlementsTitle
                        vmEntitlementsTitle = vm.getEntitlementsTitle();
                    }


                    // read vm.entitlementsTitle == null
                    vmEntitlementsTitleNull = (vmEntitlementsTitle) == (null);
                if((dirtyFlags & 0x282L) != 0) {
                    if(vmEntitlementsTitleNull) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }


                // read vm.entitlementsTitle == null ? View.GONE : View.VISIBLE
                vmEntitlementsTitleNullViewGONEViewVISIBLE = ((vmEntitlementsTitleNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // A null error hides linearLayout and sets purchaseErrorView's text to null; any
            // string shows it.
            if ((dirtyFlags & 0x206L) != 0) {

                    if (vm != null) {
                        // read vm.purchaseError
                        vmPurchaseError = vm.getPurchaseError();
                    }
                    updateRegistration(2, vmPurchaseError);


                    if (vmPurchaseError != null) {
                        // read vm.purchaseError.get()
                        vmPurchaseErrorGet = vmPurchaseError.get();
                    }


                    // read vm.purchaseError.get() == null
                    vmPurchaseErrorGetNull = (vmPurchaseErrorGet) == (null);
                if((dirtyFlags & 0x206L) != 0) {
                    if(vmPurchaseErrorGetNull) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                // read vm.purchaseError.get() == null ? View.GONE : View.VISIBLE
                vmPurchaseErrorGetNullViewGONEViewVISIBLE = ((vmPurchaseErrorGetNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // Two masks follow. 0x212 feeds buyTitleView, which depends only on hasBuyPurchases.
            // 0x232 feeds the combined buy-or-subscribe value, which also depends on
            // hasSubPurchases.
            if ((dirtyFlags & 0x232L) != 0) {

                    if (vm != null) {
                        // read vm.hasBuyPurchases
                        vmHasBuyPurchases = vm.getHasBuyPurchases();
                    }
                    updateRegistration(4, vmHasBuyPurchases);


                    if (vmHasBuyPurchases != null) {
                        // read vm.hasBuyPurchases.get()
                        vmHasBuyPurchasesGet = vmHasBuyPurchases.get();
                    }
                if((dirtyFlags & 0x212L) != 0) {
                    if(vmHasBuyPurchasesGet) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                // 0x1000000 marks hasBuyPurchases as false, which triggers the separate
                // hasSubPurchases read below.
                if((dirtyFlags & 0x232L) != 0) {
                    if(vmHasBuyPurchasesGet) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }

                if((dirtyFlags & 0x212L) != 0) {
                    // read vm.hasBuyPurchases.get() ? View.VISIBLE : View.GONE
                    vmHasBuyPurchasesViewVISIBLEViewGONE = ((vmHasBuyPurchasesGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
            }
            // Runs only when hasSubPurchases, the model or a full rebind is flagged, not when only
            // hasBuyPurchases changed.
            if ((dirtyFlags & 0x222L) != 0) {

                    if (vm != null) {
                        // read vm.hasSubPurchases
                        vmHasSubPurchases = vm.getHasSubPurchases();
                    }
                    updateRegistration(5, vmHasSubPurchases);


                    if (vmHasSubPurchases != null) {
                        // read vm.hasSubPurchases.get()
                        vmHasSubPurchasesGet = vmHasSubPurchases.get();
                    }
                if((dirtyFlags & 0x222L) != 0) {
                    if(vmHasSubPurchasesGet) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }


                // read vm.hasSubPurchases.get() ? View.VISIBLE : View.GONE
                vmHasSubPurchasesViewVISIBLEViewGONE = ((vmHasSubPurchasesGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // hasSubPurchases is only needed here when there are no buy purchases
        if ((dirtyFlags & 0x1000000L) != 0) {

                // Example: only hasBuyPurchases changed (flags 0x10) and it is now false. The
                // 0x222 block skipped, so vmHasSubPurchasesGet is still false; this read supplies
                // the real value, and if it is true the restore row stays VISIBLE.
                if (vm != null) {
                    // read vm.hasSubPurchases
                    vmHasSubPurchases = vm.getHasSubPurchases();
                }
                // Slot 5 is registered again here so the listener stays on the observable read in
                // this path.
                updateRegistration(5, vmHasSubPurchases);


                if (vmHasSubPurchases != null) {
                    // read vm.hasSubPurchases.get()
                    vmHasSubPurchasesGet = vmHasSubPurchases.get();
                }
            if((dirtyFlags & 0x222L) != 0) {
                if(vmHasSubPurchasesGet) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
        }
        // When hasBuyPurchases is true, hasSubPurchases is not consulted; otherwise the result is
        // hasSubPurchases, so it is true if either flag is true.
        if ((dirtyFlags & 0x232L) != 0) {

                // read vm.hasBuyPurchases.get() ? true : vm.hasSubPurchases.get()
                vmHasBuyPurchasesVmHasSubPurchases = ((vmHasBuyPurchasesGet) ? (true) : (vmHasSubPurchasesGet));
            if((dirtyFlags & 0x232L) != 0) {
                if(vmHasBuyPurchasesVmHasSubPurchases) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }


            // read (vm.hasBuyPurchases.get() ? true : vm.hasSubPurchases.get()) ? View.VISIBLE : View.GONE
            vmHasBuyPurchasesVmHasSubPurchasesViewVISIBLEViewGONE = ((vmHasBuyPurchasesVmHasSubPurchases) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // From here on each block writes only views whose inputs changed, using values computed
        // above under the same or a wider mask in this pass.
        if ((dirtyFlags & 0x206L) != 0) {

            // linearLayout belongs to the superclass and is GONE whenever the error is null.
            this.linearLayout.setVisibility(vmPurchaseErrorGetNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.purchaseErrorView, vmPurchaseErrorGet);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            this.privacyDivider.setVisibility(vmPrivacyPolicyTitleNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.privacyPolicyView, vmPrivacyPolicyTitle);
            this.privacyPolicyView.setVisibility(vmPrivacyPolicyTitleNullViewGONEViewVISIBLE);
        }
        // Only a full rebind attaches these listeners; they look up the model when clicked, so
        // model changes need no reattach.
        if ((dirtyFlags & 0x200L) != 0) {

            this.privacyPolicyView.setOnClickListener(privacyPolicyClickListener);
            this.manageSubscriptionsView.setOnClickListener(manageSubscriptionsClickListener);
            this.restorePurchasesView.setOnClickListener(restorePurchasesClickListener);
        }
        // The subscription title, divider and manage row appear and disappear together.
        if ((dirtyFlags & 0x222L) != 0) {

            this.subDivider.setVisibility(vmHasSubPurchasesViewVISIBLEViewGONE);
            this.manageSubscriptionsView.setVisibility(vmHasSubPurchasesViewVISIBLEViewGONE);
            this.subTitleView.setVisibility(vmHasSubPurchasesViewVISIBLEViewGONE);
        }
        // The restore row, its divider and the buy hint are visible if either purchase flag is
        // true.
        if ((dirtyFlags & 0x232L) != 0) {

            this.buyDivider.setVisibility(vmHasBuyPurchasesVmHasSubPurchasesViewVISIBLEViewGONE);
            this.restorePurchasesView.setVisibility(vmHasBuyPurchasesVmHasSubPurchasesViewVISIBLEViewGONE);
            this.buyHintView.setVisibility(vmHasBuyPurchasesVmHasSubPurchasesViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x203L) != 0) {

            this.progressDivider.setVisibility(vmIsLoadingViewVISIBLEViewGONE);
            this.progressView.setVisibility(vmIsLoadingViewVISIBLEViewGONE);
        }
        // The buy title depends on hasBuyPurchases alone, unlike the restore row.
        if ((dirtyFlags & 0x212L) != 0) {

            this.buyTitleView.setVisibility(vmHasBuyPurchasesViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x24aL) != 0) {

            // All four containers get the same list and callback; the string argument is the only
            // thing that differs per container. With a null model, the list and the callback
            // passed are null.
            com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel.addItems(this.buyOptionsContainer, vmPurchaseOptionsGet, vmOnPurchaseOptionsClicked, "buy");
            com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel.addItems(this.notInStoreBuyContainer, vmPurchaseOptionsGet, vmOnPurchaseOptionsClicked, "not-in-store-buy");
            com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel.addItems(this.subscribeOptionsContainer, vmPurchaseOptionsGet, vmOnPurchaseOptionsClicked, "subscribe");
            com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel.addItems(this.notInStoreSubscribeContainer, vmPurchaseOptionsGet, vmOnPurchaseOptionsClicked, "not-in-store-subscribe");
        }
        // Set to null when the model is null, because setValue returned null.
        if ((dirtyFlags & 0x202L) != 0) {

            this.entitlementsView.setOnClickListener(vmOnClickEntitlementsAndroidComponentsOnClickEvent);
        }
        if ((dirtyFlags & 0x282L) != 0) {

            TextViewBindingAdapter.setText(this.entitlementsView, vmEntitlementsTitle);
            this.entitlementsView.setVisibility(vmEntitlementsTitleNullViewGONEViewVISIBLE);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // vm
        com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel vm = mVm;
        // vm != null
        boolean vmJavaLangObjectNull = false;



        // sourceId is the id given to each OnClickListener in the constructor: 1 privacy policy, 2
        // manage subscriptions, 3 restore purchases. A click while no model is set does nothing.
        switch(sourceId) {
            case 1: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {

                    vm.goToPrivacyPolicy();
                }
                break;
            }
            case 2: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {

                    vm.onManageSubscriptions();
                }
                break;
            }
            case 3: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {

                    vm.onRestorePurchases();
                }
                break;
            }
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The model whose onClickEntitlements each click calls; it is replaced whenever a rebind
         * re-reads the model.
         */
        private com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel value;
        public OnClickListenerImpl setValue(com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel value) {
            this.value = value;
            // Returning null for a null model means the view gets no listener, so onClick never
            // runs with a null value.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickEntitlements(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
