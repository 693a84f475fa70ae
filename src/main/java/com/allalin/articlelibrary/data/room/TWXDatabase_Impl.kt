package com.allalin.articlelibrary.data.room

import a7.a0_2
import a7.p5_2
import a7.p7
import cc.q_2
import androidx.room.l_2
import androidx.room.m0_2
import androidx.room.n0_2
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
import o4.g_2
import o4.h
import o4.i
import o4.j_2
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class TWXDatabase_Impl : TWXDatabase() {
  /**
   * Each DAO is built on first access and then reused. Kotlin's default lazy is synchronized, so
   * concurrent first calls still produce one instance per database object.
   */
  private val _tWXProjectsDao: Lazy<TWXProjectsDao> = lazy {
    TWXProjectsDao_Impl(this)
  }

  private val _tWXCollectionStyleDao: Lazy<TWXCollectionStyleDao> = lazy {
    TWXCollectionStyleDao_Impl(this)
  }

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

  private val _tWXAnalyticsDataDao: Lazy<TWXAnalyticsDataDao> = lazy {
    TWXAnalyticsDataDao_Impl(this)
  }

  private val _tWXAnalyticsDao: Lazy<TWXAnalyticsDao> = lazy {
    TWXAnalyticsDao_Impl(this)
  }

  public override fun createOpenDelegate(): n0_2 {
    val _openDelegate: n0_2 = object : n0_2(39,
        "b8262c7c2ca1773c4dde3184adac46bc", "51f1d300c42bc73dec4db2a6f6129a61") {
      public override fun createAllTables(connection: r4.a_2) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted analytics row. SQLite
        // records the highest id used in sqlite_sequence, so ids keep rising after rows are
        // removed.
        p5_2.a("CREATE TABLE IF NOT EXISTS `analytics_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `provider` TEXT, `event` TEXT, `session_id` TEXT)", connection)
        p5_2.a("CREATE TABLE IF NOT EXISTS `analytics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `event` TEXT, `session_id` TEXT)", connection)
        // The foreign key names projects although that table is created further down. SQLite
        // accepts a reference to a table that does not exist yet and checks it only when rows are
        // written, so the creation order here does not matter. Once foreign_keys is on, every
        // non-null project_id must match a projects.id. Because ON DELETE is NO ACTION, a project
        // cannot be deleted while collections rows still reference it. A null project_id is never
        // checked.
        p5_2.a("CREATE TABLE IF NOT EXISTS `collections` (`id` TEXT NOT NULL, `paid_collection_id` TEXT, `preview_collection_id` TEXT, `collection_style_id` TEXT, `project_id` TEXT, `name` TEXT, `title` TEXT, `is_free` INTEGER, `is_most_recent` INTEGER NOT NULL, `is_root` INTEGER NOT NULL, `requires_entitlements` INTEGER NOT NULL, `product_identifier` TEXT, `sort_mode` TEXT, `open_collection_as` TEXT, `previous_open_collection_as` TEXT, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `is_offline` INTEGER NOT NULL, `is_atomic` INTEGER NOT NULL, `published_on` INTEGER, `created_on` INTEGER, `is_hamburger_menu` INTEGER NOT NULL, `is_tab_bar` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )", connection)
        p5_2.a("CREATE INDEX IF NOT EXISTS `project_coll` ON `collections` (`project_id`)", connection)
        p5_2.a("CREATE INDEX IF NOT EXISTS `collection_style_coll` ON `collections` (`collection_style_id`)", connection)
        p5_2.a("CREATE TABLE IF NOT EXISTS `collection_styles` (`id` TEXT NOT NULL, `project_id` TEXT, `number_of_columns` INTEGER NOT NULL, `allow_swiping_in_detail_view` INTEGER NOT NULL, `show_scrollbars` INTEGER NOT NULL, `padding_top` REAL NOT NULL, `padding_right` REAL NOT NULL, `padding_bottom` REAL NOT NULL, `padding_left` REAL NOT NULL, `spacing_horizontal` INTEGER NOT NULL, `spacing_vertical` INTEGER NOT NULL, `scroll_direction` TEXT, `background_color` TEXT, `text_color` TEXT, `background_image` TEXT, `hamburger_menu_width` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )", connection)
        p5_2.a("CREATE INDEX IF NOT EXISTS `project_col_style` ON `collection_styles` (`project_id`)", connection)
        // Only project_id has a foreign key. collection_id, cell_style_id and the two target ids
        // are plain text, so nothing in the schema stops them naming a collection, item style or
        // item that no longer exists. collection_id and cell_style_id are indexed for lookups.
        p5_2.a("CREATE TABLE IF NOT EXISTS `content_items` (`id` TEXT NOT NULL, `project_id` TEXT, `collection_id` TEXT, `cell_style_id` TEXT, `target_content_item_id` TEXT, `target_collection_id` TEXT, `name` TEXT, `title` TEXT, `article_url` TEXT, `sharing_text` TEXT, `is_free` INTEGER NOT NULL, `is_most_recent` INTEGER NOT NULL, `product_identifier` TEXT, `content_size` INTEGER NOT NULL, `content_version` INTEGER NOT NULL, `last_visit` INTEGER, `show_in_toc` INTEGER NOT NULL, `show_in_browse` INTEGER NOT NULL, `show_in_detail` INTEGER NOT NULL, `has_content` INTEGER NOT NULL, `content_data` TEXT, `content_url_string` TEXT, `content_type` TEXT, `content_template` TEXT, `text_library` TEXT, `image_library` TEXT, `preview_image_library` TEXT, `disk_usage` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `published_on` INTEGER, `created_on` INTEGER, `updated_on` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )", connection)
        p5_2.a("CREATE INDEX IF NOT EXISTS `project_item` ON `content_items` (`project_id`)", connection)
        p5_2.a("CREATE INDEX IF NOT EXISTS `cell_style_item` ON `content_items` (`cell_style_id`)", connection)
        p5_2.a("CREATE INDEX IF NOT EXISTS `collection_item` ON `content_items` (`collection_id`)", connection)
        // Like item_styles, costum_fonts stores a project_id but declares no foreign key, so
        // deleting a project leaves these rows in place. The name costum_fonts is spelled the same
        // way in dropAllTables, onValidateSchema, the invalidation tracker and clearAllTables, and
        // all of them must change together.
        p5_2.a("CREATE TABLE IF NOT EXISTS `costum_fonts` (`id` TEXT NOT NULL, `font_type` TEXT, `checksum` TEXT, `project_id` TEXT, PRIMARY KEY(`id`))", connection)
        p5_2.a("CREATE TABLE IF NOT EXISTS `durations` (`id` TEXT NOT NULL, `project_id` TEXT, `title` TEXT, `summary` TEXT, `product_identifier` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )", connection)
        p5_2.a("CREATE INDEX IF NOT EXISTS `project_dur` ON `durations` (`project_id`)", connection)
        // projects is the parent table for the foreign keys of collections, collection_styles,
        // content_items and durations. A row there with a non-null project_id can only be inserted
        // after its project row exists.
        p5_2.a("CREATE TABLE IF NOT EXISTS `projects` (`id` TEXT NOT NULL, `title_font_id` TEXT, `tab_bar_font_id` TEXT, `is_favourite` INTEGER NOT NULL, `last_visit` INTEGER, `qrCodeUri` TEXT, `name` TEXT, `mode` TEXT, `json_etag` TEXT, `resource_etag` TEXT, `title` TEXT, `subscription_type` TEXT, `summary` TEXT, `logo_url` TEXT, `nav_bar_foreground_color` TEXT, `nav_bar_background_color` TEXT, `nav_bar_tint_color` TEXT, `tab_bar_background_color` TEXT, `tab_bar_foreground_color` TEXT, `app_tint_color` TEXT, `support_email` TEXT, `prompt_for_app_store_rating` INTEGER NOT NULL, `prompt_for_app_updates` INTEGER NOT NULL, `allow_social_sharing` INTEGER NOT NULL, `google_analytics_key` TEXT, `next_full_reload` INTEGER, `supported_orientations` TEXT, `entitlements_url` TEXT, `entitlements_url_style` TEXT, `entitlements_auto_logout` INTEGER NOT NULL, `entitlements_login_title` TEXT, `entitlements_logout_title` TEXT, `entitlement_token` TEXT, `title_font_size` REAL NOT NULL, `offline_mode` INTEGER NOT NULL, `privacy_policy_button_title` TEXT, `privacy_policy_url` TEXT, `keep_all_data_offline` INTEGER NOT NULL, `entitlements_login_description` TEXT, `entitlements_logout_description` TEXT, `search_cell_style_id` TEXT, `search_collection_style_id` TEXT, `downloads_cell_style_id` TEXT, `downloads_collection_style_id` TEXT, `library_cell_style_id` TEXT, `library_collection_style_id` TEXT, `use_hamburger_menu` INTEGER NOT NULL, `use_tab_bar` INTEGER NOT NULL, `hamburger_menu_width` REAL NOT NULL, `hamburger_menu_height` REAL NOT NULL, `owner` TEXT, `show_unpublished` INTEGER NOT NULL, `blur_when_in_background` INTEGER NOT NULL, `save_pdf_read_position` INTEGER NOT NULL, `send_full_pdf` INTEGER NOT NULL, `search_sort_by` TEXT, `sidebar_icon_url` TEXT, PRIMARY KEY(`id`))", connection)
        p5_2.a("CREATE TABLE IF NOT EXISTS `item_styles` (`id` TEXT NOT NULL, `coll_span` REAL NOT NULL, `project_id` TEXT, `row_span` REAL NOT NULL, `row_height` REAL NOT NULL, `background_color` TEXT, `image_layers` TEXT, `text_layers` TEXT, `line_layers` TEXT, `status_layers` TEXT, `toc_style` TEXT, `rounded_corners` REAL NOT NULL, PRIMARY KEY(`id`))", connection)
        p5_2.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection)
        // The string stored in identity_hash is the same as the first string passed to the
        // constructor above, so changing one means changing the other. INSERT OR REPLACE on the
        // fixed id keeps this table at a single row even when createAllTables runs again.
        p5_2.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b8262c7c2ca1773c4dde3184adac46bc')", connection)
      }

      // Tables that reference projects are dropped before projects. With foreign_keys switched on
      // in onOpen, SQLite empties a table before dropping it, and an error is returned if that
      // leaves collections, collection_styles, content_items or durations rows pointing at missing
      // projects. Keep any new child table ahead of projects in this list. room_master_table is
      // not dropped here.
      public override fun dropAllTables(connection: r4.a_2) {
        p5_2.a("DROP TABLE IF EXISTS `analytics_data`", connection)
        p5_2.a("DROP TABLE IF EXISTS `analytics`", connection)
        p5_2.a("DROP TABLE IF EXISTS `collections`", connection)
        p5_2.a("DROP TABLE IF EXISTS `collection_styles`", connection)
        p5_2.a("DROP TABLE IF EXISTS `content_items`", connection)
        p5_2.a("DROP TABLE IF EXISTS `costum_fonts`", connection)
        p5_2.a("DROP TABLE IF EXISTS `durations`", connection)
        p5_2.a("DROP TABLE IF EXISTS `projects`", connection)
        p5_2.a("DROP TABLE IF EXISTS `item_styles`", connection)
      }

      // Nothing extra runs after the tables are first created.
      public override fun onCreate(connection: r4.a_2) {
      }

      public override fun onOpen(connection: r4.a_2) {
        p5_2.a("PRAGMA foreign_keys = ON", connection)
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: r4.a_2): Unit {
        // All trigger names are read into a list, and use closes the statement, before any DROP
        // runs. That way sqlite_master is not changed while it is still being stepped through, and
        // the statement is closed even if reading throws. If there are no triggers the list stays
        // empty and nothing is dropped.
        val _existingTriggers: MutableList<String> = p7.b()
        connection.m0("SELECT name FROM sqlite_master WHERE type = 'trigger'").use {
          _stmt ->
          while (_stmt.j0()) {
            _existingTriggers.add(_stmt.X(0))
          }
        }
        for (_triggerName: String in p7.a(_existingTriggers)) {
          // Only names that pass this check against the room_fts_content_sync_ prefix are dropped;
          // every other trigger survives the migration. IF EXISTS keeps a name that is already
          // gone from raising an error.
          if(q_2.n(_triggerName, "room_fts_content_sync_", false)) {
            p5_2.a("DROP TRIGGER IF EXISTS ${_triggerName}", connection)
          }
        }
      }

      // Nothing runs after a migration, so triggers dropped in onPreMigrate are not recreated
      // here.
      public override fun onPostMigrate(connection: r4.a_2): Unit {
      }

      // Each table's expected description is compared with the value a0_2.b returns for the same
      // table name and connection. The first mismatch returns at once with false and a message, so
      // tables after it are not checked in that pass. The columns, keys and indices here must stay
      // in step with the CREATE statements in createAllTables, or a freshly created database would
      // fail its own check.
      public override fun onValidateSchema(connection: r4.a_2): m0_2 {
        val _columnsAnalyticsData: MutableMap<String, g_2> = LinkedHashMap()
        // LinkedHashMap keeps the columns in insertion order. In every map below, the last
        // argument is true exactly where the CREATE text says NOT NULL, and the first argument is
        // 1 only for the id primary key column.
        _columnsAnalyticsData.put("id", g_2(1, 1, "id", "INTEGER", null, true))
        _columnsAnalyticsData.put("json", g_2(0, 1, "json", "TEXT", null, false))
        _columnsAnalyticsData.put("provider", g_2(0, 1, "provider", "TEXT", null, false))
        _columnsAnalyticsData.put("event", g_2(0, 1, "event", "TEXT", null, false))
        _columnsAnalyticsData.put("session_id", g_2(0, 1, "session_id", "TEXT", null, false))
        val _foreignKeysAnalyticsData: MutableSet<h> = mutableSetOf()
        val _indicesAnalyticsData: MutableSet<i> = mutableSetOf()
        val _infoAnalyticsData: j_2 = j_2("analytics_data", _columnsAnalyticsData,
            _foreignKeysAnalyticsData, _indicesAnalyticsData)
        val _existingAnalyticsData: j_2 = a0_2.b("analytics_data", connection)
        if (!_infoAnalyticsData.equals(_existingAnalyticsData)) {
          // The message names the table and its model class, then gives the expected description
          // followed by what was found. trimMargin strips everything up to and including each
          // leading bar.
          return m0_2("""
              |analytics_data(com.allalin.articlelibrary.data.room.models.TWXAnalyticsData).
              | Expected:
              |""".trimMargin() + _infoAnalyticsData + """
              |
              | Found:
              |""".trimMargin() + _existingAnalyticsData, false)
        }
        val _columnsAnalytics: MutableMap<String, g_2> = LinkedHashMap()
        _columnsAnalytics.put("id", g_2(1, 1, "id", "INTEGER", null, true))
        _columnsAnalytics.put("json", g_2(0, 1, "json", "TEXT", null, false))
        _columnsAnalytics.put("event", g_2(0, 1, "event", "TEXT", null, false))
        _columnsAnalytics.put("session_id", g_2(0, 1, "session_id", "TEXT", null, false))
        val _foreignKeysAnalytics: MutableSet<h> = mutableSetOf()
        val _indicesAnalytics: MutableSet<i> = mutableSetOf()
        val _infoAnalytics: j_2 = j_2("analytics", _columnsAnalytics,
            _foreignKeysAnalytics, _indicesAnalytics)
        val _existingAnalytics: j_2 = a0_2.b("analytics", connection)
        if (!_infoAnalytics.equals(_existingAnalytics)) {
          return m0_2("""
              |analytics(com.allalin.articlelibrary.data.room.models.TWXAnalytics).
              | Expected:
              |""".trimMargin() + _infoAnalytics + """
              |
              | Found:
              |""".trimMargin() + _existingAnalytics, false)
        }
        val _columnsCollections: MutableMap<String, g_2> = LinkedHashMap()
        _columnsCollections.put("id", g_2(1, 1, "id", "TEXT", null, true))
        _columnsCollections.put("paid_collection_id", g_2(0, 1, "paid_collection_id", "TEXT",
            null, false))
        _columnsCollections.put("preview_collection_id", g_2(0, 1, "preview_collection_id", "TEXT",
            null, false))
        _columnsCollections.put("collection_style_id", g_2(0, 1, "collection_style_id", "TEXT",
            null, false))
        _columnsCollections.put("project_id", g_2(0, 1, "project_id", "TEXT", null, false))
        _columnsCollections.put("name", g_2(0, 1, "name", "TEXT", null, false))
        _columnsCollections.put("title", g_2(0, 1, "title", "TEXT", null, false))
        // is_free is nullable in collections but NOT NULL in content_items; each map follows its
        // own CREATE statement, not the other table's.
        _columnsCollections.put("is_free", g_2(0, 1, "is_free", "INTEGER", null, false))
        _columnsCollections.put("is_most_recent", g_2(0, 1, "is_most_recent", "INTEGER", null, true))
        _columnsCollections.put("is_root", g_2(0, 1, "is_root", "INTEGER", null, true))
        _columnsCollections.put("requires_entitlements", g_2(0, 1, "requires_entitlements",
            "INTEGER", null, true))
        _columnsCollections.put("product_identifier", g_2(0, 1, "product_identifier", "TEXT",
            null, false))
        _columnsCollections.put("sort_mode", g_2(0, 1, "sort_mode", "TEXT", null, false))
        _columnsCollections.put("open_collection_as", g_2(0, 1, "open_collection_as", "TEXT",
            null, false))
        _columnsCollections.put("previous_open_collection_as", g_2(0, 1,
            "previous_open_collection_as", "TEXT", null, false))
        _columnsCollections.put("sort_order", g_2(0, 1, "sort_order", "INTEGER", null, true))
        _columnsCollections.put("purchase_title", g_2(0, 1, "purchase_title", "TEXT", null, false))
        _columnsCollections.put("purchase_info", g_2(0, 1, "purchase_info", "TEXT", null, false))
        _columnsCollections.put("is_offline", g_2(0, 1, "is_offline", "INTEGER", null, true))
        _columnsCollections.put("is_atomic", g_2(0, 1, "is_atomic", "INTEGER", null, true))
        _columnsCollections.put("published_on", g_2(0, 1, "published_on", "INTEGER", null, false))
        _columnsCollections.put("created_on", g_2(0, 1, "created_on", "INTEGER", null, false))
        _columnsCollections.put("is_hamburger_menu", g_2(0, 1, "is_hamburger_menu", "INTEGER",
            null, true))
        _columnsCollections.put("is_tab_bar", g_2(0, 1, "is_tab_bar", "INTEGER", null, true))
        val _foreignKeysCollections: MutableSet<h> = mutableSetOf()
        // This entry mirrors the CREATE clause: projects as the parent, NO ACTION on update and
        // delete, and project_id mapped to id. Tables created without a FOREIGN KEY clause
        // (analytics_data, analytics, costum_fonts, projects, item_styles) are given empty sets.
        _foreignKeysCollections.add(h("projects", "NO ACTION", "NO ACTION",
            p7.c("project_id"), p7.c("id")))
        val _indicesCollections: MutableSet<i> = mutableSetOf()
        // Index names, columns and ASC order must match the CREATE INDEX statements exactly,
        // including that none of them is declared UNIQUE.
        _indicesCollections.add(i("project_coll", false, p7.c("project_id"),
            p7.c("ASC")))
        _indicesCollections.add(i("collection_style_coll", false,
            p7.c("collection_style_id"), p7.c("ASC")))
        val _infoCollections: j_2 = j_2("collections", _columnsCollections,
            _foreignKeysCollections, _indicesCollections)
        val _existingCollections: j_2 = a0_2.b("collections", connection)
        if (!_infoCollections.equals(_existingCollections)) {
          return m0_2("""
              |collections(com.allalin.articlelibrary.data.room.models.TWXCollection).
              | Expected:
              |""".trimMargin() + _infoCollections + """
              |
              | Found:
              |""".trimMargin() + _existingCollections, false)
        }
        val _columnsCollectionStyles: MutableMap<String, g_2> = LinkedHashMap()
        _columnsCollectionStyles.put("id", g_2(1, 1, "id", "TEXT", null, true))
        _columnsCollectionStyles.put("project_id", g_2(0, 1, "project_id", "TEXT", null, false))
        _columnsCollectionStyles.put("number_of_columns", g_2(0, 1, "number_of_columns", "INTEGER",
            null, true))
        _columnsCollectionStyles.put("allow_swiping_in_detail_view",
            g_2(0, 1, "allow_swiping_in_detail_view", "INTEGER", null, true))
        _columnsCollectionStyles.put("show_scrollbars", g_2(0, 1, "show_scrollbars", "INTEGER",
            null, true))
        _columnsCollectionStyles.put("padding_top", g_2(0, 1, "padding_top", "REAL", null, true))
        _columnsCollectionStyles.put("padding_right", g_2(0, 1, "padding_right", "REAL", null, true))
        _columnsCollectionStyles.put("padding_bottom", g_2(0, 1, "padding_bottom", "REAL", null,
            true))
        _columnsCollectionStyles.put("padding_left", g_2(0, 1, "padding_left", "REAL", null, true))
        _columnsCollectionStyles.put("spacing_horizontal", g_2(0, 1, "spacing_horizontal", "INTEGER",
            null, true))
        _columnsCollectionStyles.put("spacing_vertical", g_2(0, 1, "spacing_vertical", "INTEGER",
            null, true))
        _columnsCollectionStyles.put("scroll_direction", g_2(0, 1, "scroll_direction", "TEXT",
            null, false))
        _columnsCollectionStyles.put("background_color", g_2(0, 1, "background_color", "TEXT",
            null, false))
        _columnsCollectionStyles.put("text_color", g_2(0, 1, "text_color", "TEXT", null, false))
        _columnsCollectionStyles.put("background_image", g_2(0, 1, "background_image", "TEXT",
            null, false))
        // hamburger_menu_width is INTEGER here but REAL in projects. Changing either type means
        // changing both the CREATE text and this entry.
        _columnsCollectionStyles.put("hamburger_menu_width", g_2(0, 1, "hamburger_menu_width",
            "INTEGER", null, true))
        val _foreignKeysCollectionStyles: MutableSet<h> = mutableSetOf()
        _foreignKeysCollectionStyles.add(h("projects", "NO ACTION",
            "NO ACTION", p7.c("project_id"), p7.c("id")))
        val _indicesCollectionStyles: MutableSet<i> = mutableSetOf()
        _indicesCollectionStyles.add(i("project_col_style", false,
            p7.c("project_id"), p7.c("ASC")))
        val _infoCollectionStyles: j_2 = j_2("collection_styles",
            _columnsCollectionStyles, _foreignKeysCollectionStyles,
            _indicesCollectionStyles)
        val _existingCollectionStyles: j_2 = a0_2.b("collection_styles", connection)
        if (!_infoCollectionStyles.equals(_existingCollectionStyles)) {
          return m0_2("""
              |collection_styles(com.allalin.articlelibrary.data.room.models.TWXCollectionStyle).
              | Expected:
              |""".trimMargin() + _infoCollectionStyles + """
              |
              | Found:
              |""".trimMargin() + _existingCollectionStyles, false)
        }
        val _columnsContentItems: MutableMap<String, g_2> = LinkedHashMap()
        _columnsContentItems.put("id", g_2(1, 1, "id", "TEXT", null, true))
        _columnsContentItems.put("project_id", g_2(0, 1, "project_id", "TEXT", null, false))
        _columnsContentItems.put("collection_id", g_2(0, 1, "collection_id", "TEXT", null, false))
        _columnsContentItems.put("cell_style_id", g_2(0, 1, "cell_style_id", "TEXT", null, false))
        _columnsContentItems.put("target_content_item_id", g_2(0, 1, "target_content_item_id",
            "TEXT", null, false))
        _columnsContentItems.put("target_collection_id", g_2(0, 1, "target_collection_id", "TEXT",
            null, false))
        _columnsContentItems.put("name", g_2(0, 1, "name", "TEXT", null, false))
        _columnsContentItems.put("title", g_2(0, 1, "title", "TEXT", null, false))
        _columnsContentItems.put("article_url", g_2(0, 1, "article_url", "TEXT", null, false))
        _columnsContentItems.put("sharing_text", g_2(0, 1, "sharing_text", "TEXT", null, false))
        _columnsContentItems.put("is_free", g_2(0, 1, "is_free", "INTEGER", null, true))
        _columnsContentItems.put("is_most_recent", g_2(0, 1, "is_most_recent", "INTEGER", null, true))
        _columnsContentItems.put("product_identifier", g_2(0, 1, "product_identifier", "TEXT",
            null, false))
        _columnsContentItems.put("content_size", g_2(0, 1, "content_size", "INTEGER", null, true))
        _columnsContentItems.put("content_version", g_2(0, 1, "content_version", "INTEGER", null,
            true))
        _columnsContentItems.put("last_visit", g_2(0, 1, "last_visit", "INTEGER", null, false))
        _columnsContentItems.put("show_in_toc", g_2(0, 1, "show_in_toc", "INTEGER", null, true))
        _columnsContentItems.put("show_in_browse", g_2(0, 1, "show_in_browse", "INTEGER", null, true))
        _columnsContentItems.put("show_in_detail", g_2(0, 1, "show_in_detail", "INTEGER", null,
            true))
        _columnsContentItems.put("has_content", g_2(0, 1, "has_content", "INTEGER", null, true))
        _columnsContentItems.put("content_data", g_2(0, 1, "content_data", "TEXT", null, false))
        _columnsContentItems.put("content_url_string", g_2(0, 1, "content_url_string", "TEXT",
            null, false))
        _columnsContentItems.put("content_type", g_2(0, 1, "content_type", "TEXT", null, false))
        _columnsContentItems.put("content_template", g_2(0, 1, "content_template", "TEXT", null,
            false))
        _columnsContentItems.put("text_library", g_2(0, 1, "text_library", "TEXT", null, false))
        _columnsContentItems.put("image_library", g_2(0, 1, "image_library", "TEXT", null, false))
        _columnsContentItems.put("preview_image_library", g_2(0, 1, "preview_image_library", "TEXT",
            null, false))
        _columnsContentItems.put("disk_usage", g_2(0, 1, "disk_usage", "INTEGER", null, true))
        _columnsContentItems.put("sort_order", g_2(0, 1, "sort_order", "INTEGER", null, true))
        _columnsContentItems.put("purchase_title", g_2(0, 1, "purchase_title", "TEXT", null, false))
        _columnsContentItems.put("purchase_info", g_2(0, 1, "purchase_info", "TEXT", null, false))
        _columnsContentItems.put("published_on", g_2(0, 1, "published_on", "INTEGER", null, false))
        _columnsContentItems.put("created_on", g_2(0, 1, "created_on", "INTEGER", null, false))
        _columnsContentItems.put("updated_on", g_2(0, 1, "updated_on", "INTEGER", null, false))
        val _foreignKeysContentItems: MutableSet<h> = mutableSetOf()
        _foreignKeysContentItems.add(h("projects", "NO ACTION", "NO ACTION",
            p7.c("project_id"), p7.c("id")))
        val _indicesContentItems: MutableSet<i> = mutableSetOf()
        _indicesContentItems.add(i("project_item", false, p7.c("project_id"),
            p7.c("ASC")))
        _indicesContentItems.add(i("cell_style_item", false, p7.c("cell_style_id"),
            p7.c("ASC")))
        _indicesContentItems.add(i("collection_item", false, p7.c("collection_id"),
            p7.c("ASC")))
        val _infoContentItems: j_2 = j_2("content_items", _columnsContentItems,
            _foreignKeysContentItems, _indicesContentItems)
        val _existingContentItems: j_2 = a0_2.b("content_items", connection)
        if (!_infoContentItems.equals(_existingContentItems)) {
          return m0_2("""
              |content_items(com.allalin.articlelibrary.data.room.models.TWXContentItem).
              | Expected:
              |""".trimMargin() + _infoContentItems + """
              |
              | Found:
              |""".trimMargin() + _existingContentItems, false)
        }
        val _columnsCostumFonts: MutableMap<String, g_2> = LinkedHashMap()
        _columnsCostumFonts.put("id", g_2(1, 1, "id", "TEXT", null, true))
        _columnsCostumFonts.put("font_type", g_2(0, 1, "font_type", "TEXT", null, false))
        _columnsCostumFonts.put("checksum", g_2(0, 1, "checksum", "TEXT", null, false))
        _columnsCostumFonts.put("project_id", g_2(0, 1, "project_id", "TEXT", null, false))
        val _foreignKeysCostumFonts: MutableSet<h> = mutableSetOf()
        val _indicesCostumFonts: MutableSet<i> = mutableSetOf()
        val _infoCostumFonts: j_2 = j_2("costum_fonts", _columnsCostumFonts,
            _foreignKeysCostumFonts, _indicesCostumFonts)
        val _existingCostumFonts: j_2 = a0_2.b("costum_fonts", connection)
        if (!_infoCostumFonts.equals(_existingCostumFonts)) {
          return m0_2("""
              |costum_fonts(com.allalin.articlelibrary.data.room.models.TWXCustomFont).
              | Expected:
              |""".trimMargin() + _infoCostumFonts + """
              |
              | Found:
              |""".trimMargin() + _existingCostumFonts, false)
        }
        val _columnsDurations: MutableMap<String, g_2> = LinkedHashMap()
        _columnsDurations.put("id", g_2(1, 1, "id", "TEXT", null, true))
        _columnsDurations.put("project_id", g_2(0, 1, "project_id", "TEXT", null, false))
        _columnsDurations.put("title", g_2(0, 1, "title", "TEXT", null, false))
        _columnsDurations.put("summary", g_2(0, 1, "summary", "TEXT", null, false))
        _columnsDurations.put("product_identifier", g_2(0, 1, "product_identifier", "TEXT", null,
            false))
        val _foreignKeysDurations: MutableSet<h> = mutableSetOf()
        _foreignKeysDurations.add(h("projects", "NO ACTION", "NO ACTION",
            p7.c("project_id"), p7.c("id")))
        val _indicesDurations: MutableSet<i> = mutableSetOf()
        _indicesDurations.add(i("project_dur", false, p7.c("project_id"),
            p7.c("ASC")))
        val _infoDurations: j_2 = j_2("durations", _columnsDurations, _foreignKeysDurations,
            _indicesDurations)
        val _existingDurations: j_2 = a0_2.b("durations", connection)
        if (!_infoDurations.equals(_existingDurations)) {
          return m0_2("""
              |durations(com.allalin.articlelibrary.data.room.models.TWXDuration).
              | Expected:
              |""".trimMargin() + _infoDurations + """
              |
              | Found:
              |""".trimMargin() + _existingDurations, false)
        }
        val _columnsProjects: MutableMap<String, g_2> = LinkedHashMap()
        _columnsProjects.put("id", g_2(1, 1, "id", "TEXT", null, true))
        _columnsProjects.put("title_font_id", g_2(0, 1, "title_font_id", "TEXT", null, false))
        _columnsProjects.put("tab_bar_font_id", g_2(0, 1, "tab_bar_font_id", "TEXT", null, false))
        _columnsProjects.put("is_favourite", g_2(0, 1, "is_favourite", "INTEGER", null, true))
        _columnsProjects.put("last_visit", g_2(0, 1, "last_visit", "INTEGER", null, false))
        _columnsProjects.put("qrCodeUri", g_2(0, 1, "qrCodeUri", "TEXT", null, false))
        _columnsProjects.put("name", g_2(0, 1, "name", "TEXT", null, false))
        _columnsProjects.put("mode", g_2(0, 1, "mode", "TEXT", null, false))
        _columnsProjects.put("json_etag", g_2(0, 1, "json_etag", "TEXT", null, false))
        _columnsProjects.put("resource_etag", g_2(0, 1, "resource_etag", "TEXT", null, false))
        _columnsProjects.put("title", g_2(0, 1, "title", "TEXT", null, false))
        _columnsProjects.put("subscription_type", g_2(0, 1, "subscription_type", "TEXT", null, false))
        _columnsProjects.put("summary", g_2(0, 1, "summary", "TEXT", null, false))
        _columnsProjects.put("logo_url", g_2(0, 1, "logo_url", "TEXT", null, false))
        _columnsProjects.put("nav_bar_foreground_color", g_2(0, 1, "nav_bar_foreground_color", "TEXT",
            null, false))
        _columnsProjects.put("nav_bar_background_color", g_2(0, 1, "nav_bar_background_color", "TEXT",
            null, false))
        _columnsProjects.put("nav_bar_tint_color", g_2(0, 1, "nav_bar_tint_color", "TEXT", null,
            false))
        _columnsProjects.put("tab_bar_background_color", g_2(0, 1, "tab_bar_background_color", "TEXT",
            null, false))
        _columnsProjects.put("tab_bar_foreground_color", g_2(0, 1, "tab_bar_foreground_color", "TEXT",
            null, false))
        _columnsProjects.put("app_tint_color", g_2(0, 1, "app_tint_color", "TEXT", null, false))
        _columnsProjects.put("support_email", g_2(0, 1, "support_email", "TEXT", null, false))
        _columnsProjects.put("prompt_for_app_store_rating", g_2(0, 1, "prompt_for_app_store_rating",
            "INTEGER", null, true))
        _columnsProjects.put("prompt_for_app_updates", g_2(0, 1, "prompt_for_app_updates", "INTEGER",
            null, true))
        _columnsProjects.put("allow_social_sharing", g_2(0, 1, "allow_social_sharing", "INTEGER",
            null, true))
        _columnsProjects.put("google_analytics_key", g_2(0, 1, "google_analytics_key", "TEXT",
            null, false))
        _columnsProjects.put("next_full_reload", g_2(0, 1, "next_full_reload", "INTEGER", null,
            false))
        _columnsProjects.put("supported_orientations", g_2(0, 1, "supported_orientations", "TEXT",
            null, false))
        _columnsProjects.put("entitlements_url", g_2(0, 1, "entitlements_url", "TEXT", null, false))
        _columnsProjects.put("entitlements_url_style", g_2(0, 1, "entitlements_url_style", "TEXT",
            null, false))
        _columnsProjects.put("entitlements_auto_logout", g_2(0, 1, "entitlements_auto_logout",
            "INTEGER", null, true))
        _columnsProjects.put("entitlements_login_title", g_2(0, 1, "entitlements_login_title",
            "TEXT", null, false))
        _columnsProjects.put("entitlements_logout_title", g_2(0, 1, "entitlements_logout_title",
            "TEXT", null, false))
        _columnsProjects.put("entitlement_token", g_2(0, 1, "entitlement_token", "TEXT", null, false))
        _columnsProjects.put("title_font_size", g_2(0, 1, "title_font_size", "REAL", null, true))
        _columnsProjects.put("offline_mode", g_2(0, 1, "offline_mode", "INTEGER", null, true))
        _columnsProjects.put("privacy_policy_button_title",
            g_2(0, 1, "privacy_policy_button_title", "TEXT", null, false))
        _columnsProjects.put("privacy_policy_url", g_2(0, 1, "privacy_policy_url", "TEXT", null,
            false))
        _columnsProjects.put("keep_all_data_offline", g_2(0, 1, "keep_all_data_offline", "INTEGER",
            null, true))
        _columnsProjects.put("entitlements_login_description",
            g_2(0, 1, "entitlements_login_description", "TEXT", null, false))
        _columnsProjects.put("entitlements_logout_description",
            g_2(0, 1, "entitlements_logout_description", "TEXT", null, false))
        _columnsProjects.put("search_cell_style_id", g_2(0, 1, "search_cell_style_id", "TEXT",
            null, false))
        _columnsProjects.put("search_collection_style_id",
            g_2(0, 1, "search_collection_style_id", "TEXT", null, false))
        _columnsProjects.put("downloads_cell_style_id", g_2(0, 1, "downloads_cell_style_id", "TEXT",
            null, false))
        _columnsProjects.put("downloads_collection_style_id",
            g_2(0, 1, "downloads_collection_style_id", "TEXT", null, false))
        _columnsProjects.put("library_cell_style_id", g_2(0, 1, "library_cell_style_id", "TEXT",
            null, false))
        _columnsProjects.put("library_collection_style_id",
            g_2(0, 1, "library_collection_style_id", "TEXT", null, false))
        _columnsProjects.put("use_hamburger_menu", g_2(0, 1, "use_hamburger_menu", "INTEGER", null,
            true))
        _columnsProjects.put("use_tab_bar", g_2(0, 1, "use_tab_bar", "INTEGER", null, true))
        _columnsProjects.put("hamburger_menu_width", g_2(0, 1, "hamburger_menu_width", "REAL",
            null, true))
        _columnsProjects.put("hamburger_menu_height", g_2(0, 1, "hamburger_menu_height", "REAL",
            null, true))
        _columnsProjects.put("owner", g_2(0, 1, "owner", "TEXT", null, false))
        _columnsProjects.put("show_unpublished", g_2(0, 1, "show_unpublished", "INTEGER", null,
            true))
        _columnsProjects.put("blur_when_in_background", g_2(0, 1, "blur_when_in_background",
            "INTEGER", null, true))
        _columnsProjects.put("save_pdf_read_position", g_2(0, 1, "save_pdf_read_position", "INTEGER",
            null, true))
        _columnsProjects.put("send_full_pdf", g_2(0, 1, "send_full_pdf", "INTEGER", null, true))
        _columnsProjects.put("search_sort_by", g_2(0, 1, "search_sort_by", "TEXT", null, false))
        _columnsProjects.put("sidebar_icon_url", g_2(0, 1, "sidebar_icon_url", "TEXT", null, false))
        val _foreignKeysProjects: MutableSet<h> = mutableSetOf()
        val _indicesProjects: MutableSet<i> = mutableSetOf()
        val _infoProjects: j_2 = j_2("projects", _columnsProjects, _foreignKeysProjects,
            _indicesProjects)
        val _existingProjects: j_2 = a0_2.b("projects", connection)
        if (!_infoProjects.equals(_existingProjects)) {
          return m0_2("""
              |projects(com.allalin.articlelibrary.data.room.models.TWXProject).
              | Expected:
              |""".trimMargin() + _infoProjects + """
              |
              | Found:
              |""".trimMargin() + _existingProjects, false)
        }
        val _columnsItemStyles: MutableMap<String, g_2> = LinkedHashMap()
        _columnsItemStyles.put("id", g_2(1, 1, "id", "TEXT", null, true))
        _columnsItemStyles.put("coll_span", g_2(0, 1, "coll_span", "REAL", null, true))
        _columnsItemStyles.put("project_id", g_2(0, 1, "project_id", "TEXT", null, false))
        _columnsItemStyles.put("row_span", g_2(0, 1, "row_span", "REAL", null, true))
        _columnsItemStyles.put("row_height", g_2(0, 1, "row_height", "REAL", null, true))
        _columnsItemStyles.put("background_color", g_2(0, 1, "background_color", "TEXT", null, false))
        _columnsItemStyles.put("image_layers", g_2(0, 1, "image_layers", "TEXT", null, false))
        _columnsItemStyles.put("text_layers", g_2(0, 1, "text_layers", "TEXT", null, false))
        _columnsItemStyles.put("line_layers", g_2(0, 1, "line_layers", "TEXT", null, false))
        _columnsItemStyles.put("status_layers", g_2(0, 1, "status_layers", "TEXT", null, false))
        _columnsItemStyles.put("toc_style", g_2(0, 1, "toc_style", "TEXT", null, false))
        _columnsItemStyles.put("rounded_corners", g_2(0, 1, "rounded_corners", "REAL", null, true))
        val _foreignKeysItemStyles: MutableSet<h> = mutableSetOf()
        val _indicesItemStyles: MutableSet<i> = mutableSetOf()
        val _infoItemStyles: j_2 = j_2("item_styles", _columnsItemStyles,
            _foreignKeysItemStyles, _indicesItemStyles)
        val _existingItemStyles: j_2 = a0_2.b("item_styles", connection)
        if (!_infoItemStyles.equals(_existingItemStyles)) {
          return m0_2("""
              |item_styles(com.allalin.articlelibrary.data.room.models.TWXItemStyle).
              | Expected:
              |""".trimMargin() + _infoItemStyles + """
              |
              | Found:
              |""".trimMargin() + _existingItemStyles, false)
        }
        // Reached only when all nine tables matched.
        return m0_2(null, true)
      }
    }
    return _openDelegate
  }

  public override fun createInvalidationTracker(): l_2 {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The table names passed here are the nine created in createAllTables. A new table belongs
    // here as well as in dropAllTables, onValidateSchema and clearAllTables.
    return l_2(this, _shadowTablesMap, _viewTables, "analytics_data", "analytics",
        "collections", "collection_styles", "content_items", "costum_fonts",
        "durations", "projects", "item_styles")
  }

  public override fun clearAllTables() {
    // The list names the same nine tables as createAllTables, with projects placed after the
    // tables that reference it.
    super.performClear(true, "analytics_data", "analytics", "collections",
        "collection_styles", "content_items", "costum_fonts", "durations", "projects",
        "item_styles")
  }

  /**
   * There is one entry per DAO interface, keyed by the interface and filled from its
   * implementation. A DAO added to this class needs an entry here too.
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
   * No auto-migration specs are declared; a new empty set is returned on each call.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<*>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<*>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<*>, Any>):
      List<l4.a_2> {
    // No automatic migrations are declared; a new empty list is returned on each call.
    val _autoMigrations: MutableList<l4.a_2> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the single lazily created instance, the same object on every call.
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
