package com.allalin.articlelibrary;

/**
 * Data-binding ids of the app's layout variables and bindable properties (generated form, written
 * by hand): the paywall's vm and its bindable properties, the paywall row's purchaseOption.
 */
public class BR {
  public static final int _all = 0;

  public static final int entitlementsTitle = 1;

  public static final int onPurchaseOptionsClicked = 2;

  public static final int privacyPolicyTitle = 3;

  public static final int purchaseOption = 4;

  public static final int vm = 5;
}
