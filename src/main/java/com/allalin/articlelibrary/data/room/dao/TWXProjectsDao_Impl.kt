/*
 * Stores and reads TWXProject objects in the SQLite table projects through a RoomDatabase, with
 * one column for each of the entity's 57 properties. Writes go through two adapters held as
 * fields. The insert adapter binds every property by position into an INSERT OR REPLACE, and the
 * delete adapter binds only id. Reads either run at once under performBlocking, or run later: a
 * LiveData reruns its query when projects changes, and paging factories hand a pre-bound query to
 * ProjectLimitOffsetDataSource. Every read decodes a row the same way, so the column names, the
 * bind positions and the TWXProject constructor order must change together.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.paging.LimitOffsetDataSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter
import com.allalin.articlelibrary.data.room.models.TWXProject
import java.util.Date
import kotlin.reflect.KClass

/**
 * Applies to every member of the class. Unchecked casts, deprecated calls and the other two
 * suppressed categories therefore compile without warnings anywhere below, including in code added
 * here later.
 */
@Suppress(
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "REMOVAL"
)
/**
 * Implements TWXProjectsDao over the one RoomDatabase passed in as __db. The blocking methods
 * borrow a connection from it through performBlocking for the length of one call.
 * getLastVisitedLiveData and the paging factories keep the reference instead, so their queries can
 * run later, when the data is observed or paged. Apart from __db, the class holds only the two
 * statement adapters. They are created with the instance and reused by every insert and remove.
 */
public class TWXProjectsDao_Impl(
  private val __db: RoomDatabase,
) : TWXProjectsDao {
  /**
   * Writes whole TWXProject objects. The SQL lists 57 columns and 57 placeholders, and bind below
   * must fill placeholder n with the property for the nth listed column. Adding a property means
   * editing the column list, the placeholder count and bind together. OR REPLACE means that when a
   * new row collides with a stored row on a unique or primary key, SQLite deletes the stored row
   * and inserts the new one. The new row then overwrites every column instead of failing.
   */
  private val __insertAdapterOfTWXProject: EntityInsertAdapter<TWXProject> = object : EntityInsertAdapter<TWXProject>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `projects` (`id`,`title_font_id`,`tab_bar_font_id`,`is_favourite`,`last_visit`,`qrCodeUri`,`name`,`mode`,`json_etag`,`resource_etag`,`title`,`subscription_type`,`summary`,`logo_url`,`nav_bar_foreground_color`,`nav_bar_background_color`,`nav_bar_tint_color`,`tab_bar_background_color`,`tab_bar_foreground_color`,`app_tint_color`,`support_email`,`prompt_for_app_store_rating`,`prompt_for_app_updates`,`allow_social_sharing`,`google_analytics_key`,`next_full_reload`,`supported_orientations`,`entitlements_url`,`entitlements_url_style`,`entitlements_auto_logout`,`entitlements_login_title`,`entitlements_logout_title`,`entitlement_token`,`title_font_size`,`offline_mode`,`privacy_policy_button_title`,`privacy_policy_url`,`keep_all_data_offline`,`entitlements_login_description`,`entitlements_logout_description`,`search_cell_style_id`,`search_collection_style_id`,`downloads_cell_style_id`,`downloads_collection_style_id`,`library_cell_style_id`,`library_collection_style_id`,`use_hamburger_menu`,`use_tab_bar`,`hamburger_menu_width`,`hamburger_menu_height`,`owner`,`show_unpublished`,`blur_when_in_background`,`save_pdf_read_position`,`send_full_pdf`,`search_sort_by`,`sidebar_icon_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds one entity. Positions are 1-based and follow the column order in createQuery. Each
    // nullable property is read into a local once, tested, and then bound with bindNull or a typed
    // bind, so a null property is stored as SQL NULL. Non-null primitives are bound directly:
    // Booleans as 1 or 0, and Floats widened to Double for the REAL columns.
    protected override fun bind(statement: SQLiteStatement, entity: TWXProject) {
      // id is non-null in the entity, so it is bound without a test. It is also the only value the
      // delete adapter binds, so the string written here is the one remove must carry to find this
      // row again.
      statement.bindText(1, entity.id)
      val _tmpTitleFontId: String? = entity.titleFontId
      if (_tmpTitleFontId == null) statement.bindNull(2) else statement.bindText(2, _tmpTitleFontId)
      val _tmpTabBarFontId: String? = entity.tabBarFontId
      if (_tmpTabBarFontId == null) statement.bindNull(3) else statement.bindText(3, _tmpTabBarFontId)
      // Stored as integer 1 for true and 0 for false. The readers below turn any non-zero value
      // back into true, so this flag round-trips unchanged.
      statement.bindLong(4, if (entity.isFavourite) 1L else 0L)
      // Dates are stored as epoch milliseconds
      val _tmpLastVisit: Long? = entity.lastVisit?.time
      // A null lastVisit binds NULL rather than 0. This matters for the ORDER BY last_visit DESC
      // queries below, because SQLite sorts NULL below every number. A project never visited
      // therefore comes after one visited at 0 ms. The LIMIT 1 queries pick it only when no row
      // has a date at all.
      if (_tmpLastVisit == null) statement.bindNull(5) else statement.bindLong(5, _tmpLastVisit)
      // The column is named qrCodeUri but is filled from the lastRecievedUri property. Every
      // reader puts the qrCodeUri column back into the sixth TWXProject constructor argument, so
      // the pairing holds by position, not by name.
      val _tmpQrCodeUri: String? = entity.lastRecievedUri
      if (_tmpQrCodeUri == null) statement.bindNull(6) else statement.bindText(6, _tmpQrCodeUri)
      val _tmpName: String? = entity.name
      if (_tmpName == null) statement.bindNull(7) else statement.bindText(7, _tmpName)
      val _tmpMode: String? = entity.mode
      if (_tmpMode == null) statement.bindNull(8) else statement.bindText(8, _tmpMode)
      // Both etags are plain text and pass through unchanged. A null etag is stored as SQL NULL,
      // and the readers' isNull tests return it as null, so an absent etag stays absent after a
      // round trip.
      val _tmpJsonEtag: String? = entity.jsonEtag
      if (_tmpJsonEtag == null) statement.bindNull(9) else statement.bindText(9, _tmpJsonEtag)
      val _tmpResourceEtag: String? = entity.resourceEtag
      if (_tmpResourceEtag == null) statement.bindNull(10) else statement.bindText(10, _tmpResourceEtag)
      val _tmpTitle: String? = entity.title
      if (_tmpTitle == null) statement.bindNull(11) else statement.bindText(11, _tmpTitle)
      val _tmpSubscriptionType: String? = entity.subscriptionType
      if (_tmpSubscriptionType == null) statement.bindNull(12) else statement.bindText(12, _tmpSubscriptionType)
      val _tmpSummary: String? = entity.summary
      if (_tmpSummary == null) statement.bindNull(13) else statement.bindText(13, _tmpSummary)
      val _tmpLogoUrl: String? = entity.logoUrl
      if (_tmpLogoUrl == null) statement.bindNull(14) else statement.bindText(14, _tmpLogoUrl)
      // The five bar colors and the app tint color are stored as text exactly as the entity holds
      // them. Nothing here parses or checks them, so whatever format the entity carries is what
      // the readers give back.
      val _tmpNavBarForegroundColor: String? = entity.navBarForegroundColor
      if (_tmpNavBarForegroundColor == null) statement.bindNull(15) else statement.bindText(15, _tmpNavBarForegroundColor)
      val _tmpNavBarBackgroundColor: String? = entity.navBarBackgroundColor
      if (_tmpNavBarBackgroundColor == null) statement.bindNull(16) else statement.bindText(16, _tmpNavBarBackgroundColor)
      val _tmpNavBarTintColor: String? = entity.navBarTintColor
      if (_tmpNavBarTintColor == null) statement.bindNull(17) else statement.bindText(17, _tmpNavBarTintColor)
      val _tmpTabBarBackgroundColor: String? = entity.tabBarBackgroundColor
      if (_tmpTabBarBackgroundColor == null) statement.bindNull(18) else statement.bindText(18, _tmpTabBarBackgroundColor)
      val _tmpTabBarForegroundColor: String? = entity.tabBarForegroundColor
      if (_tmpTabBarForegroundColor == null) statement.bindNull(19) else statement.bindText(19, _tmpTabBarForegroundColor)
      val _tmpAppTintColor: String? = entity.appTintColor
      if (_tmpAppTintColor == null) statement.bindNull(20) else statement.bindText(20, _tmpAppTintColor)
      val _tmpSupportEmail: String? = entity.supportEmail
      if (_tmpSupportEmail == null) statement.bindNull(21) else statement.bindText(21, _tmpSupportEmail)
      // Three Boolean columns in a row, positions 22 to 24, each stored as 1 or 0. All three are
      // integers, so moving one in the column list without moving its bind would silently swap two
      // flags rather than fail.
      statement.bindLong(22, if (entity.promptForAppStoreRating) 1L else 0L)
      statement.bindLong(23, if (entity.promptForAppUpdates) 1L else 0L)
      statement.bindLong(24, if (entity.allowSocialSharing) 1L else 0L)
      val _tmpGoogleAnalyticsKey: String? = entity.googleAnalyticsKey
      if (_tmpGoogleAnalyticsKey == null) statement.bindNull(25) else statement.bindText(25, _tmpGoogleAnalyticsKey)
      // nextFullReload is stored the same way as lastVisit. Date.time gives milliseconds since the
      // epoch, so a Date one second after the epoch stores 1000, and a null Date stores NULL.
      val _tmpNextFullReload: Long? = entity.nextFullReload?.time
      if (_tmpNextFullReload == null) statement.bindNull(26) else statement.bindLong(26, _tmpNextFullReload)
      val _tmpSupportedOrientations: String? = entity.supportedOrientations
      if (_tmpSupportedOrientations == null) statement.bindNull(27) else statement.bindText(27, _tmpSupportedOrientations)
      val _tmpEntitlementsUrl: String? = entity.entitlementsUrl
      if (_tmpEntitlementsUrl == null) statement.bindNull(28) else statement.bindText(28, _tmpEntitlementsUrl)
      val _tmpEntitlementsUrlStyle: String? = entity.entitlementsUrlStyle
      if (_tmpEntitlementsUrlStyle == null) statement.bindNull(29) else statement.bindText(29, _tmpEntitlementsUrlStyle)
      statement.bindLong(30, if (entity.entitlementsAutoLogout) 1L else 0L)
      val _tmpEntitlementsLoginTitle: String? = entity.entitlementsLoginTitle
      if (_tmpEntitlementsLoginTitle == null) statement.bindNull(31) else statement.bindText(31, _tmpEntitlementsLoginTitle)
      val _tmpEntitlementsLogoutTitle: String? = entity.entitlementsLogoutTitle
      if (_tmpEntitlementsLogoutTitle == null) statement.bindNull(32) else statement.bindText(32, _tmpEntitlementsLogoutTitle)
      val _tmpEntitlementToken: String? = entity.entitlementToken
      if (_tmpEntitlementToken == null) statement.bindNull(33) else statement.bindText(33, _tmpEntitlementToken)
      // titleFontSize is a Float widened to Double for a REAL column. The widening is exact, and
      // the readers narrow the value back with toFloat. For example, 1.1f is stored as
      // 1.100000023841858 and reads back as exactly 1.1f.
      statement.bindDouble(34, entity.titleFontSize.toDouble())
      statement.bindLong(35, if (entity.offlineMode) 1L else 0L)
      val _tmpPrivacyPolicyButtonTitle: String? = entity.privacyPolicyButtonTitle
      if (_tmpPrivacyPolicyButtonTitle == null) statement.bindNull(36) else statement.bindText(36, _tmpPrivacyPolicyButtonTitle)
      val _tmpPrivacyPolicyUrl: String? = entity.privacyPolicyUrl
      if (_tmpPrivacyPolicyUrl == null) statement.bindNull(37) else statement.bindText(37, _tmpPrivacyPolicyUrl)
      statement.bindLong(38, if (entity.keepAllDataOffline) 1L else 0L)
      val _tmpEntitlementsLoginDescription: String? = entity.entitlementsLoginDescription
      if (_tmpEntitlementsLoginDescription == null) statement.bindNull(39) else statement.bindText(39, _tmpEntitlementsLoginDescription)
      val _tmpEntitlementsLogoutDescription: String? = entity.entitlementsLogoutDescription
      if (_tmpEntitlementsLogoutDescription == null) statement.bindNull(40) else statement.bindText(40, _tmpEntitlementsLogoutDescription)
      val _tmpSearchCellStyleId: String? = entity.searchCellStyleId
      if (_tmpSearchCellStyleId == null) statement.bindNull(41) else statement.bindText(41, _tmpSearchCellStyleId)
      val _tmpSearchCollectionStyleId: String? = entity.searchCollectionStyleId
      if (_tmpSearchCollectionStyleId == null) statement.bindNull(42) else statement.bindText(42, _tmpSearchCollectionStyleId)
      val _tmpDownloadsCellStyleId: String? = entity.downloadsCellStyleId
      if (_tmpDownloadsCellStyleId == null) statement.bindNull(43) else statement.bindText(43, _tmpDownloadsCellStyleId)
      val _tmpDownloadsCollectionStyleId: String? = entity.downloadsCollectionStyleId
      if (_tmpDownloadsCollectionStyleId == null) statement.bindNull(44) else statement.bindText(44, _tmpDownloadsCollectionStyleId)
      val _tmpLibraryCellStyleId: String? = entity.libraryCellStyleId
      if (_tmpLibraryCellStyleId == null) statement.bindNull(45) else statement.bindText(45, _tmpLibraryCellStyleId)
      val _tmpLibraryCollectionStyleId: String? = entity.libraryCollectionStyleId
      if (_tmpLibraryCollectionStyleId == null) statement.bindNull(46) else statement.bindText(46, _tmpLibraryCollectionStyleId)
      // useHamburgerMenu and useTabBar are two independent columns. Nothing here stops both from
      // being 1 or both from being 0; any rule between them has to be kept by whoever builds the
      // entity.
      statement.bindLong(47, if (entity.useHamburgerMenu) 1L else 0L)
      statement.bindLong(48, if (entity.useTabBar) 1L else 0L)
      // Menu width and height go through the same Float-to-Double widening as titleFontSize, so
      // they also round-trip exactly.
      statement.bindDouble(49, entity.hamburgerMenuWidth.toDouble())
      statement.bindDouble(50, entity.hamburgerMenuHeight.toDouble())
      // owner may be stored as NULL here. The owner-filtered searches below test owner=?, and in
      // SQL a NULL never equals anything. A project saved without an owner therefore never appears
      // in either of those two searches.
      val _tmpOwner: String? = entity.owner
      if (_tmpOwner == null) statement.bindNull(51) else statement.bindText(51, _tmpOwner)
      // show_unpublished is stored as 1 or 0. The five-argument searchDatasource binds its
      // showUnpublished argument with the same encoding, so its equality test lines up with what
      // is written here.
      statement.bindLong(52, if (entity.showUnpublished) 1L else 0L)
      statement.bindLong(53, if (entity.blurWhenInBackground) 1L else 0L)
      statement.bindLong(54, if (entity.savePdfReadPosition) 1L else 0L)
      statement.bindLong(55, if (entity.sendFullPdf) 1L else 0L)
      val _tmpSearchSortBy: String? = entity.searchSortBy
      if (_tmpSearchSortBy == null) statement.bindNull(56) else statement.bindText(56, _tmpSearchSortBy)
      // sidebar_icon_url is the 57th and last placeholder. A new column must be appended after it
      // in createQuery and bound here with the next index, 58.
      val _tmpSidebarIconUrl: String? = entity.sidebarIconUrl
      if (_tmpSidebarIconUrl == null) statement.bindNull(57) else statement.bindText(57, _tmpSidebarIconUrl)
    }
  }

  /**
   * Deletes by id alone. Only id is bound into the single placeholder, so the other fields of the
   * passed project are never compared with what is stored.
   */
  private val __deleteAdapterOfTWXProject: EntityDeleteOrUpdateAdapter<TWXProject> = object : EntityDeleteOrUpdateAdapter<TWXProject>() {
    protected override fun createQuery(): String = "DELETE FROM `projects` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TWXProject) {
      statement.bindText(1, entity.id)
    }
  }

  /**
   * Saves each item in argument order through the insert adapter, so a project that collides with
   * a stored one on a key replaces it instead of being added twice. Two items in one call that
   * share a key leave only the later one: insert(a, b) with both ids "x" ends with b's values in
   * the row. With no arguments, no rows are written.
   */
  public override fun insert(vararg items: TWXProject): Unit {
    // The flags ask for a writable connection (read-only false) inside a transaction (true), so
    // all items of one call commit together. If a bind or step throws, the transaction rolls back,
    // the earlier items of the same call are not kept, and the exception reaches the caller.
    return performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfTWXProject.insert(_connection, items)
    }
  }

  /**
   * Removes the stored row whose id equals project.id. No other property is compared, so an
   * out-of-date copy with the right id still deletes the current row, and an id that is not stored
   * removes nothing.
   */
  public override fun remove(project: TWXProject): Unit {
    // The adapter's handle returns how many rows it deleted. That count is dropped here because
    // the method returns Unit, so callers cannot tell whether the id existed.
    return performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfTWXProject.handle(_connection, project)
    }
  }

  /**
   * Empties the projects table in one statement, inside a write transaction like insert and
   * remove.
   */
  public override fun clearAll(): Unit {
    // With no WHERE clause, every row of projects goes, but the table and its columns stay, so
    // later inserts work as before.
    val _sql: String = "DELETE FROM projects"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement even when step throws, and the exception
      // then leaves through performBlocking, which abandons the transaction.
      try {
        // A single step runs the whole DELETE. It yields no rows, so the Boolean that step returns
        // is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every row of projects into a list. An empty table gives an empty list, never null.
   */
  private fun _privateGetAll(): List<TWXProject> {
    // With no ORDER BY, the list order is whatever SQLite returns and need not match insert order.
    // Callers that need an order must sort the list themselves.
    val _sql: String = "SELECT * FROM projects"
    // Asks performBlocking for a read-only connection and no transaction. The rows seen are those
    // present while the statement steps.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are resolved by column name once, before the loop, so each row read below is
        // an index lookup. SELECT * returns every table column. If a name listed here is missing,
        // getColumnIndexOrThrow throws before any row is read, and the finally block still closes
        // the statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitleFontId: Int = getColumnIndexOrThrow(_stmt, "title_font_id")
        val _columnIndexOfTabBarFontId: Int = getColumnIndexOrThrow(_stmt, "tab_bar_font_id")
        val _columnIndexOfIsFavourite: Int = getColumnIndexOrThrow(_stmt, "is_favourite")
        val _columnIndexOfLastVisit: Int = getColumnIndexOrThrow(_stmt, "last_visit")
        val _columnIndexOfQrCodeUri: Int = getColumnIndexOrThrow(_stmt, "qrCodeUri")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfJsonEtag: Int = getColumnIndexOrThrow(_stmt, "json_etag")
        val _columnIndexOfResourceEtag: Int = getColumnIndexOrThrow(_stmt, "resource_etag")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubscriptionType: Int = getColumnIndexOrThrow(_stmt, "subscription_type")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logo_url")
        val _columnIndexOfNavBarForegroundColor: Int = getColumnIndexOrThrow(_stmt, "nav_bar_foreground_color")
        val _columnIndexOfNavBarBackgroundColor: Int = getColumnIndexOrThrow(_stmt, "nav_bar_background_color")
        val _columnIndexOfNavBarTintColor: Int = getColumnIndexOrThrow(_stmt, "nav_bar_tint_color")
        val _columnIndexOfTabBarBackgroundColor: Int = getColumnIndexOrThrow(_stmt, "tab_bar_background_color")
        val _columnIndexOfTabBarForegroundColor: Int = getColumnIndexOrThrow(_stmt, "tab_bar_foreground_color")
        val _columnIndexOfAppTintColor: Int = getColumnIndexOrThrow(_stmt, "app_tint_color")
        val _columnIndexOfSupportEmail: Int = getColumnIndexOrThrow(_stmt, "support_email")
        val _columnIndexOfPromptForAppStoreRating: Int = getColumnIndexOrThrow(_stmt, "prompt_for_app_store_rating")
        val _columnIndexOfPromptForAppUpdates: Int = getColumnIndexOrThrow(_stmt, "prompt_for_app_updates")
        val _columnIndexOfAllowSocialSharing: Int = getColumnIndexOrThrow(_stmt, "allow_social_sharing")
        val _columnIndexOfGoogleAnalyticsKey: Int = getColumnIndexOrThrow(_stmt, "google_analytics_key")
        val _columnIndexOfNextFullReload: Int = getColumnIndexOrThrow(_stmt, "next_full_reload")
        val _columnIndexOfSupportedOrientations: Int = getColumnIndexOrThrow(_stmt, "supported_orientations")
        val _columnIndexOfEntitlementsUrl: Int = getColumnIndexOrThrow(_stmt, "entitlements_url")
        val _columnIndexOfEntitlementsUrlStyle: Int = getColumnIndexOrThrow(_stmt, "entitlements_url_style")
        val _columnIndexOfEntitlementsAutoLogout: Int = getColumnIndexOrThrow(_stmt, "entitlements_auto_logout")
        val _columnIndexOfEntitlementsLoginTitle: Int = getColumnIndexOrThrow(_stmt, "entitlements_login_title")
        val _columnIndexOfEntitlementsLogoutTitle: Int = getColumnIndexOrThrow(_stmt, "entitlements_logout_title")
        val _columnIndexOfEntitlementToken: Int = getColumnIndexOrThrow(_stmt, "entitlement_token")
        val _columnIndexOfTitleFontSize: Int = getColumnIndexOrThrow(_stmt, "title_font_size")
        val _columnIndexOfOfflineMode: Int = getColumnIndexOrThrow(_stmt, "offline_mode")
        val _columnIndexOfPrivacyPolicyButtonTitle: Int = getColumnIndexOrThrow(_stmt, "privacy_policy_button_title")
        val _columnIndexOfPrivacyPolicyUrl: Int = getColumnIndexOrThrow(_stmt, "privacy_policy_url")
        val _columnIndexOfKeepAllDataOffline: Int = getColumnIndexOrThrow(_stmt, "keep_all_data_offline")
        val _columnIndexOfEntitlementsLoginDescription: Int = getColumnIndexOrThrow(_stmt, "entitlements_login_description")
        val _columnIndexOfEntitlementsLogoutDescription: Int = getColumnIndexOrThrow(_stmt, "entitlements_logout_description")
        val _columnIndexOfSearchCellStyleId: Int = getColumnIndexOrThrow(_stmt, "search_cell_style_id")
        val _columnIndexOfSearchCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "search_collection_style_id")
        val _columnIndexOfDownloadsCellStyleId: Int = getColumnIndexOrThrow(_stmt, "downloads_cell_style_id")
        val _columnIndexOfDownloadsCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "downloads_collection_style_id")
        val _columnIndexOfLibraryCellStyleId: Int = getColumnIndexOrThrow(_stmt, "library_cell_style_id")
        val _columnIndexOfLibraryCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "library_collection_style_id")
        val _columnIndexOfUseHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "use_hamburger_menu")
        val _columnIndexOfUseTabBar: Int = getColumnIndexOrThrow(_stmt, "use_tab_bar")
        val _columnIndexOfHamburgerMenuWidth: Int = getColumnIndexOrThrow(_stmt, "hamburger_menu_width")
        val _columnIndexOfHamburgerMenuHeight: Int = getColumnIndexOrThrow(_stmt, "hamburger_menu_height")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfShowUnpublished: Int = getColumnIndexOrThrow(_stmt, "show_unpublished")
        val _columnIndexOfBlurWhenInBackground: Int = getColumnIndexOrThrow(_stmt, "blur_when_in_background")
        val _columnIndexOfSavePdfReadPosition: Int = getColumnIndexOrThrow(_stmt, "save_pdf_read_position")
        val _columnIndexOfSendFullPdf: Int = getColumnIndexOrThrow(_stmt, "send_full_pdf")
        val _columnIndexOfSearchSortBy: Int = getColumnIndexOrThrow(_stmt, "search_sort_by")
        val _columnIndexOfSidebarIconUrl: Int = getColumnIndexOrThrow(_stmt, "sidebar_icon_url")
        // Starts empty. If the table has no rows the loop never runs, and this empty list is the
        // result.
        val _result: MutableList<TWXProject> = mutableListOf()
        // Each step moves to the next row and returns false after the last one. One TWXProject is
        // built and added per row, so the list size equals the row count.
        while (_stmt.step()) {
          val _item: TWXProject
          val _tmpId: String
          // id is read with getText and no isNull test, which matches the non-null id property. It
          // is the only text column read this way.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitleFontId: String?
          if (_stmt.isNull(_columnIndexOfTitleFontId)) {
            _tmpTitleFontId = null
          } else {
            _tmpTitleFontId = _stmt.getText(_columnIndexOfTitleFontId)
          }
          val _tmpTabBarFontId: String?
          if (_stmt.isNull(_columnIndexOfTabBarFontId)) {
            _tmpTabBarFontId = null
          } else {
            _tmpTabBarFontId = _stmt.getText(_columnIndexOfTabBarFontId)
          }
          // Booleans come back as integers. 1 becomes true, 0 becomes false, and any other
          // non-zero value, such as 2, also becomes true. The insert adapter only ever writes 1 or
          // 0.
          val _tmpIsFavourite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavourite).toInt()
          _tmpIsFavourite = _tmp != 0
          // last_visit is read as a nullable Long first. The isNull test comes before getLong, so
          // a NULL cell gives null rather than a number.
          val _tmpLastVisit: Date?
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfLastVisit)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfLastVisit)
          }
          // The Long? goes to DateTypeConverter.toDate, whose result becomes the Date property.
          // The write side does not call the converter: bind uses Date.time directly. A change to
          // how dates are stored must therefore be made in both bind and the converter.
          _tmpLastVisit = DateTypeConverter.toDate(_tmp_1)
          // The qrCodeUri column feeds the sixth constructor argument, which the insert adapter
          // filled from lastRecievedUri.
          val _tmpQrCodeUri: String?
          if (_stmt.isNull(_columnIndexOfQrCodeUri)) {
            _tmpQrCodeUri = null
          } else {
            _tmpQrCodeUri = _stmt.getText(_columnIndexOfQrCodeUri)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpMode: String?
          if (_stmt.isNull(_columnIndexOfMode)) {
            _tmpMode = null
          } else {
            _tmpMode = _stmt.getText(_columnIndexOfMode)
          }
          val _tmpJsonEtag: String?
          if (_stmt.isNull(_columnIndexOfJsonEtag)) {
            _tmpJsonEtag = null
          } else {
            _tmpJsonEtag = _stmt.getText(_columnIndexOfJsonEtag)
          }
          val _tmpResourceEtag: String?
          if (_stmt.isNull(_columnIndexOfResourceEtag)) {
            _tmpResourceEtag = null
          } else {
            _tmpResourceEtag = _stmt.getText(_columnIndexOfResourceEtag)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpSubscriptionType: String?
          if (_stmt.isNull(_columnIndexOfSubscriptionType)) {
            _tmpSubscriptionType = null
          } else {
            _tmpSubscriptionType = _stmt.getText(_columnIndexOfSubscriptionType)
          }
          val _tmpSummary: String?
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _tmpSummary = null
          } else {
            _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          }
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpNavBarForegroundColor: String?
          if (_stmt.isNull(_columnIndexOfNavBarForegroundColor)) {
            _tmpNavBarForegroundColor = null
          } else {
            _tmpNavBarForegroundColor = _stmt.getText(_columnIndexOfNavBarForegroundColor)
          }
          val _tmpNavBarBackgroundColor: String?
          if (_stmt.isNull(_columnIndexOfNavBarBackgroundColor)) {
            _tmpNavBarBackgroundColor = null
          } else {
            _tmpNavBarBackgroundColor = _stmt.getText(_columnIndexOfNavBarBackgroundColor)
          }
          val _tmpNavBarTintColor: String?
          if (_stmt.isNull(_columnIndexOfNavBarTintColor)) {
            _tmpNavBarTintColor = null
          } else {
            _tmpNavBarTintColor = _stmt.getText(_columnIndexOfNavBarTintColor)
          }
          val _tmpTabBarBackgroundColor: String?
          if (_stmt.isNull(_columnIndexOfTabBarBackgroundColor)) {
            _tmpTabBarBackgroundColor = null
          } else {
            _tmpTabBarBackgroundColor = _stmt.getText(_columnIndexOfTabBarBackgroundColor)
          }
          val _tmpTabBarForegroundColor: String?
          if (_stmt.isNull(_columnIndexOfTabBarForegroundColor)) {
            _tmpTabBarForegroundColor = null
          } else {
            _tmpTabBarForegroundColor = _stmt.getText(_columnIndexOfTabBarForegroundColor)
          }
          val _tmpAppTintColor: String?
          if (_stmt.isNull(_columnIndexOfAppTintColor)) {
            _tmpAppTintColor = null
          } else {
            _tmpAppTintColor = _stmt.getText(_columnIndexOfAppTintColor)
          }
          val _tmpSupportEmail: String?
          if (_stmt.isNull(_columnIndexOfSupportEmail)) {
            _tmpSupportEmail = null
          } else {
            _tmpSupportEmail = _stmt.getText(_columnIndexOfSupportEmail)
          }
          // The three flags read here come from insert positions 22 to 24, in the same order.
          // Their properties are non-null Booleans, so no isNull test comes before getLong.
          val _tmpPromptForAppStoreRating: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPromptForAppStoreRating).toInt()
          _tmpPromptForAppStoreRating = _tmp_2 != 0
          val _tmpPromptForAppUpdates: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfPromptForAppUpdates).toInt()
          _tmpPromptForAppUpdates = _tmp_3 != 0
          val _tmpAllowSocialSharing: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAllowSocialSharing).toInt()
          _tmpAllowSocialSharing = _tmp_4 != 0
          val _tmpGoogleAnalyticsKey: String?
          if (_stmt.isNull(_columnIndexOfGoogleAnalyticsKey)) {
            _tmpGoogleAnalyticsKey = null
          } else {
            _tmpGoogleAnalyticsKey = _stmt.getText(_columnIndexOfGoogleAnalyticsKey)
          }
          // next_full_reload follows the same two steps as last_visit: a nullable Long from the
          // column, then DateTypeConverter.toDate. A stored 1000 is handed to the converter as
          // 1000 ms.
          val _tmpNextFullReload: Date?
          val _tmp_5: Long?
          if (_stmt.isNull(_columnIndexOfNextFullReload)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfNextFullReload)
          }
          _tmpNextFullReload = DateTypeConverter.toDate(_tmp_5)
          val _tmpSupportedOrientations: String?
          if (_stmt.isNull(_columnIndexOfSupportedOrientations)) {
            _tmpSupportedOrientations = null
          } else {
            _tmpSupportedOrientations = _stmt.getText(_columnIndexOfSupportedOrientations)
          }
          val _tmpEntitlementsUrl: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsUrl)) {
            _tmpEntitlementsUrl = null
          } else {
            _tmpEntitlementsUrl = _stmt.getText(_columnIndexOfEntitlementsUrl)
          }
          val _tmpEntitlementsUrlStyle: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsUrlStyle)) {
            _tmpEntitlementsUrlStyle = null
          } else {
            _tmpEntitlementsUrlStyle = _stmt.getText(_columnIndexOfEntitlementsUrlStyle)
          }
          val _tmpEntitlementsAutoLogout: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfEntitlementsAutoLogout).toInt()
          _tmpEntitlementsAutoLogout = _tmp_6 != 0
          val _tmpEntitlementsLoginTitle: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLoginTitle)) {
            _tmpEntitlementsLoginTitle = null
          } else {
            _tmpEntitlementsLoginTitle = _stmt.getText(_columnIndexOfEntitlementsLoginTitle)
          }
          val _tmpEntitlementsLogoutTitle: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLogoutTitle)) {
            _tmpEntitlementsLogoutTitle = null
          } else {
            _tmpEntitlementsLogoutTitle = _stmt.getText(_columnIndexOfEntitlementsLogoutTitle)
          }
          val _tmpEntitlementToken: String?
          if (_stmt.isNull(_columnIndexOfEntitlementToken)) {
            _tmpEntitlementToken = null
          } else {
            _tmpEntitlementToken = _stmt.getText(_columnIndexOfEntitlementToken)
          }
          // REAL is read as a Double and narrowed to Float. Values written by the insert adapter
          // came from Floats, so the narrowing gives back the same Float that was saved.
          val _tmpTitleFontSize: Float
          _tmpTitleFontSize = _stmt.getDouble(_columnIndexOfTitleFontSize).toFloat()
          val _tmpOfflineMode: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfOfflineMode).toInt()
          _tmpOfflineMode = _tmp_7 != 0
          val _tmpPrivacyPolicyButtonTitle: String?
          if (_stmt.isNull(_columnIndexOfPrivacyPolicyButtonTitle)) {
            _tmpPrivacyPolicyButtonTitle = null
          } else {
            _tmpPrivacyPolicyButtonTitle = _stmt.getText(_columnIndexOfPrivacyPolicyButtonTitle)
          }
          val _tmpPrivacyPolicyUrl: String?
          if (_stmt.isNull(_columnIndexOfPrivacyPolicyUrl)) {
            _tmpPrivacyPolicyUrl = null
          } else {
            _tmpPrivacyPolicyUrl = _stmt.getText(_columnIndexOfPrivacyPolicyUrl)
          }
          val _tmpKeepAllDataOffline: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfKeepAllDataOffline).toInt()
          _tmpKeepAllDataOffline = _tmp_8 != 0
          val _tmpEntitlementsLoginDescription: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLoginDescription)) {
            _tmpEntitlementsLoginDescription = null
          } else {
            _tmpEntitlementsLoginDescription = _stmt.getText(_columnIndexOfEntitlementsLoginDescription)
          }
          val _tmpEntitlementsLogoutDescription: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLogoutDescription)) {
            _tmpEntitlementsLogoutDescription = null
          } else {
            _tmpEntitlementsLogoutDescription = _stmt.getText(_columnIndexOfEntitlementsLogoutDescription)
          }
          val _tmpSearchCellStyleId: String?
          if (_stmt.isNull(_columnIndexOfSearchCellStyleId)) {
            _tmpSearchCellStyleId = null
          } else {
            _tmpSearchCellStyleId = _stmt.getText(_columnIndexOfSearchCellStyleId)
          }
          val _tmpSearchCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfSearchCollectionStyleId)) {
            _tmpSearchCollectionStyleId = null
          } else {
            _tmpSearchCollectionStyleId = _stmt.getText(_columnIndexOfSearchCollectionStyleId)
          }
          val _tmpDownloadsCellStyleId: String?
          if (_stmt.isNull(_columnIndexOfDownloadsCellStyleId)) {
            _tmpDownloadsCellStyleId = null
          } else {
            _tmpDownloadsCellStyleId = _stmt.getText(_columnIndexOfDownloadsCellStyleId)
          }
          val _tmpDownloadsCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfDownloadsCollectionStyleId)) {
            _tmpDownloadsCollectionStyleId = null
          } else {
            _tmpDownloadsCollectionStyleId = _stmt.getText(_columnIndexOfDownloadsCollectionStyleId)
          }
          val _tmpLibraryCellStyleId: String?
          if (_stmt.isNull(_columnIndexOfLibraryCellStyleId)) {
            _tmpLibraryCellStyleId = null
          } else {
            _tmpLibraryCellStyleId = _stmt.getText(_columnIndexOfLibraryCellStyleId)
          }
          val _tmpLibraryCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfLibraryCollectionStyleId)) {
            _tmpLibraryCollectionStyleId = null
          } else {
            _tmpLibraryCollectionStyleId = _stmt.getText(_columnIndexOfLibraryCollectionStyleId)
          }
          val _tmpUseHamburgerMenu: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseHamburgerMenu).toInt()
          _tmpUseHamburgerMenu = _tmp_9 != 0
          val _tmpUseTabBar: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfUseTabBar).toInt()
          _tmpUseTabBar = _tmp_10 != 0
          // Width and height are narrowed from Double to Float the same way. They are non-null, so
          // no NULL test is made before getDouble.
          val _tmpHamburgerMenuWidth: Float
          _tmpHamburgerMenuWidth = _stmt.getDouble(_columnIndexOfHamburgerMenuWidth).toFloat()
          val _tmpHamburgerMenuHeight: Float
          _tmpHamburgerMenuHeight = _stmt.getDouble(_columnIndexOfHamburgerMenuHeight).toFloat()
          // A NULL owner comes back as null. Such a row is still returned here, because this query
          // has no owner filter, unlike the owner-filtered searches.
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpShowUnpublished: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfShowUnpublished).toInt()
          _tmpShowUnpublished = _tmp_11 != 0
          val _tmpBlurWhenInBackground: Boolean
          val _tmp_12: Int
          _tmp_12 = _stmt.getLong(_columnIndexOfBlurWhenInBackground).toInt()
          _tmpBlurWhenInBackground = _tmp_12 != 0
          val _tmpSavePdfReadPosition: Boolean
          val _tmp_13: Int
          _tmp_13 = _stmt.getLong(_columnIndexOfSavePdfReadPosition).toInt()
          _tmpSavePdfReadPosition = _tmp_13 != 0
          val _tmpSendFullPdf: Boolean
          val _tmp_14: Int
          _tmp_14 = _stmt.getLong(_columnIndexOfSendFullPdf).toInt()
          _tmpSendFullPdf = _tmp_14 != 0
          val _tmpSearchSortBy: String?
          if (_stmt.isNull(_columnIndexOfSearchSortBy)) {
            _tmpSearchSortBy = null
          } else {
            _tmpSearchSortBy = _stmt.getText(_columnIndexOfSearchSortBy)
          }
          val _tmpSidebarIconUrl: String?
          if (_stmt.isNull(_columnIndexOfSidebarIconUrl)) {
            _tmpSidebarIconUrl = null
          } else {
            _tmpSidebarIconUrl = _stmt.getText(_columnIndexOfSidebarIconUrl)
          }
          // Arguments are passed by position in the TWXProject constructor's order, which matches
          // the insert's column list. Swapping two arguments of the same type, such as two colors,
          // would compile and silently mix the values.
          _item = TWXProject(_tmpId,_tmpTitleFontId,_tmpTabBarFontId,_tmpIsFavourite,_tmpLastVisit,_tmpQrCodeUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpTabBarBackgroundColor,_tmpTabBarForegroundColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpPromptForAppUpdates,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpLibraryCellStyleId,_tmpLibraryCollectionStyleId,_tmpUseHamburgerMenu,_tmpUseTabBar,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground,_tmpSavePdfReadPosition,_tmpSendFullPdf,_tmpSearchSortBy,_tmpSidebarIconUrl)
          _result.add(_item)
        }
        // The list is the block's result, which performBlocking returns to getAll. The finally
        // block then closes the statement, whether decoding finished or threw.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Public entry point that adds nothing to _privateGetAll. The read therefore blocks the calling
   * thread until every row is decoded.
   */
  public override fun getAll(): List<TWXProject> = _privateGetAll()

  /**
   * Returns a paging factory for projects whose owner equals owner and whose title, summary or id
   * contains query. The statement is acquired and bound once, when this method runs. Later changes
   * to the caller's values need a new call.
   */
  public override fun searchDatasource(
    owner: String?,
    query: String?,
  ): DataSource.Factory<Int, TWXProject> {
    // Each ? sits inside '%' || ? || '%', so query "news" becomes the pattern %news% and matches
    // anywhere in the text. SQLite's LIKE ignores ASCII case by default, so "Daily News" matches
    // too, and % or _ in the query act as wildcards. Sorting on lower(trim(title)) ignores case
    // and outer spaces, so "  apple" sorts before "Banana", and NULL titles sort first.
    val _sql: String = "SELECT * FROM projects p WHERE owner=? AND (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')   ORDER BY  lower(trim(title)) ASC"
    // Four placeholders: owner, then three copies of query. The count passed to acquire must equal
    // the number of ? in the SQL.
    val _statement: RoomSQLiteQuery = acquire(_sql, 4)
    var _argIndex: Int = 1
    // A null owner binds NULL. owner=NULL is never true in SQL, so a null owner gives an empty
    // result, not every owner's projects.
    if (owner == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, owner)
    }
    _argIndex = 2
    // A null query binds NULL. '%' || NULL || '%' is NULL, and LIKE NULL is never true, so all
    // three text tests fail and no rows match.
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    // The same query is bound again because each LIKE has its own placeholder. Positions 2 to 4
    // must all hold the same value, or title, summary and id would be matched against different
    // text.
    _argIndex = 3
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    // Position 4 is the id test. It means a project can be found by typing part of its id, even
    // when neither its title nor its summary contains the text.
    _argIndex = 4
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    // The anonymous factory captures _statement and __db. Paging can call create again after an
    // invalidation, so every new source it makes starts from the bindings set above.
    return object : DataSource.Factory<Int, TWXProject>() {
        /**
         * Each create() builds a fresh ProjectLimitOffsetDataSource over the same bound statement, this
         * database and the table name "projects". Renaming the table means changing this name
         * too.
         */
        public override fun create(): DataSource<Int, TWXProject> = ProjectLimitOffsetDataSource(_statement, __db, "projects")
    }
  }

  /**
   * Same owner and text filter as the two-argument overload, plus show_unpublished=?. That is an
   * equality test, so passing false returns only rows stored with showUnpublished false, not all
   * rows.
   */
  public override fun searchDatasource(
    owner: String?,
    showUnpublished: Boolean,
    query: String?,
  ): DataSource.Factory<Int, TWXProject> {
    // Five placeholders in this order: owner, query three times, then show_unpublished. The bind
    // indices below follow that order, and the sort is the same case-folded title order as the
    // two-argument search.
    val _sql: String = "SELECT * FROM projects p WHERE owner=? AND (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')  AND show_unpublished=? ORDER BY lower(trim(title)) ASC"
    // acquire gets 5 to match the five ? in the SQL. A mismatch would leave a placeholder unbound
    // or point at one that does not exist.
    val _statement: RoomSQLiteQuery = acquire(_sql, 5)
    var _argIndex: Int = 1
    if (owner == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, owner)
    }
    _argIndex = 2
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    _argIndex = 3
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    _argIndex = 4
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    _argIndex = 5
    // true becomes 1 and false becomes 0, the same values the insert adapter writes at position
    // 52. true therefore matches exactly the rows inserted with showUnpublished true.
    val _tmp: Int = if (showUnpublished) 1 else 0
    _statement.bindLong(_argIndex, _tmp.toLong())
    // Each source made here carries the five-argument statement and names the projects table. An
    // insert, remove or clearAll on that table invalidates the source, and paging then asks this
    // factory for a new one.
    return object : DataSource.Factory<Int, TWXProject>() {
        public override fun create(): DataSource<Int, TWXProject> = ProjectLimitOffsetDataSource(_statement, __db, "projects")
    }
  }

  /**
   * Searches every owner. It keeps only the three LIKE tests on title, summary and id, so the
   * null-query rule above still applies: a null query matches nothing.
   */
  public override fun searchDatasource(query: String?): DataSource.Factory<Int, TWXProject> {
    // ORDER BY last_visit DESC puts the most recent visit first. Because last_visit holds epoch
    // milliseconds, a visit at 2000 sorts before one at 1000, and rows with NULL last_visit come
    // last.
    val _sql: String = "SELECT * FROM projects p WHERE (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')   ORDER BY  last_visit DESC"
    // Three placeholders, all filled with the same query value. acquire must be given 3 to match.
    val _statement: RoomSQLiteQuery = acquire(_sql, 3)
    var _argIndex: Int = 1
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    _argIndex = 2
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    _argIndex = 3
    if (query == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, query)
    }
    // Like the other factories, this one reuses one bound statement for every source it creates,
    // so all pages of one search use the same query text.
    return object : DataSource.Factory<Int, TWXProject>() {
        public override fun create(): DataSource<Int, TWXProject> = ProjectLimitOffsetDataSource(_statement, __db, "projects")
    }
  }

  /**
   * Pages through every row with no WHERE and no ORDER BY. The order between pages is whatever
   * SQLite returns, so it can change as rows change.
   */
  private fun _privateGetDatasource(): DataSource.Factory<Int, TWXProject> {
    val _sql: String = "SELECT * FROM projects"
    // acquire gets 0 because the SQL has no placeholders, and nothing is bound before the
    // statement is handed to the data source.
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    return object : DataSource.Factory<Int, TWXProject>() {
        // The sources made here differ from the search ones only in their statement. They decode
        // rows with the same convertRows and react to changes to projects in the same way.
        public override fun create(): DataSource<Int, TWXProject> = ProjectLimitOffsetDataSource(_statement, __db, "projects")
    }
  }

  /**
   * Public entry point that returns the factory from _privateGetDatasource unchanged. No query
   * runs until paging creates a source and loads a page.
   */
  public override fun getDatasource(): DataSource.Factory<Int, TWXProject> = _privateGetDatasource()

  /**
   * Builds a LiveData holding the project with the latest last_visit, or null when the table is
   * empty. No query runs here. The lambda runs when the LiveData is observed and again whenever
   * the projects table is reported changed. An insert that gives another project a newer
   * last_visit therefore updates the value without another call.
   */
  private fun _privateGetLastVisitedLiveData(): LiveData<TWXProject?> {
    // LIMIT 1 after ORDER BY last_visit DESC keeps only the newest visit. When rows tie on the
    // same value, SQLite decides which one is returned.
    val _sql: String = "SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1"
    // projects is the only table the query reads, so it is the only one listed. A change to a
    // table the SQL reads but which is not listed here would not trigger a rerun. inTransaction
    // false runs the query without a transaction.
    return __db.invalidationTracker.createLiveData(
      tableNames = arrayOf("projects"),
      inTransaction = false,
    ) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          // These lookups run on every rerun of the LiveData, since the lambda prepares a new
          // statement each time. Each rerun pays the name lookup once, before its single step.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfTitleFontId: Int = getColumnIndexOrThrow(_stmt,
              "title_font_id")
          val _columnIndexOfTabBarFontId: Int = getColumnIndexOrThrow(_stmt,
              "tab_bar_font_id")
          val _columnIndexOfIsFavourite: Int = getColumnIndexOrThrow(_stmt, "is_favourite")
          val _columnIndexOfLastVisit: Int = getColumnIndexOrThrow(_stmt, "last_visit")
          val _columnIndexOfQrCodeUri: Int = getColumnIndexOrThrow(_stmt, "qrCodeUri")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
          val _columnIndexOfJsonEtag: Int = getColumnIndexOrThrow(_stmt, "json_etag")
          val _columnIndexOfResourceEtag: Int = getColumnIndexOrThrow(_stmt, "resource_etag")
          val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
          val _columnIndexOfSubscriptionType: Int = getColumnIndexOrThrow(_stmt,
              "subscription_type")
          val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
          val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logo_url")
          val _columnIndexOfNavBarForegroundColor: Int = getColumnIndexOrThrow(_stmt,
              "nav_bar_foreground_color")
          val _columnIndexOfNavBarBackgroundColor: Int = getColumnIndexOrThrow(_stmt,
              "nav_bar_background_color")
          val _columnIndexOfNavBarTintColor: Int = getColumnIndexOrThrow(_stmt,
              "nav_bar_tint_color")
          val _columnIndexOfTabBarBackgroundColor: Int = getColumnIndexOrThrow(_stmt,
              "tab_bar_background_color")
          val _columnIndexOfTabBarForegroundColor: Int = getColumnIndexOrThrow(_stmt,
              "tab_bar_foreground_color")
          val _columnIndexOfAppTintColor: Int = getColumnIndexOrThrow(_stmt, "app_tint_color")
          val _columnIndexOfSupportEmail: Int = getColumnIndexOrThrow(_stmt, "support_email")
          val _columnIndexOfPromptForAppStoreRating: Int = getColumnIndexOrThrow(_stmt,
              "prompt_for_app_store_rating")
          val _columnIndexOfPromptForAppUpdates: Int = getColumnIndexOrThrow(_stmt,
              "prompt_for_app_updates")
          val _columnIndexOfAllowSocialSharing: Int = getColumnIndexOrThrow(_stmt,
              "allow_social_sharing")
          val _columnIndexOfGoogleAnalyticsKey: Int = getColumnIndexOrThrow(_stmt,
              "google_analytics_key")
          val _columnIndexOfNextFullReload: Int = getColumnIndexOrThrow(_stmt, "next_full_reload")
          val _columnIndexOfSupportedOrientations: Int = getColumnIndexOrThrow(_stmt,
              "supported_orientations")
          val _columnIndexOfEntitlementsUrl: Int = getColumnIndexOrThrow(_stmt,
              "entitlements_url")
          val _columnIndexOfEntitlementsUrlStyle: Int = getColumnIndexOrThrow(_stmt,
              "entitlements_url_style")
          val _columnIndexOfEntitlementsAutoLogout: Int = getColumnIndexOrThrow(_stmt,
              "entitlements_auto_logout")
          val _columnIndexOfEntitlementsLoginTitle: Int = getColumnIndexOrThrow(_stmt,
              "entitlements_login_title")
          val _columnIndexOfEntitlementsLogoutTitle: Int = getColumnIndexOrThrow(_stmt,
              "entitlements_logout_title")
          val _columnIndexOfEntitlementToken: Int = getColumnIndexOrThrow(_stmt, "entitlement_token")
          val _columnIndexOfTitleFontSize: Int = getColumnIndexOrThrow(_stmt, "title_font_size")
          val _columnIndexOfOfflineMode: Int = getColumnIndexOrThrow(_stmt, "offline_mode")
          val _columnIndexOfPrivacyPolicyButtonTitle: Int = getColumnIndexOrThrow(_stmt,
              "privacy_policy_button_title")
          val _columnIndexOfPrivacyPolicyUrl: Int = getColumnIndexOrThrow(_stmt, "privacy_policy_url")
          val _columnIndexOfKeepAllDataOffline: Int = getColumnIndexOrThrow(_stmt,
              "keep_all_data_offline")
          val _columnIndexOfEntitlementsLoginDescription: Int = getColumnIndexOrThrow(_stmt,
              "entitlements_login_description")
          val _columnIndexOfEntitlementsLogoutDescription: Int = getColumnIndexOrThrow(_stmt,
              "entitlements_logout_description")
          val _columnIndexOfSearchCellStyleId: Int = getColumnIndexOrThrow(_stmt,
              "search_cell_style_id")
          val _columnIndexOfSearchCollectionStyleId: Int = getColumnIndexOrThrow(_stmt,
              "search_collection_style_id")
          val _columnIndexOfDownloadsCellStyleId: Int = getColumnIndexOrThrow(_stmt,
              "downloads_cell_style_id")
          val _columnIndexOfDownloadsCollectionStyleId: Int = getColumnIndexOrThrow(_stmt,
              "downloads_collection_style_id")
          val _columnIndexOfLibraryCellStyleId: Int = getColumnIndexOrThrow(_stmt,
              "library_cell_style_id")
          val _columnIndexOfLibraryCollectionStyleId: Int = getColumnIndexOrThrow(_stmt,
              "library_collection_style_id")
          val _columnIndexOfUseHamburgerMenu: Int = getColumnIndexOrThrow(_stmt,
              "use_hamburger_menu")
          val _columnIndexOfUseTabBar: Int = getColumnIndexOrThrow(_stmt, "use_tab_bar")
          val _columnIndexOfHamburgerMenuWidth: Int = getColumnIndexOrThrow(_stmt,
              "hamburger_menu_width")
          val _columnIndexOfHamburgerMenuHeight: Int = getColumnIndexOrThrow(_stmt,
              "hamburger_menu_height")
          val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
          val _columnIndexOfShowUnpublished: Int = getColumnIndexOrThrow(_stmt,
              "show_unpublished")
          val _columnIndexOfBlurWhenInBackground: Int = getColumnIndexOrThrow(_stmt,
              "blur_when_in_background")
          val _columnIndexOfSavePdfReadPosition: Int = getColumnIndexOrThrow(_stmt,
              "save_pdf_read_position")
          val _columnIndexOfSendFullPdf: Int = getColumnIndexOrThrow(_stmt, "send_full_pdf")
          val _columnIndexOfSearchSortBy: Int = getColumnIndexOrThrow(_stmt, "search_sort_by")
          val _columnIndexOfSidebarIconUrl: Int = getColumnIndexOrThrow(_stmt, "sidebar_icon_url")
          // step is called at most once. true means a row exists and is decoded, and false means
          // the table is empty, which makes the LiveData value null.
          val _result: TWXProject?
          if (_stmt.step()) {
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpTitleFontId: String?
            if (_stmt.isNull(_columnIndexOfTitleFontId)) {
              _tmpTitleFontId = null
            } else {
              _tmpTitleFontId = _stmt.getText(_columnIndexOfTitleFontId)
            }
            val _tmpTabBarFontId: String?
            if (_stmt.isNull(_columnIndexOfTabBarFontId)) {
              _tmpTabBarFontId = null
            } else {
              _tmpTabBarFontId = _stmt.getText(_columnIndexOfTabBarFontId)
            }
            // The favourite flag decodes here the same way as in getAll. An observer sees true
            // after the flag is saved as 1 and the table change triggers a rerun.
            val _tmpIsFavourite: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfIsFavourite).toInt()
            _tmpIsFavourite = _tmp != 0
            val _tmpLastVisit: Date?
            val _tmp_1: Long?
            if (_stmt.isNull(_columnIndexOfLastVisit)) {
              _tmp_1 = null
            } else {
              _tmp_1 = _stmt.getLong(_columnIndexOfLastVisit)
            }
            // lastVisit is the column this query sorts on. The Date built here is the newest visit
            // in the table, unless every row holds NULL, in which case the converter receives
            // null.
            _tmpLastVisit = DateTypeConverter.toDate(_tmp_1)
            val _tmpQrCodeUri: String?
            if (_stmt.isNull(_columnIndexOfQrCodeUri)) {
              _tmpQrCodeUri = null
            } else {
              _tmpQrCodeUri = _stmt.getText(_columnIndexOfQrCodeUri)
            }
            val _tmpName: String?
            if (_stmt.isNull(_columnIndexOfName)) {
              _tmpName = null
            } else {
              _tmpName = _stmt.getText(_columnIndexOfName)
            }
            val _tmpMode: String?
            if (_stmt.isNull(_columnIndexOfMode)) {
              _tmpMode = null
            } else {
              _tmpMode = _stmt.getText(_columnIndexOfMode)
            }
            val _tmpJsonEtag: String?
            if (_stmt.isNull(_columnIndexOfJsonEtag)) {
              _tmpJsonEtag = null
            } else {
              _tmpJsonEtag = _stmt.getText(_columnIndexOfJsonEtag)
            }
            val _tmpResourceEtag: String?
            if (_stmt.isNull(_columnIndexOfResourceEtag)) {
              _tmpResourceEtag = null
            } else {
              _tmpResourceEtag = _stmt.getText(_columnIndexOfResourceEtag)
            }
            val _tmpTitle: String?
            if (_stmt.isNull(_columnIndexOfTitle)) {
              _tmpTitle = null
            } else {
              _tmpTitle = _stmt.getText(_columnIndexOfTitle)
            }
            val _tmpSubscriptionType: String?
            if (_stmt.isNull(_columnIndexOfSubscriptionType)) {
              _tmpSubscriptionType = null
            } else {
              _tmpSubscriptionType = _stmt.getText(_columnIndexOfSubscriptionType)
            }
            val _tmpSummary: String?
            if (_stmt.isNull(_columnIndexOfSummary)) {
              _tmpSummary = null
            } else {
              _tmpSummary = _stmt.getText(_columnIndexOfSummary)
            }
            val _tmpLogoUrl: String?
            if (_stmt.isNull(_columnIndexOfLogoUrl)) {
              _tmpLogoUrl = null
            } else {
              _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
            }
            val _tmpNavBarForegroundColor: String?
            if (_stmt.isNull(_columnIndexOfNavBarForegroundColor)) {
              _tmpNavBarForegroundColor = null
            } else {
              _tmpNavBarForegroundColor = _stmt.getText(_columnIndexOfNavBarForegroundColor)
            }
            val _tmpNavBarBackgroundColor: String?
            if (_stmt.isNull(_columnIndexOfNavBarBackgroundColor)) {
              _tmpNavBarBackgroundColor = null
            } else {
              _tmpNavBarBackgroundColor = _stmt.getText(_columnIndexOfNavBarBackgroundColor)
            }
            val _tmpNavBarTintColor: String?
            if (_stmt.isNull(_columnIndexOfNavBarTintColor)) {
              _tmpNavBarTintColor = null
            } else {
              _tmpNavBarTintColor = _stmt.getText(_columnIndexOfNavBarTintColor)
            }
            val _tmpTabBarBackgroundColor: String?
            if (_stmt.isNull(_columnIndexOfTabBarBackgroundColor)) {
              _tmpTabBarBackgroundColor = null
            } else {
              _tmpTabBarBackgroundColor = _stmt.getText(_columnIndexOfTabBarBackgroundColor)
            }
            val _tmpTabBarForegroundColor: String?
            if (_stmt.isNull(_columnIndexOfTabBarForegroundColor)) {
              _tmpTabBarForegroundColor = null
            } else {
              _tmpTabBarForegroundColor = _stmt.getText(_columnIndexOfTabBarForegroundColor)
            }
            val _tmpAppTintColor: String?
            if (_stmt.isNull(_columnIndexOfAppTintColor)) {
              _tmpAppTintColor = null
            } else {
              _tmpAppTintColor = _stmt.getText(_columnIndexOfAppTintColor)
            }
            val _tmpSupportEmail: String?
            if (_stmt.isNull(_columnIndexOfSupportEmail)) {
              _tmpSupportEmail = null
            } else {
              _tmpSupportEmail = _stmt.getText(_columnIndexOfSupportEmail)
            }
            val _tmpPromptForAppStoreRating: Boolean
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfPromptForAppStoreRating).toInt()
            _tmpPromptForAppStoreRating = _tmp_2 != 0
            val _tmpPromptForAppUpdates: Boolean
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfPromptForAppUpdates).toInt()
            _tmpPromptForAppUpdates = _tmp_3 != 0
            val _tmpAllowSocialSharing: Boolean
            val _tmp_4: Int
            _tmp_4 = _stmt.getLong(_columnIndexOfAllowSocialSharing).toInt()
            _tmpAllowSocialSharing = _tmp_4 != 0
            val _tmpGoogleAnalyticsKey: String?
            if (_stmt.isNull(_columnIndexOfGoogleAnalyticsKey)) {
              _tmpGoogleAnalyticsKey = null
            } else {
              _tmpGoogleAnalyticsKey = _stmt.getText(_columnIndexOfGoogleAnalyticsKey)
            }
            val _tmpNextFullReload: Date?
            val _tmp_5: Long?
            if (_stmt.isNull(_columnIndexOfNextFullReload)) {
              _tmp_5 = null
            } else {
              _tmp_5 = _stmt.getLong(_columnIndexOfNextFullReload)
            }
            // next_full_reload is read and converted like last_visit. It plays no part in choosing
            // which row this query returns.
            _tmpNextFullReload = DateTypeConverter.toDate(_tmp_5)
            val _tmpSupportedOrientations: String?
            if (_stmt.isNull(_columnIndexOfSupportedOrientations)) {
              _tmpSupportedOrientations = null
            } else {
              _tmpSupportedOrientations = _stmt.getText(_columnIndexOfSupportedOrientations)
            }
            val _tmpEntitlementsUrl: String?
            if (_stmt.isNull(_columnIndexOfEntitlementsUrl)) {
              _tmpEntitlementsUrl = null
            } else {
              _tmpEntitlementsUrl = _stmt.getText(_columnIndexOfEntitlementsUrl)
            }
            val _tmpEntitlementsUrlStyle: String?
            if (_stmt.isNull(_columnIndexOfEntitlementsUrlStyle)) {
              _tmpEntitlementsUrlStyle = null
            } else {
              _tmpEntitlementsUrlStyle = _stmt.getText(_columnIndexOfEntitlementsUrlStyle)
            }
            val _tmpEntitlementsAutoLogout: Boolean
            val _tmp_6: Int
            _tmp_6 = _stmt.getLong(_columnIndexOfEntitlementsAutoLogout).toInt()
            _tmpEntitlementsAutoLogout = _tmp_6 != 0
            val _tmpEntitlementsLoginTitle: String?
            if (_stmt.isNull(_columnIndexOfEntitlementsLoginTitle)) {
              _tmpEntitlementsLoginTitle = null
            } else {
              _tmpEntitlementsLoginTitle = _stmt.getText(_columnIndexOfEntitlementsLoginTitle)
            }
            val _tmpEntitlementsLogoutTitle: String?
            if (_stmt.isNull(_columnIndexOfEntitlementsLogoutTitle)) {
              _tmpEntitlementsLogoutTitle = null
            } else {
              _tmpEntitlementsLogoutTitle = _stmt.getText(_columnIndexOfEntitlementsLogoutTitle)
            }
            val _tmpEntitlementToken: String?
            if (_stmt.isNull(_columnIndexOfEntitlementToken)) {
              _tmpEntitlementToken = null
            } else {
              _tmpEntitlementToken = _stmt.getText(_columnIndexOfEntitlementToken)
            }
            val _tmpTitleFontSize: Float
            // The REAL value narrows to Float exactly as in the other readers, so an observer sees
            // the same font size that was inserted.
            _tmpTitleFontSize = _stmt.getDouble(_columnIndexOfTitleFontSize).toFloat()
            val _tmpOfflineMode: Boolean
            val _tmp_7: Int
            _tmp_7 = _stmt.getLong(_columnIndexOfOfflineMode).toInt()
            _tmpOfflineMode = _tmp_7 != 0
            val _tmpPrivacyPolicyButtonTitle: String?
            if (_stmt.isNull(_columnIndexOfPrivacyPolicyButtonTitle)) {
              _tmpPrivacyPolicyButtonTitle = null
            } else {
              _tmpPrivacyPolicyButtonTitle = _stmt.getText(_columnIndexOfPrivacyPolicyButtonTitle)
            }
            val _tmpPrivacyPolicyUrl: String?
            if (_stmt.isNull(_columnIndexOfPrivacyPolicyUrl)) {
              _tmpPrivacyPolicyUrl = null
            } else {
              _tmpPrivacyPolicyUrl = _stmt.getText(_columnIndexOfPrivacyPolicyUrl)
            }
            val _tmpKeepAllDataOffline: Boolean
            val _tmp_8: Int
            _tmp_8 = _stmt.getLong(_columnIndexOfKeepAllDataOffline).toInt()
            _tmpKeepAllDataOffline = _tmp_8 != 0
            val _tmpEntitlementsLoginDescription: String?
            if (_stmt.isNull(_columnIndexOfEntitlementsLoginDescription)) {
              _tmpEntitlementsLoginDescription = null
            } else {
              _tmpEntitlementsLoginDescription = _stmt.getText(_columnIndexOfEntitlementsLoginDescription)
            }
            val _tmpEntitlementsLogoutDescription: String?
            if (_stmt.isNull(_columnIndexOfEntitlementsLogoutDescription)) {
              _tmpEntitlementsLogoutDescription = null
            } else {
              _tmpEntitlementsLogoutDescription = _stmt.getText(_columnIndexOfEntitlementsLogoutDescription)
            }
            val _tmpSearchCellStyleId: String?
            if (_stmt.isNull(_columnIndexOfSearchCellStyleId)) {
              _tmpSearchCellStyleId = null
            } else {
              _tmpSearchCellStyleId = _stmt.getText(_columnIndexOfSearchCellStyleId)
            }
            val _tmpSearchCollectionStyleId: String?
            if (_stmt.isNull(_columnIndexOfSearchCollectionStyleId)) {
              _tmpSearchCollectionStyleId = null
            } else {
              _tmpSearchCollectionStyleId = _stmt.getText(_columnIndexOfSearchCollectionStyleId)
            }
            val _tmpDownloadsCellStyleId: String?
            if (_stmt.isNull(_columnIndexOfDownloadsCellStyleId)) {
              _tmpDownloadsCellStyleId = null
            } else {
              _tmpDownloadsCellStyleId = _stmt.getText(_columnIndexOfDownloadsCellStyleId)
            }
            val _tmpDownloadsCollectionStyleId: String?
            if (_stmt.isNull(_columnIndexOfDownloadsCollectionStyleId)) {
              _tmpDownloadsCollectionStyleId = null
            } else {
              _tmpDownloadsCollectionStyleId = _stmt.getText(_columnIndexOfDownloadsCollectionStyleId)
            }
            val _tmpLibraryCellStyleId: String?
            if (_stmt.isNull(_columnIndexOfLibraryCellStyleId)) {
              _tmpLibraryCellStyleId = null
            } else {
              _tmpLibraryCellStyleId = _stmt.getText(_columnIndexOfLibraryCellStyleId)
            }
            val _tmpLibraryCollectionStyleId: String?
            if (_stmt.isNull(_columnIndexOfLibraryCollectionStyleId)) {
              _tmpLibraryCollectionStyleId = null
            } else {
              _tmpLibraryCollectionStyleId = _stmt.getText(_columnIndexOfLibraryCollectionStyleId)
            }
            val _tmpUseHamburgerMenu: Boolean
            val _tmp_9: Int
            _tmp_9 = _stmt.getLong(_columnIndexOfUseHamburgerMenu).toInt()
            _tmpUseHamburgerMenu = _tmp_9 != 0
            val _tmpUseTabBar: Boolean
            val _tmp_10: Int
            _tmp_10 = _stmt.getLong(_columnIndexOfUseTabBar).toInt()
            _tmpUseTabBar = _tmp_10 != 0
            val _tmpHamburgerMenuWidth: Float
            // Width and height are read on every rerun. A change to either one comes through as
            // part of a new TWXProject, not as a change to the previous object.
            _tmpHamburgerMenuWidth = _stmt.getDouble(_columnIndexOfHamburgerMenuWidth).toFloat()
            val _tmpHamburgerMenuHeight: Float
            _tmpHamburgerMenuHeight = _stmt.getDouble(_columnIndexOfHamburgerMenuHeight).toFloat()
            // A NULL owner is kept as null. This query has no owner filter, so the newest visit
            // wins whoever owns it.
            val _tmpOwner: String?
            if (_stmt.isNull(_columnIndexOfOwner)) {
              _tmpOwner = null
            } else {
              _tmpOwner = _stmt.getText(_columnIndexOfOwner)
            }
            val _tmpShowUnpublished: Boolean
            val _tmp_11: Int
            _tmp_11 = _stmt.getLong(_columnIndexOfShowUnpublished).toInt()
            _tmpShowUnpublished = _tmp_11 != 0
            val _tmpBlurWhenInBackground: Boolean
            val _tmp_12: Int
            _tmp_12 = _stmt.getLong(_columnIndexOfBlurWhenInBackground).toInt()
            _tmpBlurWhenInBackground = _tmp_12 != 0
            val _tmpSavePdfReadPosition: Boolean
            val _tmp_13: Int
            _tmp_13 = _stmt.getLong(_columnIndexOfSavePdfReadPosition).toInt()
            _tmpSavePdfReadPosition = _tmp_13 != 0
            val _tmpSendFullPdf: Boolean
            val _tmp_14: Int
            _tmp_14 = _stmt.getLong(_columnIndexOfSendFullPdf).toInt()
            _tmpSendFullPdf = _tmp_14 != 0
            val _tmpSearchSortBy: String?
            if (_stmt.isNull(_columnIndexOfSearchSortBy)) {
              _tmpSearchSortBy = null
            } else {
              _tmpSearchSortBy = _stmt.getText(_columnIndexOfSearchSortBy)
            }
            val _tmpSidebarIconUrl: String?
            if (_stmt.isNull(_columnIndexOfSidebarIconUrl)) {
              _tmpSidebarIconUrl = null
            } else {
              _tmpSidebarIconUrl = _stmt.getText(_columnIndexOfSidebarIconUrl)
            }
            // A new TWXProject is built on every rerun, so observers get a fresh object each time
            // the table changes, even when its values are equal to the last one.
            _result = TWXProject(_tmpId,_tmpTitleFontId,_tmpTabBarFontId,_tmpIsFavourite,_tmpLastVisit,_tmpQrCodeUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpTabBarBackgroundColor,_tmpTabBarForegroundColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpPromptForAppUpdates,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpLibraryCellStyleId,_tmpLibraryCollectionStyleId,_tmpUseHamburgerMenu,_tmpUseTabBar,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground,_tmpSavePdfReadPosition,_tmpSendFullPdf,_tmpSearchSortBy,_tmpSidebarIconUrl)
          } else {
            // Reached when step returned false on the first call, which means the projects table
            // has no rows.
            _result = null
          }
          // The value of the lambda is what the LiveData emits: either the decoded project or
          // null.
          _result
        } finally {
          // Closes the statement after each run, whether decoding finished or threw, so every
          // rerun prepares its own.
          _stmt.close()
        }
    }
  }

  /**
   * Public entry point. Every call builds a new LiveData over the same query, and each one runs
   * the query separately when observed.
   */
  public override fun getLastVisitedLiveData(): LiveData<TWXProject?> = _privateGetLastVisitedLiveData()

  /**
   * Runs the same newest-visit query as the LiveData, but once and at once, blocking the caller.
   * The result is a snapshot that does not change when the table changes later, and null when the
   * table is empty.
   */
  private fun _privateGetLastVisitedProject(): TWXProject? {
    val _sql: String = "SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1"
    // Read-only with no transaction, the same mode getAll uses.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up once per call. The single row decoded below then uses them
        // directly.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitleFontId: Int = getColumnIndexOrThrow(_stmt, "title_font_id")
        val _columnIndexOfTabBarFontId: Int = getColumnIndexOrThrow(_stmt, "tab_bar_font_id")
        val _columnIndexOfIsFavourite: Int = getColumnIndexOrThrow(_stmt, "is_favourite")
        val _columnIndexOfLastVisit: Int = getColumnIndexOrThrow(_stmt, "last_visit")
        val _columnIndexOfQrCodeUri: Int = getColumnIndexOrThrow(_stmt, "qrCodeUri")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfJsonEtag: Int = getColumnIndexOrThrow(_stmt, "json_etag")
        val _columnIndexOfResourceEtag: Int = getColumnIndexOrThrow(_stmt, "resource_etag")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubscriptionType: Int = getColumnIndexOrThrow(_stmt, "subscription_type")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logo_url")
        val _columnIndexOfNavBarForegroundColor: Int = getColumnIndexOrThrow(_stmt, "nav_bar_foreground_color")
        val _columnIndexOfNavBarBackgroundColor: Int = getColumnIndexOrThrow(_stmt, "nav_bar_background_color")
        val _columnIndexOfNavBarTintColor: Int = getColumnIndexOrThrow(_stmt, "nav_bar_tint_color")
        val _columnIndexOfTabBarBackgroundColor: Int = getColumnIndexOrThrow(_stmt, "tab_bar_background_color")
        val _columnIndexOfTabBarForegroundColor: Int = getColumnIndexOrThrow(_stmt, "tab_bar_foreground_color")
        val _columnIndexOfAppTintColor: Int = getColumnIndexOrThrow(_stmt, "app_tint_color")
        val _columnIndexOfSupportEmail: Int = getColumnIndexOrThrow(_stmt, "support_email")
        val _columnIndexOfPromptForAppStoreRating: Int = getColumnIndexOrThrow(_stmt, "prompt_for_app_store_rating")
        val _columnIndexOfPromptForAppUpdates: Int = getColumnIndexOrThrow(_stmt, "prompt_for_app_updates")
        val _columnIndexOfAllowSocialSharing: Int = getColumnIndexOrThrow(_stmt, "allow_social_sharing")
        val _columnIndexOfGoogleAnalyticsKey: Int = getColumnIndexOrThrow(_stmt, "google_analytics_key")
        val _columnIndexOfNextFullReload: Int = getColumnIndexOrThrow(_stmt, "next_full_reload")
        val _columnIndexOfSupportedOrientations: Int = getColumnIndexOrThrow(_stmt, "supported_orientations")
        val _columnIndexOfEntitlementsUrl: Int = getColumnIndexOrThrow(_stmt, "entitlements_url")
        val _columnIndexOfEntitlementsUrlStyle: Int = getColumnIndexOrThrow(_stmt, "entitlements_url_style")
        val _columnIndexOfEntitlementsAutoLogout: Int = getColumnIndexOrThrow(_stmt, "entitlements_auto_logout")
        val _columnIndexOfEntitlementsLoginTitle: Int = getColumnIndexOrThrow(_stmt, "entitlements_login_title")
        val _columnIndexOfEntitlementsLogoutTitle: Int = getColumnIndexOrThrow(_stmt, "entitlements_logout_title")
        val _columnIndexOfEntitlementToken: Int = getColumnIndexOrThrow(_stmt, "entitlement_token")
        val _columnIndexOfTitleFontSize: Int = getColumnIndexOrThrow(_stmt, "title_font_size")
        val _columnIndexOfOfflineMode: Int = getColumnIndexOrThrow(_stmt, "offline_mode")
        val _columnIndexOfPrivacyPolicyButtonTitle: Int = getColumnIndexOrThrow(_stmt, "privacy_policy_button_title")
        val _columnIndexOfPrivacyPolicyUrl: Int = getColumnIndexOrThrow(_stmt, "privacy_policy_url")
        val _columnIndexOfKeepAllDataOffline: Int = getColumnIndexOrThrow(_stmt, "keep_all_data_offline")
        val _columnIndexOfEntitlementsLoginDescription: Int = getColumnIndexOrThrow(_stmt, "entitlements_login_description")
        val _columnIndexOfEntitlementsLogoutDescription: Int = getColumnIndexOrThrow(_stmt, "entitlements_logout_description")
        val _columnIndexOfSearchCellStyleId: Int = getColumnIndexOrThrow(_stmt, "search_cell_style_id")
        val _columnIndexOfSearchCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "search_collection_style_id")
        val _columnIndexOfDownloadsCellStyleId: Int = getColumnIndexOrThrow(_stmt, "downloads_cell_style_id")
        val _columnIndexOfDownloadsCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "downloads_collection_style_id")
        val _columnIndexOfLibraryCellStyleId: Int = getColumnIndexOrThrow(_stmt, "library_cell_style_id")
        val _columnIndexOfLibraryCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "library_collection_style_id")
        val _columnIndexOfUseHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "use_hamburger_menu")
        val _columnIndexOfUseTabBar: Int = getColumnIndexOrThrow(_stmt, "use_tab_bar")
        val _columnIndexOfHamburgerMenuWidth: Int = getColumnIndexOrThrow(_stmt, "hamburger_menu_width")
        val _columnIndexOfHamburgerMenuHeight: Int = getColumnIndexOrThrow(_stmt, "hamburger_menu_height")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfShowUnpublished: Int = getColumnIndexOrThrow(_stmt, "show_unpublished")
        val _columnIndexOfBlurWhenInBackground: Int = getColumnIndexOrThrow(_stmt, "blur_when_in_background")
        val _columnIndexOfSavePdfReadPosition: Int = getColumnIndexOrThrow(_stmt, "save_pdf_read_position")
        val _columnIndexOfSendFullPdf: Int = getColumnIndexOrThrow(_stmt, "send_full_pdf")
        val _columnIndexOfSearchSortBy: Int = getColumnIndexOrThrow(_stmt, "search_sort_by")
        val _columnIndexOfSidebarIconUrl: Int = getColumnIndexOrThrow(_stmt, "sidebar_icon_url")
        // Assigned on exactly one of the two branches below, so it is never left unset when the
        // block returns it.
        val _result: TWXProject?
        if (_stmt.step()) {
          val _tmpId: String
          // id comes from getText without a NULL test, as in the other readers, because the
          // property is non-null.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitleFontId: String?
          if (_stmt.isNull(_columnIndexOfTitleFontId)) {
            _tmpTitleFontId = null
          } else {
            _tmpTitleFontId = _stmt.getText(_columnIndexOfTitleFontId)
          }
          val _tmpTabBarFontId: String?
          if (_stmt.isNull(_columnIndexOfTabBarFontId)) {
            _tmpTabBarFontId = null
          } else {
            _tmpTabBarFontId = _stmt.getText(_columnIndexOfTabBarFontId)
          }
          // Stored 1 reads as true and 0 as false, matching what insert wrote for the
          // newest-visited project.
          val _tmpIsFavourite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavourite).toInt()
          _tmpIsFavourite = _tmp != 0
          val _tmpLastVisit: Date?
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfLastVisit)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfLastVisit)
          }
          // This Date comes from the column the query sorts by. Unless every row holds NULL, it is
          // the largest last_visit in the table.
          _tmpLastVisit = DateTypeConverter.toDate(_tmp_1)
          val _tmpQrCodeUri: String?
          if (_stmt.isNull(_columnIndexOfQrCodeUri)) {
            _tmpQrCodeUri = null
          } else {
            _tmpQrCodeUri = _stmt.getText(_columnIndexOfQrCodeUri)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpMode: String?
          if (_stmt.isNull(_columnIndexOfMode)) {
            _tmpMode = null
          } else {
            _tmpMode = _stmt.getText(_columnIndexOfMode)
          }
          val _tmpJsonEtag: String?
          if (_stmt.isNull(_columnIndexOfJsonEtag)) {
            _tmpJsonEtag = null
          } else {
            _tmpJsonEtag = _stmt.getText(_columnIndexOfJsonEtag)
          }
          val _tmpResourceEtag: String?
          if (_stmt.isNull(_columnIndexOfResourceEtag)) {
            _tmpResourceEtag = null
          } else {
            _tmpResourceEtag = _stmt.getText(_columnIndexOfResourceEtag)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpSubscriptionType: String?
          if (_stmt.isNull(_columnIndexOfSubscriptionType)) {
            _tmpSubscriptionType = null
          } else {
            _tmpSubscriptionType = _stmt.getText(_columnIndexOfSubscriptionType)
          }
          val _tmpSummary: String?
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _tmpSummary = null
          } else {
            _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          }
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpNavBarForegroundColor: String?
          if (_stmt.isNull(_columnIndexOfNavBarForegroundColor)) {
            _tmpNavBarForegroundColor = null
          } else {
            _tmpNavBarForegroundColor = _stmt.getText(_columnIndexOfNavBarForegroundColor)
          }
          val _tmpNavBarBackgroundColor: String?
          if (_stmt.isNull(_columnIndexOfNavBarBackgroundColor)) {
            _tmpNavBarBackgroundColor = null
          } else {
            _tmpNavBarBackgroundColor = _stmt.getText(_columnIndexOfNavBarBackgroundColor)
          }
          val _tmpNavBarTintColor: String?
          if (_stmt.isNull(_columnIndexOfNavBarTintColor)) {
            _tmpNavBarTintColor = null
          } else {
            _tmpNavBarTintColor = _stmt.getText(_columnIndexOfNavBarTintColor)
          }
          val _tmpTabBarBackgroundColor: String?
          if (_stmt.isNull(_columnIndexOfTabBarBackgroundColor)) {
            _tmpTabBarBackgroundColor = null
          } else {
            _tmpTabBarBackgroundColor = _stmt.getText(_columnIndexOfTabBarBackgroundColor)
          }
          val _tmpTabBarForegroundColor: String?
          if (_stmt.isNull(_columnIndexOfTabBarForegroundColor)) {
            _tmpTabBarForegroundColor = null
          } else {
            _tmpTabBarForegroundColor = _stmt.getText(_columnIndexOfTabBarForegroundColor)
          }
          val _tmpAppTintColor: String?
          if (_stmt.isNull(_columnIndexOfAppTintColor)) {
            _tmpAppTintColor = null
          } else {
            _tmpAppTintColor = _stmt.getText(_columnIndexOfAppTintColor)
          }
          val _tmpSupportEmail: String?
          if (_stmt.isNull(_columnIndexOfSupportEmail)) {
            _tmpSupportEmail = null
          } else {
            _tmpSupportEmail = _stmt.getText(_columnIndexOfSupportEmail)
          }
          val _tmpPromptForAppStoreRating: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPromptForAppStoreRating).toInt()
          _tmpPromptForAppStoreRating = _tmp_2 != 0
          val _tmpPromptForAppUpdates: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfPromptForAppUpdates).toInt()
          _tmpPromptForAppUpdates = _tmp_3 != 0
          val _tmpAllowSocialSharing: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAllowSocialSharing).toInt()
          _tmpAllowSocialSharing = _tmp_4 != 0
          val _tmpGoogleAnalyticsKey: String?
          if (_stmt.isNull(_columnIndexOfGoogleAnalyticsKey)) {
            _tmpGoogleAnalyticsKey = null
          } else {
            _tmpGoogleAnalyticsKey = _stmt.getText(_columnIndexOfGoogleAnalyticsKey)
          }
          val _tmpNextFullReload: Date?
          val _tmp_5: Long?
          if (_stmt.isNull(_columnIndexOfNextFullReload)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfNextFullReload)
          }
          // next_full_reload is converted independently of last_visit. A project can have a visit
          // time and no reload time, or the reverse.
          _tmpNextFullReload = DateTypeConverter.toDate(_tmp_5)
          val _tmpSupportedOrientations: String?
          if (_stmt.isNull(_columnIndexOfSupportedOrientations)) {
            _tmpSupportedOrientations = null
          } else {
            _tmpSupportedOrientations = _stmt.getText(_columnIndexOfSupportedOrientations)
          }
          val _tmpEntitlementsUrl: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsUrl)) {
            _tmpEntitlementsUrl = null
          } else {
            _tmpEntitlementsUrl = _stmt.getText(_columnIndexOfEntitlementsUrl)
          }
          val _tmpEntitlementsUrlStyle: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsUrlStyle)) {
            _tmpEntitlementsUrlStyle = null
          } else {
            _tmpEntitlementsUrlStyle = _stmt.getText(_columnIndexOfEntitlementsUrlStyle)
          }
          val _tmpEntitlementsAutoLogout: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfEntitlementsAutoLogout).toInt()
          _tmpEntitlementsAutoLogout = _tmp_6 != 0
          val _tmpEntitlementsLoginTitle: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLoginTitle)) {
            _tmpEntitlementsLoginTitle = null
          } else {
            _tmpEntitlementsLoginTitle = _stmt.getText(_columnIndexOfEntitlementsLoginTitle)
          }
          val _tmpEntitlementsLogoutTitle: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLogoutTitle)) {
            _tmpEntitlementsLogoutTitle = null
          } else {
            _tmpEntitlementsLogoutTitle = _stmt.getText(_columnIndexOfEntitlementsLogoutTitle)
          }
          val _tmpEntitlementToken: String?
          if (_stmt.isNull(_columnIndexOfEntitlementToken)) {
            _tmpEntitlementToken = null
          } else {
            _tmpEntitlementToken = _stmt.getText(_columnIndexOfEntitlementToken)
          }
          val _tmpTitleFontSize: Float
          // The Double read here narrows back to the Float that insert stored.
          _tmpTitleFontSize = _stmt.getDouble(_columnIndexOfTitleFontSize).toFloat()
          val _tmpOfflineMode: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfOfflineMode).toInt()
          _tmpOfflineMode = _tmp_7 != 0
          val _tmpPrivacyPolicyButtonTitle: String?
          if (_stmt.isNull(_columnIndexOfPrivacyPolicyButtonTitle)) {
            _tmpPrivacyPolicyButtonTitle = null
          } else {
            _tmpPrivacyPolicyButtonTitle = _stmt.getText(_columnIndexOfPrivacyPolicyButtonTitle)
          }
          val _tmpPrivacyPolicyUrl: String?
          if (_stmt.isNull(_columnIndexOfPrivacyPolicyUrl)) {
            _tmpPrivacyPolicyUrl = null
          } else {
            _tmpPrivacyPolicyUrl = _stmt.getText(_columnIndexOfPrivacyPolicyUrl)
          }
          val _tmpKeepAllDataOffline: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfKeepAllDataOffline).toInt()
          _tmpKeepAllDataOffline = _tmp_8 != 0
          val _tmpEntitlementsLoginDescription: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLoginDescription)) {
            _tmpEntitlementsLoginDescription = null
          } else {
            _tmpEntitlementsLoginDescription = _stmt.getText(_columnIndexOfEntitlementsLoginDescription)
          }
          val _tmpEntitlementsLogoutDescription: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLogoutDescription)) {
            _tmpEntitlementsLogoutDescription = null
          } else {
            _tmpEntitlementsLogoutDescription = _stmt.getText(_columnIndexOfEntitlementsLogoutDescription)
          }
          val _tmpSearchCellStyleId: String?
          if (_stmt.isNull(_columnIndexOfSearchCellStyleId)) {
            _tmpSearchCellStyleId = null
          } else {
            _tmpSearchCellStyleId = _stmt.getText(_columnIndexOfSearchCellStyleId)
          }
          val _tmpSearchCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfSearchCollectionStyleId)) {
            _tmpSearchCollectionStyleId = null
          } else {
            _tmpSearchCollectionStyleId = _stmt.getText(_columnIndexOfSearchCollectionStyleId)
          }
          val _tmpDownloadsCellStyleId: String?
          if (_stmt.isNull(_columnIndexOfDownloadsCellStyleId)) {
            _tmpDownloadsCellStyleId = null
          } else {
            _tmpDownloadsCellStyleId = _stmt.getText(_columnIndexOfDownloadsCellStyleId)
          }
          val _tmpDownloadsCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfDownloadsCollectionStyleId)) {
            _tmpDownloadsCollectionStyleId = null
          } else {
            _tmpDownloadsCollectionStyleId = _stmt.getText(_columnIndexOfDownloadsCollectionStyleId)
          }
          val _tmpLibraryCellStyleId: String?
          if (_stmt.isNull(_columnIndexOfLibraryCellStyleId)) {
            _tmpLibraryCellStyleId = null
          } else {
            _tmpLibraryCellStyleId = _stmt.getText(_columnIndexOfLibraryCellStyleId)
          }
          val _tmpLibraryCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfLibraryCollectionStyleId)) {
            _tmpLibraryCollectionStyleId = null
          } else {
            _tmpLibraryCollectionStyleId = _stmt.getText(_columnIndexOfLibraryCollectionStyleId)
          }
          val _tmpUseHamburgerMenu: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseHamburgerMenu).toInt()
          _tmpUseHamburgerMenu = _tmp_9 != 0
          val _tmpUseTabBar: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfUseTabBar).toInt()
          _tmpUseTabBar = _tmp_10 != 0
          val _tmpHamburgerMenuWidth: Float
          // Width and height narrow the same way as titleFontSize.
          _tmpHamburgerMenuWidth = _stmt.getDouble(_columnIndexOfHamburgerMenuWidth).toFloat()
          val _tmpHamburgerMenuHeight: Float
          _tmpHamburgerMenuHeight = _stmt.getDouble(_columnIndexOfHamburgerMenuHeight).toFloat()
          // A NULL owner comes back as null. This method returns the newest row whoever owns it.
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpShowUnpublished: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfShowUnpublished).toInt()
          _tmpShowUnpublished = _tmp_11 != 0
          val _tmpBlurWhenInBackground: Boolean
          val _tmp_12: Int
          _tmp_12 = _stmt.getLong(_columnIndexOfBlurWhenInBackground).toInt()
          _tmpBlurWhenInBackground = _tmp_12 != 0
          val _tmpSavePdfReadPosition: Boolean
          val _tmp_13: Int
          _tmp_13 = _stmt.getLong(_columnIndexOfSavePdfReadPosition).toInt()
          _tmpSavePdfReadPosition = _tmp_13 != 0
          val _tmpSendFullPdf: Boolean
          val _tmp_14: Int
          _tmp_14 = _stmt.getLong(_columnIndexOfSendFullPdf).toInt()
          _tmpSendFullPdf = _tmp_14 != 0
          val _tmpSearchSortBy: String?
          if (_stmt.isNull(_columnIndexOfSearchSortBy)) {
            _tmpSearchSortBy = null
          } else {
            _tmpSearchSortBy = _stmt.getText(_columnIndexOfSearchSortBy)
          }
          val _tmpSidebarIconUrl: String?
          if (_stmt.isNull(_columnIndexOfSidebarIconUrl)) {
            _tmpSidebarIconUrl = null
          } else {
            _tmpSidebarIconUrl = _stmt.getText(_columnIndexOfSidebarIconUrl)
          }
          // Uses the same constructor order as every other reader, so a change to the TWXProject
          // constructor must be mirrored here too.
          _result = TWXProject(_tmpId,_tmpTitleFontId,_tmpTabBarFontId,_tmpIsFavourite,_tmpLastVisit,_tmpQrCodeUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpTabBarBackgroundColor,_tmpTabBarForegroundColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpPromptForAppUpdates,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpLibraryCellStyleId,_tmpLibraryCollectionStyleId,_tmpUseHamburgerMenu,_tmpUseTabBar,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground,_tmpSavePdfReadPosition,_tmpSendFullPdf,_tmpSearchSortBy,_tmpSidebarIconUrl)
        } else {
          // An empty table makes the first step return false, and the caller gets null.
          _result = null
        }
        // The block's result is what performBlocking returns to getLastVisitedProject.
        _result
      } finally {
        // The statement is closed after the single row is read, or after a decoding error.
        _stmt.close()
      }
    }
  }

  /**
   * Public entry point that adds nothing to _privateGetLastVisitedProject. It blocks the calling
   * thread for one query.
   */
  public override fun getLastVisitedProject(): TWXProject? = _privateGetLastVisitedProject()

  /**
   * Looks up the row whose id equals the argument and returns null when none matches. A null id
   * binds NULL, and id=NULL is never true, so a null id returns null without error.
   */
  public override fun getProjectById(id: String?): TWXProject? {
    val _sql: String = "SELECT * FROM projects WHERE id=?"
    // Read-only with no transaction, so the result reflects the table as it is when the statement
    // steps.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Only one placeholder exists, so the index stays 1.
        var _argIndex: Int = 1
        // The binding is set before the column lookups. The lookups read only the result's column
        // names, which do not depend on the bound value.
        if (id == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, id)
        }
        // Positions are resolved per call, after binding and before the single step.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitleFontId: Int = getColumnIndexOrThrow(_stmt, "title_font_id")
        val _columnIndexOfTabBarFontId: Int = getColumnIndexOrThrow(_stmt, "tab_bar_font_id")
        val _columnIndexOfIsFavourite: Int = getColumnIndexOrThrow(_stmt, "is_favourite")
        val _columnIndexOfLastVisit: Int = getColumnIndexOrThrow(_stmt, "last_visit")
        val _columnIndexOfQrCodeUri: Int = getColumnIndexOrThrow(_stmt, "qrCodeUri")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfJsonEtag: Int = getColumnIndexOrThrow(_stmt, "json_etag")
        val _columnIndexOfResourceEtag: Int = getColumnIndexOrThrow(_stmt, "resource_etag")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubscriptionType: Int = getColumnIndexOrThrow(_stmt, "subscription_type")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logo_url")
        val _columnIndexOfNavBarForegroundColor: Int = getColumnIndexOrThrow(_stmt, "nav_bar_foreground_color")
        val _columnIndexOfNavBarBackgroundColor: Int = getColumnIndexOrThrow(_stmt, "nav_bar_background_color")
        val _columnIndexOfNavBarTintColor: Int = getColumnIndexOrThrow(_stmt, "nav_bar_tint_color")
        val _columnIndexOfTabBarBackgroundColor: Int = getColumnIndexOrThrow(_stmt, "tab_bar_background_color")
        val _columnIndexOfTabBarForegroundColor: Int = getColumnIndexOrThrow(_stmt, "tab_bar_foreground_color")
        val _columnIndexOfAppTintColor: Int = getColumnIndexOrThrow(_stmt, "app_tint_color")
        val _columnIndexOfSupportEmail: Int = getColumnIndexOrThrow(_stmt, "support_email")
        val _columnIndexOfPromptForAppStoreRating: Int = getColumnIndexOrThrow(_stmt, "prompt_for_app_store_rating")
        val _columnIndexOfPromptForAppUpdates: Int = getColumnIndexOrThrow(_stmt, "prompt_for_app_updates")
        val _columnIndexOfAllowSocialSharing: Int = getColumnIndexOrThrow(_stmt, "allow_social_sharing")
        val _columnIndexOfGoogleAnalyticsKey: Int = getColumnIndexOrThrow(_stmt, "google_analytics_key")
        val _columnIndexOfNextFullReload: Int = getColumnIndexOrThrow(_stmt, "next_full_reload")
        val _columnIndexOfSupportedOrientations: Int = getColumnIndexOrThrow(_stmt, "supported_orientations")
        val _columnIndexOfEntitlementsUrl: Int = getColumnIndexOrThrow(_stmt, "entitlements_url")
        val _columnIndexOfEntitlementsUrlStyle: Int = getColumnIndexOrThrow(_stmt, "entitlements_url_style")
        val _columnIndexOfEntitlementsAutoLogout: Int = getColumnIndexOrThrow(_stmt, "entitlements_auto_logout")
        val _columnIndexOfEntitlementsLoginTitle: Int = getColumnIndexOrThrow(_stmt, "entitlements_login_title")
        val _columnIndexOfEntitlementsLogoutTitle: Int = getColumnIndexOrThrow(_stmt, "entitlements_logout_title")
        val _columnIndexOfEntitlementToken: Int = getColumnIndexOrThrow(_stmt, "entitlement_token")
        val _columnIndexOfTitleFontSize: Int = getColumnIndexOrThrow(_stmt, "title_font_size")
        val _columnIndexOfOfflineMode: Int = getColumnIndexOrThrow(_stmt, "offline_mode")
        val _columnIndexOfPrivacyPolicyButtonTitle: Int = getColumnIndexOrThrow(_stmt, "privacy_policy_button_title")
        val _columnIndexOfPrivacyPolicyUrl: Int = getColumnIndexOrThrow(_stmt, "privacy_policy_url")
        val _columnIndexOfKeepAllDataOffline: Int = getColumnIndexOrThrow(_stmt, "keep_all_data_offline")
        val _columnIndexOfEntitlementsLoginDescription: Int = getColumnIndexOrThrow(_stmt, "entitlements_login_description")
        val _columnIndexOfEntitlementsLogoutDescription: Int = getColumnIndexOrThrow(_stmt, "entitlements_logout_description")
        val _columnIndexOfSearchCellStyleId: Int = getColumnIndexOrThrow(_stmt, "search_cell_style_id")
        val _columnIndexOfSearchCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "search_collection_style_id")
        val _columnIndexOfDownloadsCellStyleId: Int = getColumnIndexOrThrow(_stmt, "downloads_cell_style_id")
        val _columnIndexOfDownloadsCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "downloads_collection_style_id")
        val _columnIndexOfLibraryCellStyleId: Int = getColumnIndexOrThrow(_stmt, "library_cell_style_id")
        val _columnIndexOfLibraryCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "library_collection_style_id")
        val _columnIndexOfUseHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "use_hamburger_menu")
        val _columnIndexOfUseTabBar: Int = getColumnIndexOrThrow(_stmt, "use_tab_bar")
        val _columnIndexOfHamburgerMenuWidth: Int = getColumnIndexOrThrow(_stmt, "hamburger_menu_width")
        val _columnIndexOfHamburgerMenuHeight: Int = getColumnIndexOrThrow(_stmt, "hamburger_menu_height")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfShowUnpublished: Int = getColumnIndexOrThrow(_stmt, "show_unpublished")
        val _columnIndexOfBlurWhenInBackground: Int = getColumnIndexOrThrow(_stmt, "blur_when_in_background")
        val _columnIndexOfSavePdfReadPosition: Int = getColumnIndexOrThrow(_stmt, "save_pdf_read_position")
        val _columnIndexOfSendFullPdf: Int = getColumnIndexOrThrow(_stmt, "send_full_pdf")
        val _columnIndexOfSearchSortBy: Int = getColumnIndexOrThrow(_stmt, "search_sort_by")
        val _columnIndexOfSidebarIconUrl: Int = getColumnIndexOrThrow(_stmt, "sidebar_icon_url")
        // Only the first step is taken. If more than one row carried this id, only the first one
        // returned would be decoded.
        val _result: TWXProject?
        if (_stmt.step()) {
          val _tmpId: String
          // The id read back equals the argument, since the WHERE clause matched on it.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitleFontId: String?
          if (_stmt.isNull(_columnIndexOfTitleFontId)) {
            _tmpTitleFontId = null
          } else {
            _tmpTitleFontId = _stmt.getText(_columnIndexOfTitleFontId)
          }
          val _tmpTabBarFontId: String?
          if (_stmt.isNull(_columnIndexOfTabBarFontId)) {
            _tmpTabBarFontId = null
          } else {
            _tmpTabBarFontId = _stmt.getText(_columnIndexOfTabBarFontId)
          }
          // Flags decode from 1 or 0 as in every other reader.
          val _tmpIsFavourite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavourite).toInt()
          _tmpIsFavourite = _tmp != 0
          val _tmpLastVisit: Date?
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfLastVisit)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfLastVisit)
          }
          // The visit time is converted through DateTypeConverter.toDate. A NULL cell reaches the
          // converter as null.
          _tmpLastVisit = DateTypeConverter.toDate(_tmp_1)
          val _tmpQrCodeUri: String?
          if (_stmt.isNull(_columnIndexOfQrCodeUri)) {
            _tmpQrCodeUri = null
          } else {
            _tmpQrCodeUri = _stmt.getText(_columnIndexOfQrCodeUri)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpMode: String?
          if (_stmt.isNull(_columnIndexOfMode)) {
            _tmpMode = null
          } else {
            _tmpMode = _stmt.getText(_columnIndexOfMode)
          }
          val _tmpJsonEtag: String?
          if (_stmt.isNull(_columnIndexOfJsonEtag)) {
            _tmpJsonEtag = null
          } else {
            _tmpJsonEtag = _stmt.getText(_columnIndexOfJsonEtag)
          }
          val _tmpResourceEtag: String?
          if (_stmt.isNull(_columnIndexOfResourceEtag)) {
            _tmpResourceEtag = null
          } else {
            _tmpResourceEtag = _stmt.getText(_columnIndexOfResourceEtag)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpSubscriptionType: String?
          if (_stmt.isNull(_columnIndexOfSubscriptionType)) {
            _tmpSubscriptionType = null
          } else {
            _tmpSubscriptionType = _stmt.getText(_columnIndexOfSubscriptionType)
          }
          val _tmpSummary: String?
          if (_stmt.isNull(_columnIndexOfSummary)) {
            _tmpSummary = null
          } else {
            _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          }
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpNavBarForegroundColor: String?
          if (_stmt.isNull(_columnIndexOfNavBarForegroundColor)) {
            _tmpNavBarForegroundColor = null
          } else {
            _tmpNavBarForegroundColor = _stmt.getText(_columnIndexOfNavBarForegroundColor)
          }
          val _tmpNavBarBackgroundColor: String?
          if (_stmt.isNull(_columnIndexOfNavBarBackgroundColor)) {
            _tmpNavBarBackgroundColor = null
          } else {
            _tmpNavBarBackgroundColor = _stmt.getText(_columnIndexOfNavBarBackgroundColor)
          }
          val _tmpNavBarTintColor: String?
          if (_stmt.isNull(_columnIndexOfNavBarTintColor)) {
            _tmpNavBarTintColor = null
          } else {
            _tmpNavBarTintColor = _stmt.getText(_columnIndexOfNavBarTintColor)
          }
          val _tmpTabBarBackgroundColor: String?
          if (_stmt.isNull(_columnIndexOfTabBarBackgroundColor)) {
            _tmpTabBarBackgroundColor = null
          } else {
            _tmpTabBarBackgroundColor = _stmt.getText(_columnIndexOfTabBarBackgroundColor)
          }
          val _tmpTabBarForegroundColor: String?
          if (_stmt.isNull(_columnIndexOfTabBarForegroundColor)) {
            _tmpTabBarForegroundColor = null
          } else {
            _tmpTabBarForegroundColor = _stmt.getText(_columnIndexOfTabBarForegroundColor)
          }
          val _tmpAppTintColor: String?
          if (_stmt.isNull(_columnIndexOfAppTintColor)) {
            _tmpAppTintColor = null
          } else {
            _tmpAppTintColor = _stmt.getText(_columnIndexOfAppTintColor)
          }
          val _tmpSupportEmail: String?
          if (_stmt.isNull(_columnIndexOfSupportEmail)) {
            _tmpSupportEmail = null
          } else {
            _tmpSupportEmail = _stmt.getText(_columnIndexOfSupportEmail)
          }
          val _tmpPromptForAppStoreRating: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPromptForAppStoreRating).toInt()
          _tmpPromptForAppStoreRating = _tmp_2 != 0
          val _tmpPromptForAppUpdates: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfPromptForAppUpdates).toInt()
          _tmpPromptForAppUpdates = _tmp_3 != 0
          val _tmpAllowSocialSharing: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAllowSocialSharing).toInt()
          _tmpAllowSocialSharing = _tmp_4 != 0
          val _tmpGoogleAnalyticsKey: String?
          if (_stmt.isNull(_columnIndexOfGoogleAnalyticsKey)) {
            _tmpGoogleAnalyticsKey = null
          } else {
            _tmpGoogleAnalyticsKey = _stmt.getText(_columnIndexOfGoogleAnalyticsKey)
          }
          val _tmpNextFullReload: Date?
          val _tmp_5: Long?
          if (_stmt.isNull(_columnIndexOfNextFullReload)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfNextFullReload)
          }
          // next_full_reload is converted the same way. It is independent of last_visit.
          _tmpNextFullReload = DateTypeConverter.toDate(_tmp_5)
          val _tmpSupportedOrientations: String?
          if (_stmt.isNull(_columnIndexOfSupportedOrientations)) {
            _tmpSupportedOrientations = null
          } else {
            _tmpSupportedOrientations = _stmt.getText(_columnIndexOfSupportedOrientations)
          }
          val _tmpEntitlementsUrl: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsUrl)) {
            _tmpEntitlementsUrl = null
          } else {
            _tmpEntitlementsUrl = _stmt.getText(_columnIndexOfEntitlementsUrl)
          }
          val _tmpEntitlementsUrlStyle: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsUrlStyle)) {
            _tmpEntitlementsUrlStyle = null
          } else {
            _tmpEntitlementsUrlStyle = _stmt.getText(_columnIndexOfEntitlementsUrlStyle)
          }
          val _tmpEntitlementsAutoLogout: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfEntitlementsAutoLogout).toInt()
          _tmpEntitlementsAutoLogout = _tmp_6 != 0
          val _tmpEntitlementsLoginTitle: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLoginTitle)) {
            _tmpEntitlementsLoginTitle = null
          } else {
            _tmpEntitlementsLoginTitle = _stmt.getText(_columnIndexOfEntitlementsLoginTitle)
          }
          val _tmpEntitlementsLogoutTitle: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLogoutTitle)) {
            _tmpEntitlementsLogoutTitle = null
          } else {
            _tmpEntitlementsLogoutTitle = _stmt.getText(_columnIndexOfEntitlementsLogoutTitle)
          }
          val _tmpEntitlementToken: String?
          if (_stmt.isNull(_columnIndexOfEntitlementToken)) {
            _tmpEntitlementToken = null
          } else {
            _tmpEntitlementToken = _stmt.getText(_columnIndexOfEntitlementToken)
          }
          val _tmpTitleFontSize: Float
          // Narrows the stored REAL back to the Float that insert wrote.
          _tmpTitleFontSize = _stmt.getDouble(_columnIndexOfTitleFontSize).toFloat()
          val _tmpOfflineMode: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfOfflineMode).toInt()
          _tmpOfflineMode = _tmp_7 != 0
          val _tmpPrivacyPolicyButtonTitle: String?
          if (_stmt.isNull(_columnIndexOfPrivacyPolicyButtonTitle)) {
            _tmpPrivacyPolicyButtonTitle = null
          } else {
            _tmpPrivacyPolicyButtonTitle = _stmt.getText(_columnIndexOfPrivacyPolicyButtonTitle)
          }
          val _tmpPrivacyPolicyUrl: String?
          if (_stmt.isNull(_columnIndexOfPrivacyPolicyUrl)) {
            _tmpPrivacyPolicyUrl = null
          } else {
            _tmpPrivacyPolicyUrl = _stmt.getText(_columnIndexOfPrivacyPolicyUrl)
          }
          val _tmpKeepAllDataOffline: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfKeepAllDataOffline).toInt()
          _tmpKeepAllDataOffline = _tmp_8 != 0
          val _tmpEntitlementsLoginDescription: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLoginDescription)) {
            _tmpEntitlementsLoginDescription = null
          } else {
            _tmpEntitlementsLoginDescription = _stmt.getText(_columnIndexOfEntitlementsLoginDescription)
          }
          val _tmpEntitlementsLogoutDescription: String?
          if (_stmt.isNull(_columnIndexOfEntitlementsLogoutDescription)) {
            _tmpEntitlementsLogoutDescription = null
          } else {
            _tmpEntitlementsLogoutDescription = _stmt.getText(_columnIndexOfEntitlementsLogoutDescription)
          }
          val _tmpSearchCellStyleId: String?
          if (_stmt.isNull(_columnIndexOfSearchCellStyleId)) {
            _tmpSearchCellStyleId = null
          } else {
            _tmpSearchCellStyleId = _stmt.getText(_columnIndexOfSearchCellStyleId)
          }
          val _tmpSearchCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfSearchCollectionStyleId)) {
            _tmpSearchCollectionStyleId = null
          } else {
            _tmpSearchCollectionStyleId = _stmt.getText(_columnIndexOfSearchCollectionStyleId)
          }
          val _tmpDownloadsCellStyleId: String?
          if (_stmt.isNull(_columnIndexOfDownloadsCellStyleId)) {
            _tmpDownloadsCellStyleId = null
          } else {
            _tmpDownloadsCellStyleId = _stmt.getText(_columnIndexOfDownloadsCellStyleId)
          }
          val _tmpDownloadsCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfDownloadsCollectionStyleId)) {
            _tmpDownloadsCollectionStyleId = null
          } else {
            _tmpDownloadsCollectionStyleId = _stmt.getText(_columnIndexOfDownloadsCollectionStyleId)
          }
          val _tmpLibraryCellStyleId: String?
          if (_stmt.isNull(_columnIndexOfLibraryCellStyleId)) {
            _tmpLibraryCellStyleId = null
          } else {
            _tmpLibraryCellStyleId = _stmt.getText(_columnIndexOfLibraryCellStyleId)
          }
          val _tmpLibraryCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfLibraryCollectionStyleId)) {
            _tmpLibraryCollectionStyleId = null
          } else {
            _tmpLibraryCollectionStyleId = _stmt.getText(_columnIndexOfLibraryCollectionStyleId)
          }
          val _tmpUseHamburgerMenu: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseHamburgerMenu).toInt()
          _tmpUseHamburgerMenu = _tmp_9 != 0
          val _tmpUseTabBar: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfUseTabBar).toInt()
          _tmpUseTabBar = _tmp_10 != 0
          val _tmpHamburgerMenuWidth: Float
          // Width and height narrow the same way.
          _tmpHamburgerMenuWidth = _stmt.getDouble(_columnIndexOfHamburgerMenuWidth).toFloat()
          val _tmpHamburgerMenuHeight: Float
          _tmpHamburgerMenuHeight = _stmt.getDouble(_columnIndexOfHamburgerMenuHeight).toFloat()
          // A NULL owner is returned as null. This lookup does not filter on owner, so a project
          // is found by id whoever owns it.
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpShowUnpublished: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfShowUnpublished).toInt()
          _tmpShowUnpublished = _tmp_11 != 0
          val _tmpBlurWhenInBackground: Boolean
          val _tmp_12: Int
          _tmp_12 = _stmt.getLong(_columnIndexOfBlurWhenInBackground).toInt()
          _tmpBlurWhenInBackground = _tmp_12 != 0
          val _tmpSavePdfReadPosition: Boolean
          val _tmp_13: Int
          _tmp_13 = _stmt.getLong(_columnIndexOfSavePdfReadPosition).toInt()
          _tmpSavePdfReadPosition = _tmp_13 != 0
          val _tmpSendFullPdf: Boolean
          val _tmp_14: Int
          _tmp_14 = _stmt.getLong(_columnIndexOfSendFullPdf).toInt()
          _tmpSendFullPdf = _tmp_14 != 0
          val _tmpSearchSortBy: String?
          if (_stmt.isNull(_columnIndexOfSearchSortBy)) {
            _tmpSearchSortBy = null
          } else {
            _tmpSearchSortBy = _stmt.getText(_columnIndexOfSearchSortBy)
          }
          val _tmpSidebarIconUrl: String?
          if (_stmt.isNull(_columnIndexOfSidebarIconUrl)) {
            _tmpSidebarIconUrl = null
          } else {
            _tmpSidebarIconUrl = _stmt.getText(_columnIndexOfSidebarIconUrl)
          }
          // Built with the same argument order as the other readers, so a change to the
          // constructor must be made in each of them.
          _result = TWXProject(_tmpId,_tmpTitleFontId,_tmpTabBarFontId,_tmpIsFavourite,_tmpLastVisit,_tmpQrCodeUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpTabBarBackgroundColor,_tmpTabBarForegroundColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpPromptForAppUpdates,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpLibraryCellStyleId,_tmpLibraryCollectionStyleId,_tmpUseHamburgerMenu,_tmpUseTabBar,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground,_tmpSavePdfReadPosition,_tmpSendFullPdf,_tmpSearchSortBy,_tmpSidebarIconUrl)
        } else {
          // Reached when no row has this id, or when the id was null.
          _result = null
        }
        // performBlocking returns this value to the caller of getProjectById.
        _result
      } finally {
        // The statement is closed whether the row decoded or an exception was thrown.
        _stmt.close()
      }
    }
  }

  /**
   * Paged reader over a query bound in advance. LimitOffsetDataSource, from Room's paging support,
   * fetches one page at a time with LIMIT and OFFSET and watches the tables listed. This class
   * supplies only the row decoding. false means page loads are not wrapped in a transaction.
   * tables must name every table the query reads, here only projects.
   */
  private class ProjectLimitOffsetDataSource(
    query: RoomSQLiteQuery,
    db: RoomDatabase,
    vararg tables: String,
  ) : LimitOffsetDataSource<TWXProject>(db, query, false, *tables) {
    /**
     * Decodes one page. It steps through every row the statement yields and returns one project
     * per row, or an empty list for an empty page. It does not close the statement.
     */
    public override fun convertRows(statement: SQLiteStatement): List<TWXProject> {
      // Positions are looked up again on each call, since this method keeps nothing between pages.
      // The names must match those in the insert's column list.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
      val _cursorIndexOfTitleFontId: Int = getColumnIndexOrThrow(statement, "title_font_id")
      val _cursorIndexOfTabBarFontId: Int = getColumnIndexOrThrow(statement, "tab_bar_font_id")
      val _cursorIndexOfIsFavourite: Int = getColumnIndexOrThrow(statement, "is_favourite")
      val _cursorIndexOfLastVisit: Int = getColumnIndexOrThrow(statement, "last_visit")
      val _cursorIndexOfQrCodeUri: Int = getColumnIndexOrThrow(statement, "qrCodeUri")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(statement, "name")
      val _cursorIndexOfMode: Int = getColumnIndexOrThrow(statement, "mode")
      val _cursorIndexOfJsonEtag: Int = getColumnIndexOrThrow(statement, "json_etag")
      val _cursorIndexOfResourceEtag: Int = getColumnIndexOrThrow(statement, "resource_etag")
      val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(statement, "title")
      val _cursorIndexOfSubscriptionType: Int = getColumnIndexOrThrow(statement, "subscription_type")
      val _cursorIndexOfSummary: Int = getColumnIndexOrThrow(statement, "summary")
      val _cursorIndexOfLogoUrl: Int = getColumnIndexOrThrow(statement, "logo_url")
      val _cursorIndexOfNavBarForegroundColor: Int = getColumnIndexOrThrow(statement, "nav_bar_foreground_color")
      val _cursorIndexOfNavBarBackgroundColor: Int = getColumnIndexOrThrow(statement, "nav_bar_background_color")
      val _cursorIndexOfNavBarTintColor: Int = getColumnIndexOrThrow(statement, "nav_bar_tint_color")
      val _cursorIndexOfTabBarBackgroundColor: Int = getColumnIndexOrThrow(statement, "tab_bar_background_color")
      val _cursorIndexOfTabBarForegroundColor: Int = getColumnIndexOrThrow(statement, "tab_bar_foreground_color")
      val _cursorIndexOfAppTintColor: Int = getColumnIndexOrThrow(statement, "app_tint_color")
      val _cursorIndexOfSupportEmail: Int = getColumnIndexOrThrow(statement, "support_email")
      val _cursorIndexOfPromptForAppStoreRating: Int = getColumnIndexOrThrow(statement, "prompt_for_app_store_rating")
      val _cursorIndexOfPromptForAppUpdates: Int = getColumnIndexOrThrow(statement, "prompt_for_app_updates")
      val _cursorIndexOfAllowSocialSharing: Int = getColumnIndexOrThrow(statement, "allow_social_sharing")
      val _cursorIndexOfGoogleAnalyticsKey: Int = getColumnIndexOrThrow(statement, "google_analytics_key")
      val _cursorIndexOfNextFullReload: Int = getColumnIndexOrThrow(statement, "next_full_reload")
      val _cursorIndexOfSupportedOrientations: Int = getColumnIndexOrThrow(statement, "supported_orientations")
      val _cursorIndexOfEntitlementsUrl: Int = getColumnIndexOrThrow(statement, "entitlements_url")
      val _cursorIndexOfEntitlementsUrlStyle: Int =
          getColumnIndexOrThrow(statement, "entitlements_url_style")
      val _cursorIndexOfEntitlementsAutoLogout: Int =
          getColumnIndexOrThrow(statement, "entitlements_auto_logout")
      val _cursorIndexOfEntitlementsLoginTitle: Int =
          getColumnIndexOrThrow(statement, "entitlements_login_title")
      val _cursorIndexOfEntitlementsLogoutTitle: Int =
          getColumnIndexOrThrow(statement, "entitlements_logout_title")
      val _cursorIndexOfEntitlementToken: Int = getColumnIndexOrThrow(statement, "entitlement_token")
      val _cursorIndexOfTitleFontSize: Int = getColumnIndexOrThrow(statement, "title_font_size")
      val _cursorIndexOfOfflineMode: Int = getColumnIndexOrThrow(statement, "offline_mode")
      val _cursorIndexOfPrivacyPolicyButtonTitle: Int =
          getColumnIndexOrThrow(statement, "privacy_policy_button_title")
      val _cursorIndexOfPrivacyPolicyUrl: Int = getColumnIndexOrThrow(statement, "privacy_policy_url")
      val _cursorIndexOfKeepAllDataOffline: Int = getColumnIndexOrThrow(statement, "keep_all_data_offline")
      val _cursorIndexOfEntitlementsLoginDescription: Int =
          getColumnIndexOrThrow(statement, "entitlements_login_description")
      val _cursorIndexOfEntitlementsLogoutDescription: Int =
          getColumnIndexOrThrow(statement, "entitlements_logout_description")
      val _cursorIndexOfSearchCellStyleId: Int = getColumnIndexOrThrow(statement, "search_cell_style_id")
      val _cursorIndexOfSearchCollectionStyleId: Int =
          getColumnIndexOrThrow(statement, "search_collection_style_id")
      val _cursorIndexOfDownloadsCellStyleId: Int = getColumnIndexOrThrow(statement, "downloads_cell_style_id")
      val _cursorIndexOfDownloadsCollectionStyleId: Int =
          getColumnIndexOrThrow(statement, "downloads_collection_style_id")
      val _cursorIndexOfLibraryCellStyleId: Int = getColumnIndexOrThrow(statement, "library_cell_style_id")
      val _cursorIndexOfLibraryCollectionStyleId: Int =
          getColumnIndexOrThrow(statement, "library_collection_style_id")
      val _cursorIndexOfUseHamburgerMenu: Int = getColumnIndexOrThrow(statement, "use_hamburger_menu")
      val _cursorIndexOfUseTabBar: Int = getColumnIndexOrThrow(statement, "use_tab_bar")
      val _cursorIndexOfHamburgerMenuWidth: Int = getColumnIndexOrThrow(statement, "hamburger_menu_width")
      val _cursorIndexOfHamburgerMenuHeight: Int = getColumnIndexOrThrow(statement, "hamburger_menu_height")
      val _cursorIndexOfOwner: Int = getColumnIndexOrThrow(statement, "owner")
      val _cursorIndexOfShowUnpublished: Int = getColumnIndexOrThrow(statement, "show_unpublished")
      val _cursorIndexOfBlurWhenInBackground: Int = getColumnIndexOrThrow(statement, "blur_when_in_background")
      val _cursorIndexOfSavePdfReadPosition: Int = getColumnIndexOrThrow(statement, "save_pdf_read_position")
      val _cursorIndexOfSendFullPdf: Int = getColumnIndexOrThrow(statement, "send_full_pdf")
      val _cursorIndexOfSearchSortBy: Int = getColumnIndexOrThrow(statement, "search_sort_by")
      val _cursorIndexOfSidebarIconUrl: Int = getColumnIndexOrThrow(statement, "sidebar_icon_url")
      // Holds only this page's rows. Rows of earlier or later pages come from separate calls.
      val _result: MutableList<TWXProject> = mutableListOf()
      // The loop stops the first time step returns false. Nothing after that call reads from the
      // statement.
      while(statement.step()) {
        val _item: TWXProject
        val _tmpId: String
        // id is non-null in the entity, so it is read without an isNull test.
        _tmpId = statement.getText(_cursorIndexOfId)
        // Each nullable text column follows this pattern. The null test comes before the read, so a
        // NULL cell becomes null and is never passed to getText.
        val _tmpTitleFontId: String?
        if (statement.isNull(_cursorIndexOfTitleFontId)) {
          _tmpTitleFontId = null
        } else {
          _tmpTitleFontId = statement.getText(_cursorIndexOfTitleFontId)
        }
        val _tmpTabBarFontId: String?
        if (statement.isNull(_cursorIndexOfTabBarFontId)) {
          _tmpTabBarFontId = null
        } else {
          _tmpTabBarFontId = statement.getText(_cursorIndexOfTabBarFontId)
        }
        // The favourite flag is 1 or 0 as written by insert. Any non-zero value becomes true.
        val _tmpIsFavourite: Boolean
        val _tmp: Int
        _tmp = statement.getLong(_cursorIndexOfIsFavourite).toInt()
        _tmpIsFavourite = _tmp != 0
        val _tmpLastVisit: Date?
        val _tmp_1: Long?
        if (statement.isNull(_cursorIndexOfLastVisit)) {
          _tmp_1 = null
        } else {
          _tmp_1 = statement.getLong(_cursorIndexOfLastVisit)
        }
        // The nullable millisecond value goes to DateTypeConverter.toDate. This paged path
        // converts the visit time the same way as the blocking readers.
        _tmpLastVisit = DateTypeConverter.toDate(_tmp_1)
        val _tmpQrCodeUri: String?
        if (statement.isNull(_cursorIndexOfQrCodeUri)) {
          _tmpQrCodeUri = null
        } else {
          _tmpQrCodeUri = statement.getText(_cursorIndexOfQrCodeUri)
        }
        val _tmpName: String?
        if (statement.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = statement.getText(_cursorIndexOfName)
        }
        val _tmpMode: String?
        if (statement.isNull(_cursorIndexOfMode)) {
          _tmpMode = null
        } else {
          _tmpMode = statement.getText(_cursorIndexOfMode)
        }
        val _tmpJsonEtag: String?
        if (statement.isNull(_cursorIndexOfJsonEtag)) {
          _tmpJsonEtag = null
        } else {
          _tmpJsonEtag = statement.getText(_cursorIndexOfJsonEtag)
        }
        val _tmpResourceEtag: String?
        if (statement.isNull(_cursorIndexOfResourceEtag)) {
          _tmpResourceEtag = null
        } else {
          _tmpResourceEtag = statement.getText(_cursorIndexOfResourceEtag)
        }
        val _tmpTitle: String?
        if (statement.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null
        } else {
          _tmpTitle = statement.getText(_cursorIndexOfTitle)
        }
        val _tmpSubscriptionType: String?
        if (statement.isNull(_cursorIndexOfSubscriptionType)) {
          _tmpSubscriptionType = null
        } else {
          _tmpSubscriptionType = statement.getText(_cursorIndexOfSubscriptionType)
        }
        val _tmpSummary: String?
        if (statement.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null
        } else {
          _tmpSummary = statement.getText(_cursorIndexOfSummary)
        }
        val _tmpLogoUrl: String?
        if (statement.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null
        } else {
          _tmpLogoUrl = statement.getText(_cursorIndexOfLogoUrl)
        }
        val _tmpNavBarForegroundColor: String?
        if (statement.isNull(_cursorIndexOfNavBarForegroundColor)) {
          _tmpNavBarForegroundColor = null
        } else {
          _tmpNavBarForegroundColor = statement.getText(_cursorIndexOfNavBarForegroundColor)
        }
        val _tmpNavBarBackgroundColor: String?
        if (statement.isNull(_cursorIndexOfNavBarBackgroundColor)) {
          _tmpNavBarBackgroundColor = null
        } else {
          _tmpNavBarBackgroundColor = statement.getText(_cursorIndexOfNavBarBackgroundColor)
        }
        val _tmpNavBarTintColor: String?
        if (statement.isNull(_cursorIndexOfNavBarTintColor)) {
          _tmpNavBarTintColor = null
        } else {
          _tmpNavBarTintColor = statement.getText(_cursorIndexOfNavBarTintColor)
        }
        val _tmpTabBarBackgroundColor: String?
        if (statement.isNull(_cursorIndexOfTabBarBackgroundColor)) {
          _tmpTabBarBackgroundColor = null
        } else {
          _tmpTabBarBackgroundColor = statement.getText(_cursorIndexOfTabBarBackgroundColor)
        }
        val _tmpTabBarForegroundColor: String?
        if (statement.isNull(_cursorIndexOfTabBarForegroundColor)) {
          _tmpTabBarForegroundColor = null
        } else {
          _tmpTabBarForegroundColor = statement.getText(_cursorIndexOfTabBarForegroundColor)
        }
        val _tmpAppTintColor: String?
        if (statement.isNull(_cursorIndexOfAppTintColor)) {
          _tmpAppTintColor = null
        } else {
          _tmpAppTintColor = statement.getText(_cursorIndexOfAppTintColor)
        }
        val _tmpSupportEmail: String?
        if (statement.isNull(_cursorIndexOfSupportEmail)) {
          _tmpSupportEmail = null
        } else {
          _tmpSupportEmail = statement.getText(_cursorIndexOfSupportEmail)
        }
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
          _tmpGoogleAnalyticsKey = statement.getText(_cursorIndexOfGoogleAnalyticsKey)
        }
        val _tmpNextFullReload: Date?
        val _tmp_5: Long?
        if (statement.isNull(_cursorIndexOfNextFullReload)) {
          _tmp_5 = null
        } else {
          _tmp_5 = statement.getLong(_cursorIndexOfNextFullReload)
        }
        // next_full_reload is converted the same way, independently of last_visit.
        _tmpNextFullReload = DateTypeConverter.toDate(_tmp_5)
        val _tmpSupportedOrientations: String?
        if (statement.isNull(_cursorIndexOfSupportedOrientations)) {
          _tmpSupportedOrientations = null
        } else {
          _tmpSupportedOrientations = statement.getText(_cursorIndexOfSupportedOrientations)
        }
        val _tmpEntitlementsUrl: String?
        if (statement.isNull(_cursorIndexOfEntitlementsUrl)) {
          _tmpEntitlementsUrl = null
        } else {
          _tmpEntitlementsUrl = statement.getText(_cursorIndexOfEntitlementsUrl)
        }
        val _tmpEntitlementsUrlStyle: String?
        if (statement.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
          _tmpEntitlementsUrlStyle = null
        } else {
          _tmpEntitlementsUrlStyle = statement.getText(_cursorIndexOfEntitlementsUrlStyle)
        }
        val _tmpEntitlementsAutoLogout: Boolean
        val _tmp_6: Int
        _tmp_6 = statement.getLong(_cursorIndexOfEntitlementsAutoLogout).toInt()
        _tmpEntitlementsAutoLogout = _tmp_6 != 0
        val _tmpEntitlementsLoginTitle: String?
        if (statement.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
          _tmpEntitlementsLoginTitle = null
        } else {
          _tmpEntitlementsLoginTitle = statement.getText(_cursorIndexOfEntitlementsLoginTitle)
        }
        val _tmpEntitlementsLogoutTitle: String?
        if (statement.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
          _tmpEntitlementsLogoutTitle = null
        } else {
          _tmpEntitlementsLogoutTitle = statement.getText(_cursorIndexOfEntitlementsLogoutTitle)
        }
        val _tmpEntitlementToken: String?
        if (statement.isNull(_cursorIndexOfEntitlementToken)) {
          _tmpEntitlementToken = null
        } else {
          _tmpEntitlementToken = statement.getText(_cursorIndexOfEntitlementToken)
        }
        val _tmpTitleFontSize: Float
        // Narrowing the stored REAL gives back the exact Float that insert widened.
        _tmpTitleFontSize = statement.getDouble(_cursorIndexOfTitleFontSize).toFloat()
        val _tmpOfflineMode: Boolean
        val _tmp_7: Int
        _tmp_7 = statement.getLong(_cursorIndexOfOfflineMode).toInt()
        _tmpOfflineMode = _tmp_7 != 0
        val _tmpPrivacyPolicyButtonTitle: String?
        if (statement.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
          _tmpPrivacyPolicyButtonTitle = null
        } else {
          _tmpPrivacyPolicyButtonTitle = statement.getText(_cursorIndexOfPrivacyPolicyButtonTitle)
        }
        val _tmpPrivacyPolicyUrl: String?
        if (statement.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
          _tmpPrivacyPolicyUrl = null
        } else {
          _tmpPrivacyPolicyUrl = statement.getText(_cursorIndexOfPrivacyPolicyUrl)
        }
        val _tmpKeepAllDataOffline: Boolean
        val _tmp_8: Int
        _tmp_8 = statement.getLong(_cursorIndexOfKeepAllDataOffline).toInt()
        _tmpKeepAllDataOffline = _tmp_8 != 0
        val _tmpEntitlementsLoginDescription: String?
        if (statement.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
          _tmpEntitlementsLoginDescription = null
        } else {
          _tmpEntitlementsLoginDescription = statement.getText(_cursorIndexOfEntitlementsLoginDescription)
        }
        val _tmpEntitlementsLogoutDescription: String?
        if (statement.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
          _tmpEntitlementsLogoutDescription = null
        } else {
          _tmpEntitlementsLogoutDescription = statement.getText(_cursorIndexOfEntitlementsLogoutDescription)
        }
        val _tmpSearchCellStyleId: String?
        if (statement.isNull(_cursorIndexOfSearchCellStyleId)) {
          _tmpSearchCellStyleId = null
        } else {
          _tmpSearchCellStyleId = statement.getText(_cursorIndexOfSearchCellStyleId)
        }
        val _tmpSearchCollectionStyleId: String?
        if (statement.isNull(_cursorIndexOfSearchCollectionStyleId)) {
          _tmpSearchCollectionStyleId = null
        } else {
          _tmpSearchCollectionStyleId = statement.getText(_cursorIndexOfSearchCollectionStyleId)
        }
        val _tmpDownloadsCellStyleId: String?
        if (statement.isNull(_cursorIndexOfDownloadsCellStyleId)) {
          _tmpDownloadsCellStyleId = null
        } else {
          _tmpDownloadsCellStyleId = statement.getText(_cursorIndexOfDownloadsCellStyleId)
        }
        val _tmpDownloadsCollectionStyleId: String?
        if (statement.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
          _tmpDownloadsCollectionStyleId = null
        } else {
          _tmpDownloadsCollectionStyleId = statement.getText(_cursorIndexOfDownloadsCollectionStyleId)
        }
        val _tmpLibraryCellStyleId: String?
        if (statement.isNull(_cursorIndexOfLibraryCellStyleId)) {
          _tmpLibraryCellStyleId = null
        } else {
          _tmpLibraryCellStyleId = statement.getText(_cursorIndexOfLibraryCellStyleId)
        }
        val _tmpLibraryCollectionStyleId: String?
        if (statement.isNull(_cursorIndexOfLibraryCollectionStyleId)) {
          _tmpLibraryCollectionStyleId = null
        } else {
          _tmpLibraryCollectionStyleId = statement.getText(_cursorIndexOfLibraryCollectionStyleId)
        }
        val _tmpUseHamburgerMenu: Boolean
        val _tmp_9: Int
        _tmp_9 = statement.getLong(_cursorIndexOfUseHamburgerMenu).toInt()
        _tmpUseHamburgerMenu = _tmp_9 != 0
        val _tmpUseTabBar: Boolean
        val _tmp_10: Int
        _tmp_10 = statement.getLong(_cursorIndexOfUseTabBar).toInt()
        _tmpUseTabBar = _tmp_10 != 0
        val _tmpHamburgerMenuWidth: Float
        // Width and height narrow the same way.
        _tmpHamburgerMenuWidth = statement.getDouble(_cursorIndexOfHamburgerMenuWidth).toFloat()
        val _tmpHamburgerMenuHeight: Float
        _tmpHamburgerMenuHeight = statement.getDouble(_cursorIndexOfHamburgerMenuHeight).toFloat()
        // A NULL owner cannot appear in the owner-filtered searches, but it can in the unfiltered
        // search and in getDatasource, so null is kept here.
        val _tmpOwner: String?
        if (statement.isNull(_cursorIndexOfOwner)) {
          _tmpOwner = null
        } else {
          _tmpOwner = statement.getText(_cursorIndexOfOwner)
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
          _tmpSearchSortBy = statement.getText(_cursorIndexOfSearchSortBy)
        }
        val _tmpSidebarIconUrl: String?
        if (statement.isNull(_cursorIndexOfSidebarIconUrl)) {
          _tmpSidebarIconUrl = null
        } else {
          _tmpSidebarIconUrl = statement.getText(_cursorIndexOfSidebarIconUrl)
        }
        // Uses the same argument order as the blocking readers, so this copy must change with the
        // TWXProject constructor too.
        _item = TWXProject(_tmpId,_tmpTitleFontId,_tmpTabBarFontId,_tmpIsFavourite,_tmpLastVisit,_tmpQrCodeUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpTabBarBackgroundColor,_tmpTabBarForegroundColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpPromptForAppUpdates,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpLibraryCellStyleId,_tmpLibraryCollectionStyleId,_tmpUseHamburgerMenu,_tmpUseTabBar,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground,_tmpSavePdfReadPosition,_tmpSendFullPdf,_tmpSearchSortBy,_tmpSidebarIconUrl)
        // Rows are added in the order the statement yields them, which keeps the query's ORDER BY
        // within the page.
        _result.add(_item)
      }
      // Returns the page's projects. Paging decides how pages are joined into the full list.
      return _result
    }
  }

  /**
   * Holds the converter list that Room asks this DAO for.
   */
  public companion object {
    /**
     * The list is empty, so no converter instances are supplied to this DAO. DateTypeConverter is
     * used directly through DateTypeConverter.toDate instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
