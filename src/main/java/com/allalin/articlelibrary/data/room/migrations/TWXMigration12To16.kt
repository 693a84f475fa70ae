package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Moves the collection styles, custom fonts and durations into the snake_case tables the later
 * schema uses (`collection_styles`, `costum_fonts`, `durations`).
 *
 * Assumes: up to version 12 these rows lived in the tables their entity classes still name
 * (`TWXCollectionStyle`, `TWXCustomFont`, `TWXDuration`, columns named as the Kotlin fields, a
 * cascading foreign key and a Room index on `projectId`); `collection_styles` has no
 * `hamburger_menu_width` yet (TWXMigration31To32 adds it). Every other table is taken to be as
 * TWXMigration30To31 finds it.
 */
class TWXMigration12To16 : Migration(12, 16) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `collection_styles` (`id` TEXT NOT NULL, `project_id` TEXT, `number_of_columns` INTEGER NOT NULL, `allow_swiping_in_detail_view` INTEGER NOT NULL, `show_scrollbars` INTEGER NOT NULL, `padding_top` REAL NOT NULL, `padding_right` REAL NOT NULL, `padding_bottom` REAL NOT NULL, `padding_left` REAL NOT NULL, `spacing_horizontal` INTEGER NOT NULL, `spacing_vertical` INTEGER NOT NULL, `scroll_direction` TEXT, `background_color` TEXT, `text_color` TEXT, `background_image` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        db.execSQL("INSERT INTO `collection_styles` SELECT `id`, `projectId`, `numberOfColumns`, `allowSwipingInDetailView`, `showScrollbars`, `paddingTop`, `paddingRight`, `paddingBottom`, `paddingLeft`, `spacingHorizontal`, `spacingVertical`, `scrollDirection`, `backgroundColor`, `textColor`, `backgroundImage` FROM `TWXCollectionStyle`")
        db.execSQL("DROP TABLE `TWXCollectionStyle`")
        db.execSQL("CREATE INDEX IF NOT EXISTS `project_col_style` ON `collection_styles` (`project_id`)")

        db.execSQL("CREATE TABLE IF NOT EXISTS `costum_fonts` (`id` TEXT NOT NULL, `font_type` TEXT, `checksum` TEXT, `project_id` TEXT, PRIMARY KEY(`id`))")
        db.execSQL("INSERT INTO `costum_fonts` SELECT `id`, `fontType`, `checksum`, `projectId` FROM `TWXCustomFont`")
        db.execSQL("DROP TABLE `TWXCustomFont`")

        db.execSQL("CREATE TABLE IF NOT EXISTS `durations` (`id` TEXT NOT NULL, `project_id` TEXT, `title` TEXT, `summary` TEXT, `product_identifier` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        db.execSQL("INSERT INTO `durations` SELECT `id`, `projectId`, `title`, `summary`, `productIdentifier` FROM `TWXDuration`")
        db.execSQL("DROP TABLE `TWXDuration`")
        db.execSQL("CREATE INDEX IF NOT EXISTS `project_dur` ON `durations` (`project_id`)")
    }
}
