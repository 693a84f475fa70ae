/*
 * Room database class that creates, drops, checks and tracks nine SQLite tables, and hands out
 * twelve DAOs bound to this instance. When Room opens the file it drives the delegate from
 * createOpenDelegate: createAllTables builds the schema and stores the identity hash, onOpen turns
 * on foreign keys and starts change tracking, and onValidateSchema compares each table's live
 * layout with the expected one. The same nine table names appear in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables. A table that is
 * added or renamed must therefore change in all five places. Each DAO accessor builds its
 * implementation on its first call and returns that same object afterwards.
 */
package com.allalin.articlelibrary.data.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDao
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDao_Impl
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao_Impl
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao_Impl
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao_Impl
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao_Impl
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao_Impl
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao_Impl
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao_Impl
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao_Impl
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao_Impl
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao_Impl
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao_Impl
import kotlin.reflect.KClass

/**
 * The Lazy fields and the override accessors at the end of the class pair up one to one. Each
 * accessor returns the value of its own field, so every caller of one accessor on one database
 * instance shares a single DAO object.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class TWXDatabase_Impl : TWXDatabase() {
  /**
   * Kotlin's lazy without a mode argument is synchronized. If two threads call projectsDao() for
   * the first time at once, TWXProjectsDao_Impl is still built only once. The DAO receives this
   * database as its constructor argument.
   */
  private val _tWXProjectsDao: Lazy<TWXProjectsDao> = lazy {
    TWXProjectsDao_Impl(this)
  }

  private val _tWXCollectionStyleDao: Lazy<TWXCollectionStyleDao> = lazy {
    TWXCollectionStyleDao_Impl(this)
  }

  /**
   * This DAO is exposed through itemStyleDao(), not through a method named after its type, so
   * search for that name when tracing callers.
   */
  private val _tWXNewItemStyleDao: Lazy<TWXNewItemStyleDao> = lazy {
    TWXNewItemStyleDao_Impl(this)
  }

  private val _tWXCollectionsDao: Lazy<TWXCollectionsDao> = lazy {
    TWXCollectionsDao_Impl(this)
  }

  private val _tWXFontsDao: Lazy<TWXFontsDao> = lazy {
    TWXFontsDao_Impl(this)
  }

  private val _tWXDurationDao: Lazy<TWXDurationDao> = lazy {
    TWXDurationDao_Impl(this)
  }

  /**
   * Exposed through itemDao().
   */
  private val _tWXContentItemDao: Lazy<TWXContentItemDao> = lazy {
    TWXContentItemDao_Impl(this)
  }

  private val _tWXSearchDao: Lazy<TWXSearchDao> = lazy {
    TWXSearchDao_Impl(this)
  }

  private val _tWXBrowseDao: Lazy<TWXBrowseDao> = lazy {
    TWXBrowseDao_Impl(this)
  }

  private val _tWXDetailDao: Lazy<TWXDetailDao> = lazy {
    TWXDetailDao_Impl(this)
  }

  /**
   * Exposed through analyticsData(). The field below backs analytics(), which returns a separate
   * DAO object.
   */
  private val _tWXAnalyticsDataDao: Lazy<TWXAnalyticsDataDao> = lazy {
    TWXAnalyticsDataDao_Impl(this)
  }

  private val _tWXAnalyticsDao: Lazy<TWXAnalyticsDao> = lazy {
    TWXAnalyticsDao_Impl(this)
  }

  /**
   * Builds the delegate Room calls while opening the file. It covers schema creation, dropping,
   * open-time setup, trigger cleanup before migration, and validation. A new object is made on
   * each call, and it keeps no state between its methods.
   */
  public override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version that Room compares with the version stored in the
    // file when it decides whether to create, migrate or simply open. The second is the identity
    // hash that createAllTables writes into room_master_table; the third is a second hash Room
    // also accepts when it checks the stored value. Changing the schema means changing the version
    // and the hashes together with the CREATE statements and the validation below.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(39,
        "b8262c7c2ca1773c4dde3184adac46bc", "517cf3ceb462df16c2c30ef36ad052c2") {
      // Every statement uses IF NOT EXISTS, so running this against a partly built file adds only
      // what is missing. It leaves existing tables as they are, even when their columns differ,
      // and it is onValidateSchema that catches such a difference.
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT makes SQLite give each new row an id above any id ever used in the table,
        // even after deletions, by keeping the high mark in sqlite_sequence. A row inserted with a
        // null id gets the next such value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `analytics_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `provider` TEXT, `event` TEXT, `session_id` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `analytics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `event` TEXT, `session_id` TEXT)")
        // The foreign key names projects although that table is created further down. SQLite
        // accepts the forward reference because it checks foreign keys when rows change, not when
        // a table is created. With enforcement on, ON DELETE NO ACTION makes deleting a project
        // that still has collections fail instead of cascading. collection_style_id is indexed but
        // has no foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`id` TEXT NOT NULL, `paid_collection_id` TEXT, `preview_collection_id` TEXT, `collection_style_id` TEXT, `project_id` TEXT, `name` TEXT, `title` TEXT, `is_free` INTEGER, `is_most_recent` INTEGER NOT NULL, `is_root` INTEGER NOT NULL, `requires_entitlements` INTEGER NOT NULL, `product_identifier` TEXT, `sort_mode` TEXT, `open_collection_as` TEXT, `previous_open_collection_as` TEXT, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `is_offline` INTEGER NOT NULL, `is_atomic` INTEGER NOT NULL, `published_on` INTEGER, `created_on` INTEGER, `is_hamburger_menu` INTEGER NOT NULL, `is_tab_bar` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        // Index names must match the TableInfo.Index entries in onValidateSchema exactly, because
        // the check compares them by name.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `project_coll` ON `collections` (`project_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `collection_style_coll` ON `collections` (`collection_style_id`)")
        // hamburger_menu_width here is INTEGER NOT NULL, while the column of the same name in
        // projects is REAL NOT NULL. Each must keep its own type to pass validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `collection_styles` (`id` TEXT NOT NULL, `project_id` TEXT, `number_of_columns` INTEGER NOT NULL, `allow_swiping_in_detail_view` INTEGER NOT NULL, `show_scrollbars` INTEGER NOT NULL, `padding_top` REAL NOT NULL, `padding_right` REAL NOT NULL, `padding_bottom` REAL NOT NULL, `padding_left` REAL NOT NULL, `spacing_horizontal` INTEGER NOT NULL, `spacing_vertical` INTEGER NOT NULL, `scroll_direction` TEXT, `background_color` TEXT, `text_color` TEXT, `background_image` TEXT, `hamburger_menu_width` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `project_col_style` ON `collection_styles` (`project_id`)")
        // Only project_id carries a foreign key. collection_id, cell_style_id and the target_*
        // columns are plain text with no constraint, so they can hold ids that no row has. The
        // three indices below cover project_id, cell_style_id and collection_id, but not the
        // target columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `content_items` (`id` TEXT NOT NULL, `project_id` TEXT, `collection_id` TEXT, `cell_style_id` TEXT, `target_content_item_id` TEXT, `target_collection_id` TEXT, `name` TEXT, `title` TEXT, `article_url` TEXT, `sharing_text` TEXT, `is_free` INTEGER NOT NULL, `is_most_recent` INTEGER NOT NULL, `product_identifier` TEXT, `content_size` INTEGER NOT NULL, `content_version` INTEGER NOT NULL, `last_visit` INTEGER, `show_in_toc` INTEGER NOT NULL, `show_in_browse` INTEGER NOT NULL, `show_in_detail` INTEGER NOT NULL, `has_content` INTEGER NOT NULL, `content_data` TEXT, `content_url_string` TEXT, `content_type` TEXT, `content_template` TEXT, `text_library` TEXT, `image_library` TEXT, `preview_image_library` TEXT, `disk_usage` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `published_on` INTEGER, `created_on` INTEGER, `updated_on` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `project_item` ON `content_items` (`project_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `cell_style_item` ON `content_items` (`cell_style_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `collection_item` ON `content_items` (`collection_id`)")
        // costum_fonts has a project_id column but no foreign key and no index. It can therefore
        // hold fonts for a project id that is absent from projects, and deleting a project leaves
        // those rows in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `costum_fonts` (`id` TEXT NOT NULL, `font_type` TEXT, `checksum` TEXT, `project_id` TEXT, PRIMARY KEY(`id`))")
        // durations follows the same pattern as collections: one foreign key to projects, with an
        // index on project_id created just below.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `durations` (`id` TEXT NOT NULL, `project_id` TEXT, `title` TEXT, `summary` TEXT, `product_identifier` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `project_dur` ON `durations` (`project_id`)")
        // projects is the table that every foreign key in this schema points at, and it declares
        // none itself. qrCodeUri is its one camelCase column name; the SQL and the validation map
        // both spell it that way, and changing either one breaks the match.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `projects` (`id` TEXT NOT NULL, `title_font_id` TEXT, `tab_bar_font_id` TEXT, `is_favourite` INTEGER NOT NULL, `last_visit` INTEGER, `qrCodeUri` TEXT, `name` TEXT, `mode` TEXT, `json_etag` TEXT, `resource_etag` TEXT, `title` TEXT, `subscription_type` TEXT, `summary` TEXT, `logo_url` TEXT, `nav_bar_foreground_color` TEXT, `nav_bar_background_color` TEXT, `nav_bar_tint_color` TEXT, `tab_bar_background_color` TEXT, `tab_bar_foreground_color` TEXT, `app_tint_color` TEXT, `support_email` TEXT, `prompt_for_app_store_rating` INTEGER NOT NULL, `prompt_for_app_updates` INTEGER NOT NULL, `allow_social_sharing` INTEGER NOT NULL, `google_analytics_key` TEXT, `next_full_reload` INTEGER, `supported_orientations` TEXT, `entitlements_url` TEXT, `entitlements_url_style` TEXT, `entitlements_auto_logout` INTEGER NOT NULL, `entitlements_login_title` TEXT, `entitlements_logout_title` TEXT, `entitlement_token` TEXT, `title_font_size` REAL NOT NULL, `offline_mode` INTEGER NOT NULL, `privacy_policy_button_title` TEXT, `privacy_policy_url` TEXT, `keep_all_data_offline` INTEGER NOT NULL, `entitlements_login_description` TEXT, `entitlements_logout_description` TEXT, `search_cell_style_id` TEXT, `search_collection_style_id` TEXT, `downloads_cell_style_id` TEXT, `downloads_collection_style_id` TEXT, `library_cell_style_id` TEXT, `library_collection_style_id` TEXT, `use_hamburger_menu` INTEGER NOT NULL, `use_tab_bar` INTEGER NOT NULL, `hamburger_menu_width` REAL NOT NULL, `hamburger_menu_height` REAL NOT NULL, `owner` TEXT, `show_unpublished` INTEGER NOT NULL, `blur_when_in_background` INTEGER NOT NULL, `save_pdf_read_position` INTEGER NOT NULL, `send_full_pdf` INTEGER NOT NULL, `search_sort_by` TEXT, `sidebar_icon_url` TEXT, PRIMARY KEY(`id`))")
        // item_styles has project_id but, like costum_fonts, no foreign key or index on it. Its
        // REAL columns coll_span, row_span, row_height and rounded_corners are all NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `item_styles` (`id` TEXT NOT NULL, `coll_span` REAL NOT NULL, `project_id` TEXT, `row_span` REAL NOT NULL, `row_height` REAL NOT NULL, `background_color` TEXT, `image_layers` TEXT, `text_layers` TEXT, `line_layers` TEXT, `status_layers` TEXT, `toc_style` TEXT, `rounded_corners` REAL NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table is Room's own bookkeeping table. It is absent from dropAllTables,
        // clearAllTables and the invalidation tracker, so it stays when the app tables are dropped
        // or cleared.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed row id means repeated runs overwrite the one stored hash
        // instead of adding rows. The hash must be the same string as the first hash passed to the
        // delegate constructor, or Room finds a mismatch on the next open.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b8262c7c2ca1773c4dde3184adac46bc')")
      }

      // Drops the nine app tables, leaving room_master_table. Room pairs this with createAllTables
      // when it rebuilds the database from scratch.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `analytics_data`")
        connection.execSQL("DROP TABLE IF EXISTS `analytics`")
        connection.execSQL("DROP TABLE IF EXISTS `collections`")
        connection.execSQL("DROP TABLE IF EXISTS `collection_styles`")
        connection.execSQL("DROP TABLE IF EXISTS `content_items`")
        connection.execSQL("DROP TABLE IF EXISTS `costum_fonts`")
        connection.execSQL("DROP TABLE IF EXISTS `durations`")
        // projects is dropped after collections, collection_styles, content_items and durations,
        // the four tables that reference it. With foreign_keys ON, dropping a parent table first
        // deletes its rows, which would fail while child rows still point at them.
        connection.execSQL("DROP TABLE IF EXISTS `projects`")
        connection.execSQL("DROP TABLE IF EXISTS `item_styles`")
      }

      // Left empty because all table creation already happens in createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs when Room opens the database, and its steps apply to the connection passed in.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Starts Room's change tracking on this connection for the tables listed in
        // createInvalidationTracker, so queries that observe them hear about writes.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step. It reads every trigger name first and only then drops,
      // because dropping while the SELECT over sqlite_master is still stepping would change the
      // table being read.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        val _existingTriggers: MutableList<String> = mutableListOf()
        // use closes the statement even if step or getText throws.
        connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use {
          _stmt ->
          while (_stmt.step()) {
            _existingTriggers.add(_stmt.getText(0))
          }
        }
        for (_triggerName: String in _existingTriggers) {
          // The false argument makes the prefix match case-sensitive. A trigger named
          // room_fts_content_sync_notes_BEFORE_UPDATE is dropped, one starting with
          // ROOM_FTS_CONTENT_SYNC_ is kept, and triggers with other names are never touched.
          if(_triggerName.startsWith("room_fts_content_sync_", false)) {
            // With IF EXISTS, a name that no longer exists does not raise an error and stop the
            // loop.
            connection.execSQL("DROP TRIGGER IF EXISTS ${_triggerName}")
          }
        }
      }

      // Empty: nothing runs after migrations, and the schema is checked in onValidateSchema
      // instead.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Each table's expected description is compared with the value TableInfo.read returns for the same
      // table name and connection. The first mismatch returns at once with false and a message, so
      // tables after it are not checked in that pass. The columns, keys and indices here must stay
      // in step with the CREATE statements in createAllTables, or a freshly created database would
      // fail its own check.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each TableInfo.Column takes the name, the declared type, whether the column is NOT NULL,
        // its position in the primary key (0 for none), its default value and where the
        // description came from. The map is a LinkedHashMap, so the expected columns print in
        // declaration order in a failure message.
        val _columnsAnalyticsData: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // true and 1 mirror INTEGER PRIMARY KEY NOT NULL: the column is not null and is the first
        // and only primary-key column.
        _columnsAnalyticsData.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsAnalyticsData.put("json", TableInfo.Column("json", "TEXT", false, 0, null, 1))
        _columnsAnalyticsData.put("provider", TableInfo.Column("provider", "TEXT", false, 0, null, 1))
        _columnsAnalyticsData.put("event", TableInfo.Column("event", "TEXT", false, 0, null, 1))
        _columnsAnalyticsData.put("session_id", TableInfo.Column("session_id", "TEXT", false, 0, null, 1))
        // Empty sets state that analytics_data has no foreign keys and no indices. An index added
        // to the live table would make this check fail.
        val _foreignKeysAnalyticsData: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAnalyticsData: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAnalyticsData: TableInfo = TableInfo("analytics_data", _columnsAnalyticsData,
            _foreignKeysAnalyticsData, _indicesAnalyticsData)
        // TableInfo.read builds the same kind of description from the live table through this
        // connection, so equals compares two descriptions of the same shape.
        val _existingAnalyticsData: TableInfo = TableInfo.read(connection, "analytics_data")
        if (!_infoAnalyticsData.equals(_existingAnalyticsData)) {
          // trimMargin strips each line up to and including its bar. A failure message therefore
          // reads "analytics_data(...TWXAnalyticsData)." then " Expected:" followed by the
          // expected description, then a blank line, " Found:" and the live description.
          return RoomOpenDelegate.ValidationResult(false, """
              |analytics_data(com.allalin.articlelibrary.data.room.models.TWXAnalyticsData).
              | Expected:
              |""".trimMargin() + _infoAnalyticsData + """
              |
              | Found:
              |""".trimMargin() + _existingAnalyticsData)
        }
        // analytics is analytics_data without the provider column. Both have AUTOINCREMENT ids, so
        // the two descriptions are easy to confuse when editing.
        val _columnsAnalytics: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAnalytics.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsAnalytics.put("json", TableInfo.Column("json", "TEXT", false, 0, null, 1))
        _columnsAnalytics.put("event", TableInfo.Column("event", "TEXT", false, 0, null, 1))
        _columnsAnalytics.put("session_id", TableInfo.Column("session_id", "TEXT", false, 0, null, 1))
        val _foreignKeysAnalytics: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAnalytics: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAnalytics: TableInfo = TableInfo("analytics", _columnsAnalytics,
            _foreignKeysAnalytics, _indicesAnalytics)
        val _existingAnalytics: TableInfo = TableInfo.read(connection, "analytics")
        if (!_infoAnalytics.equals(_existingAnalytics)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |analytics(com.allalin.articlelibrary.data.room.models.TWXAnalytics).
              | Expected:
              |""".trimMargin() + _infoAnalytics + """
              |
              | Found:
              |""".trimMargin() + _existingAnalytics)
        }
        // The collections description holds 24 columns, one foreign key and two indices, matching
        // its CREATE statement.
        val _columnsCollections: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCollections.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCollections.put("paid_collection_id", TableInfo.Column("paid_collection_id", "TEXT", false, 0, null, 1))
        _columnsCollections.put("preview_collection_id", TableInfo.Column("preview_collection_id", "TEXT", false, 0, null, 1))
        _columnsCollections.put("collection_style_id", TableInfo.Column("collection_style_id", "TEXT", false, 0, null, 1))
        _columnsCollections.put("project_id", TableInfo.Column("project_id", "TEXT", false, 0, null, 1))
        _columnsCollections.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsCollections.put("title", TableInfo.Column("title", "TEXT", false, 0, null, 1))
        // is_free is nullable here (false), unlike content_items.is_free, which is NOT NULL. Each
        // description has to follow its own table.
        _columnsCollections.put("is_free", TableInfo.Column("is_free", "INTEGER", false, 0, null, 1))
        _columnsCollections.put("is_most_recent", TableInfo.Column("is_most_recent", "INTEGER", true, 0, null, 1))
        _columnsCollections.put("is_root", TableInfo.Column("is_root", "INTEGER", true, 0, null, 1))
        _columnsCollections.put("requires_entitlements", TableInfo.Column("requires_entitlements", "INTEGER", true, 0, null, 1))
        _columnsCollections.put("product_identifier", TableInfo.Column("product_identifier", "TEXT", false, 0, null, 1))
        _columnsCollections.put("sort_mode", TableInfo.Column("sort_mode", "TEXT", false, 0, null, 1))
        _columnsCollections.put("open_collection_as", TableInfo.Column("open_collection_as", "TEXT", false, 0, null, 1))
        _columnsCollections.put("previous_open_collection_as", TableInfo.Column("previous_open_collection_as", "TEXT", false, 0, null, 1))
        _columnsCollections.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, 1))
        _columnsCollections.put("purchase_title", TableInfo.Column("purchase_title", "TEXT", false, 0, null, 1))
        _columnsCollections.put("purchase_info", TableInfo.Column("purchase_info", "TEXT", false, 0, null, 1))
        _columnsCollections.put("is_offline", TableInfo.Column("is_offline", "INTEGER", true, 0, null, 1))
        _columnsCollections.put("is_atomic", TableInfo.Column("is_atomic", "INTEGER", true, 0, null, 1))
        _columnsCollections.put("published_on", TableInfo.Column("published_on", "INTEGER", false, 0, null, 1))
        _columnsCollections.put("created_on", TableInfo.Column("created_on", "INTEGER", false, 0, null, 1))
        _columnsCollections.put("is_hamburger_menu", TableInfo.Column("is_hamburger_menu", "INTEGER", true, 0, null, 1))
        _columnsCollections.put("is_tab_bar", TableInfo.Column("is_tab_bar", "INTEGER", true, 0, null, 1))
        val _foreignKeysCollections: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey takes the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns. Both actions are NO ACTION, as in the CREATE
        // statement.
        _foreignKeysCollections.add(TableInfo.ForeignKey("projects", "NO ACTION", "NO ACTION",
            listOf("project_id"), listOf("id")))
        val _indicesCollections: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index takes the name, a unique flag, the columns and a sort order for each column. false
        // and ASC match a plain CREATE INDEX with no UNIQUE and no DESC.
        _indicesCollections.add(TableInfo.Index("project_coll", false, listOf("project_id"),
            listOf("ASC")))
        _indicesCollections.add(TableInfo.Index("collection_style_coll", false,
            listOf("collection_style_id"), listOf("ASC")))
        val _infoCollections: TableInfo = TableInfo("collections", _columnsCollections,
            _foreignKeysCollections, _indicesCollections)
        // The live description includes the table's foreign keys and indices. A file missing
        // project_coll fails here even when every column matches.
        val _existingCollections: TableInfo = TableInfo.read(connection, "collections")
        if (!_infoCollections.equals(_existingCollections)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |collections(com.allalin.articlelibrary.data.room.models.TWXCollection).
              | Expected:
              |""".trimMargin() + _infoCollections + """
              |
              | Found:
              |""".trimMargin() + _existingCollections)
        }
        // collection_styles expects 16 columns, including four REAL padding columns, plus one
        // foreign key and one index.
        val _columnsCollectionStyles: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCollectionStyles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCollectionStyles.put("project_id", TableInfo.Column("project_id", "TEXT", false, 0, null, 1))
        _columnsCollectionStyles.put("number_of_columns", TableInfo.Column("number_of_columns", "INTEGER", true, 0, null, 1))
        _columnsCollectionStyles.put("allow_swiping_in_detail_view",
            TableInfo.Column("allow_swiping_in_detail_view", "INTEGER", true, 0, null, 1))
        _columnsCollectionStyles.put("show_scrollbars", TableInfo.Column("show_scrollbars", "INTEGER", true, 0, null, 1))
        _columnsCollectionStyles.put("padding_top", TableInfo.Column("padding_top", "REAL", true, 0, null, 1))
        _columnsCollectionStyles.put("padding_right", TableInfo.Column("padding_right", "REAL", true, 0, null, 1))
        _columnsCollectionStyles.put("padding_bottom", TableInfo.Column("padding_bottom", "REAL", true, 0, null, 1))
        _columnsCollectionStyles.put("padding_left", TableInfo.Column("padding_left", "REAL", true, 0, null, 1))
        _columnsCollectionStyles.put("spacing_horizontal", TableInfo.Column("spacing_horizontal", "INTEGER", true, 0, null, 1))
        _columnsCollectionStyles.put("spacing_vertical", TableInfo.Column("spacing_vertical", "INTEGER", true, 0, null, 1))
        _columnsCollectionStyles.put("scroll_direction", TableInfo.Column("scroll_direction", "TEXT", false, 0, null, 1))
        _columnsCollectionStyles.put("background_color", TableInfo.Column("background_color", "TEXT", false, 0, null, 1))
        _columnsCollectionStyles.put("text_color", TableInfo.Column("text_color", "TEXT", false, 0, null, 1))
        _columnsCollectionStyles.put("background_image", TableInfo.Column("background_image", "TEXT", false, 0, null, 1))
        _columnsCollectionStyles.put("hamburger_menu_width", TableInfo.Column("hamburger_menu_width", "INTEGER", true, 0, null, 1))
        val _foreignKeysCollectionStyles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysCollectionStyles.add(TableInfo.ForeignKey("projects", "NO ACTION",
            "NO ACTION", listOf("project_id"), listOf("id")))
        val _indicesCollectionStyles: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCollectionStyles.add(TableInfo.Index("project_col_style", false,
            listOf("project_id"), listOf("ASC")))
        val _infoCollectionStyles: TableInfo = TableInfo("collection_styles",
            _columnsCollectionStyles, _foreignKeysCollectionStyles,
            _indicesCollectionStyles)
        val _existingCollectionStyles: TableInfo = TableInfo.read(connection, "collection_styles")
        if (!_infoCollectionStyles.equals(_existingCollectionStyles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |collection_styles(com.allalin.articlelibrary.data.room.models.TWXCollectionStyle).
              | Expected:
              |""".trimMargin() + _infoCollectionStyles + """
              |
              | Found:
              |""".trimMargin() + _existingCollectionStyles)
        }
        // content_items is the widest child table, with 34 columns and three indices. Because the
        // indices sit in a set, the order in which they are added does not affect equality.
        val _columnsContentItems: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsContentItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsContentItems.put("project_id", TableInfo.Column("project_id", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("collection_id", TableInfo.Column("collection_id", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("cell_style_id", TableInfo.Column("cell_style_id", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("target_content_item_id", TableInfo.Column("target_content_item_id", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("target_collection_id", TableInfo.Column("target_collection_id", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("title", TableInfo.Column("title", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("article_url", TableInfo.Column("article_url", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("sharing_text", TableInfo.Column("sharing_text", "TEXT", false, 0, null, 1))
        // NOT NULL here (true); the is_free column in collections is nullable.
        _columnsContentItems.put("is_free", TableInfo.Column("is_free", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("is_most_recent", TableInfo.Column("is_most_recent", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("product_identifier", TableInfo.Column("product_identifier", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("content_size", TableInfo.Column("content_size", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("content_version", TableInfo.Column("content_version", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("last_visit", TableInfo.Column("last_visit", "INTEGER", false, 0, null, 1))
        _columnsContentItems.put("show_in_toc", TableInfo.Column("show_in_toc", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("show_in_browse", TableInfo.Column("show_in_browse", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("show_in_detail", TableInfo.Column("show_in_detail", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("has_content", TableInfo.Column("has_content", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("content_data", TableInfo.Column("content_data", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("content_url_string", TableInfo.Column("content_url_string", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("content_type", TableInfo.Column("content_type", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("content_template", TableInfo.Column("content_template", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("text_library", TableInfo.Column("text_library", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("image_library", TableInfo.Column("image_library", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("preview_image_library", TableInfo.Column("preview_image_library", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("disk_usage", TableInfo.Column("disk_usage", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, 1))
        _columnsContentItems.put("purchase_title", TableInfo.Column("purchase_title", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("purchase_info", TableInfo.Column("purchase_info", "TEXT", false, 0, null, 1))
        _columnsContentItems.put("published_on", TableInfo.Column("published_on", "INTEGER", false, 0, null, 1))
        _columnsContentItems.put("created_on", TableInfo.Column("created_on", "INTEGER", false, 0, null, 1))
        _columnsContentItems.put("updated_on", TableInfo.Column("updated_on", "INTEGER", false, 0, null, 1))
        val _foreignKeysContentItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysContentItems.add(TableInfo.ForeignKey("projects", "NO ACTION", "NO ACTION",
            listOf("project_id"), listOf("id")))
        val _indicesContentItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesContentItems.add(TableInfo.Index("project_item", false, listOf("project_id"),
            listOf("ASC")))
        _indicesContentItems.add(TableInfo.Index("cell_style_item", false, listOf("cell_style_id"),
            listOf("ASC")))
        _indicesContentItems.add(TableInfo.Index("collection_item", false, listOf("collection_id"),
            listOf("ASC")))
        val _infoContentItems: TableInfo = TableInfo("content_items", _columnsContentItems,
            _foreignKeysContentItems, _indicesContentItems)
        val _existingContentItems: TableInfo = TableInfo.read(connection, "content_items")
        if (!_infoContentItems.equals(_existingContentItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |content_items(com.allalin.articlelibrary.data.room.models.TWXContentItem).
              | Expected:
              |""".trimMargin() + _infoContentItems + """
              |
              | Found:
              |""".trimMargin() + _existingContentItems)
        }
        // The table name is costum_fonts, as in the SQL, while the message names the entity
        // TWXCustomFont. The string must keep the table's spelling to match the live table.
        val _columnsCostumFonts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCostumFonts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCostumFonts.put("font_type", TableInfo.Column("font_type", "TEXT", false, 0, null, 1))
        _columnsCostumFonts.put("checksum", TableInfo.Column("checksum", "TEXT", false, 0, null, 1))
        _columnsCostumFonts.put("project_id", TableInfo.Column("project_id", "TEXT", false, 0, null, 1))
        // No foreign key and no index, although project_id exists. Adding either to the CREATE
        // statement requires adding it here too.
        val _foreignKeysCostumFonts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCostumFonts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCostumFonts: TableInfo = TableInfo("costum_fonts", _columnsCostumFonts,
            _foreignKeysCostumFonts, _indicesCostumFonts)
        val _existingCostumFonts: TableInfo = TableInfo.read(connection, "costum_fonts")
        if (!_infoCostumFonts.equals(_existingCostumFonts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |costum_fonts(com.allalin.articlelibrary.data.room.models.TWXCustomFont).
              | Expected:
              |""".trimMargin() + _infoCostumFonts + """
              |
              | Found:
              |""".trimMargin() + _existingCostumFonts)
        }
        // durations expects five columns, one foreign key to projects and the project_dur index.
        val _columnsDurations: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDurations.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsDurations.put("project_id", TableInfo.Column("project_id", "TEXT", false, 0, null, 1))
        _columnsDurations.put("title", TableInfo.Column("title", "TEXT", false, 0, null, 1))
        _columnsDurations.put("summary", TableInfo.Column("summary", "TEXT", false, 0, null, 1))
        _columnsDurations.put("product_identifier", TableInfo.Column("product_identifier", "TEXT", false, 0, null, 1))
        val _foreignKeysDurations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDurations.add(TableInfo.ForeignKey("projects", "NO ACTION", "NO ACTION",
            listOf("project_id"), listOf("id")))
        val _indicesDurations: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDurations.add(TableInfo.Index("project_dur", false, listOf("project_id"),
            listOf("ASC")))
        val _infoDurations: TableInfo = TableInfo("durations", _columnsDurations, _foreignKeysDurations,
            _indicesDurations)
        val _existingDurations: TableInfo = TableInfo.read(connection, "durations")
        if (!_infoDurations.equals(_existingDurations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |durations(com.allalin.articlelibrary.data.room.models.TWXDuration).
              | Expected:
              |""".trimMargin() + _infoDurations + """
              |
              | Found:
              |""".trimMargin() + _existingDurations)
        }
        // projects has 57 expected columns. A single misspelt name or flipped flag among them
        // fails the whole check, and the message then shows both full descriptions.
        val _columnsProjects: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsProjects.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsProjects.put("title_font_id", TableInfo.Column("title_font_id", "TEXT", false, 0, null, 1))
        _columnsProjects.put("tab_bar_font_id", TableInfo.Column("tab_bar_font_id", "TEXT", false, 0, null, 1))
        _columnsProjects.put("is_favourite", TableInfo.Column("is_favourite", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("last_visit", TableInfo.Column("last_visit", "INTEGER", false, 0, null, 1))
        _columnsProjects.put("qrCodeUri", TableInfo.Column("qrCodeUri", "TEXT", false, 0, null, 1))
        _columnsProjects.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsProjects.put("mode", TableInfo.Column("mode", "TEXT", false, 0, null, 1))
        _columnsProjects.put("json_etag", TableInfo.Column("json_etag", "TEXT", false, 0, null, 1))
        _columnsProjects.put("resource_etag", TableInfo.Column("resource_etag", "TEXT", false, 0, null, 1))
        _columnsProjects.put("title", TableInfo.Column("title", "TEXT", false, 0, null, 1))
        _columnsProjects.put("subscription_type", TableInfo.Column("subscription_type", "TEXT", false, 0, null, 1))
        _columnsProjects.put("summary", TableInfo.Column("summary", "TEXT", false, 0, null, 1))
        _columnsProjects.put("logo_url", TableInfo.Column("logo_url", "TEXT", false, 0, null, 1))
        _columnsProjects.put("nav_bar_foreground_color", TableInfo.Column("nav_bar_foreground_color", "TEXT", false, 0, null, 1))
        _columnsProjects.put("nav_bar_background_color", TableInfo.Column("nav_bar_background_color", "TEXT", false, 0, null, 1))
        _columnsProjects.put("nav_bar_tint_color", TableInfo.Column("nav_bar_tint_color", "TEXT", false, 0, null, 1))
        _columnsProjects.put("tab_bar_background_color", TableInfo.Column("tab_bar_background_color", "TEXT", false, 0, null, 1))
        _columnsProjects.put("tab_bar_foreground_color", TableInfo.Column("tab_bar_foreground_color", "TEXT", false, 0, null, 1))
        _columnsProjects.put("app_tint_color", TableInfo.Column("app_tint_color", "TEXT", false, 0, null, 1))
        _columnsProjects.put("support_email", TableInfo.Column("support_email", "TEXT", false, 0, null, 1))
        _columnsProjects.put("prompt_for_app_store_rating", TableInfo.Column("prompt_for_app_store_rating", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("prompt_for_app_updates", TableInfo.Column("prompt_for_app_updates", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("allow_social_sharing", TableInfo.Column("allow_social_sharing", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("google_analytics_key", TableInfo.Column("google_analytics_key", "TEXT", false, 0, null, 1))
        _columnsProjects.put("next_full_reload", TableInfo.Column("next_full_reload", "INTEGER", false, 0, null, 1))
        _columnsProjects.put("supported_orientations", TableInfo.Column("supported_orientations", "TEXT", false, 0, null, 1))
        _columnsProjects.put("entitlements_url", TableInfo.Column("entitlements_url", "TEXT", false, 0, null, 1))
        _columnsProjects.put("entitlements_url_style", TableInfo.Column("entitlements_url_style", "TEXT", false, 0, null, 1))
        _columnsProjects.put("entitlements_auto_logout", TableInfo.Column("entitlements_auto_logout", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("entitlements_login_title", TableInfo.Column("entitlements_login_title", "TEXT", false, 0, null, 1))
        _columnsProjects.put("entitlements_logout_title", TableInfo.Column("entitlements_logout_title", "TEXT", false, 0, null, 1))
        _columnsProjects.put("entitlement_token", TableInfo.Column("entitlement_token", "TEXT", false, 0, null, 1))
        // title_font_size, hamburger_menu_width and hamburger_menu_height are the only REAL
        // columns of projects, and all three are NOT NULL.
        _columnsProjects.put("title_font_size", TableInfo.Column("title_font_size", "REAL", true, 0, null, 1))
        _columnsProjects.put("offline_mode", TableInfo.Column("offline_mode", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("privacy_policy_button_title",
            TableInfo.Column("privacy_policy_button_title", "TEXT", false, 0, null, 1))
        _columnsProjects.put("privacy_policy_url", TableInfo.Column("privacy_policy_url", "TEXT", false, 0, null, 1))
        _columnsProjects.put("keep_all_data_offline", TableInfo.Column("keep_all_data_offline", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("entitlements_login_description",
            TableInfo.Column("entitlements_login_description", "TEXT", false, 0, null, 1))
        _columnsProjects.put("entitlements_logout_description",
            TableInfo.Column("entitlements_logout_description", "TEXT", false, 0, null, 1))
        _columnsProjects.put("search_cell_style_id", TableInfo.Column("search_cell_style_id", "TEXT", false, 0, null, 1))
        _columnsProjects.put("search_collection_style_id",
            TableInfo.Column("search_collection_style_id", "TEXT", false, 0, null, 1))
        _columnsProjects.put("downloads_cell_style_id", TableInfo.Column("downloads_cell_style_id", "TEXT", false, 0, null, 1))
        _columnsProjects.put("downloads_collection_style_id",
            TableInfo.Column("downloads_collection_style_id", "TEXT", false, 0, null, 1))
        _columnsProjects.put("library_cell_style_id", TableInfo.Column("library_cell_style_id", "TEXT", false, 0, null, 1))
        _columnsProjects.put("library_collection_style_id",
            TableInfo.Column("library_collection_style_id", "TEXT", false, 0, null, 1))
        _columnsProjects.put("use_hamburger_menu", TableInfo.Column("use_hamburger_menu", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("use_tab_bar", TableInfo.Column("use_tab_bar", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("hamburger_menu_width", TableInfo.Column("hamburger_menu_width", "REAL", true, 0, null, 1))
        _columnsProjects.put("hamburger_menu_height", TableInfo.Column("hamburger_menu_height", "REAL", true, 0, null, 1))
        _columnsProjects.put("owner", TableInfo.Column("owner", "TEXT", false, 0, null, 1))
        _columnsProjects.put("show_unpublished", TableInfo.Column("show_unpublished", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("blur_when_in_background", TableInfo.Column("blur_when_in_background", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("save_pdf_read_position", TableInfo.Column("save_pdf_read_position", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("send_full_pdf", TableInfo.Column("send_full_pdf", "INTEGER", true, 0, null, 1))
        _columnsProjects.put("search_sort_by", TableInfo.Column("search_sort_by", "TEXT", false, 0, null, 1))
        _columnsProjects.put("sidebar_icon_url", TableInfo.Column("sidebar_icon_url", "TEXT", false, 0, null, 1))
        // projects is the parent of four foreign keys elsewhere but declares none of its own, and
        // it has no named index in this schema.
        val _foreignKeysProjects: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProjects: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProjects: TableInfo = TableInfo("projects", _columnsProjects, _foreignKeysProjects,
            _indicesProjects)
        val _existingProjects: TableInfo = TableInfo.read(connection, "projects")
        if (!_infoProjects.equals(_existingProjects)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |projects(com.allalin.articlelibrary.data.room.models.TWXProject).
              | Expected:
              |""".trimMargin() + _infoProjects + """
              |
              | Found:
              |""".trimMargin() + _existingProjects)
        }
        // item_styles is checked last. Its id is TEXT, not an autoincrementing integer, so rows
        // carry ids supplied by the caller.
        val _columnsItemStyles: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsItemStyles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsItemStyles.put("coll_span", TableInfo.Column("coll_span", "REAL", true, 0, null, 1))
        _columnsItemStyles.put("project_id", TableInfo.Column("project_id", "TEXT", false, 0, null, 1))
        _columnsItemStyles.put("row_span", TableInfo.Column("row_span", "REAL", true, 0, null, 1))
        _columnsItemStyles.put("row_height", TableInfo.Column("row_height", "REAL", true, 0, null, 1))
        _columnsItemStyles.put("background_color", TableInfo.Column("background_color", "TEXT", false, 0, null, 1))
        _columnsItemStyles.put("image_layers", TableInfo.Column("image_layers", "TEXT", false, 0, null, 1))
        _columnsItemStyles.put("text_layers", TableInfo.Column("text_layers", "TEXT", false, 0, null, 1))
        _columnsItemStyles.put("line_layers", TableInfo.Column("line_layers", "TEXT", false, 0, null, 1))
        _columnsItemStyles.put("status_layers", TableInfo.Column("status_layers", "TEXT", false, 0, null, 1))
        _columnsItemStyles.put("toc_style", TableInfo.Column("toc_style", "TEXT", false, 0, null, 1))
        _columnsItemStyles.put("rounded_corners", TableInfo.Column("rounded_corners", "REAL", true, 0, null, 1))
        // Empty sets match the CREATE statement, which has no FOREIGN KEY clause and no index for
        // item_styles.
        val _foreignKeysItemStyles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesItemStyles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoItemStyles: TableInfo = TableInfo("item_styles", _columnsItemStyles,
            _foreignKeysItemStyles, _indicesItemStyles)
        val _existingItemStyles: TableInfo = TableInfo.read(connection, "item_styles")
        if (!_infoItemStyles.equals(_existingItemStyles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |item_styles(com.allalin.articlelibrary.data.room.models.TWXItemStyle).
              | Expected:
              |""".trimMargin() + _infoItemStyles + """
              |
              | Found:
              |""".trimMargin() + _existingItemStyles)
        }
        // Reached only when all nine tables matched. The null means there is no message to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Gives Room the nine tables whose writes it watches, so observing queries can run again after a
   * change.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    // No shadow-table mappings and no views are declared, so both maps stay empty.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "analytics_data", "analytics",
        "collections", "collection_styles", "content_items", "costum_fonts",
        "durations", "projects", "item_styles")
  }

  public override fun clearAllTables() {
    // true tells performClear that the schema has foreign keys, which collections,
    // collection_styles, content_items and durations declare toward projects. The listed tables
    // lose their rows but are not dropped, and room_master_table is not touched.
    super.performClear(true, "analytics_data", "analytics", "collections",
        "collection_styles", "content_items", "costum_fonts", "durations", "projects",
        "item_styles")
  }

  /**
   * Maps each of the twelve DAO interfaces to the converter classes its implementation asks for.
   * Room uses this map to check that the needed converters were supplied when the database was
   * built.
   */
  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(TWXProjectsDao::class, TWXProjectsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXCollectionStyleDao::class,
        TWXCollectionStyleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXNewItemStyleDao::class,
        TWXNewItemStyleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXCollectionsDao::class,
        TWXCollectionsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXFontsDao::class, TWXFontsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXDurationDao::class, TWXDurationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXContentItemDao::class,
        TWXContentItemDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXSearchDao::class, TWXSearchDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXBrowseDao::class, TWXBrowseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXDetailDao::class, TWXDetailDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXAnalyticsDataDao::class,
        TWXAnalyticsDataDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TWXAnalyticsDao::class, TWXAnalyticsDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration spec classes are required, so the set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list because no auto-migrations are defined here, so any change between
   * schema versions has to be handled outside this list.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor reads its Lazy's value. The first call builds the DAO, and later calls return
   * the same instance.
   */
  public override fun projectsDao(): TWXProjectsDao = _tWXProjectsDao.value

  public override fun collectionStyleDao(): TWXCollectionStyleDao = _tWXCollectionStyleDao.value

  public override fun itemStyleDao(): TWXNewItemStyleDao = _tWXNewItemStyleDao.value

  public override fun collectionsDao(): TWXCollectionsDao = _tWXCollectionsDao.value

  public override fun fontsDao(): TWXFontsDao = _tWXFontsDao.value

  public override fun durationDao(): TWXDurationDao = _tWXDurationDao.value

  public override fun itemDao(): TWXContentItemDao = _tWXContentItemDao.value

  public override fun searchDao(): TWXSearchDao = _tWXSearchDao.value

  public override fun browseDao(): TWXBrowseDao = _tWXBrowseDao.value

  public override fun detailDao(): TWXDetailDao = _tWXDetailDao.value

  public override fun analyticsData(): TWXAnalyticsDataDao = _tWXAnalyticsDataDao.value

  public override fun analytics(): TWXAnalyticsDao = _tWXAnalyticsDao.value
}
