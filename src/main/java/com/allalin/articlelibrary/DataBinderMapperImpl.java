/*
 * Maps this module's three data-binding layouts to their binding classes. A layout resource id is
 * first turned into a small local number through INTERNAL_LAYOUT_ID_LOOKUP; the root view's tag is
 * then checked and the matching binding is built. getLayoutId goes the other way, from a root tag
 * to a layout resource id, and convertBrIdToString turns BR ids into their names.
 * collectDependencies adds the base-adapters mapper, so a merged mapper asks that mapper as well.
 * All lookup tables are filled by static initializers and are only read afterwards.
 */
package com.allalin.articlelibrary;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.databinding.ActivityLayoutDialogBindingImpl;
import com.allalin.articlelibrary.databinding.LayoutPaywallBindingImpl;
import com.allalin.articlelibrary.databinding.LayoutPaywallItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data-binding mapper of the app's data-binding layouts (generated form, written by hand):
 * activity_layout_dialog, layout_paywall and layout_paywall_item, each found by its root tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYLAYOUTDIALOG = 1;

  private static final int LAYOUT_LAYOUTPAYWALL = 2;

  private static final int LAYOUT_LAYOUTPAYWALLITEM = 3;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local numbers start at 1 and 0 means
   * "not a layout of this module".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.allalin.articlelibrary.R.layout.activity_layout_dialog, LAYOUT_ACTIVITYLAYOUTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.allalin.articlelibrary.R.layout.layout_paywall, LAYOUT_LAYOUTPAYWALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.allalin.articlelibrary.R.layout.layout_paywall_item, LAYOUT_LAYOUTPAYWALLITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout id from another module maps to 0 and falls through to null, which lets a merged
    // mapper try its other mappers.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLAYOUTDIALOG: {
          // Each layout accepts only its own root tag. Any other tag is an error rather than a
          // null result, because the layout id already matched.
          if ("layout/activity_layout_dialog_0".equals(tag)) {
            return new ActivityLayoutDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_layout_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPAYWALL: {
          if ("layout/layout_paywall_0".equals(tag)) {
            return new LayoutPaywallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_paywall is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPAYWALLITEM: {
          if ("layout/layout_paywall_item_0".equals(tag)) {
            return new LayoutPaywallItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_paywall_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag, or a tag not in InnerLayoutIdLookup, gives 0 as "unknown layout".
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not listed, so an unknown BR id gives null. For
    // example, 5 gives "vm".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The holder classes are nested so their tables are built only when first used, not when the
   * mapper loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      // The keys match the constants in BR, 0 through 5, so each id converts back to its field
      // name.
      sKeys.put(0, "_all");
      sKeys.put(1, "entitlementsTitle");
      sKeys.put(2, "onPurchaseOptionsClicked");
      sKeys.put(3, "privacyPolicyTitle");
      sKeys.put(4, "purchaseOption");
      sKeys.put(5, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      // These tags are the same strings that getDataBinder checks on the root views.
      sKeys.put("layout/activity_layout_dialog_0", com.allalin.articlelibrary.R.layout.activity_layout_dialog);
      sKeys.put("layout/layout_paywall_0", com.allalin.articlelibrary.R.layout.layout_paywall);
      sKeys.put("layout/layout_paywall_item_0", com.allalin.articlelibrary.R.layout.layout_paywall_item);
    }
  }
}
