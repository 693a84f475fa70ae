/*
 * Maps TWXContentItem objects to and from rows of content_items through Room's connection API.
 * Writes go through the insert adapter or __write, and reads go through __read; __write and __read
 * bind their text arguments with __bind. __readRows turns each result row into an item, converting
 * epoch-millisecond dates with DateTypeConverter and JSON string maps with MapConverters.
 * Connections come from the shared RoomDatabase via performBlocking, writable inside a transaction
 * or read-only without one. The TOC factory instead hands a bound query to Room's paging
 * LimitOffsetDataSource, which adds each item's style with a further query per row.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.paging.DataSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.paging.LimitOffsetDataSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter
import com.allalin.articlelibrary.data.room.converter.MapConverters
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import kotlin.reflect.KClass

/**
 * Room DAO for the `content_items` table, written in the shape of Room's generated code. A
 * collection's items come in their sort order.
 */
class TWXContentItemDao_Impl(
    private val __db: RoomDatabase
) : TWXContentItemDao {
    /**
     * An instance is needed because MapConverters is a class, unlike the DateTypeConverter object
     * used directly; it serializes the three library maps on insert and parses them back in
     * __readRows.
     */
    private val __mapConverters: MapConverters = MapConverters()

    /**
     * Writes every column of an item; OR REPLACE makes a row that collides on a unique key replace
     * the stored one, so re-inserting an item overwrites it in full.
     */
    private val __insertAdapterOfTWXContentItem = object : EntityInsertAdapter<TWXContentItem>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `content_items` (`id`,`project_id`,`collection_id`,`cell_style_id`,`target_content_item_id`,`target_collection_id`,`name`,`title`,`article_url`,`sharing_text`,`is_free`,`is_most_recent`,`product_identifier`,`content_size`,`content_version`,`last_visit`,`show_in_toc`,`show_in_browse`,`show_in_detail`,`has_content`,`content_data`,`content_url_string`,`content_type`,`content_template`,`text_library`,`image_library`,`preview_image_library`,`disk_usage`,`sort_order`,`purchase_title`,`purchase_info`,`published_on`,`created_on`,`updated_on`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Placeholder N binds the Nth column listed in createQuery, so the two must change
        // together; nullable fields bind SQL NULL when absent, while id never does.
        override fun bind(statement: SQLiteStatement, entity: TWXContentItem) {
            statement.bindText(1, entity.id)
            val _tmpProjectId: String? = entity.projectId
            if (_tmpProjectId == null) statement.bindNull(2) else statement.bindText(2, _tmpProjectId)
            val _tmpCollectionId: String? = entity.collectionId
            if (_tmpCollectionId == null) statement.bindNull(3) else statement.bindText(3, _tmpCollectionId)
            val _tmpCellStyleId: String? = entity.cellStyleId
            if (_tmpCellStyleId == null) statement.bindNull(4) else statement.bindText(4, _tmpCellStyleId)
            val _tmpTargetContentItemId: String? = entity.targetContentItemId
            if (_tmpTargetContentItemId == null) statement.bindNull(5) else statement.bindText(5, _tmpTargetContentItemId)
            val _tmpTargetCollectionId: String? = entity.targetCollectionId
            if (_tmpTargetCollectionId == null) statement.bindNull(6) else statement.bindText(6, _tmpTargetCollectionId)
            val _tmpName: String? = entity.name
            if (_tmpName == null) statement.bindNull(7) else statement.bindText(7, _tmpName)
            val _tmpTitle: String? = entity.title
            if (_tmpTitle == null) statement.bindNull(8) else statement.bindText(8, _tmpTitle)
            val _tmpArticleUrl: String? = entity.articleUrl
            if (_tmpArticleUrl == null) statement.bindNull(9) else statement.bindText(9, _tmpArticleUrl)
            val _tmpSharingText: String? = entity.sharingText
            if (_tmpSharingText == null) statement.bindNull(10) else statement.bindText(10, _tmpSharingText)
            // Booleans go in as 1 or 0; __readRows reads any nonzero value back as true.
            statement.bindLong(11, if (entity.isFree) 1L else 0L)
            statement.bindLong(12, if (entity.isMostRecent) 1L else 0L)
            val _tmpProductIdentifier: String? = entity.productIdentifier
            if (_tmpProductIdentifier == null) statement.bindNull(13) else statement.bindText(13, _tmpProductIdentifier)
            // content_size, content_version, disk_usage and sort_order are non-null Long fields
            // bound directly, with no null handling.
            statement.bindLong(14, entity.contentSize)
            statement.bindLong(15, entity.contentVersion)
            // Dates are stored as epoch milliseconds, e.g. Date(1000) becomes 1000, and a null
            // lastVisit becomes NULL, which getItemsByLastVisited sorts first.
            val _tmpLastVisit: Long? = DateTypeConverter.toLong(entity.lastVisit)
            if (_tmpLastVisit == null) statement.bindNull(16) else statement.bindLong(16, _tmpLastVisit)
            // show_in_toc must be 1 for getTocItemsDatasourceFromCollection to list the item.
            statement.bindLong(17, if (entity.isShowInToc) 1L else 0L)
            statement.bindLong(18, if (entity.isShowInBrowse) 1L else 0L)
            statement.bindLong(19, if (entity.isShowInDetail) 1L else 0L)
            statement.bindLong(20, if (entity.hasContent) 1L else 0L)
            val _tmpContentData: String? = entity.contentData
            if (_tmpContentData == null) statement.bindNull(21) else statement.bindText(21, _tmpContentData)
            val _tmpContentUrlString: String? = entity.contentUrlString
            if (_tmpContentUrlString == null) statement.bindNull(22) else statement.bindText(22, _tmpContentUrlString)
            val _tmpContentType: String? = entity.contentType
            if (_tmpContentType == null) statement.bindNull(23) else statement.bindText(23, _tmpContentType)
            val _tmpContentTemplate: String? = entity.contentTemplate
            if (_tmpContentTemplate == null) statement.bindNull(24) else statement.bindText(24, _tmpContentTemplate)
            // Each library map is stored as JSON object text, e.g. {a=x} becomes {"a":"x"}; a null
            // map is stored as NULL and an empty map as {}.
            val _tmpTextLibrary: String? = __mapConverters.fromMap(entity.textLibrary)
            if (_tmpTextLibrary == null) statement.bindNull(25) else statement.bindText(25, _tmpTextLibrary)
            val _tmpImageLibrary: String? = __mapConverters.fromMap(entity.imageLibrary)
            if (_tmpImageLibrary == null) statement.bindNull(26) else statement.bindText(26, _tmpImageLibrary)
            val _tmpPreviewImageLibrary: String? = __mapConverters.fromMap(entity.previewImageLibrary)
            if (_tmpPreviewImageLibrary == null) statement.bindNull(27) else statement.bindText(27, _tmpPreviewImageLibrary)
            // A disk_usage above 0 is what puts an item into getItemsByLastVisited.
            statement.bindLong(28, entity.diskUsage)
            statement.bindLong(29, entity.sortOrder)
            val _tmpPurchaseTitle: String? = entity.purchaseTitle
            if (_tmpPurchaseTitle == null) statement.bindNull(30) else statement.bindText(30, _tmpPurchaseTitle)
            val _tmpPurchaseInfo: String? = entity.purchaseInfo
            if (_tmpPurchaseInfo == null) statement.bindNull(31) else statement.bindText(31, _tmpPurchaseInfo)
            // The nullable Int timestamps widen to Long for INTEGER and are narrowed back by toInt
            // when read.
            val _tmpPublishedOn: Int? = entity.publishedOn
            if (_tmpPublishedOn == null) statement.bindNull(32) else statement.bindLong(32, _tmpPublishedOn.toLong())
            val _tmpCreatedOn: Int? = entity.createdOn
            if (_tmpCreatedOn == null) statement.bindNull(33) else statement.bindLong(33, _tmpCreatedOn.toLong())
            val _tmpUpdatedOn: Int? = entity.updatedOn
            if (_tmpUpdatedOn == null) statement.bindNull(34) else statement.bindLong(34, _tmpUpdatedOn.toLong())
        }
    }

    override fun insert(vararg items: TWXContentItem) {
        // All passed items are written on one writable connection inside a single transaction.
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTWXContentItem.insert(_connection, items)
        }
    }

    override fun delete(id: String?) {
        // Binding a null id yields id=NULL, which matches no row, so a null id deletes nothing.
        __write("DELETE FROM content_items WHERE id=?", id)
    }

    override fun clearAll() {
        // No arguments, so this removes every item of every project and collection.
        __write("DELETE FROM content_items")
    }

    override fun getById(id: String?): TWXContentItem? {
        // Reads all rows with that id into a list and returns the first, or null when none match.
        return __read("SELECT * FROM content_items WHERE id=?", id).firstOrNull()
    }

    override fun getAllByProjectId(projectId: String?): List<TWXContentItem> {
        // Unordered; this is the same query as getAllFromProjectId, so both return the same rows.
        return __read("SELECT * FROM content_items WHERE project_id=?", projectId)
    }

    override fun getAllFromProjectId(projectId: String?): List<TWXContentItem> {
        return __read("SELECT * FROM content_items WHERE project_id=?", projectId)
    }

    override fun getAllFromCollectionId(projectId: String?, collectionId: String?): List<TWXContentItem> {
        // Same query as getAll and getContentItems: the collection's items ascending by
        // sort_order; a null project or collection id gives an empty list.
        return __read("SELECT * FROM content_items WHERE project_id=? AND collection_id=? ORDER BY sort_order ASC", projectId, collectionId)
    }

    override fun getAll(projectId: String?, collectionId: String?): List<TWXContentItem> {
        // Identical to getAllFromCollectionId.
        return __read("SELECT * FROM content_items WHERE project_id=? AND collection_id=? ORDER BY sort_order ASC", projectId, collectionId)
    }

    override fun getCount(projectId: String?, collectionId: String?): Int {
        // count(id) counts rows whose id is not NULL; an aggregate without GROUP BY returns
        // exactly one row, so the 0 fallback applies only if step reports none.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT count(id) FROM content_items WHERE project_id=? AND collection_id=?")
            try {
                __bind(_stmt, projectId, collectionId)
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    override fun findByCollection(projectId: String?, collectionId: String?, name: String?): TWXContentItem? {
        // No ORDER BY, so when several items in the collection share the name, SQLite decides
        // which one is returned.
        return __read("SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND name=?", projectId, collectionId, name).firstOrNull()
    }

    override fun getByTargetCollectionId(projectId: String?, collectionId: String?): List<TWXContentItem> {
        // Matches items whose target_collection_id is the given id, that is, items that link to
        // that collection rather than items stored in it; ordered by sort_order.
        return __read("SELECT * FROM content_items WHERE project_id=? AND target_collection_id=? ORDER BY sort_order ASC", projectId, collectionId)
    }

    override fun getContentItem(projectId: String?, id: String?): TWXContentItem? {
        // Like getById, but the item must also belong to projectId; a null projectId always gives
        // null.
        return __read("SELECT * FROM content_items WHERE project_id=? AND id=?", projectId, id).firstOrNull()
    }

    override fun getContentItems(projectId: String?, collectionId: String?): List<TWXContentItem> {
        // Identical to getAllFromCollectionId.
        return __read("SELECT * FROM content_items WHERE project_id=? AND collection_id=? ORDER BY sort_order ASC", projectId, collectionId)
    }

    override fun getContentSize(id: String?): Long {
        // Returns 0 both when no item has that id and when the stored size is 0 or NULL (getLong
        // reads NULL as 0), so callers cannot tell these cases apart.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT content_size FROM content_items WHERE id=?")
            try {
                __bind(_stmt, id)
                if (_stmt.step()) _stmt.getLong(0) else 0L
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Items holding files on disk, the least recently visited first (never visited ones before
     * all others): the order in which the cache evicts them.
     */
    override fun getItemsByLastVisited(): List<TWXContentItem> {
        // disk_usage > 0 skips items with no files stored; for example, last_visit values 2000,
        // NULL and 1000 come back as NULL, 1000, 2000.
        return __read("SELECT * FROM content_items WHERE disk_usage > 0 ORDER BY last_visit ASC")
    }

    /**
     * Paged source over the collection's items shown in the table of contents, each with its cell
     * style (the only relation the TOC reads).
     */
    override fun getTocItemsDatasourceFromCollection(projectId: String?, collectionId: String?): DataSource.Factory<Int, TWXContentItemWithRelation> {
        // The query and its two arguments are bound once here, so every DataSource this factory
        // creates reuses them; other ids need a new factory.
        val _statement: RoomSQLiteQuery = acquire("SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND show_in_toc=1 ORDER BY sort_order ASC", 2)
        // RoomSQLiteQuery takes bindString where connection statements elsewhere take bindText; a
        // null still binds NULL, which matches no row.
        if (projectId == null) _statement.bindNull(1) else _statement.bindString(1, projectId)
        if (collectionId == null) _statement.bindNull(2) else _statement.bindString(2, collectionId)
        return object : DataSource.Factory<Int, TWXContentItemWithRelation>() {
            // Paging calls create again after invalidation; LimitOffsetDataSource pages the query
            // with LIMIT and OFFSET and invalidates when content_items or item_styles change, so
            // style edits also refresh the list.
            override fun create(): DataSource<Int, TWXContentItemWithRelation> =
                object : LimitOffsetDataSource<TWXContentItemWithRelation>(__db, _statement, false, "content_items", "item_styles") {
                    override fun convertRows(statement: SQLiteStatement): List<TWXContentItemWithRelation> {
                        // Each row of a page triggers its own item_styles query on a separate
                        // read-only connection, matched on the item's projectId and cellStyleId.
                        return __readRows(statement).map { _item ->
                            TWXContentItemWithRelation().apply {
                                item = _item
                                // listOfNotNull turns a missing style into an empty list, so
                                // itemStyle holds zero or one entry.
                                itemStyle = listOfNotNull(performBlocking(__db, true, false) { _connection ->
                                    _connection.prepare("SELECT * FROM item_styles WHERE project_id=? AND id=?").readById(_item.projectId, _item.cellStyleId)
                                })
                                // collections is left empty; the TOC rows load no collections.
                                collections = ArrayList()
                            }
                        }
                    }
                }
        }
    }

    /** Runs a write statement with its arguments. */
    private fun __write(_sql: String, vararg args: String?) {
        // Writable connection in a transaction, where a single step executes the statement, so
        // this suits statements that return no rows.
        performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __bind(_stmt, *args)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /** Runs a SELECT * query with its arguments and reads every row. */
    private fun __read(_sql: String, vararg args: String?): List<TWXContentItem> {
        // Read-only and outside a transaction; every row is copied into the list before the
        // finally block closes the statement.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __bind(_stmt, *args)
                __readRows(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    /** Binds the arguments in order from index 1; a null is bound as NULL. */
    private fun __bind(_stmt: SQLiteStatement, vararg args: String?) {
        // Argument i binds to placeholder i+1, e.g. ("p1", null) binds 1 to text p1 and 2 to NULL;
        // the count and order must match the ? marks in the SQL.
        args.forEachIndexed { _index, _arg ->
            if (_arg == null) _stmt.bindNull(_index + 1) else _stmt.bindText(_index + 1, _arg)
        }
    }

    /** Maps the remaining rows of a content_items query; the caller closes the statement. */
    private fun __readRows(_stmt: SQLiteStatement): List<TWXContentItem> {
        // Indexes are looked up by column name once per call, not per row, so SELECT * works
        // whatever the table's column order; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collection_id")
        val _columnIndexOfCellStyleId: Int = getColumnIndexOrThrow(_stmt, "cell_style_id")
        val _columnIndexOfTargetContentItemId: Int = getColumnIndexOrThrow(_stmt, "target_content_item_id")
        val _columnIndexOfTargetCollectionId: Int = getColumnIndexOrThrow(_stmt, "target_collection_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArticleUrl: Int = getColumnIndexOrThrow(_stmt, "article_url")
        val _columnIndexOfSharingText: Int = getColumnIndexOrThrow(_stmt, "sharing_text")
        val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
        val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
        val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
        val _columnIndexOfContentSize: Int = getColumnIndexOrThrow(_stmt, "content_size")
        val _columnIndexOfContentVersion: Int = getColumnIndexOrThrow(_stmt, "content_version")
        val _columnIndexOfLastVisit: Int = getColumnIndexOrThrow(_stmt, "last_visit")
        val _columnIndexOfIsShowInToc: Int = getColumnIndexOrThrow(_stmt, "show_in_toc")
        val _columnIndexOfIsShowInBrowse: Int = getColumnIndexOrThrow(_stmt, "show_in_browse")
        val _columnIndexOfIsShowInDetail: Int = getColumnIndexOrThrow(_stmt, "show_in_detail")
        val _columnIndexOfHasContent: Int = getColumnIndexOrThrow(_stmt, "has_content")
        val _columnIndexOfContentData: Int = getColumnIndexOrThrow(_stmt, "content_data")
        val _columnIndexOfContentUrlString: Int = getColumnIndexOrThrow(_stmt, "content_url_string")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
        val _columnIndexOfContentTemplate: Int = getColumnIndexOrThrow(_stmt, "content_template")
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
        val _result = mutableListOf<TWXContentItem>()
        // step advances one row at a time until none remain; with no rows the loop never runs and
        // an empty list is returned.
        while (_stmt.step()) {
            // Arguments follow TWXContentItem's constructor order positionally. The text library
            // uses toMap and the image maps use toMapWithNullableKeys, so a stored
            // {"a":null,"b":"x"} reads as a="null", b="x" for text but only b="x" for images.
            _result.add(
                TWXContentItem(
                    _stmt.getText(_columnIndexOfId),
                    if (_stmt.isNull(_columnIndexOfProjectId)) null else _stmt.getText(_columnIndexOfProjectId),
                    if (_stmt.isNull(_columnIndexOfCollectionId)) null else _stmt.getText(_columnIndexOfCollectionId),
                    if (_stmt.isNull(_columnIndexOfCellStyleId)) null else _stmt.getText(_columnIndexOfCellStyleId),
                    if (_stmt.isNull(_columnIndexOfTargetContentItemId)) null else _stmt.getText(_columnIndexOfTargetContentItemId),
                    if (_stmt.isNull(_columnIndexOfTargetCollectionId)) null else _stmt.getText(_columnIndexOfTargetCollectionId),
                    if (_stmt.isNull(_columnIndexOfName)) null else _stmt.getText(_columnIndexOfName),
                    if (_stmt.isNull(_columnIndexOfTitle)) null else _stmt.getText(_columnIndexOfTitle),
                    if (_stmt.isNull(_columnIndexOfArticleUrl)) null else _stmt.getText(_columnIndexOfArticleUrl),
                    if (_stmt.isNull(_columnIndexOfSharingText)) null else _stmt.getText(_columnIndexOfSharingText),
                    _stmt.getLong(_columnIndexOfIsFree).toInt() != 0,
                    _stmt.getLong(_columnIndexOfIsMostRecent).toInt() != 0,
                    if (_stmt.isNull(_columnIndexOfProductIdentifier)) null else _stmt.getText(_columnIndexOfProductIdentifier),
                    _stmt.getLong(_columnIndexOfContentSize),
                    _stmt.getLong(_columnIndexOfContentVersion),
                    DateTypeConverter.toDate(if (_stmt.isNull(_columnIndexOfLastVisit)) null else _stmt.getLong(_columnIndexOfLastVisit)),
                    _stmt.getLong(_columnIndexOfIsShowInToc).toInt() != 0,
                    _stmt.getLong(_columnIndexOfIsShowInBrowse).toInt() != 0,
                    _stmt.getLong(_columnIndexOfIsShowInDetail).toInt() != 0,
                    _stmt.getLong(_columnIndexOfHasContent).toInt() != 0,
                    if (_stmt.isNull(_columnIndexOfContentData)) null else _stmt.getText(_columnIndexOfContentData),
                    if (_stmt.isNull(_columnIndexOfContentUrlString)) null else _stmt.getText(_columnIndexOfContentUrlString),
                    if (_stmt.isNull(_columnIndexOfContentType)) null else _stmt.getText(_columnIndexOfContentType),
                    if (_stmt.isNull(_columnIndexOfContentTemplate)) null else _stmt.getText(_columnIndexOfContentTemplate),
                    __mapConverters.toMap(if (_stmt.isNull(_columnIndexOfTextLibrary)) null else _stmt.getText(_columnIndexOfTextLibrary)),
                    __mapConverters.toMapWithNullableKeys(if (_stmt.isNull(_columnIndexOfImageLibrary)) null else _stmt.getText(_columnIndexOfImageLibrary)),
                    __mapConverters.toMapWithNullableKeys(if (_stmt.isNull(_columnIndexOfPreviewImageLibrary)) null else _stmt.getText(_columnIndexOfPreviewImageLibrary)),
                    _stmt.getLong(_columnIndexOfDiskUsage),
                    _stmt.getLong(_columnIndexOfSortOrder),
                    if (_stmt.isNull(_columnIndexOfPurchaseTitle)) null else _stmt.getText(_columnIndexOfPurchaseTitle),
                    if (_stmt.isNull(_columnIndexOfPurchaseInfo)) null else _stmt.getText(_columnIndexOfPurchaseInfo),
                    if (_stmt.isNull(_columnIndexOfPublishedOn)) null else _stmt.getLong(_columnIndexOfPublishedOn).toInt(),
                    if (_stmt.isNull(_columnIndexOfCreatedOn)) null else _stmt.getLong(_columnIndexOfCreatedOn).toInt(),
                    if (_stmt.isNull(_columnIndexOfUpdatedOn)) null else _stmt.getLong(_columnIndexOfUpdatedOn).toInt()
                )
            )
        }
        return _result
    }

    companion object {
        /**
         * Empty because the converters are called directly, DateTypeConverter as an object and
         * MapConverters through __mapConverters, rather than supplied to Room.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
