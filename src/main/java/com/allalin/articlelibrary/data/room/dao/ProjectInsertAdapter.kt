/*
 * Turns one TWXProject into a full row of the `projects` table. createQuery gives a fixed INSERT
 * OR REPLACE statement that names 57 columns. bind walks the entity field by field and passes each
 * value with the index of its column in that list. Nullable fields take one call when null and
 * another when set, booleans are written as 1L or 0L, and the two Date fields first go through
 * DateTypeConverter.toLong. ProjectRowConverter reads the same column names back, in the same
 * order, as TWXProject constructor arguments.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.d_2
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter
import com.allalin.articlelibrary.data.room.models.TWXProject
import r4.c_2

/**
 * Has no fields of its own, so what bind writes depends only on the entity passed in.
 */
class ProjectInsertAdapter : d_2<TWXProject>() {

    /**
     * OR REPLACE makes SQLite delete any existing row that conflicts on a primary or unique key
     * before it inserts. Saving a project that already has a row therefore overwrites all 57
     * columns, and a field that is now null clears the stored value instead of keeping the old
     * one. Adding a column means adding it to this list, adding a placeholder, adding a bind step
     * at its index and adding a read in ProjectRowConverter.
     */
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `projects` (`id`,`title_font_id`,`tab_bar_font_id`,`is_favourite`,`last_visit`,`qrCodeUri`,`name`,`mode`,`json_etag`,`resource_etag`,`title`,`subscription_type`,`summary`,`logo_url`,`nav_bar_foreground_color`,`nav_bar_background_color`,`nav_bar_tint_color`,`tab_bar_background_color`,`tab_bar_foreground_color`,`app_tint_color`,`support_email`,`prompt_for_app_store_rating`,`prompt_for_app_updates`,`allow_social_sharing`,`google_analytics_key`,`next_full_reload`,`supported_orientations`,`entitlements_url`,`entitlements_url_style`,`entitlements_auto_logout`,`entitlements_login_title`,`entitlements_logout_title`,`entitlement_token`,`title_font_size`,`offline_mode`,`privacy_policy_button_title`,`privacy_policy_url`,`keep_all_data_offline`,`entitlements_login_description`,`entitlements_logout_description`,`search_cell_style_id`,`search_collection_style_id`,`downloads_cell_style_id`,`downloads_collection_style_id`,`library_cell_style_id`,`library_collection_style_id`,`use_hamburger_menu`,`use_tab_bar`,`hamburger_menu_width`,`hamburger_menu_height`,`owner`,`show_unpublished`,`blur_when_in_background`,`save_pdf_read_position`,`send_full_pdf`,`search_sort_by`,`sidebar_icon_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Indexes start at 1 and follow the column list in createQuery, so index n fills the nth
     * column. Reordering that list without renumbering these calls would write values into the
     * wrong columns without any error.
     */
    override fun bind(statement: c_2, entity: TWXProject) {
        // id is bound with no null check, unlike the text fields after it, and ProjectRowConverter
        // reads it back into a non-null String.
        statement.F(1, entity.id)
        // Each nullable field is copied to a local before the check so Kotlin can smart-cast it to
        // non-null in the else branch. A null goes to j with the index alone, and a value goes to
        // F with the index and the value.
        val titleFontId = entity.titleFontId
        if (titleFontId == null) {
            statement.j(2)
        } else {
            statement.F(2, titleFontId)
        }
        val tabBarFontId = entity.tabBarFontId
        if (tabBarFontId == null) {
            statement.j(3)
        } else {
            statement.F(3, tabBarFontId)
        }
        // Booleans are stored as numbers: isFavourite = true becomes 1L and false becomes 0L, and
        // ProjectRowConverter turns any nonzero value back into true.
        statement.i(4, if (entity.isFavourite) 1L else 0L)
        // lastVisit is converted before it is bound. toLong's result is nullable, so a null result
        // sends column 5 to j, and a number goes through i, the same call used for the 1L/0L
        // flags.
        val tmp0 = DateTypeConverter.toLong(entity.lastVisit)
        if (tmp0 == null) {
            statement.j(5)
        } else {
            statement.i(5, tmp0)
        }
        // Column 6 is named `qrCodeUri` in the query but is filled from lastRecievedUri.
        // ProjectRowConverter reads `qrCodeUri` back into the lastRecievedUri slot, so these two
        // names must stay paired.
        val lastRecievedUri = entity.lastRecievedUri
        if (lastRecievedUri == null) {
            statement.j(6)
        } else {
            statement.F(6, lastRecievedUri)
        }
        val name = entity.name
        if (name == null) {
            statement.j(7)
        } else {
            statement.F(7, name)
        }
        val mode = entity.mode
        if (mode == null) {
            statement.j(8)
        } else {
            statement.F(8, mode)
        }
        val jsonEtag = entity.jsonEtag
        if (jsonEtag == null) {
            statement.j(9)
        } else {
            statement.F(9, jsonEtag)
        }
        val resourceEtag = entity.resourceEtag
        if (resourceEtag == null) {
            statement.j(10)
        } else {
            statement.F(10, resourceEtag)
        }
        val title = entity.title
        if (title == null) {
            statement.j(11)
        } else {
            statement.F(11, title)
        }
        val subscriptionType = entity.subscriptionType
        if (subscriptionType == null) {
            statement.j(12)
        } else {
            statement.F(12, subscriptionType)
        }
        val summary = entity.summary
        if (summary == null) {
            statement.j(13)
        } else {
            statement.F(13, summary)
        }
        val logoUrl = entity.logoUrl
        if (logoUrl == null) {
            statement.j(14)
        } else {
            statement.F(14, logoUrl)
        }
        val navBarForegroundColor = entity.navBarForegroundColor
        if (navBarForegroundColor == null) {
            statement.j(15)
        } else {
            statement.F(15, navBarForegroundColor)
        }
        val navBarBackgroundColor = entity.navBarBackgroundColor
        if (navBarBackgroundColor == null) {
            statement.j(16)
        } else {
            statement.F(16, navBarBackgroundColor)
        }
        val navBarTintColor = entity.navBarTintColor
        if (navBarTintColor == null) {
            statement.j(17)
        } else {
            statement.F(17, navBarTintColor)
        }
        val tabBarBackgroundColor = entity.tabBarBackgroundColor
        if (tabBarBackgroundColor == null) {
            statement.j(18)
        } else {
            statement.F(18, tabBarBackgroundColor)
        }
        val tabBarForegroundColor = entity.tabBarForegroundColor
        if (tabBarForegroundColor == null) {
            statement.j(19)
        } else {
            statement.F(19, tabBarForegroundColor)
        }
        val appTintColor = entity.appTintColor
        if (appTintColor == null) {
            statement.j(20)
        } else {
            statement.F(20, appTintColor)
        }
        val supportEmail = entity.supportEmail
        if (supportEmail == null) {
            statement.j(21)
        } else {
            statement.F(21, supportEmail)
        }
        // Three flags in a row at indexes 22, 23 and 24, each encoded as 1L for true and 0L for
        // false, with no null case.
        statement.i(22, if (entity.promptForAppStoreRating) 1L else 0L)
        statement.i(23, if (entity.promptForAppUpdates) 1L else 0L)
        statement.i(24, if (entity.allowSocialSharing) 1L else 0L)
        val googleAnalyticsKey = entity.googleAnalyticsKey
        if (googleAnalyticsKey == null) {
            statement.j(25)
        } else {
            statement.F(25, googleAnalyticsKey)
        }
        // nextFullReload follows the same conversion and null path as lastVisit, at index 26.
        val tmp1 = DateTypeConverter.toLong(entity.nextFullReload)
        if (tmp1 == null) {
            statement.j(26)
        } else {
            statement.i(26, tmp1)
        }
        val supportedOrientations = entity.supportedOrientations
        if (supportedOrientations == null) {
            statement.j(27)
        } else {
            statement.F(27, supportedOrientations)
        }
        val entitlementsUrl = entity.entitlementsUrl
        if (entitlementsUrl == null) {
            statement.j(28)
        } else {
            statement.F(28, entitlementsUrl)
        }
        val entitlementsUrlStyle = entity.entitlementsUrlStyle
        if (entitlementsUrlStyle == null) {
            statement.j(29)
        } else {
            statement.F(29, entitlementsUrlStyle)
        }
        // entitlementsAutoLogout sits between two text columns at index 30. Because it is a
        // Boolean with no null case, it needs no null branch.
        statement.i(30, if (entity.entitlementsAutoLogout) 1L else 0L)
        val entitlementsLoginTitle = entity.entitlementsLoginTitle
        if (entitlementsLoginTitle == null) {
            statement.j(31)
        } else {
            statement.F(31, entitlementsLoginTitle)
        }
        val entitlementsLogoutTitle = entity.entitlementsLogoutTitle
        if (entitlementsLogoutTitle == null) {
            statement.j(32)
        } else {
            statement.F(32, entitlementsLogoutTitle)
        }
        val entitlementToken = entity.entitlementToken
        if (entitlementToken == null) {
            statement.j(33)
        } else {
            statement.F(33, entitlementToken)
        }
        // titleFontSize is passed to g with no null branch at index 34. ProjectRowConverter reads
        // this column with getDouble and narrows the result to Float.
        statement.g(34, entity.titleFontSize)
        statement.i(35, if (entity.offlineMode) 1L else 0L)
        val privacyPolicyButtonTitle = entity.privacyPolicyButtonTitle
        if (privacyPolicyButtonTitle == null) {
            statement.j(36)
        } else {
            statement.F(36, privacyPolicyButtonTitle)
        }
        val privacyPolicyUrl = entity.privacyPolicyUrl
        if (privacyPolicyUrl == null) {
            statement.j(37)
        } else {
            statement.F(37, privacyPolicyUrl)
        }
        // keepAllDataOffline at index 38 uses the same 1L/0L encoding as the other flags.
        statement.i(38, if (entity.keepAllDataOffline) 1L else 0L)
        val entitlementsLoginDescription = entity.entitlementsLoginDescription
        if (entitlementsLoginDescription == null) {
            statement.j(39)
        } else {
            statement.F(39, entitlementsLoginDescription)
        }
        val entitlementsLogoutDescription = entity.entitlementsLogoutDescription
        if (entitlementsLogoutDescription == null) {
            statement.j(40)
        } else {
            statement.F(40, entitlementsLogoutDescription)
        }
        // The six style ids fill indexes 41 to 46 in the order search, downloads, library, each as
        // cell then collection. All of them are nullable text, so swapping two indexes would still
        // run but would store each id in the other's column.
        val searchCellStyleId = entity.searchCellStyleId
        if (searchCellStyleId == null) {
            statement.j(41)
        } else {
            statement.F(41, searchCellStyleId)
        }
        val searchCollectionStyleId = entity.searchCollectionStyleId
        if (searchCollectionStyleId == null) {
            statement.j(42)
        } else {
            statement.F(42, searchCollectionStyleId)
        }
        val downloadsCellStyleId = entity.downloadsCellStyleId
        if (downloadsCellStyleId == null) {
            statement.j(43)
        } else {
            statement.F(43, downloadsCellStyleId)
        }
        val downloadsCollectionStyleId = entity.downloadsCollectionStyleId
        if (downloadsCollectionStyleId == null) {
            statement.j(44)
        } else {
            statement.F(44, downloadsCollectionStyleId)
        }
        val libraryCellStyleId = entity.libraryCellStyleId
        if (libraryCellStyleId == null) {
            statement.j(45)
        } else {
            statement.F(45, libraryCellStyleId)
        }
        val libraryCollectionStyleId = entity.libraryCollectionStyleId
        if (libraryCollectionStyleId == null) {
            statement.j(46)
        } else {
            statement.F(46, libraryCollectionStyleId)
        }
        // useHamburgerMenu and useTabBar are independent flags at 47 and 48, and nothing here
        // stops both from being 1L.
        statement.i(47, if (entity.useHamburgerMenu) 1L else 0L)
        statement.i(48, if (entity.useTabBar) 1L else 0L)
        // Width and height go to 49 and 50 through g with no null branch, like titleFontSize, and
        // ProjectRowConverter reads them back with getDouble.
        statement.g(49, entity.hamburgerMenuWidth)
        statement.g(50, entity.hamburgerMenuHeight)
        val owner = entity.owner
        if (owner == null) {
            statement.j(51)
        } else {
            statement.F(51, owner)
        }
        // Four more flags, at 52 to 55, end the run of non-null values before the last two text
        // columns.
        statement.i(52, if (entity.showUnpublished) 1L else 0L)
        statement.i(53, if (entity.blurWhenInBackground) 1L else 0L)
        statement.i(54, if (entity.savePdfReadPosition) 1L else 0L)
        statement.i(55, if (entity.sendFullPdf) 1L else 0L)
        val searchSortBy = entity.searchSortBy
        if (searchSortBy == null) {
            statement.j(56)
        } else {
            statement.F(56, searchSortBy)
        }
        // Index 57 is the last column in the list, so a column appended to the query would be
        // bound next, at 58.
        val sidebarIconUrl = entity.sidebarIconUrl
        if (sidebarIconUrl == null) {
            statement.j(57)
        } else {
            statement.F(57, sidebarIconUrl)
        }
    }
}
