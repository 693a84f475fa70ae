/*
 * One tab entry: the id reported on selection, its label and an optional icon URL.
 */
package com.allalin.articlelibrary.ui.tabbar

data class TWXNavItem(
    val id: String,
    val title: String,
    val imageUrl: String?
)
