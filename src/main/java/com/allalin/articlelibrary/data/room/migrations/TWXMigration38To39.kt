/*
 * Room migration from schema 38 to 39 that rebuilds the projects table with a fixed definition of
 * 57 columns, none of them declared with a DEFAULT clause. It creates projects_new, copies every
 * row from projects, drops projects and renames projects_new into its place, so the steps must run
 * in that order. Existing rows keep their values in each listed column. Any other column the old
 * table had is discarded along with it.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A rebuild can remove columns and change constraints and defaults, which ALTER TABLE ADD COLUMN,
 * the statement the earlier migrations use, cannot do.
 */
class TWXMigration38To39 : Migration(38, 39) {
    /**
     * The INSERT matches columns by position, not by name, so the SELECT list must stay in the
     * same alphabetical order as the CREATE list. For example, swapping title and summary in the
     * SELECT alone would store each row's summary under title. Adding a column to only one list
     * either shifts every later value or fails on a column count mismatch. A NULL in the old table
     * under any column now declared NOT NULL, such as hamburger_menu_height, makes the INSERT fail
     * and the migration throw. The old table must be dropped before the rename, because the rename
     * needs the name projects to be free.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        // Create new table
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `projects_new` (
                `allow_social_sharing` INTEGER NOT NULL,
                `app_tint_color` TEXT,
                `blur_when_in_background` INTEGER NOT NULL,
                `downloads_cell_style_id` TEXT,
                `downloads_collection_style_id` TEXT,
                `entitlement_token` TEXT,
                `entitlements_auto_logout` INTEGER NOT NULL,
                `entitlements_login_description` TEXT,
                `entitlements_login_title` TEXT,
                `entitlements_logout_description` TEXT,
                `entitlements_logout_title` TEXT,
                `entitlements_url` TEXT,
                `entitlements_url_style` TEXT,
                `google_analytics_key` TEXT,
                `hamburger_menu_height` REAL NOT NULL,
                `hamburger_menu_width` REAL NOT NULL,
                `id` TEXT NOT NULL,
                `is_favourite` INTEGER NOT NULL,
                `json_etag` TEXT,
                `keep_all_data_offline` INTEGER NOT NULL,
                `last_visit` INTEGER,
                `library_cell_style_id` TEXT,
                `library_collection_style_id` TEXT,
                `logo_url` TEXT,
                `mode` TEXT,
                `name` TEXT,
                `nav_bar_background_color` TEXT,
                `nav_bar_foreground_color` TEXT,
                `nav_bar_tint_color` TEXT,
                `next_full_reload` INTEGER,
                `offline_mode` INTEGER NOT NULL,
                `owner` TEXT,
                `privacy_policy_button_title` TEXT,
                `privacy_policy_url` TEXT,
                `prompt_for_app_store_rating` INTEGER NOT NULL,
                `prompt_for_app_updates` INTEGER NOT NULL,
                `qrCodeUri` TEXT,
                `resource_etag` TEXT,
                `save_pdf_read_position` INTEGER NOT NULL,
                `search_cell_style_id` TEXT,
                `search_collection_style_id` TEXT,
                `search_sort_by` TEXT,
                `send_full_pdf` INTEGER NOT NULL,
                `show_unpublished` INTEGER NOT NULL,
                `sidebar_icon_url` TEXT,
                `subscription_type` TEXT,
                `summary` TEXT,
                `support_email` TEXT,
                `supported_orientations` TEXT,
                `tab_bar_background_color` TEXT,
                `tab_bar_font_id` TEXT,
                `tab_bar_foreground_color` TEXT,
                `title` TEXT,
                `title_font_id` TEXT,
                `title_font_size` REAL NOT NULL,
                `use_hamburger_menu` INTEGER NOT NULL,
                `use_tab_bar` INTEGER NOT NULL,
                PRIMARY KEY(`id`)
            )
        """.trimIndent()

        )

        // Copy data only from columns that exist in the new schema
        db.execSQL(
            """
            INSERT INTO `projects_new`
            SELECT
                allow_social_sharing, app_tint_color, blur_when_in_background,
                downloads_cell_style_id, downloads_collection_style_id, entitlement_token,
                entitlements_auto_logout, entitlements_login_description, entitlements_login_title,
                entitlements_logout_description, entitlements_logout_title, entitlements_url,
                entitlements_url_style, google_analytics_key, hamburger_menu_height,
                hamburger_menu_width, id, is_favourite, json_etag, keep_all_data_offline,
                last_visit, library_cell_style_id, library_collection_style_id, logo_url,
                mode, name, nav_bar_background_color, nav_bar_foreground_color,
                nav_bar_tint_color, next_full_reload, offline_mode, owner,
                privacy_policy_button_title, privacy_policy_url, prompt_for_app_store_rating,
                prompt_for_app_updates, qrCodeUri, resource_etag, save_pdf_read_position,
                search_cell_style_id, search_collection_style_id, search_sort_by,
                send_full_pdf, show_unpublished, sidebar_icon_url, subscription_type,
                summary, support_email, supported_orientations,
                tab_bar_background_color, tab_bar_font_id, tab_bar_foreground_color,
                title, title_font_id, title_font_size, use_hamburger_menu, use_tab_bar
            FROM `projects`
        """.trimIndent()
        )

        // Drop old table
        db.execSQL("DROP TABLE `projects`")

        // Rename new table to original name
        db.execSQL("ALTER TABLE `projects_new` RENAME TO `projects`")

    }
}
