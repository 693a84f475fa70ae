/*
 * Rebuilds TWXProject objects from a statement whose columns carry the names that
 * ProjectInsertAdapter writes to `projects`. convertRows first computes one index per column name.
 * It then loops while the statement's j0 returns true, decoding the 57 values on each pass and
 * passing them by position to the TWXProject constructor. Nullable text and the two dates are
 * checked with isNull before they are read. Flags are decoded from a long where nonzero means
 * true, and the three Float fields come from getDouble. The returned list keeps the order of the
 * loop and is empty when no pass runs.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.h0_2
import androidx.room.p0_2
import a7.x_2
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter
import com.allalin.articlelibrary.data.room.models.TWXProject
import r4.c_2
import java.util.Date

/**
 * The constructor takes the container, the database and the table names, then hands them to m4.b_2
 * in a different order: db first, then container, then false, then the names spread as varargs.
 * What those arguments mean is defined by m4.b_2.
 */
class ProjectRowConverter(container: p0_2, db: h0_2, tableNames: Array<out String>) : m4.b_2<TWXProject>(db, container, false, *tableNames) {

    /**
     * Returns one TWXProject for each pass of the loop, in loop order. It returns an empty list
     * when the first j0 call returns false.
     */
    override fun convertRows(_stmt: c_2): List<TWXProject> {
        // All 57 indexes are computed once from the statement and a column name, before any row is
        // decoded. Every pass of the loop reuses them, so the loop body only reads values at
        // stored indexes.
        val _cursorIndexOfId: Int = x_2.e(_stmt, "id")
        val _cursorIndexOfTitleFontId: Int = x_2.e(_stmt, "title_font_id")
        val _cursorIndexOfTabBarFontId: Int = x_2.e(_stmt, "tab_bar_font_id")
        val _cursorIndexOfIsFavourite: Int = x_2.e(_stmt, "is_favourite")
        val _cursorIndexOfLastVisit: Int = x_2.e(_stmt, "last_visit")
        // The column named `qrCodeUri` feeds lastRecievedUri, matching column 6 of
        // ProjectInsertAdapter. Renaming only one side breaks that pairing.
        val _cursorIndexOfLastRecievedUri: Int = x_2.e(_stmt, "qrCodeUri")
        val _cursorIndexOfName: Int = x_2.e(_stmt, "name")
        val _cursorIndexOfMode: Int = x_2.e(_stmt, "mode")
        val _cursorIndexOfJsonEtag: Int = x_2.e(_stmt, "json_etag")
        val _cursorIndexOfResourceEtag: Int = x_2.e(_stmt, "resource_etag")
        val _cursorIndexOfTitle: Int = x_2.e(_stmt, "title")
        val _cursorIndexOfSubscriptionType: Int = x_2.e(_stmt, "subscription_type")
        val _cursorIndexOfSummary: Int = x_2.e(_stmt, "summary")
        val _cursorIndexOfLogoUrl: Int = x_2.e(_stmt, "logo_url")
        val _cursorIndexOfNavBarForegroundColor: Int = x_2.e(_stmt, "nav_bar_foreground_color")
        val _cursorIndexOfNavBarBackgroundColor: Int = x_2.e(_stmt, "nav_bar_background_color")
        val _cursorIndexOfNavBarTintColor: Int = x_2.e(_stmt, "nav_bar_tint_color")
        val _cursorIndexOfTabBarBackgroundColor: Int = x_2.e(_stmt, "tab_bar_background_color")
        val _cursorIndexOfTabBarForegroundColor: Int = x_2.e(_stmt, "tab_bar_foreground_color")
        val _cursorIndexOfAppTintColor: Int = x_2.e(_stmt, "app_tint_color")
        val _cursorIndexOfSupportEmail: Int = x_2.e(_stmt, "support_email")
        val _cursorIndexOfPromptForAppStoreRating: Int = x_2.e(_stmt, "prompt_for_app_store_rating")
        val _cursorIndexOfPromptForAppUpdates: Int = x_2.e(_stmt, "prompt_for_app_updates")
        val _cursorIndexOfAllowSocialSharing: Int = x_2.e(_stmt, "allow_social_sharing")
        val _cursorIndexOfGoogleAnalyticsKey: Int = x_2.e(_stmt, "google_analytics_key")
        val _cursorIndexOfNextFullReload: Int = x_2.e(_stmt, "next_full_reload")
        val _cursorIndexOfSupportedOrientations: Int = x_2.e(_stmt, "supported_orientations")
        val _cursorIndexOfEntitlementsUrl: Int = x_2.e(_stmt, "entitlements_url")
        val _cursorIndexOfEntitlementsUrlStyle: Int = x_2.e(_stmt, "entitlements_url_style")
        val _cursorIndexOfEntitlementsAutoLogout: Int = x_2.e(_stmt, "entitlements_auto_logout")
        val _cursorIndexOfEntitlementsLoginTitle: Int = x_2.e(_stmt, "entitlements_login_title")
        val _cursorIndexOfEntitlementsLogoutTitle: Int = x_2.e(_stmt, "entitlements_logout_title")
        val _cursorIndexOfEntitlementToken: Int = x_2.e(_stmt, "entitlement_token")
        // title_font_size is one of three columns read with getDouble rather than as text or a
        // flag; the other two are the hamburger menu width and height.
        val _cursorIndexOfTitleFontSize: Int = x_2.e(_stmt, "title_font_size")
        val _cursorIndexOfOfflineMode: Int = x_2.e(_stmt, "offline_mode")
        val _cursorIndexOfPrivacyPolicyButtonTitle: Int = x_2.e(_stmt, "privacy_policy_button_title")
        val _cursorIndexOfPrivacyPolicyUrl: Int = x_2.e(_stmt, "privacy_policy_url")
        val _cursorIndexOfKeepAllDataOffline: Int = x_2.e(_stmt, "keep_all_data_offline")
        val _cursorIndexOfEntitlementsLoginDescription: Int = x_2.e(_stmt, "entitlements_login_description")
        val _cursorIndexOfEntitlementsLogoutDescription: Int = x_2.e(_stmt, "entitlements_logout_description")
        val _cursorIndexOfSearchCellStyleId: Int = x_2.e(_stmt, "search_cell_style_id")
        val _cursorIndexOfSearchCollectionStyleId: Int = x_2.e(_stmt, "search_collection_style_id")
        val _cursorIndexOfDownloadsCellStyleId: Int = x_2.e(_stmt, "downloads_cell_style_id")
        val _cursorIndexOfDownloadsCollectionStyleId: Int = x_2.e(_stmt, "downloads_collection_style_id")
        val _cursorIndexOfLibraryCellStyleId: Int = x_2.e(_stmt, "library_cell_style_id")
        val _cursorIndexOfLibraryCollectionStyleId: Int = x_2.e(_stmt, "library_collection_style_id")
        val _cursorIndexOfUseHamburgerMenu: Int = x_2.e(_stmt, "use_hamburger_menu")
        val _cursorIndexOfUseTabBar: Int = x_2.e(_stmt, "use_tab_bar")
        val _cursorIndexOfHamburgerMenuWidth: Int = x_2.e(_stmt, "hamburger_menu_width")
        val _cursorIndexOfHamburgerMenuHeight: Int = x_2.e(_stmt, "hamburger_menu_height")
        val _cursorIndexOfOwner: Int = x_2.e(_stmt, "owner")
        val _cursorIndexOfShowUnpublished: Int = x_2.e(_stmt, "show_unpublished")
        val _cursorIndexOfBlurWhenInBackground: Int = x_2.e(_stmt, "blur_when_in_background")
        val _cursorIndexOfSavePdfReadPosition: Int = x_2.e(_stmt, "save_pdf_read_position")
        val _cursorIndexOfSendFullPdf: Int = x_2.e(_stmt, "send_full_pdf")
        val _cursorIndexOfSearchSortBy: Int = x_2.e(_stmt, "search_sort_by")
        // This is the last of 57 lookups, one for each column that ProjectInsertAdapter writes.
        // This count, the insert's column list and the TWXProject constructor arguments must all
        // agree.
        val _cursorIndexOfSidebarIconUrl: Int = x_2.e(_stmt, "sidebar_icon_url")
        // The list starts empty and grows by exactly one item per pass, so a statement with no
        // rows yields an empty list rather than null.
        val _result: MutableList<TWXProject> = arrayListOf<TWXProject>()
        // Runs while j0 returns true. Each pass reads its values at the indexes cached above and
        // builds a fresh TWXProject, and nothing is carried over from the previous pass.
        while (_stmt.j0()) {
            val _item: TWXProject
            // id is read straight into a non-null String with no isNull check, just as
            // ProjectInsertAdapter binds it with no null branch.
            val _tmpId: String
            _tmpId = _stmt.X(_cursorIndexOfId)
            // Each nullable text field is checked with isNull first, so a stored NULL becomes
            // Kotlin null and X is called only when the column holds a value.
            val _tmpTitleFontId: String?
            if (_stmt.isNull(_cursorIndexOfTitleFontId)) {
                _tmpTitleFontId = null
            } else {
                _tmpTitleFontId = _stmt.X(_cursorIndexOfTitleFontId)
            }
            val _tmpTabBarFontId: String?
            if (_stmt.isNull(_cursorIndexOfTabBarFontId)) {
                _tmpTabBarFontId = null
            } else {
                _tmpTabBarFontId = _stmt.X(_cursorIndexOfTabBarFontId)
            }
            // Flags are read as a long, narrowed to Int and compared with 0. A stored 1 gives true
            // and a stored 0 gives false, matching the 1L/0L that the insert adapter writes.
            val _tmpIsFavourite: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_cursorIndexOfIsFavourite).toInt()
            _tmpIsFavourite = _tmp != 0
            // A NULL last_visit gives a null Long; otherwise the stored long is used. Either one
            // is passed to DateTypeConverter.toDate, whose result fills the nullable Date.
            val _tmpLastVisit: Date?
            val _tmp_1: Long?
            if (_stmt.isNull(_cursorIndexOfLastVisit)) {
                _tmp_1 = null
            } else {
                _tmp_1 = _stmt.getLong(_cursorIndexOfLastVisit)
            }
            _tmpLastVisit = DateTypeConverter.toDate(_tmp_1)
            // Read from the `qrCodeUri` column but placed in the lastRecievedUri slot of the
            // constructor.
            val _tmpLastRecievedUri: String?
            if (_stmt.isNull(_cursorIndexOfLastRecievedUri)) {
                _tmpLastRecievedUri = null
            } else {
                _tmpLastRecievedUri = _stmt.X(_cursorIndexOfLastRecievedUri)
            }
            val _tmpName: String?
            if (_stmt.isNull(_cursorIndexOfName)) {
                _tmpName = null
            } else {
                _tmpName = _stmt.X(_cursorIndexOfName)
            }
            val _tmpMode: String?
            if (_stmt.isNull(_cursorIndexOfMode)) {
                _tmpMode = null
            } else {
                _tmpMode = _stmt.X(_cursorIndexOfMode)
            }
            val _tmpJsonEtag: String?
            if (_stmt.isNull(_cursorIndexOfJsonEtag)) {
                _tmpJsonEtag = null
            } else {
                _tmpJsonEtag = _stmt.X(_cursorIndexOfJsonEtag)
            }
            val _tmpResourceEtag: String?
            if (_stmt.isNull(_cursorIndexOfResourceEtag)) {
                _tmpResourceEtag = null
            } else {
                _tmpResourceEtag = _stmt.X(_cursorIndexOfResourceEtag)
            }
            val _tmpTitle: String?
            if (_stmt.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null
            } else {
                _tmpTitle = _stmt.X(_cursorIndexOfTitle)
            }
            val _tmpSubscriptionType: String?
            if (_stmt.isNull(_cursorIndexOfSubscriptionType)) {
                _tmpSubscriptionType = null
            } else {
                _tmpSubscriptionType = _stmt.X(_cursorIndexOfSubscriptionType)
            }
            val _tmpSummary: String?
            if (_stmt.isNull(_cursorIndexOfSummary)) {
                _tmpSummary = null
            } else {
                _tmpSummary = _stmt.X(_cursorIndexOfSummary)
            }
            val _tmpLogoUrl: String?
            if (_stmt.isNull(_cursorIndexOfLogoUrl)) {
                _tmpLogoUrl = null
            } else {
                _tmpLogoUrl = _stmt.X(_cursorIndexOfLogoUrl)
            }
            // The six colour columns are kept as plain nullable text. Nothing in this method
            // parses them or checks their format.
            val _tmpNavBarForegroundColor: String?
            if (_stmt.isNull(_cursorIndexOfNavBarForegroundColor)) {
                _tmpNavBarForegroundColor = null
            } else {
                _tmpNavBarForegroundColor = _stmt.X(_cursorIndexOfNavBarForegroundColor)
            }
            val _tmpNavBarBackgroundColor: String?
            if (_stmt.isNull(_cursorIndexOfNavBarBackgroundColor)) {
                _tmpNavBarBackgroundColor = null
            } else {
                _tmpNavBarBackgroundColor = _stmt.X(_cursorIndexOfNavBarBackgroundColor)
            }
            val _tmpNavBarTintColor: String?
            if (_stmt.isNull(_cursorIndexOfNavBarTintColor)) {
                _tmpNavBarTintColor = null
            } else {
                _tmpNavBarTintColor = _stmt.X(_cursorIndexOfNavBarTintColor)
            }
            val _tmpTabBarBackgroundColor: String?
            if (_stmt.isNull(_cursorIndexOfTabBarBackgroundColor)) {
                _tmpTabBarBackgroundColor = null
            } else {
                _tmpTabBarBackgroundColor = _stmt.X(_cursorIndexOfTabBarBackgroundColor)
            }
            val _tmpTabBarForegroundColor: String?
            if (_stmt.isNull(_cursorIndexOfTabBarForegroundColor)) {
                _tmpTabBarForegroundColor = null
            } else {
                _tmpTabBarForegroundColor = _stmt.X(_cursorIndexOfTabBarForegroundColor)
            }
            val _tmpAppTintColor: String?
            if (_stmt.isNull(_cursorIndexOfAppTintColor)) {
                _tmpAppTintColor = null
            } else {
                _tmpAppTintColor = _stmt.X(_cursorIndexOfAppTintColor)
            }
            val _tmpSupportEmail: String?
            if (_stmt.isNull(_cursorIndexOfSupportEmail)) {
                _tmpSupportEmail = null
            } else {
                _tmpSupportEmail = _stmt.X(_cursorIndexOfSupportEmail)
            }
            // Three flags are decoded one after another, like is_favourite, each with its own Int
            // temporary.
            val _tmpPromptForAppStoreRating: Boolean
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_cursorIndexOfPromptForAppStoreRating).toInt()
            _tmpPromptForAppStoreRating = _tmp_2 != 0
            val _tmpPromptForAppUpdates: Boolean
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_cursorIndexOfPromptForAppUpdates).toInt()
            _tmpPromptForAppUpdates = _tmp_3 != 0
            val _tmpAllowSocialSharing: Boolean
            val _tmp_4: Int
            _tmp_4 = _stmt.getLong(_cursorIndexOfAllowSocialSharing).toInt()
            _tmpAllowSocialSharing = _tmp_4 != 0
            // google_analytics_key is nullable text, and a NULL here reaches the constructor as
            // null.
            val _tmpGoogleAnalyticsKey: String?
            if (_stmt.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
                _tmpGoogleAnalyticsKey = null
            } else {
                _tmpGoogleAnalyticsKey = _stmt.X(_cursorIndexOfGoogleAnalyticsKey)
            }
            // nextFullReload goes through the same null check and toDate call as lastVisit, so the
            // two dates decode in the same way.
            val _tmpNextFullReload: Date?
            val _tmp_5: Long?
            if (_stmt.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_5 = null
            } else {
                _tmp_5 = _stmt.getLong(_cursorIndexOfNextFullReload)
            }
            _tmpNextFullReload = DateTypeConverter.toDate(_tmp_5)
            val _tmpSupportedOrientations: String?
            if (_stmt.isNull(_cursorIndexOfSupportedOrientations)) {
                _tmpSupportedOrientations = null
            } else {
                _tmpSupportedOrientations = _stmt.X(_cursorIndexOfSupportedOrientations)
            }
            val _tmpEntitlementsUrl: String?
            if (_stmt.isNull(_cursorIndexOfEntitlementsUrl)) {
                _tmpEntitlementsUrl = null
            } else {
                _tmpEntitlementsUrl = _stmt.X(_cursorIndexOfEntitlementsUrl)
            }
            val _tmpEntitlementsUrlStyle: String?
            if (_stmt.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
                _tmpEntitlementsUrlStyle = null
            } else {
                _tmpEntitlementsUrlStyle = _stmt.X(_cursorIndexOfEntitlementsUrlStyle)
            }
            // entitlements_auto_logout is a flag with no null check, and it lies between the
            // entitlements URL style and the login title.
            val _tmpEntitlementsAutoLogout: Boolean
            val _tmp_6: Int
            _tmp_6 = _stmt.getLong(_cursorIndexOfEntitlementsAutoLogout).toInt()
            _tmpEntitlementsAutoLogout = _tmp_6 != 0
            val _tmpEntitlementsLoginTitle: String?
            if (_stmt.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
                _tmpEntitlementsLoginTitle = null
            } else {
                _tmpEntitlementsLoginTitle = _stmt.X(_cursorIndexOfEntitlementsLoginTitle)
            }
            val _tmpEntitlementsLogoutTitle: String?
            if (_stmt.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
                _tmpEntitlementsLogoutTitle = null
            } else {
                _tmpEntitlementsLogoutTitle = _stmt.X(_cursorIndexOfEntitlementsLogoutTitle)
            }
            // entitlement_token is read like the other nullable text, so an empty string and a
            // NULL stay distinct: "" stays "" while NULL becomes null.
            val _tmpEntitlementToken: String?
            if (_stmt.isNull(_cursorIndexOfEntitlementToken)) {
                _tmpEntitlementToken = null
            } else {
                _tmpEntitlementToken = _stmt.X(_cursorIndexOfEntitlementToken)
            }
            // Read with getDouble and narrowed with toFloat, with no null check because the slot
            // is a non-null Float. A stored 18.5 becomes 18.5f.
            val _tmpTitleFontSize: Float
            _tmpTitleFontSize = _stmt.getDouble(_cursorIndexOfTitleFontSize).toFloat()
            val _tmpOfflineMode: Boolean
            val _tmp_7: Int
            _tmp_7 = _stmt.getLong(_cursorIndexOfOfflineMode).toInt()
            _tmpOfflineMode = _tmp_7 != 0
            val _tmpPrivacyPolicyButtonTitle: String?
            if (_stmt.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
                _tmpPrivacyPolicyButtonTitle = null
            } else {
                _tmpPrivacyPolicyButtonTitle = _stmt.X(_cursorIndexOfPrivacyPolicyButtonTitle)
            }
            val _tmpPrivacyPolicyUrl: String?
            if (_stmt.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
                _tmpPrivacyPolicyUrl = null
            } else {
                _tmpPrivacyPolicyUrl = _stmt.X(_cursorIndexOfPrivacyPolicyUrl)
            }
            // keep_all_data_offline uses the same nonzero-is-true decoding as the other flags.
            val _tmpKeepAllDataOffline: Boolean
            val _tmp_8: Int
            _tmp_8 = _stmt.getLong(_cursorIndexOfKeepAllDataOffline).toInt()
            _tmpKeepAllDataOffline = _tmp_8 != 0
            val _tmpEntitlementsLoginDescription: String?
            if (_stmt.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
                _tmpEntitlementsLoginDescription = null
            } else {
                _tmpEntitlementsLoginDescription = _stmt.X(_cursorIndexOfEntitlementsLoginDescription)
            }
            val _tmpEntitlementsLogoutDescription: String?
            if (_stmt.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
                _tmpEntitlementsLogoutDescription = null
            } else {
                _tmpEntitlementsLogoutDescription = _stmt.X(_cursorIndexOfEntitlementsLogoutDescription)
            }
            // The six style ids are read in the same order the insert adapter binds them: search,
            // downloads, library, each as cell then collection.
            val _tmpSearchCellStyleId: String?
            if (_stmt.isNull(_cursorIndexOfSearchCellStyleId)) {
                _tmpSearchCellStyleId = null
            } else {
                _tmpSearchCellStyleId = _stmt.X(_cursorIndexOfSearchCellStyleId)
            }
            val _tmpSearchCollectionStyleId: String?
            if (_stmt.isNull(_cursorIndexOfSearchCollectionStyleId)) {
                _tmpSearchCollectionStyleId = null
            } else {
                _tmpSearchCollectionStyleId = _stmt.X(_cursorIndexOfSearchCollectionStyleId)
            }
            val _tmpDownloadsCellStyleId: String?
            if (_stmt.isNull(_cursorIndexOfDownloadsCellStyleId)) {
                _tmpDownloadsCellStyleId = null
            } else {
                _tmpDownloadsCellStyleId = _stmt.X(_cursorIndexOfDownloadsCellStyleId)
            }
            val _tmpDownloadsCollectionStyleId: String?
            if (_stmt.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
                _tmpDownloadsCollectionStyleId = null
            } else {
                _tmpDownloadsCollectionStyleId = _stmt.X(_cursorIndexOfDownloadsCollectionStyleId)
            }
            val _tmpLibraryCellStyleId: String?
            if (_stmt.isNull(_cursorIndexOfLibraryCellStyleId)) {
                _tmpLibraryCellStyleId = null
            } else {
                _tmpLibraryCellStyleId = _stmt.X(_cursorIndexOfLibraryCellStyleId)
            }
            val _tmpLibraryCollectionStyleId: String?
            if (_stmt.isNull(_cursorIndexOfLibraryCollectionStyleId)) {
                _tmpLibraryCollectionStyleId = null
            } else {
                _tmpLibraryCollectionStyleId = _stmt.X(_cursorIndexOfLibraryCollectionStyleId)
            }
            // useHamburgerMenu and useTabBar are decoded separately, and this method does not
            // compare them or require either one.
            val _tmpUseHamburgerMenu: Boolean
            val _tmp_9: Int
            _tmp_9 = _stmt.getLong(_cursorIndexOfUseHamburgerMenu).toInt()
            _tmpUseHamburgerMenu = _tmp_9 != 0
            val _tmpUseTabBar: Boolean
            val _tmp_10: Int
            _tmp_10 = _stmt.getLong(_cursorIndexOfUseTabBar).toInt()
            _tmpUseTabBar = _tmp_10 != 0
            // Width and height follow titleFontSize: getDouble, then toFloat, with no null case.
            val _tmpHamburgerMenuWidth: Float
            _tmpHamburgerMenuWidth = _stmt.getDouble(_cursorIndexOfHamburgerMenuWidth).toFloat()
            val _tmpHamburgerMenuHeight: Float
            _tmpHamburgerMenuHeight = _stmt.getDouble(_cursorIndexOfHamburgerMenuHeight).toFloat()
            // owner is nullable text, read with the same isNull guard.
            val _tmpOwner: String?
            if (_stmt.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null
            } else {
                _tmpOwner = _stmt.X(_cursorIndexOfOwner)
            }
            // Four flags in a row, numbered 52 to 55 in the insert adapter's binding.
            val _tmpShowUnpublished: Boolean
            val _tmp_11: Int
            _tmp_11 = _stmt.getLong(_cursorIndexOfShowUnpublished).toInt()
            _tmpShowUnpublished = _tmp_11 != 0
            val _tmpBlurWhenInBackground: Boolean
            val _tmp_12: Int
            _tmp_12 = _stmt.getLong(_cursorIndexOfBlurWhenInBackground).toInt()
            _tmpBlurWhenInBackground = _tmp_12 != 0
            val _tmpSavePdfReadPosition: Boolean
            val _tmp_13: Int
            _tmp_13 = _stmt.getLong(_cursorIndexOfSavePdfReadPosition).toInt()
            _tmpSavePdfReadPosition = _tmp_13 != 0
            val _tmpSendFullPdf: Boolean
            val _tmp_14: Int
            _tmp_14 = _stmt.getLong(_cursorIndexOfSendFullPdf).toInt()
            _tmpSendFullPdf = _tmp_14 != 0
            val _tmpSearchSortBy: String?
            if (_stmt.isNull(_cursorIndexOfSearchSortBy)) {
                _tmpSearchSortBy = null
            } else {
                _tmpSearchSortBy = _stmt.X(_cursorIndexOfSearchSortBy)
            }
            // This is the last column read for the row, and after it every constructor argument
            // has a value.
            val _tmpSidebarIconUrl: String?
            if (_stmt.isNull(_cursorIndexOfSidebarIconUrl)) {
                _tmpSidebarIconUrl = null
            } else {
                _tmpSidebarIconUrl = _stmt.X(_cursorIndexOfSidebarIconUrl)
            }
            // The constructor is called by position with 57 arguments in column order. Many
            // neighbouring arguments are String?, so two swapped arguments would still compile and
            // would put one field's value into another.
            _item = TWXProject(_tmpId, _tmpTitleFontId, _tmpTabBarFontId, _tmpIsFavourite,
                _tmpLastVisit, _tmpLastRecievedUri, _tmpName, _tmpMode, _tmpJsonEtag,
                _tmpResourceEtag, _tmpTitle, _tmpSubscriptionType, _tmpSummary, _tmpLogoUrl,
                _tmpNavBarForegroundColor, _tmpNavBarBackgroundColor, _tmpNavBarTintColor,
                _tmpTabBarBackgroundColor, _tmpTabBarForegroundColor, _tmpAppTintColor,
                _tmpSupportEmail, _tmpPromptForAppStoreRating, _tmpPromptForAppUpdates,
                _tmpAllowSocialSharing, _tmpGoogleAnalyticsKey, _tmpNextFullReload,
                _tmpSupportedOrientations, _tmpEntitlementsUrl, _tmpEntitlementsUrlStyle,
                _tmpEntitlementsAutoLogout, _tmpEntitlementsLoginTitle, _tmpEntitlementsLogoutTitle,
                _tmpEntitlementToken, _tmpTitleFontSize, _tmpOfflineMode, _tmpPrivacyPolicyButtonTitle,
                _tmpPrivacyPolicyUrl, _tmpKeepAllDataOffline, _tmpEntitlementsLoginDescription,
                _tmpEntitlementsLogoutDescription, _tmpSearchCellStyleId, _tmpSearchCollectionStyleId,
                _tmpDownloadsCellStyleId, _tmpDownloadsCollectionStyleId, _tmpLibraryCellStyleId,
                _tmpLibraryCollectionStyleId, _tmpUseHamburgerMenu, _tmpUseTabBar,
                _tmpHamburgerMenuWidth, _tmpHamburgerMenuHeight, _tmpOwner, _tmpShowUnpublished,
                _tmpBlurWhenInBackground,_tmpSavePdfReadPosition, _tmpSendFullPdf,
                _tmpSearchSortBy, _tmpSidebarIconUrl)
            // The item is appended only after its whole row is decoded, so the list holds only
            // finished items, in the order the loop produced them.
            _result.add(_item)
        }
        // The MutableList is returned under the List type.
        return _result
    }
}
