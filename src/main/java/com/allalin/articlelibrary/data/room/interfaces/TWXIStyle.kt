package com.allalin.articlelibrary.data.room.interfaces

/**
 * The grid size of a cell style: how many columns and rows a cell spans and its row height.
 */
interface TWXIStyle {
    var colSpan: Double
    var rowSpan: Double
    var rowHeight: Double
}
