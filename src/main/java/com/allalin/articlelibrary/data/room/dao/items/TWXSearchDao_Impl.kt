/*
 * Loads content_items rows by id together with their related item_styles and collections rows, and
 * can read any prepared content_items statement the same way. getItemsByIds builds an IN query and
 * hands the statement to readItemsWithRelation. That method steps through the rows twice. The
 * first pass gathers the distinct cell_style_id and target_collection_id values as keys of two
 * ArrayMaps with empty lists; fetchItemStyles and fetchCollections then fill those lists with one
 * IN query per batch of keys, and the second pass builds each result from its row and the filled
 * lists. The lists are shared between the maps and the results, so rows with the same key end up
 * holding the same list object.
 */
package com.allalin.articlelibrary.data.room.dao.items

import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter
import com.allalin.articlelibrary.data.room.converter.MapConverters
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import kotlin.reflect.KClass

/**
 * Room DAO implementation for [TWXSearchDao].
 */
class TWXSearchDao_Impl(private val db: RoomDatabase) : TWXSearchDao {
    
        /**
         * One MapConverters instance serves every query of this DAO; readItemsWithRelation uses it
         * to decode the text_library, image_library and preview_image_library columns.
         */
        private val mapConverters: MapConverters
    
    init {
                this.mapConverters = MapConverters()
            }
    /**
     * Fills each list in map with the collections rows whose id equals that list's key; a key with
     * no matching row keeps an empty list. The caller owns map and its lists, and this method only
     * adds to the lists and never removes keys.
     */
    private fun fetchCollections(_connection: SQLiteConnection, map: ArrayMap<String, MutableList<TWXCollection>>) {
        val _tmpKeySet = map.keys
        if (_tmpKeySet.isEmpty()) {
            return
        }
        // Above 999 keys the method calls itself on slices of map. Each slice holds at most 999
        // keys, so the recursive call takes the single-query path below. With 2500 keys it runs
        // three queries of 999, 999 and 502 keys.
        if (map.size > 999) {
            // Fetch in batches of at most 999 keys
            val _tmpMap = ArrayMap<String, MutableList<TWXCollection>>(999)
            val _mapSize = map.size
            var _index = 0
            var _batchCount = 0
            while (_index < _mapSize) {
                // The slice holds the same list objects as map, so rows added during the recursive
                // call land in the caller's lists.
                _tmpMap.put(map.keyAt(_index), map.valueAt(_index))
                _index++
                _batchCount++
                if (_batchCount == 999) {
                    fetchCollections(_connection, _tmpMap)
                    // Clearing only drops the slice's references to the lists; the lists keep the
                    // rows already collected.
                    _tmpMap.clear()
                    _batchCount = 0
                }
            }
            // Sends the remainder. It is skipped when the key count is an exact multiple of 999,
            // because the last full batch already reset the count to zero.
            if (_batchCount > 0) {
                fetchCollections(_connection, _tmpMap)
            }
            return
        }
        // The column order here fixes the positions read below, from id at 0 up to is_tab_bar at
        // 23. Adding or reordering a column means changing every index after it.
        val _stringBuilder = StringBuilder("SELECT `id`,`paid_collection_id`,`preview_collection_id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu`,`is_tab_bar` FROM `collections` WHERE `id` IN (")
        val _inputSize = _tmpKeySet.size
        // appendPlaceholders writes one ? per key, separated by commas; with three keys the SQL
        // ends in IN (?,?,?).
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _stmt: SQLiteStatement = _connection.prepare(_stringBuilder.toString())
        var _argIndex = 1
        // Binding positions start at 1 and follow the key set's iteration order, matching the
        // placeholders one for one.
        for (_item: String in _tmpKeySet) {
            _stmt.bindText(_argIndex,_item)
            _argIndex++
        }
        try {
            // Since id is selected first this is normally 0. If the statement has no id column,
            // the method returns without adding anything, and the finally block still closes the
            // statement.
            val _columnIndexOfId = getColumnIndex(_stmt, "id")
            if (_columnIndexOfId == -1) {
                return
            }
            while (_stmt.step()) {
                val _tmpKey: String
                _tmpKey = _stmt.getText(_columnIndexOfId)
                // Each row's id picks its list out of map; a row whose id is not a key there is
                // skipped.
                val _tmpRelation: MutableList<TWXCollection>? = map[_tmpKey]
                if (_tmpRelation != null) {
                    val _item_1: TWXCollection
                    val _tmpId: String
                    _tmpId = _stmt.getText(0)
                    val _tmpParentId: String?
                    if (_stmt.isNull(1)) {
                        _tmpParentId = null
                    } else {
                        _tmpParentId = _stmt.getText(1)
                    }
                    val _tmpPaywallId: String?
                    if (_stmt.isNull(2)) {
                        _tmpPaywallId = null
                    } else {
                        _tmpPaywallId = _stmt.getText(2)
                    }
                    val _tmpStyleId: String?
                    if (_stmt.isNull(3)) {
                        _tmpStyleId = null
                    } else {
                        _tmpStyleId = _stmt.getText(3)
                    }
                    val _tmpProjectId: String?
                    if (_stmt.isNull(4)) {
                        _tmpProjectId = null
                    } else {
                        _tmpProjectId = _stmt.getText(4)
                    }
                    val _tmpName: String?
                    if (_stmt.isNull(5)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(5)
                    }
                    val _tmpTitle: String?
                    if (_stmt.isNull(6)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _stmt.getText(6)
                    }
                    val _tmpIsFree: Boolean?
                    val _tmp: Int?
                    if (_stmt.isNull(7)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(7).toInt()
                    }
                    // is_free is nullable: NULL stays null, 0 becomes false, and any other
                    // integer, such as 1 or 2, becomes true.
                    _tmpIsFree = if (_tmp != null) _tmp != 0 else null
                    val _tmpIsMostRecent: Boolean
                    // The other flag columns are read without a NULL check and map any nonzero
                    // value to true.
                    _tmpIsMostRecent = _stmt.getLong(8).toInt() != 0
                    val _tmpIsRoot: Boolean
                    _tmpIsRoot = _stmt.getLong(9).toInt() != 0
                    val _tmpRequiresEntitlements: Boolean
                    _tmpRequiresEntitlements = _stmt.getLong(10).toInt() != 0
                    val _tmpProductIdentifier: String?
                    if (_stmt.isNull(11)) {
                        _tmpProductIdentifier = null
                    } else {
                        _tmpProductIdentifier = _stmt.getText(11)
                    }
                    val _tmpSortMode: String?
                    if (_stmt.isNull(12)) {
                        _tmpSortMode = null
                    } else {
                        _tmpSortMode = _stmt.getText(12)
                    }
                    val _tmpOpenCollectionAs: String?
                    if (_stmt.isNull(13)) {
                        _tmpOpenCollectionAs = null
                    } else {
                        _tmpOpenCollectionAs = _stmt.getText(13)
                    }
                    val _tmpPreviousOpenCollectionAs: String?
                    if (_stmt.isNull(14)) {
                        _tmpPreviousOpenCollectionAs = null
                    } else {
                        _tmpPreviousOpenCollectionAs = _stmt.getText(14)
                    }
                    val _tmpSortOrder: Long
                    _tmpSortOrder = _stmt.getLong(15)
                    val _tmpPurchaseTitle: String?
                    if (_stmt.isNull(16)) {
                        _tmpPurchaseTitle = null
                    } else {
                        _tmpPurchaseTitle = _stmt.getText(16)
                    }
                    val _tmpPurchaseInfo: String?
                    if (_stmt.isNull(17)) {
                        _tmpPurchaseInfo = null
                    } else {
                        _tmpPurchaseInfo = _stmt.getText(17)
                    }
                    val _tmpIsOffline: Boolean
                    _tmpIsOffline = _stmt.getLong(18).toInt() != 0
                    val _tmpIsAtomic: Boolean
                    _tmpIsAtomic = _stmt.getLong(19).toInt() != 0
                    // published_on and created_on are read as Long and narrowed with toInt, which
                    // keeps only the low 32 bits of values outside the Int range.
                    val _tmpPublishedOn: Int?
                    if (_stmt.isNull(20)) {
                        _tmpPublishedOn = null
                    } else {
                        _tmpPublishedOn = _stmt.getLong(20).toInt()
                    }
                    val _tmpCreatedOn: Int?
                    if (_stmt.isNull(21)) {
                        _tmpCreatedOn = null
                    } else {
                        _tmpCreatedOn = _stmt.getLong(21).toInt()
                    }
                    val _tmpSidebarPrimary: Boolean
                    _tmpSidebarPrimary = _stmt.getLong(22).toInt() != 0
                    val _tmpSidebarTabBar: Boolean
                    _tmpSidebarTabBar = _stmt.getLong(23).toInt() != 0
                    // Arguments are positional, so their order must match the parameters of
                    // TWXCollection's constructor.
                    _item_1 = com.allalin.articlelibrary.data.room.models.TWXCollection(_tmpId,_tmpParentId,_tmpPaywallId,_tmpStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpSidebarPrimary,_tmpSidebarTabBar)
                    _tmpRelation.add(_item_1)
                }
            }
        } finally {
            // Closes the statement after the loop, after the early return, or when building a row
            // throws.
            _stmt.close()
        }
    }
    /**
     * Uses the same batching and key lookup as fetchCollections, but for item_styles rows keyed by
     * style id. Rows here are built with the no-argument constructor and property assignments
     * rather than constructor arguments.
     */
    private fun fetchItemStyles(_connection: SQLiteConnection, map: ArrayMap<String, MutableList<TWXItemStyle>>) {
        val _tmpKeySet = map.keys
        if (_tmpKeySet.isEmpty()) {
            return
        }
        // Same split as fetchCollections: 1500 keys give one query of 999 keys and one of 501.
        if (map.size > 999) {
            // Fetch in batches of at most 999 keys
            val _tmpMap = ArrayMap<String, MutableList<TWXItemStyle>>(999)
            val _mapSize = map.size
            var _index = 0
            var _batchCount = 0
            while (_index < _mapSize) {
                // The slice shares its list objects with map, so the recursive call fills the
                // caller's lists.
                _tmpMap.put(map.keyAt(_index), map.valueAt(_index))
                _index++
                _batchCount++
                if (_batchCount == 999) {
                    fetchItemStyles(_connection, _tmpMap)
                    _tmpMap.clear()
                    _batchCount = 0
                }
            }
            if (_batchCount > 0) {
                fetchItemStyles(_connection, _tmpMap)
            }
            return
        }
        // Positions follow this list: id 0, coll_span 1, project_id 2, row_span 3, row_height 4,
        // the text columns 5 to 10, and rounded_corners 11.
        val _stringBuilder = StringBuilder("SELECT `id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style`,`rounded_corners` FROM `item_styles` WHERE `id` IN (")
        val _inputSize = _tmpKeySet.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _stmt: SQLiteStatement = _connection.prepare(_stringBuilder.toString())
        var _argIndex = 1
        for (_item: String in _tmpKeySet) {
            _stmt.bindText(_argIndex,_item)
            _argIndex++
        }
        try {
            // If the id column is absent, nothing is added and the statement is still closed in
            // finally.
            val _columnIndexOfId = getColumnIndex(_stmt, "id")
            if (_columnIndexOfId == -1) {
                return
            }
            while (_stmt.step()) {
                val _tmpKey: String
                _tmpKey = _stmt.getText(_columnIndexOfId)
                val _tmpRelation: MutableList<TWXItemStyle>? = map[_tmpKey]
                if (_tmpRelation != null) {
                    val _item_1: TWXItemStyle
                    val _tmpId: String
                    _tmpId = _stmt.getText(0)
                    val _tmpGridColSpan: Double
                    // coll_span, row_span and row_height are read as doubles with no NULL check.
                    _tmpGridColSpan = _stmt.getDouble(1)
                    val _tmpProjectId: String?
                    if (_stmt.isNull(2)) {
                        _tmpProjectId = null
                    } else {
                        _tmpProjectId = _stmt.getText(2)
                    }
                    val _tmpGridRowSpan: Double
                    _tmpGridRowSpan = _stmt.getDouble(3)
                    val _tmpRowHeight: Double
                    _tmpRowHeight = _stmt.getDouble(4)
                    val _tmp: String?
                    if (_stmt.isNull(5)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(5)
                    }
                    // The nullable text goes to ColorStyleConverter.toTWXColor unchanged, so a
                    // NULL column reaches the converter as null; the layer and toc columns below
                    // are handled the same way.
                    val _tmpBackgroundColor = ColorStyleConverter.toTWXColor(_tmp)
                    val _tmp_1: String?
                    if (_stmt.isNull(6)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(6)
                    }
                    val _tmpImageLayers = ImageListLayerConverter.toList(_tmp_1)
                    val _tmp_2: String?
                    if (_stmt.isNull(7)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(7)
                    }
                    val _tmpTextLayers = ListTextLayerConverter.toList(_tmp_2)
                    val _tmp_3: String?
                    if (_stmt.isNull(8)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getText(8)
                    }
                    val _tmpLineLayers = ListLineLayerConverter.toList(_tmp_3)
                    val _tmp_4: String?
                    if (_stmt.isNull(9)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(9)
                    }
                    // status_layers is decoded with the same ListTextLayerConverter as
                    // text_layers.
                    val _tmpStatusLayers = ListTextLayerConverter.toList(_tmp_4)
                    val _tmp_5: String?
                    if (_stmt.isNull(10)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getText(10)
                    }
                    val _tmpTocStyle = TocStyleConverter.toTocStyle(_tmp_5)
                    val _tmpRoundedCorners: Float
                    // rounded_corners is read as a double and narrowed to Float.
                    _tmpRoundedCorners = _stmt.getDouble(11).toFloat()
                    // Builds the style with the no-argument constructor, then sets each property
                    // inside apply.
                    _item_1 = com.allalin.articlelibrary.data.room.models.TWXItemStyle().apply {
                        id = _tmpId
                        colSpan = _tmpGridColSpan
                        projectId = _tmpProjectId
                        rowSpan = _tmpGridRowSpan
                        rowHeight = _tmpRowHeight
                        backgroundColor = _tmpBackgroundColor
                        imageLayers = _tmpImageLayers
                        textLayers = _tmpTextLayers
                        lineLayers = _tmpLineLayers
                        statusLayers = _tmpStatusLayers
                        tocStyle = _tmpTocStyle
                        roundedCorners = _tmpRoundedCorners
                    }
                    _tmpRelation.add(_item_1)
                }
            }
        } finally {
            _stmt.close()
        }
    }
    

        /**
         * Returns one entry per content_items row whose id is in ids. Each entry carries that
         * row's item, its item style list and its target collection list.
         */
        override fun getItemsByIds(
            ids: List<String?>?,
        ): List<TWXContentItemWithRelation>  = performBlocking(db, true, true) {
        // performBlocking runs this block on a read-only connection inside a transaction, so the
        // main query, its second pass and the related-row queries all see the same data.
        _connection ->
            val _sql: String = buildString {
                // SELECT * supplies every content_items column. readItemsWithRelation needs this
                // because it looks up each column by name and throws if one is missing.
                append("SELECT * FROM content_items ci")
                append(" WHERE ci.id IN (")
                // When ids is null, the count falls back to 1. This matches the single argument
                // slot handled at index 1 in the else branch below.
                val _inputSize: Int = ids?.size ?: 1
                appendPlaceholders(this, _inputSize)
                append(") ")
            }
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            // Each element takes the next position from 1. A null element binds NULL, which never
            // compares equal in SQL, so it matches no row. Duplicate ids still return each
            // matching row once, since IN only tests membership.
            if (ids != null) {
                for (_item: String? in ids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex)
                    } else {
                        _stmt.bindText(_argIndex, _item)
                    }
                    _argIndex++
                }
            }
            else {
                // A null list binds NULL to the single placeholder, so the query matches no row
                // and the result is empty.
                _stmt.bindNull(1)
            }
            // readItemsWithRelation reads the statement but does not close it; it is closed in
            // finally here, also when reading throws.
            readItemsWithRelation(_connection, _stmt)
        } finally {
            _stmt.close()
        }
    }

        /**
         * Reads the rows of a prepared content_items statement, each with its item style list and
         * its target collection list. TWXBrowseDao_Impl reads its rows through it too.
         */
        internal fun readItemsWithRelation(_connection: SQLiteConnection, _stmt: SQLiteStatement): List<TWXContentItemWithRelation> {
            // Every column is resolved by name, and getColumnIndexOrThrow throws if any is
            // missing. Callers must therefore pass a statement that selects all content_items
            // columns under these names. The caller keeps ownership of the statement and closes
            // it.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
            val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "collection_id")
            val _columnIndexOfStyleId: Int = getColumnIndexOrThrow(_stmt, "cell_style_id")
            val _columnIndexOfTwxNavigationId: Int = getColumnIndexOrThrow(_stmt, "target_content_item_id")
            val _columnIndexOfTwxNavigationCollectionId: Int = getColumnIndexOrThrow(_stmt, "target_collection_id")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "article_url")
            val _columnIndexOfSharingText: Int = getColumnIndexOrThrow(_stmt, "sharing_text")
            val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
            val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
            val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
            val _columnIndexOfContentSize: Int = getColumnIndexOrThrow(_stmt, "content_size")
            val _columnIndexOfContentVersion: Int = getColumnIndexOrThrow(_stmt, "content_version")
            val _columnIndexOfLastVisit: Int = getColumnIndexOrThrow(_stmt, "last_visit")
            val _columnIndexOfShowInToc: Int = getColumnIndexOrThrow(_stmt, "show_in_toc")
            val _columnIndexOfShowInBrowse: Int = getColumnIndexOrThrow(_stmt, "show_in_browse")
            val _columnIndexOfShowInDetail: Int = getColumnIndexOrThrow(_stmt, "show_in_detail")
            val _columnIndexOfHasContent: Int = getColumnIndexOrThrow(_stmt, "has_content")
            val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "content_data")
            val _columnIndexOfContentUrlString: Int = getColumnIndexOrThrow(_stmt, "content_url_string")
            val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
            val _columnIndexOfTemplateName: Int = getColumnIndexOrThrow(_stmt, "content_template")
            val _columnIndexOfTextLibrary: Int = getColumnIndexOrThrow(_stmt, "text_library")
            val _columnIndexOfImageLibrary: Int = getColumnIndexOrThrow(_stmt, "image_library")
            val _columnIndexOfPreviewImageLibrary: Int = getColumnIndexOrThrow(_stmt, "preview_image_library")
            val _columnIndexOfDiskUsage: Int = getColumnIndexOrThrow(_stmt, "disk_usage")
            val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
            val _columnIndexOfPurchaseTitle: Int = getColumnIndexOrThrow(_stmt, "purchase_title")
            val _columnIndexOfPurchaseInfo: Int = getColumnIndexOrThrow(_stmt, "purchase_info")
            val _columnIndexOfPublishedOn: Int = getColumnIndexOrThrow(_stmt, "published_on")
            val _columnIndexOfCreatedOn: Int = getColumnIndexOrThrow(_stmt, "created_on")
            val _columnIndexOfUpdatedOn: Int = getColumnIndexOrThrow(_stmt, "updated_on")
            // Keys are the style ids and target collection ids seen in the rows. The values start
            // as empty lists and are filled by the fetch methods, and each key appears once
            // however many rows share it.
            val _collectionItemStyle: ArrayMap<String, MutableList<TWXItemStyle>> = ArrayMap<String, MutableList<TWXItemStyle>>(0)
            val _collectionCollections: ArrayMap<String, MutableList<TWXCollection>> = ArrayMap<String, MutableList<TWXCollection>>(0)
            // First pass: this loop only collects keys; no result objects are built yet.
            while (_stmt.step()) {
                val _tmpKey: String?
                if (_stmt.isNull(_columnIndexOfStyleId)) {
                    _tmpKey = null
                } else {
                    _tmpKey = _stmt.getText(_columnIndexOfStyleId)
                }
                // A row with a NULL cell_style_id adds no key. containsKey keeps the existing list
                // when several rows share an id.
                if (_tmpKey != null) {
                    if (!_collectionItemStyle.containsKey(_tmpKey)) {
                        _collectionItemStyle.put(_tmpKey, ArrayList())
                    }
                }
                val _tmpKey_1: String?
                if (_stmt.isNull(_columnIndexOfTwxNavigationCollectionId)) {
                    _tmpKey_1 = null
                } else {
                    _tmpKey_1 = _stmt.getText(_columnIndexOfTwxNavigationCollectionId)
                }
                if (_tmpKey_1 != null) {
                    if (!_collectionCollections.containsKey(_tmpKey_1)) {
                        _collectionCollections.put(_tmpKey_1, ArrayList())
                    }
                }
            }
            // Rewinds the statement so the second loop reads the same rows again from the first
            // one. The bound arguments keep their values for the rerun.
            _stmt.reset()
            // Both fetches must run here: after the first pass, so all keys are known, and before
            // the second pass, so the lists are complete when they are attached to results.
            fetchItemStyles(_connection,
                _collectionItemStyle)
            fetchCollections(_connection,
                _collectionCollections)
            val _result: MutableList<TWXContentItemWithRelation> = ArrayList<TWXContentItemWithRelation>()
            // Second pass: builds one result per row, in the order the statement returns the rows.
            // With no ORDER BY in getItemsByIds, that order need not follow the ids argument.
            while (_stmt.step()) {
                val _item_1: TWXContentItemWithRelation
                val _tmpItem: TWXContentItem?
                if (_stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfProjectId) && _stmt.isNull(_columnIndexOfParentId) && _stmt.isNull(_columnIndexOfStyleId) && _stmt.isNull(_columnIndexOfTwxNavigationId) && _stmt.isNull(_columnIndexOfTwxNavigationCollectionId) && _stmt.isNull(_columnIndexOfName) && _stmt.isNull(_columnIndexOfTitle) && _stmt.isNull(_columnIndexOfUrl) && _stmt.isNull(_columnIndexOfSharingText) && _stmt.isNull(_columnIndexOfIsFree) && _stmt.isNull(_columnIndexOfIsMostRecent) && _stmt.isNull(_columnIndexOfProductIdentifier) && _stmt.isNull(_columnIndexOfContentSize) && _stmt.isNull(_columnIndexOfContentVersion) && _stmt.isNull(_columnIndexOfLastVisit) && _stmt.isNull(_columnIndexOfShowInToc) && _stmt.isNull(_columnIndexOfShowInBrowse) && _stmt.isNull(_columnIndexOfShowInDetail) && _stmt.isNull(_columnIndexOfHasContent) && _stmt.isNull(_columnIndexOfContentJson) && _stmt.isNull(_columnIndexOfContentUrlString) && _stmt.isNull(_columnIndexOfContentType) && _stmt.isNull(_columnIndexOfTemplateName) && _stmt.isNull(_columnIndexOfTextLibrary) && _stmt.isNull(_columnIndexOfImageLibrary) && _stmt.isNull(_columnIndexOfPreviewImageLibrary) && _stmt.isNull(_columnIndexOfDiskUsage) && _stmt.isNull(_columnIndexOfSortOrder) && _stmt.isNull(_columnIndexOfPurchaseTitle) && _stmt.isNull(_columnIndexOfPurchaseInfo) && _stmt.isNull(_columnIndexOfPublishedOn) && _stmt.isNull(_columnIndexOfCreatedOn) && _stmt.isNull(_columnIndexOfUpdatedOn)) {
                    _tmpItem = null
                } else {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProjectId: String?
                    if (_stmt.isNull(_columnIndexOfProjectId)) {
                        _tmpProjectId = null
                    } else {
                        _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
                    }
                    val _tmpParentId: String?
                    if (_stmt.isNull(_columnIndexOfParentId)) {
                        _tmpParentId = null
                    } else {
                        _tmpParentId = _stmt.getText(_columnIndexOfParentId)
                    }
                    val _tmpStyleId: String?
                    if (_stmt.isNull(_columnIndexOfStyleId)) {
                        _tmpStyleId = null
                    } else {
                        _tmpStyleId = _stmt.getText(_columnIndexOfStyleId)
                    }
                    val _tmpTwxNavigationId: String?
                    if (_stmt.isNull(_columnIndexOfTwxNavigationId)) {
                        _tmpTwxNavigationId = null
                    } else {
                        _tmpTwxNavigationId = _stmt.getText(_columnIndexOfTwxNavigationId)
                    }
                    val _tmpTwxNavigationCollectionId: String?
                    if (_stmt.isNull(_columnIndexOfTwxNavigationCollectionId)) {
                        _tmpTwxNavigationCollectionId = null
                    } else {
                        _tmpTwxNavigationCollectionId = _stmt.getText(_columnIndexOfTwxNavigationCollectionId)
                    }
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpTitle: String?
                    if (_stmt.isNull(_columnIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    }
                    val _tmpUrl: String?
                    if (_stmt.isNull(_columnIndexOfUrl)) {
                        _tmpUrl = null
                    } else {
                        _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    }
                    val _tmpSharingText: String?
                    if (_stmt.isNull(_columnIndexOfSharingText)) {
                        _tmpSharingText = null
                    } else {
                        _tmpSharingText = _stmt.getText(_columnIndexOfSharingText)
                    }
                    val _tmpIsFree: Boolean
                    val _tmp: Int
                    // These flags are read as non-nullable integers: 0 gives false and any other
                    // value gives true.
                    _tmp = _stmt.getLong(_columnIndexOfIsFree).toInt()
                    _tmpIsFree = _tmp != 0
                    val _tmpIsMostRecent: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsMostRecent).toInt()
                    _tmpIsMostRecent = _tmp_1 != 0
                    val _tmpProductIdentifier: String?
                    if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
                        _tmpProductIdentifier = null
                    } else {
                        _tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier)
                    }
                    val _tmpContentSize: Long
                    _tmpContentSize = _stmt.getLong(_columnIndexOfContentSize)
                    val _tmpContentVersion: Long
                    _tmpContentVersion = _stmt.getLong(_columnIndexOfContentVersion)
                    val _tmpLastVisit: java.util.Date?
                    val _tmp_2: Long?
                    if (_stmt.isNull(_columnIndexOfLastVisit)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfLastVisit)
                    }
                    // The nullable long from last_visit is handed to DateTypeConverter.toDate, so
                    // a NULL column reaches it as null.
                    _tmpLastVisit = com.allalin.articlelibrary.data.room.converter.DateTypeConverter.toDate(_tmp_2)
                    val _tmpShowInToc: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfShowInToc).toInt()
                    _tmpShowInToc = _tmp_3 != 0
                    val _tmpShowInBrowse: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfShowInBrowse).toInt()
                    _tmpShowInBrowse = _tmp_4 != 0
                    val _tmpShowInDetail: Boolean
                    val _tmp_5: Int
                    _tmp_5 = _stmt.getLong(_columnIndexOfShowInDetail).toInt()
                    _tmpShowInDetail = _tmp_5 != 0
                    val _tmpHasContent: Boolean
                    val _tmp_6: Int
                    _tmp_6 = _stmt.getLong(_columnIndexOfHasContent).toInt()
                    _tmpHasContent = _tmp_6 != 0
                    val _tmpContentJson: String?
                    if (_stmt.isNull(_columnIndexOfContentJson)) {
                        _tmpContentJson = null
                    } else {
                        _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
                    }
                    val _tmpContentUrlString: String?
                    if (_stmt.isNull(_columnIndexOfContentUrlString)) {
                        _tmpContentUrlString = null
                    } else {
                        _tmpContentUrlString = _stmt.getText(_columnIndexOfContentUrlString)
                    }
                    val _tmpContentType: String?
                    if (_stmt.isNull(_columnIndexOfContentType)) {
                        _tmpContentType = null
                    } else {
                        _tmpContentType = _stmt.getText(_columnIndexOfContentType)
                    }
                    val _tmpTemplateName: String?
                    if (_stmt.isNull(_columnIndexOfTemplateName)) {
                        _tmpTemplateName = null
                    } else {
                        _tmpTemplateName = _stmt.getText(_columnIndexOfTemplateName)
                    }
                    val _tmpTextLibrary: Map<String, String>
                    val _tmp_7: String?
                    if (_stmt.isNull(_columnIndexOfTextLibrary)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getText(_columnIndexOfTextLibrary)
                    }
                    // text_library goes through toMap, while the two image library columns below
                    // use toMapWithNullableKeys; each receives null for a NULL column.
                    _tmpTextLibrary = mapConverters.toMap(_tmp_7)
                    val _tmpImageLibrary: Map<String, String>
                    val _tmp_8: String?
                    if (_stmt.isNull(_columnIndexOfImageLibrary)) {
                        _tmp_8 = null
                    } else {
                        _tmp_8 = _stmt.getText(_columnIndexOfImageLibrary)
                    }
                    _tmpImageLibrary = mapConverters.toMapWithNullableKeys(_tmp_8)
                    val _tmpPreviewImageLibrary: Map<String, String>
                    val _tmp_9: String?
                    if (_stmt.isNull(_columnIndexOfPreviewImageLibrary)) {
                        _tmp_9 = null
                    } else {
                        _tmp_9 = _stmt.getText(_columnIndexOfPreviewImageLibrary)
                    }
                    _tmpPreviewImageLibrary = mapConverters.toMapWithNullableKeys(_tmp_9)
                    val _tmpDiskUsage: Long
                    _tmpDiskUsage = _stmt.getLong(_columnIndexOfDiskUsage)
                    val _tmpSortOrder: Long
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder)
                    val _tmpPurchaseTitle: String?
                    if (_stmt.isNull(_columnIndexOfPurchaseTitle)) {
                        _tmpPurchaseTitle = null
                    } else {
                        _tmpPurchaseTitle = _stmt.getText(_columnIndexOfPurchaseTitle)
                    }
                    val _tmpPurchaseInfo: String?
                    if (_stmt.isNull(_columnIndexOfPurchaseInfo)) {
                        _tmpPurchaseInfo = null
                    } else {
                        _tmpPurchaseInfo = _stmt.getText(_columnIndexOfPurchaseInfo)
                    }
                    // published_on, created_on and updated_on are narrowed from Long with toInt,
                    // which keeps only the low 32 bits of values outside the Int range.
                    val _tmpPublishedOn: Int?
                    if (_stmt.isNull(_columnIndexOfPublishedOn)) {
                        _tmpPublishedOn = null
                    } else {
                        _tmpPublishedOn = _stmt.getLong(_columnIndexOfPublishedOn).toInt()
                    }
                    val _tmpCreatedOn: Int?
                    if (_stmt.isNull(_columnIndexOfCreatedOn)) {
                        _tmpCreatedOn = null
                    } else {
                        _tmpCreatedOn = _stmt.getLong(_columnIndexOfCreatedOn).toInt()
                    }
                    val _tmpUpdatedOn: Int?
                    if (_stmt.isNull(_columnIndexOfUpdatedOn)) {
                        _tmpUpdatedOn = null
                    } else {
                        _tmpUpdatedOn = _stmt.getLong(_columnIndexOfUpdatedOn).toInt()
                    }
                    // Arguments are positional and must keep the order of the parameters of
                    // TWXContentItem's constructor.
                    _tmpItem = com.allalin.articlelibrary.data.room.models.TWXContentItem(_tmpId,_tmpProjectId,_tmpParentId,_tmpStyleId,_tmpTwxNavigationId,_tmpTwxNavigationCollectionId,_tmpName,_tmpTitle,_tmpUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentJson,_tmpContentUrlString,_tmpContentType,_tmpTemplateName,_tmpTextLibrary,_tmpImageLibrary,_tmpPreviewImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn,_tmpCreatedOn,_tmpUpdatedOn)
                }
                val _tmpRelationKey: String?
                if (_stmt.isNull(_columnIndexOfStyleId)) {
                    _tmpRelationKey = null
                } else {
                    _tmpRelationKey = _stmt.getText(_columnIndexOfStyleId)
                }
                val _tmpItemStyleCollection: MutableList<TWXItemStyle>
                // getValue finds the key, because the first pass put every non-null style id into
                // the map. Items with the same style id receive the same list object. If two rows
                // carry style id s1, both results hold one shared list, and if no item_styles row
                // has id s1, that list stays empty.
                _tmpItemStyleCollection = if (_tmpRelationKey != null) {
                    _collectionItemStyle.getValue(_tmpRelationKey)
                } else {
                    // A NULL style id gets a fresh empty list rather than null.
                    ArrayList<TWXItemStyle>()
                }
                val _tmpRelationKey_1: String?
                if (_stmt.isNull(_columnIndexOfTwxNavigationCollectionId)) {
                    _tmpRelationKey_1 = null
                } else {
                    _tmpRelationKey_1 = _stmt.getText(_columnIndexOfTwxNavigationCollectionId)
                }
                val _tmpCollectionsCollection: MutableList<TWXCollection>
                // Target collections follow the same rule: rows that share a target_collection_id
                // share one list, filled by fetchCollections.
                _tmpCollectionsCollection = if (_tmpRelationKey_1 != null) {
                    _collectionCollections.getValue(_tmpRelationKey_1)
                } else {
                    ArrayList<TWXCollection>()
                }
                _item_1 = com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation().apply {
                    item = _tmpItem
                    itemStyle = _tmpItemStyleCollection
                    collections = _tmpCollectionsCollection
                }
                _result.add(_item_1)
            }
            // The result has one entry per row read, and it is empty when no row matched.
            return _result
        }
    companion object {
        /**
         * Returns the type converters this DAO requires.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
