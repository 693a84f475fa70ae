package com.allalin.articlelibrary.data.room.dao

import a7.x_2
import androidx.room.h0_2
import androidx.room.p0_2
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter
import com.allalin.articlelibrary.data.room.models.TWXProject
import java.util.Date
import m4.b_2
import r4.c_2

/**
 * Builds a list of TWXProject objects from the rows of a query result. The database, the query, a
 * fixed false flag and the table names are passed to the base class unchanged. The only work done
 * here is turning rows into objects.
 */
public class SearchDatasource2Rows(
  query: p0_2,
  db: h0_2,
  vararg tables: String,
) : b_2<TWXProject>(db, query, false, *tables) {
  /**
   * Consumes the statement row by row and returns one TWXProject per row, in arrival order.
   * Columns are located by name, not position, so the query may select them in any order. Each
   * name looked up below must still appear in its result.
   */
  public override fun convertRows(statement: c_2): List<TWXProject> {
    // Column positions are resolved once, before any row is read, and reused for every row. This
    // avoids repeating the same name lookups on each pass of the loop.
    val _cursorIndexOfId: Int = x_2.e(statement, "id")
    val _cursorIndexOfTitleFontId: Int = x_2.e(statement, "title_font_id")
    val _cursorIndexOfTabBarFontId: Int = x_2.e(statement, "tab_bar_font_id")
    val _cursorIndexOfIsFavourite: Int = x_2.e(statement, "is_favourite")
    val _cursorIndexOfLastVisit: Int = x_2.e(statement, "last_visit")
    // Unlike its snake_case neighbours, this column name is camelCase. The lookup needs the exact
    // spelling, so it must not be changed to qr_code_uri on its own.
    val _cursorIndexOfQrCodeUri: Int = x_2.e(statement, "qrCodeUri")
    val _cursorIndexOfName: Int = x_2.e(statement, "name")
    val _cursorIndexOfMode: Int = x_2.e(statement, "mode")
    val _cursorIndexOfJsonEtag: Int = x_2.e(statement, "json_etag")
    val _cursorIndexOfResourceEtag: Int = x_2.e(statement, "resource_etag")
    val _cursorIndexOfTitle: Int = x_2.e(statement, "title")
    val _cursorIndexOfSubscriptionType: Int = x_2.e(statement,
        "subscription_type")
    val _cursorIndexOfSummary: Int = x_2.e(statement, "summary")
    val _cursorIndexOfLogoUrl: Int = x_2.e(statement, "logo_url")
    val _cursorIndexOfNavBarForegroundColor: Int = x_2.e(statement,
        "nav_bar_foreground_color")
    val _cursorIndexOfNavBarBackgroundColor: Int = x_2.e(statement,
        "nav_bar_background_color")
    val _cursorIndexOfNavBarTintColor: Int = x_2.e(statement, "nav_bar_tint_color")
    val _cursorIndexOfTabBarBackgroundColor: Int = x_2.e(statement,
        "tab_bar_background_color")
    val _cursorIndexOfTabBarForegroundColor: Int = x_2.e(statement,
        "tab_bar_foreground_color")
    val _cursorIndexOfAppTintColor: Int = x_2.e(statement, "app_tint_color")
    val _cursorIndexOfSupportEmail: Int = x_2.e(statement, "support_email")
    val _cursorIndexOfPromptForAppStoreRating: Int = x_2.e(statement,
        "prompt_for_app_store_rating")
    val _cursorIndexOfPromptForAppUpdates: Int = x_2.e(statement,
        "prompt_for_app_updates")
    val _cursorIndexOfAllowSocialSharing: Int = x_2.e(statement,
        "allow_social_sharing")
    val _cursorIndexOfGoogleAnalyticsKey: Int = x_2.e(statement,
        "google_analytics_key")
    val _cursorIndexOfNextFullReload: Int = x_2.e(statement, "next_full_reload")
    val _cursorIndexOfSupportedOrientations: Int = x_2.e(statement,
        "supported_orientations")
    val _cursorIndexOfEntitlementsUrl: Int = x_2.e(statement, "entitlements_url")
    val _cursorIndexOfEntitlementsUrlStyle: Int =
        x_2.e(statement, "entitlements_url_style")
    val _cursorIndexOfEntitlementsAutoLogout: Int =
        x_2.e(statement, "entitlements_auto_logout")
    val _cursorIndexOfEntitlementsLoginTitle: Int =
        x_2.e(statement, "entitlements_login_title")
    val _cursorIndexOfEntitlementsLogoutTitle: Int =
        x_2.e(statement, "entitlements_logout_title")
    val _cursorIndexOfEntitlementToken: Int = x_2.e(statement,
        "entitlement_token")
    val _cursorIndexOfTitleFontSize: Int = x_2.e(statement, "title_font_size")
    val _cursorIndexOfOfflineMode: Int = x_2.e(statement, "offline_mode")
    val _cursorIndexOfPrivacyPolicyButtonTitle: Int =
        x_2.e(statement, "privacy_policy_button_title")
    val _cursorIndexOfPrivacyPolicyUrl: Int = x_2.e(statement,
        "privacy_policy_url")
    val _cursorIndexOfKeepAllDataOffline: Int = x_2.e(statement,
        "keep_all_data_offline")
    val _cursorIndexOfEntitlementsLoginDescription: Int =
        x_2.e(statement, "entitlements_login_description")
    val _cursorIndexOfEntitlementsLogoutDescription: Int =
        x_2.e(statement, "entitlements_logout_description")
    val _cursorIndexOfSearchCellStyleId: Int = x_2.e(statement,
        "search_cell_style_id")
    val _cursorIndexOfSearchCollectionStyleId: Int =
        x_2.e(statement, "search_collection_style_id")
    val _cursorIndexOfDownloadsCellStyleId: Int = x_2.e(statement,
        "downloads_cell_style_id")
    val _cursorIndexOfDownloadsCollectionStyleId: Int =
        x_2.e(statement, "downloads_collection_style_id")
    val _cursorIndexOfLibraryCellStyleId: Int = x_2.e(statement,
        "library_cell_style_id")
    val _cursorIndexOfLibraryCollectionStyleId: Int =
        x_2.e(statement, "library_collection_style_id")
    val _cursorIndexOfUseHamburgerMenu: Int = x_2.e(statement,
        "use_hamburger_menu")
    val _cursorIndexOfUseTabBar: Int = x_2.e(statement, "use_tab_bar")
    val _cursorIndexOfHamburgerMenuWidth: Int = x_2.e(statement,
        "hamburger_menu_width")
    val _cursorIndexOfHamburgerMenuHeight: Int = x_2.e(statement,
        "hamburger_menu_height")
    val _cursorIndexOfOwner: Int = x_2.e(statement, "owner")
    val _cursorIndexOfShowUnpublished: Int = x_2.e(statement,
        "show_unpublished")
    val _cursorIndexOfBlurWhenInBackground: Int = x_2.e(statement,
        "blur_when_in_background")
    val _cursorIndexOfSavePdfReadPosition: Int = x_2.e(statement,
        "save_pdf_read_position")
    val _cursorIndexOfSendFullPdf: Int = x_2.e(statement, "send_full_pdf")
    val _cursorIndexOfSearchSortBy: Int = x_2.e(statement, "search_sort_by")
    val _cursorIndexOfSidebarIconUrl: Int = x_2.e(statement, "sidebar_icon_url")
    // Each row is appended as it is visited, so the list follows the query's order. When there are
    // no rows, the result is an empty list, not null.
    val _result: MutableList<TWXProject> = mutableListOf()
    // Iteration ends the first time j0 returns false. No column is read after that.
    while(statement.j0()) {
      val _item: TWXProject
      val _tmpId: String
      // The id is read without an isNull check, matching its non-nullable String type. All other
      // text columns are checked first, so a NULL there turns into a Kotlin null.
      _tmpId = statement.X(_cursorIndexOfId)
      // Each nullable text column is handled this way. The null test runs before the read, so X is
      // never called on a NULL cell.
      val _tmpTitleFontId: String?
      if (statement.isNull(_cursorIndexOfTitleFontId)) {
        _tmpTitleFontId = null
      } else {
        _tmpTitleFontId = statement.X(_cursorIndexOfTitleFontId)
      }
      val _tmpTabBarFontId: String?
      if (statement.isNull(_cursorIndexOfTabBarFontId)) {
        _tmpTabBarFontId = null
      } else {
        _tmpTabBarFontId = statement.X(_cursorIndexOfTabBarFontId)
      }
      val _tmpIsFavourite: Boolean
      val _tmp: Int
      // Flags are stored as integers and narrowed to Int, and any non-zero value counts as true: 1
      // and -1 give true, 0 gives false. Because toInt keeps only the low 32 bits, a stored
      // 4294967296 becomes 0 and reads as false.
      _tmp = statement.getLong(_cursorIndexOfIsFavourite).toInt()
      _tmpIsFavourite = _tmp != 0
      // Dates are stored as numbers. A NULL column is turned into a null Long first, so
      // DateTypeConverter.toDate is given null instead of a number.
      val _tmpLastVisit: Date?
      val _tmp_1: Long?
      if (statement.isNull(_cursorIndexOfLastVisit)) {
        _tmp_1 = null
      } else {
        _tmp_1 = statement.getLong(_cursorIndexOfLastVisit)
      }
      _tmpLastVisit = DateTypeConverter.toDate(_tmp_1)
      val _tmpQrCodeUri: String?
      if (statement.isNull(_cursorIndexOfQrCodeUri)) {
        _tmpQrCodeUri = null
      } else {
        _tmpQrCodeUri = statement.X(_cursorIndexOfQrCodeUri)
      }
      val _tmpName: String?
      if (statement.isNull(_cursorIndexOfName)) {
        _tmpName = null
      } else {
        _tmpName = statement.X(_cursorIndexOfName)
      }
      val _tmpMode: String?
      if (statement.isNull(_cursorIndexOfMode)) {
        _tmpMode = null
      } else {
        _tmpMode = statement.X(_cursorIndexOfMode)
      }
      val _tmpJsonEtag: String?
      if (statement.isNull(_cursorIndexOfJsonEtag)) {
        _tmpJsonEtag = null
      } else {
        _tmpJsonEtag = statement.X(_cursorIndexOfJsonEtag)
      }
      val _tmpResourceEtag: String?
      if (statement.isNull(_cursorIndexOfResourceEtag)) {
        _tmpResourceEtag = null
      } else {
        _tmpResourceEtag = statement.X(_cursorIndexOfResourceEtag)
      }
      val _tmpTitle: String?
      if (statement.isNull(_cursorIndexOfTitle)) {
        _tmpTitle = null
      } else {
        _tmpTitle = statement.X(_cursorIndexOfTitle)
      }
      val _tmpSubscriptionType: String?
      if (statement.isNull(_cursorIndexOfSubscriptionType)) {
        _tmpSubscriptionType = null
      } else {
        _tmpSubscriptionType = statement.X(_cursorIndexOfSubscriptionType)
      }
      val _tmpSummary: String?
      if (statement.isNull(_cursorIndexOfSummary)) {
        _tmpSummary = null
      } else {
        _tmpSummary = statement.X(_cursorIndexOfSummary)
      }
      val _tmpLogoUrl: String?
      if (statement.isNull(_cursorIndexOfLogoUrl)) {
        _tmpLogoUrl = null
      } else {
        _tmpLogoUrl = statement.X(_cursorIndexOfLogoUrl)
      }
      val _tmpNavBarForegroundColor: String?
      if (statement.isNull(_cursorIndexOfNavBarForegroundColor)) {
        _tmpNavBarForegroundColor = null
      } else {
        _tmpNavBarForegroundColor = statement.X(_cursorIndexOfNavBarForegroundColor)
      }
      val _tmpNavBarBackgroundColor: String?
      if (statement.isNull(_cursorIndexOfNavBarBackgroundColor)) {
        _tmpNavBarBackgroundColor = null
      } else {
        _tmpNavBarBackgroundColor = statement.X(_cursorIndexOfNavBarBackgroundColor)
      }
      val _tmpNavBarTintColor: String?
      if (statement.isNull(_cursorIndexOfNavBarTintColor)) {
        _tmpNavBarTintColor = null
      } else {
        _tmpNavBarTintColor = statement.X(_cursorIndexOfNavBarTintColor)
      }
      val _tmpTabBarBackgroundColor: String?
      if (statement.isNull(_cursorIndexOfTabBarBackgroundColor)) {
        _tmpTabBarBackgroundColor = null
      } else {
        _tmpTabBarBackgroundColor = statement.X(_cursorIndexOfTabBarBackgroundColor)
      }
      val _tmpTabBarForegroundColor: String?
      if (statement.isNull(_cursorIndexOfTabBarForegroundColor)) {
        _tmpTabBarForegroundColor = null
      } else {
        _tmpTabBarForegroundColor = statement.X(_cursorIndexOfTabBarForegroundColor)
      }
      val _tmpAppTintColor: String?
      if (statement.isNull(_cursorIndexOfAppTintColor)) {
        _tmpAppTintColor = null
      } else {
        _tmpAppTintColor = statement.X(_cursorIndexOfAppTintColor)
      }
      val _tmpSupportEmail: String?
      if (statement.isNull(_cursorIndexOfSupportEmail)) {
        _tmpSupportEmail = null
      } else {
        _tmpSupportEmail = statement.X(_cursorIndexOfSupportEmail)
      }
      // These flags are non-nullable and have no isNull check, unlike the surrounding text
      // columns. True means any non-zero stored value.
      val _tmpPromptForAppStoreRating: Boolean
      val _tmp_2: Int
      _tmp_2 = statement.getLong(_cursorIndexOfPromptForAppStoreRating).toInt()
      _tmpPromptForAppStoreRating = _tmp_2 != 0
      val _tmpPromptForAppUpdates: Boolean
      val _tmp_3: Int
      _tmp_3 = statement.getLong(_cursorIndexOfPromptForAppUpdates).toInt()
      _tmpPromptForAppUpdates = _tmp_3 != 0
      val _tmpAllowSocialSharing: Boolean
      val _tmp_4: Int
      _tmp_4 = statement.getLong(_cursorIndexOfAllowSocialSharing).toInt()
      _tmpAllowSocialSharing = _tmp_4 != 0
      val _tmpGoogleAnalyticsKey: String?
      if (statement.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
        _tmpGoogleAnalyticsKey = null
      } else {
        _tmpGoogleAnalyticsKey = statement.X(_cursorIndexOfGoogleAnalyticsKey)
      }
      val _tmpNextFullReload: Date?
      val _tmp_5: Long?
      if (statement.isNull(_cursorIndexOfNextFullReload)) {
        _tmp_5 = null
      } else {
        _tmp_5 = statement.getLong(_cursorIndexOfNextFullReload)
      }
      // As with the last visit date, a NULL cell reaches the converter as null, not as a number.
      _tmpNextFullReload = DateTypeConverter.toDate(_tmp_5)
      val _tmpSupportedOrientations: String?
      if (statement.isNull(_cursorIndexOfSupportedOrientations)) {
        _tmpSupportedOrientations = null
      } else {
        _tmpSupportedOrientations = statement.X(_cursorIndexOfSupportedOrientations)
      }
      val _tmpEntitlementsUrl: String?
      if (statement.isNull(_cursorIndexOfEntitlementsUrl)) {
        _tmpEntitlementsUrl = null
      } else {
        _tmpEntitlementsUrl = statement.X(_cursorIndexOfEntitlementsUrl)
      }
      val _tmpEntitlementsUrlStyle: String?
      if (statement.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
        _tmpEntitlementsUrlStyle = null
      } else {
        _tmpEntitlementsUrlStyle = statement.X(_cursorIndexOfEntitlementsUrlStyle)
      }
      val _tmpEntitlementsAutoLogout: Boolean
      val _tmp_6: Int
      _tmp_6 = statement.getLong(_cursorIndexOfEntitlementsAutoLogout).toInt()
      _tmpEntitlementsAutoLogout = _tmp_6 != 0
      val _tmpEntitlementsLoginTitle: String?
      if (statement.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
        _tmpEntitlementsLoginTitle = null
      } else {
        _tmpEntitlementsLoginTitle = statement.X(_cursorIndexOfEntitlementsLoginTitle)
      }
      val _tmpEntitlementsLogoutTitle: String?
      if (statement.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
        _tmpEntitlementsLogoutTitle = null
      } else {
        _tmpEntitlementsLogoutTitle = statement.X(_cursorIndexOfEntitlementsLogoutTitle)
      }
      val _tmpEntitlementToken: String?
      if (statement.isNull(_cursorIndexOfEntitlementToken)) {
        _tmpEntitlementToken = null
      } else {
        _tmpEntitlementToken = statement.X(_cursorIndexOfEntitlementToken)
      }
      val _tmpTitleFontSize: Float
      // The value is read as a Double and narrowed to Float, which rounds away extra precision.
      // For example, 16.5 is kept exactly, but 0.1 becomes about 0.10000000149. There is no isNull
      // check on this column.
      _tmpTitleFontSize = statement.getDouble(_cursorIndexOfTitleFontSize).toFloat()
      val _tmpOfflineMode: Boolean
      val _tmp_7: Int
      _tmp_7 = statement.getLong(_cursorIndexOfOfflineMode).toInt()
      _tmpOfflineMode = _tmp_7 != 0
      val _tmpPrivacyPolicyButtonTitle: String?
      if (statement.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
        _tmpPrivacyPolicyButtonTitle = null
      } else {
        _tmpPrivacyPolicyButtonTitle = statement.X(_cursorIndexOfPrivacyPolicyButtonTitle)
      }
      val _tmpPrivacyPolicyUrl: String?
      if (statement.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
        _tmpPrivacyPolicyUrl = null
      } else {
        _tmpPrivacyPolicyUrl = statement.X(_cursorIndexOfPrivacyPolicyUrl)
      }
      val _tmpKeepAllDataOffline: Boolean
      val _tmp_8: Int
      _tmp_8 = statement.getLong(_cursorIndexOfKeepAllDataOffline).toInt()
      _tmpKeepAllDataOffline = _tmp_8 != 0
      val _tmpEntitlementsLoginDescription: String?
      if (statement.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
        _tmpEntitlementsLoginDescription = null
      } else {
        _tmpEntitlementsLoginDescription = statement.X(_cursorIndexOfEntitlementsLoginDescription)
      }
      val _tmpEntitlementsLogoutDescription: String?
      if (statement.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
        _tmpEntitlementsLogoutDescription = null
      } else {
        _tmpEntitlementsLogoutDescription = statement.X(_cursorIndexOfEntitlementsLogoutDescription)
      }
      val _tmpSearchCellStyleId: String?
      if (statement.isNull(_cursorIndexOfSearchCellStyleId)) {
        _tmpSearchCellStyleId = null
      } else {
        _tmpSearchCellStyleId = statement.X(_cursorIndexOfSearchCellStyleId)
      }
      val _tmpSearchCollectionStyleId: String?
      if (statement.isNull(_cursorIndexOfSearchCollectionStyleId)) {
        _tmpSearchCollectionStyleId = null
      } else {
        _tmpSearchCollectionStyleId = statement.X(_cursorIndexOfSearchCollectionStyleId)
      }
      val _tmpDownloadsCellStyleId: String?
      if (statement.isNull(_cursorIndexOfDownloadsCellStyleId)) {
        _tmpDownloadsCellStyleId = null
      } else {
        _tmpDownloadsCellStyleId = statement.X(_cursorIndexOfDownloadsCellStyleId)
      }
      val _tmpDownloadsCollectionStyleId: String?
      if (statement.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
        _tmpDownloadsCollectionStyleId = null
      } else {
        _tmpDownloadsCollectionStyleId = statement.X(_cursorIndexOfDownloadsCollectionStyleId)
      }
      val _tmpLibraryCellStyleId: String?
      if (statement.isNull(_cursorIndexOfLibraryCellStyleId)) {
        _tmpLibraryCellStyleId = null
      } else {
        _tmpLibraryCellStyleId = statement.X(_cursorIndexOfLibraryCellStyleId)
      }
      val _tmpLibraryCollectionStyleId: String?
      if (statement.isNull(_cursorIndexOfLibraryCollectionStyleId)) {
        _tmpLibraryCollectionStyleId = null
      } else {
        _tmpLibraryCollectionStyleId = statement.X(_cursorIndexOfLibraryCollectionStyleId)
      }
      // The hamburger menu and tab bar flags are read independently. Nothing here prevents both
      // being true or both being false.
      val _tmpUseHamburgerMenu: Boolean
      val _tmp_9: Int
      _tmp_9 = statement.getLong(_cursorIndexOfUseHamburgerMenu).toInt()
      _tmpUseHamburgerMenu = _tmp_9 != 0
      val _tmpUseTabBar: Boolean
      val _tmp_10: Int
      _tmp_10 = statement.getLong(_cursorIndexOfUseTabBar).toInt()
      _tmpUseTabBar = _tmp_10 != 0
      // Both menu dimensions are narrowed from Double to Float, just like the title font size.
      // Neither is checked for NULL.
      val _tmpHamburgerMenuWidth: Float
      _tmpHamburgerMenuWidth = statement.getDouble(_cursorIndexOfHamburgerMenuWidth).toFloat()
      val _tmpHamburgerMenuHeight: Float
      _tmpHamburgerMenuHeight = statement.getDouble(_cursorIndexOfHamburgerMenuHeight).toFloat()
      val _tmpOwner: String?
      if (statement.isNull(_cursorIndexOfOwner)) {
        _tmpOwner = null
      } else {
        _tmpOwner = statement.X(_cursorIndexOfOwner)
      }
      val _tmpShowUnpublished: Boolean
      val _tmp_11: Int
      _tmp_11 = statement.getLong(_cursorIndexOfShowUnpublished).toInt()
      _tmpShowUnpublished = _tmp_11 != 0
      val _tmpBlurWhenInBackground: Boolean
      val _tmp_12: Int
      _tmp_12 = statement.getLong(_cursorIndexOfBlurWhenInBackground).toInt()
      _tmpBlurWhenInBackground = _tmp_12 != 0
      val _tmpSavePdfReadPosition: Boolean
      val _tmp_13: Int
      _tmp_13 = statement.getLong(_cursorIndexOfSavePdfReadPosition).toInt()
      _tmpSavePdfReadPosition = _tmp_13 != 0
      val _tmpSendFullPdf: Boolean
      val _tmp_14: Int
      _tmp_14 = statement.getLong(_cursorIndexOfSendFullPdf).toInt()
      _tmpSendFullPdf = _tmp_14 != 0
      val _tmpSearchSortBy: String?
      if (statement.isNull(_cursorIndexOfSearchSortBy)) {
        _tmpSearchSortBy = null
      } else {
        _tmpSearchSortBy = statement.X(_cursorIndexOfSearchSortBy)
      }
      val _tmpSidebarIconUrl: String?
      if (statement.isNull(_cursorIndexOfSidebarIconUrl)) {
        _tmpSidebarIconUrl = null
      } else {
        _tmpSidebarIconUrl = statement.X(_cursorIndexOfSidebarIconUrl)
      }
      // Values are matched to the TWXProject constructor by position, so this order must follow
      // its parameter list exactly. A new or moved column needs the index lookup above, the read
      // in this loop and this position changed together. Two neighbouring values of the same type
      // swapped by mistake would still compile.
      _item = TWXProject(_tmpId,_tmpTitleFontId,_tmpTabBarFontId,_tmpIsFavourite,_tmpLastVisit,_tmpQrCodeUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpTabBarBackgroundColor,_tmpTabBarForegroundColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpPromptForAppUpdates,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpLibraryCellStyleId,_tmpLibraryCollectionStyleId,_tmpUseHamburgerMenu,_tmpUseTabBar,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground,_tmpSavePdfReadPosition,_tmpSendFullPdf,_tmpSearchSortBy,_tmpSidebarIconUrl)
      _result.add(_item)
    }
    // The mutable list is returned typed as a read-only List.
    return _result
  }
}
