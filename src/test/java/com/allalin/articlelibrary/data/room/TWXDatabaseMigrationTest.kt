/*
 * Tests the upgrade of an old install. The test writes a version-12 database file by hand from
 * SCHEMA_12, inserts a project, a duration and a content item, and sets the version to 12. It then
 * opens the file with Room through every migration from TWXDatabaseHelper.getMigrations(). Room
 * runs the migrations when the database is first opened, and the test checks that the version is
 * now 39 and that the three old rows read back through the current DAOs.
 */
package com.allalin.articlelibrary.data.room

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * An install at version 12 is opened through TWXDatabaseHelper.getMigrations(): every step runs
 * (the first commit's 30->39 ones among them), Room checks the result against the version-39
 * tables of TWXDatabase_Impl, and the old rows are still there.
 */
@RunWith(RobolectricTestRunner::class)
class TWXDatabaseMigrationTest {

    @Test
    fun migratesVersion12To39AndKeepsRows() {
        val context = RuntimeEnvironment.getApplication()
        // The file is deleted first, so each run starts from an empty database rather than one
        // that a previous run has already migrated.
        val file = context.getDatabasePath("migration.sqlite").apply { parentFile!!.mkdirs(); delete() }
        // use closes the raw connection before Room opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            SCHEMA_12.forEach(old::execSQL)
            // Each insert fills every NOT NULL column of its table, since none of those columns
            // has a default.
            old.execSQL("INSERT INTO projects (id, is_favourite, title, prompt_for_app_store_rating, allow_social_sharing, entitlements_auto_logout, title_font_size, offline_mode, keep_all_data_offline, use_hamburger_menu, hamburger_menu_width, hamburger_menu_height, show_unpublished, blur_when_in_background, save_pdf_read_position) VALUES ('p1', 0, 'Old project', 0, 1, 0, 17, 0, 0, 0, 0, 0, 0, 0, 0)")
            old.execSQL("INSERT INTO TWXDuration (id, projectId, title, summary, productIdentifier) VALUES ('d1', 'p1', 'Monthly', NULL, 'sku.month')")
            // text_library holds a JSON object as text. It is read back later through
            // getTextLibrary().
            old.execSQL("INSERT INTO content_items (id, project_id, collection_id, is_free, is_most_recent, content_size, content_version, show_in_toc, show_in_browse, show_in_detail, has_content, disk_usage, sort_order, text_library) VALUES ('i1', 'p1', 'c1', 1, 0, 10, 1, 1, 1, 1, 1, 0, 0, '{\"title\":\"Old item\"}')")
            // Setting version writes the file's user_version. Room reads this value to choose
            // which migrations to run, starting from 12.
            old.version = 12
        }

        // allowMainThreadQueries lets this test query on its own thread, unlike the other database
        // tests, which go through a worker thread.
        val database = Room.databaseBuilder(context, TWXDatabase::class.java, file.path)
            .addMigrations(*TWXDatabaseHelper.getMigrations())
            .allowMainThreadQueries()
            .build()
        // Opening the writable database is what runs the migrations and Room's check of the
        // resulting tables. A mismatch with the expected schema throws here.
        assertEquals(39, database.openHelper.writableDatabase.version)
        assertEquals("Old project", database.projectsDao().getProjectById("p1")!!.title)
        // single() fails if the migrations lost the duration row or duplicated it.
        assertEquals("sku.month", database.durationDao().getByProjectId("p1").single().productIdentifier)
        val item = database.itemDao().getById("i1")!!
        // The old JSON text must still be parsed into the item's text library after the
        // migrations.
        assertEquals("Old item", item.getTextLibrary()["title"])
        // The database is closed explicitly because this test opens its own Room instance rather
        // than going through TWXDatabaseHelper.
        database.close()
    }

    companion object {
        /**
         * Version 12 as TWXMigration12To16 assumes it: the version-39 tables without the columns
         * TWXMigration30To31..38To39 add, and the styles, fonts and durations still in the tables
         * their entity classes name.
         */
        val SCHEMA_12 = listOf(
            "CREATE TABLE `analytics_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `provider` TEXT, `event` TEXT, `session_id` TEXT)",
            "CREATE TABLE `analytics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `event` TEXT, `session_id` TEXT)",
            "CREATE TABLE `collections` (`id` TEXT NOT NULL, `paid_collection_id` TEXT, `preview_collection_id` TEXT, `collection_style_id` TEXT, `project_id` TEXT, `name` TEXT, `title` TEXT, `is_free` INTEGER, `is_most_recent` INTEGER NOT NULL, `is_root` INTEGER NOT NULL, `requires_entitlements` INTEGER NOT NULL, `product_identifier` TEXT, `sort_mode` TEXT, `open_collection_as` TEXT, `previous_open_collection_as` TEXT, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `is_offline` INTEGER NOT NULL, `is_atomic` INTEGER NOT NULL, `published_on` INTEGER, `created_on` INTEGER, `is_hamburger_menu` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
            "CREATE INDEX `project_coll` ON `collections` (`project_id`)",
            "CREATE INDEX `collection_style_coll` ON `collections` (`collection_style_id`)",
            "CREATE TABLE `TWXCollectionStyle` (`id` TEXT NOT NULL, `projectId` TEXT, `numberOfColumns` INTEGER NOT NULL, `allowSwipingInDetailView` INTEGER NOT NULL, `showScrollbars` INTEGER NOT NULL, `paddingTop` REAL NOT NULL, `paddingRight` REAL NOT NULL, `paddingBottom` REAL NOT NULL, `paddingLeft` REAL NOT NULL, `spacingHorizontal` INTEGER NOT NULL, `spacingVertical` INTEGER NOT NULL, `scrollDirection` TEXT, `backgroundColor` TEXT, `textColor` TEXT, `backgroundImage` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`projectId`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_TWXCollectionStyle_projectId` ON `TWXCollectionStyle` (`projectId`)",
            "CREATE TABLE `content_items` (`id` TEXT NOT NULL, `project_id` TEXT, `collection_id` TEXT, `cell_style_id` TEXT, `target_content_item_id` TEXT, `target_collection_id` TEXT, `name` TEXT, `title` TEXT, `article_url` TEXT, `sharing_text` TEXT, `is_free` INTEGER NOT NULL, `is_most_recent` INTEGER NOT NULL, `product_identifier` TEXT, `content_size` INTEGER NOT NULL, `content_version` INTEGER NOT NULL, `last_visit` INTEGER, `show_in_toc` INTEGER NOT NULL, `show_in_browse` INTEGER NOT NULL, `show_in_detail` INTEGER NOT NULL, `has_content` INTEGER NOT NULL, `content_data` TEXT, `content_url_string` TEXT, `content_type` TEXT, `content_template` TEXT, `text_library` TEXT, `image_library` TEXT, `preview_image_library` TEXT, `disk_usage` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `published_on` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
            "CREATE INDEX `project_item` ON `content_items` (`project_id`)",
            "CREATE INDEX `cell_style_item` ON `content_items` (`cell_style_id`)",
            "CREATE INDEX `collection_item` ON `content_items` (`collection_id`)",
            "CREATE TABLE `TWXCustomFont` (`id` TEXT NOT NULL, `fontType` TEXT, `checksum` TEXT, `projectId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`projectId`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_TWXCustomFont_projectId` ON `TWXCustomFont` (`projectId`)",
            "CREATE TABLE `TWXDuration` (`id` TEXT NOT NULL, `projectId` TEXT, `title` TEXT, `summary` TEXT, `productIdentifier` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`projectId`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_TWXDuration_projectId` ON `TWXDuration` (`projectId`)",
            "CREATE TABLE `projects` (`id` TEXT NOT NULL, `title_font_id` TEXT, `is_favourite` INTEGER NOT NULL, `last_visit` INTEGER, `qrCodeUri` TEXT, `name` TEXT, `mode` TEXT, `json_etag` TEXT, `resource_etag` TEXT, `title` TEXT, `subscription_type` TEXT, `summary` TEXT, `logo_url` TEXT, `nav_bar_foreground_color` TEXT, `nav_bar_background_color` TEXT, `nav_bar_tint_color` TEXT, `app_tint_color` TEXT, `support_email` TEXT, `prompt_for_app_store_rating` INTEGER NOT NULL, `allow_social_sharing` INTEGER NOT NULL, `google_analytics_key` TEXT, `next_full_reload` INTEGER, `supported_orientations` TEXT, `entitlements_url` TEXT, `entitlements_url_style` TEXT, `entitlements_auto_logout` INTEGER NOT NULL, `entitlements_login_title` TEXT, `entitlements_logout_title` TEXT, `entitlement_token` TEXT, `title_font_size` REAL NOT NULL, `offline_mode` INTEGER NOT NULL, `privacy_policy_button_title` TEXT, `privacy_policy_url` TEXT, `keep_all_data_offline` INTEGER NOT NULL, `entitlements_login_description` TEXT, `entitlements_logout_description` TEXT, `search_cell_style_id` TEXT, `search_collection_style_id` TEXT, `downloads_cell_style_id` TEXT, `downloads_collection_style_id` TEXT, `library_cell_style_id` TEXT, `library_collection_style_id` TEXT, `use_hamburger_menu` INTEGER NOT NULL, `hamburger_menu_width` REAL NOT NULL, `hamburger_menu_height` REAL NOT NULL, `owner` TEXT, `show_unpublished` INTEGER NOT NULL, `blur_when_in_background` INTEGER NOT NULL, `save_pdf_read_position` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE `item_styles` (`id` TEXT NOT NULL, `coll_span` REAL NOT NULL, `project_id` TEXT, `row_span` REAL NOT NULL, `row_height` REAL NOT NULL, `background_color` TEXT, `image_layers` TEXT, `text_layers` TEXT, `line_layers` TEXT, `status_layers` TEXT, `toc_style` TEXT, PRIMARY KEY(`id`))"
        )
    }
}
