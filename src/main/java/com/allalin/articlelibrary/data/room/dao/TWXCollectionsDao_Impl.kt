/*
 * Maps `collections` table rows to TWXCollection objects and back, through Room's blocking
 * connection API on top of SQLite. Writes use two adapters built once in the init block: one binds
 * all 24 entity fields into an INSERT OR REPLACE, the other binds only id into a DELETE. Each
 * query method prepares its SQL on a connection from performBlocking, binds its arguments by
 * 1-based index, steps through the result and closes the statement in a finally block.
 * Entity-returning queries find columns by name and turn stored integers back into booleans and
 * nullable numbers. Single-row lookups keep the first row, list lookups keep every row, and
 * getCollectionSize and hasCollection return a single scalar instead.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.models.TWXCollection
import kotlin.reflect.KClass

/**
 * Implements TWXCollectionsDao for one RoomDatabase. The suppressions silence compiler warnings
 * across the class and do not change behaviour. All state is set once in init and never
 * reassigned, so one instance can serve every call. Each call still asks performBlocking for its
 * own connection.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class TWXCollectionsDao_Impl(
    __db: RoomDatabase,
) : TWXCollectionsDao {
  /**
   * The database that every method passes to performBlocking. performBlocking supplies the
   * connection, and the transaction for writes. The class keeps no connection or statement between
   * calls.
   */
  private val __db: RoomDatabase

  /**
   * Builds and binds the INSERT OR REPLACE used by insert. The adapter owns the SQL text. Its bind
   * method fills the 24 placeholders for one entity at a time.
   */
  private val __insertAdapterOfTWXCollection: EntityInsertAdapter<TWXCollection>

  /**
   * Builds and binds the DELETE by id used by the vararg delete. Only the entity's id affects
   * which row is removed.
   */
  private val __deleteAdapterOfTWXCollection: EntityDeleteOrUpdateAdapter<TWXCollection>
  /**
   * The constructor parameter and the fields share the name __db, so `this.` selects the field.
   * The adapters are created as anonymous objects here and keep no per-call state.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfTWXCollection = object : EntityInsertAdapter<TWXCollection>() {
      // The column list and the VALUES placeholders must stay in the same order as the bind
      // indexes below. Placeholder 1 is id and placeholder 24 is is_tab_bar. When a new row
      // collides with an existing one on a PRIMARY KEY or UNIQUE constraint, SQLite deletes the
      // old row before inserting. So inserting an entity that already exists replaces it with a
      // full row and does not fail.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `collections` (`id`,`paid_collection_id`,`preview_collection_id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu`,`is_tab_bar`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 24 from one entity. Nullable fields are checked and bound as SQL
      // NULL when absent. Non-null fields are bound directly. Booleans become integers, because
      // SQLite has no boolean type.
      protected override fun bind(statement: SQLiteStatement, entity: TWXCollection) {
        // The id is bound without a null check, unlike the fields after it. The same non-null
        // treatment is used when rows are read back.
        statement.bindText(1, entity.id)
        // Reading the property once into a local lets the smart cast to non-null apply for
        // bindText. The same read-check-bind pattern repeats for every nullable text column that
        // follows.
        val _tmpPaidCollectionId: String? = entity.paidCollectionId
        if (_tmpPaidCollectionId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPaidCollectionId)
        }
        val _tmpPreviewCollectionId: String? = entity.previewCollectionId
        if (_tmpPreviewCollectionId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPreviewCollectionId)
        }
        val _tmpCollectionStyleId: String? = entity.collectionStyleId
        if (_tmpCollectionStyleId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCollectionStyleId)
        }
        val _tmpProjectId: String? = entity.projectId
        if (_tmpProjectId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpProjectId)
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpName)
        }
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTitle)
        }
        // isFree is a nullable Boolean, so it has three stored states: NULL when unknown, 1 for
        // true and 0 for false. The read side turns NULL back into null rather than false, so the
        // three states survive a round trip.
        val _tmp: Int? = entity.isFree?.let { if (it) 1 else 0 }
        if (_tmp == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmp.toLong())
        }
        // The non-null flags is_most_recent, is_root and requires_entitlements are always written
        // as 1 or 0. They never take a NULL placeholder.
        val _tmp_1: Int = if (entity.isMostRecent) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isRoot) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.requiresEntitlements) 1 else 0
        statement.bindLong(11, _tmp_3.toLong())
        val _tmpProductIdentifier: String? = entity.productIdentifier
        if (_tmpProductIdentifier == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpProductIdentifier)
        }
        val _tmpSortMode: String? = entity.sortMode
        if (_tmpSortMode == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSortMode)
        }
        val _tmpOpenCollectionAs: String? = entity.openCollectionAs
        if (_tmpOpenCollectionAs == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpOpenCollectionAs)
        }
        val _tmpPreviousOpenCollectionAs: String? = entity.previousOpenCollectionAs
        if (_tmpPreviousOpenCollectionAs == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpPreviousOpenCollectionAs)
        }
        // sortOrder is already a Long, so it goes to bindLong without conversion or a null branch.
        statement.bindLong(16, entity.sortOrder)
        val _tmpPurchaseTitle: String? = entity.purchaseTitle
        if (_tmpPurchaseTitle == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpPurchaseTitle)
        }
        val _tmpPurchaseInfo: String? = entity.purchaseInfo
        if (_tmpPurchaseInfo == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpPurchaseInfo)
        }
        val _tmp_4: Int = if (entity.isOffline) 1 else 0
        statement.bindLong(19, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.isAtomic) 1 else 0
        statement.bindLong(20, _tmp_5.toLong())
        // publishedOn and createdOn are nullable Ints. They are widened to Long for bindLong, and
        // NULL is written when absent.
        val _tmpPublishedOn: Int? = entity.publishedOn
        if (_tmpPublishedOn == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmpPublishedOn.toLong())
        }
        val _tmpCreatedOn: Int? = entity.createdOn
        if (_tmpCreatedOn == null) {
          statement.bindNull(22)
        } else {
          statement.bindLong(22, _tmpCreatedOn.toLong())
        }
        // The last two flags fill placeholders 23 and 24. If a column is added to the INSERT text,
        // its index must be inserted here and the later ones shifted.
        val _tmp_6: Int = if (entity.isHamburgerMenu) 1 else 0
        statement.bindLong(23, _tmp_6.toLong())
        val _tmp_7: Int = if (entity.isTabBar) 1 else 0
        statement.bindLong(24, _tmp_7.toLong())
      }
    }
    // The delete adapter's SQL has one placeholder. Every entity passed to it is matched on id
    // alone, so the other fields of the object passed in are ignored.
    this.__deleteAdapterOfTWXCollection = object : EntityDeleteOrUpdateAdapter<TWXCollection>() {
      // A DELETE whose id matches no row changes nothing and does not throw.
      protected override fun createQuery(): String = "DELETE FROM `collections` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TWXCollection) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Passes every item to the insert adapter in one call. The flags ask performBlocking for a
   * writable connection inside a transaction, so all items are stored together or none are if a
   * statement fails. With no arguments, nothing is inserted.
   */
  public override fun insert(vararg items: TWXCollection): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfTWXCollection.insert(_connection, items)
  }

  /**
   * Runs the delete adapter once per entity inside one write transaction. Entities whose id has no
   * row are skipped without error. An empty argument list deletes nothing.
   */
  public override fun delete(vararg collection: TWXCollection): Unit = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfTWXCollection.handleMultiple(_connection, collection)
  }

  /**
   * Returns the first collection whose name, id or title matches the query, or null if none match.
   * A null query yields null, because each comparison with NULL is unknown in SQL and selects no
   * row.
   */
  public override fun find(query: String?): TWXCollection? {
    // The same value is tested three ways: name by plain equality, id against the query lowered,
    // and title with both sides lowered. For example, the query "News" matches a title "NEWS", an
    // id "news" or a name "News", but not a name "news". SQLite's built-in lower() changes only
    // ASCII letters.
    val _sql: String = "SELECT * FROM collections WHERE name=? OR id=lower(?) OR lower(title)=lower(?)"
    // The flags ask for a read-only connection with no transaction. The lambda's last expression,
    // _result, becomes the return value of performBlocking and so of find.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each placeholder gets either bindNull or bindText. The three binds below repeat this for
        // indexes 2 and 3 because the SQL uses three positional ? marks, not one named parameter.
        if (query == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, query)
        }
        // The index is set explicitly before each bind, so reordering these blocks would not shift
        // the positions.
        _argIndex = 2
        if (query == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, query)
        }
        _argIndex = 3
        if (query == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, query)
        }
        // Column positions are looked up by name instead of assuming the order of SELECT *. This
        // keeps the reads right if the table's column order differs, and it throws as soon as a
        // named column is missing from the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPaidCollectionId: Int = getColumnIndexOrThrow(_stmt, "paid_collection_id")
        val _columnIndexOfPreviewCollectionId: Int = getColumnIndexOrThrow(_stmt, "preview_collection_id")
        val _columnIndexOfCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "collection_style_id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
        val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
        val _columnIndexOfIsRoot: Int = getColumnIndexOrThrow(_stmt, "is_root")
        val _columnIndexOfRequiresEntitlements: Int = getColumnIndexOrThrow(_stmt, "requires_entitlements")
        val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
        val _columnIndexOfSortMode: Int = getColumnIndexOrThrow(_stmt, "sort_mode")
        val _columnIndexOfOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "open_collection_as")
        val _columnIndexOfPreviousOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "previous_open_collection_as")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPurchaseTitle: Int = getColumnIndexOrThrow(_stmt, "purchase_title")
        val _columnIndexOfPurchaseInfo: Int = getColumnIndexOrThrow(_stmt, "purchase_info")
        val _columnIndexOfIsOffline: Int = getColumnIndexOrThrow(_stmt, "is_offline")
        val _columnIndexOfIsAtomic: Int = getColumnIndexOrThrow(_stmt, "is_atomic")
        val _columnIndexOfPublishedOn: Int = getColumnIndexOrThrow(_stmt, "published_on")
        val _columnIndexOfCreatedOn: Int = getColumnIndexOrThrow(_stmt, "created_on")
        val _columnIndexOfIsHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "is_hamburger_menu")
        val _columnIndexOfIsTabBar: Int = getColumnIndexOrThrow(_stmt, "is_tab_bar")
        // step() moves to the next row and returns false when none is left. It is called only
        // once, so the first row wins. With no ORDER BY, SQLite does not define which row comes
        // first when several match.
        val _result: TWXCollection?
        if (_stmt.step()) {
          val _tmpId: String
          // id is read as a non-null String without an isNull check, matching the non-null bind on
          // insert.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPaidCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
            _tmpPaidCollectionId = null
          } else {
            _tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId)
          }
          val _tmpPreviewCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
            _tmpPreviewCollectionId = null
          } else {
            _tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId)
          }
          val _tmpCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
            _tmpCollectionStyleId = null
          } else {
            _tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId)
          }
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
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
          // is_free is read as a nullable Int first, then turned into a Boolean. NULL stays null,
          // 0 becomes false and any other value becomes true.
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsFree)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsFree).toInt()
          }
          val _tmpIsFree: Boolean?
          _tmpIsFree = _tmp?.let { it != 0 }
          val _tmpIsMostRecent: Boolean
          val _tmp_1: Int
          // Every non-null flag is decoded by comparing with zero. A stored 1 or 2 reads as true
          // and 0 reads as false. The value passes through toInt first, which keeps only the low
          // 32 bits of the stored Long.
          _tmp_1 = _stmt.getLong(_columnIndexOfIsMostRecent).toInt()
          _tmpIsMostRecent = _tmp_1 != 0
          val _tmpIsRoot: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRoot).toInt()
          _tmpIsRoot = _tmp_2 != 0
          val _tmpRequiresEntitlements: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRequiresEntitlements).toInt()
          _tmpRequiresEntitlements = _tmp_3 != 0
          val _tmpProductIdentifier: String?
          if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
            _tmpProductIdentifier = null
          } else {
            _tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier)
          }
          val _tmpSortMode: String?
          if (_stmt.isNull(_columnIndexOfSortMode)) {
            _tmpSortMode = null
          } else {
            _tmpSortMode = _stmt.getText(_columnIndexOfSortMode)
          }
          val _tmpOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
            _tmpOpenCollectionAs = null
          } else {
            _tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs)
          }
          val _tmpPreviousOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
            _tmpPreviousOpenCollectionAs = null
          } else {
            _tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs)
          }
          val _tmpSortOrder: Long
          // sort_order is read without an isNull check. SQLite returns 0 when an integer is read
          // from a NULL column, so a NULL sort order reaches the entity as 0.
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
          val _tmpIsOffline: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsOffline).toInt()
          _tmpIsOffline = _tmp_4 != 0
          val _tmpIsAtomic: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsAtomic).toInt()
          _tmpIsAtomic = _tmp_5 != 0
          val _tmpPublishedOn: Int?
          if (_stmt.isNull(_columnIndexOfPublishedOn)) {
            _tmpPublishedOn = null
          } else {
            // Dates are read as Long and narrowed with toInt. A stored value beyond the Int range
            // loses its high bits, so it does not read back as written.
            _tmpPublishedOn = _stmt.getLong(_columnIndexOfPublishedOn).toInt()
          }
          val _tmpCreatedOn: Int?
          if (_stmt.isNull(_columnIndexOfCreatedOn)) {
            _tmpCreatedOn = null
          } else {
            _tmpCreatedOn = _stmt.getLong(_columnIndexOfCreatedOn).toInt()
          }
          val _tmpIsHamburgerMenu: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsHamburgerMenu).toInt()
          _tmpIsHamburgerMenu = _tmp_6 != 0
          val _tmpIsTabBar: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsTabBar).toInt()
          _tmpIsTabBar = _tmp_7 != 0
          // The constructor arguments are positional and follow the table's column order. If the
          // TWXCollection constructor changes, this call and the one in every other read method
          // must change with it.
          _result = TWXCollection(_tmpId,_tmpPaidCollectionId,_tmpPreviewCollectionId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu,_tmpIsTabBar)
        } else {
          // No row matched, so the method returns null rather than throwing.
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first collection flagged as tab bar for one project, or null. Nothing in this
   * class stops several rows from having the flag.
   */
  public override fun getTabBarCollection(projectId: String?): TWXCollection? {
    // project_id=? never matches when the argument is NULL, so a null projectId returns null even
    // if rows have a NULL project_id.
    val _sql: String = "SELECT * FROM collections WHERE is_tab_bar=1 AND project_id=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only one parameter exists, so the index stays 1.
        if (projectId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, projectId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPaidCollectionId: Int = getColumnIndexOrThrow(_stmt, "paid_collection_id")
        val _columnIndexOfPreviewCollectionId: Int = getColumnIndexOrThrow(_stmt, "preview_collection_id")
        val _columnIndexOfCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "collection_style_id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
        val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
        val _columnIndexOfIsRoot: Int = getColumnIndexOrThrow(_stmt, "is_root")
        val _columnIndexOfRequiresEntitlements: Int = getColumnIndexOrThrow(_stmt, "requires_entitlements")
        val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
        val _columnIndexOfSortMode: Int = getColumnIndexOrThrow(_stmt, "sort_mode")
        val _columnIndexOfOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "open_collection_as")
        val _columnIndexOfPreviousOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "previous_open_collection_as")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPurchaseTitle: Int = getColumnIndexOrThrow(_stmt, "purchase_title")
        val _columnIndexOfPurchaseInfo: Int = getColumnIndexOrThrow(_stmt, "purchase_info")
        val _columnIndexOfIsOffline: Int = getColumnIndexOrThrow(_stmt, "is_offline")
        val _columnIndexOfIsAtomic: Int = getColumnIndexOrThrow(_stmt, "is_atomic")
        val _columnIndexOfPublishedOn: Int = getColumnIndexOrThrow(_stmt, "published_on")
        val _columnIndexOfCreatedOn: Int = getColumnIndexOrThrow(_stmt, "created_on")
        val _columnIndexOfIsHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "is_hamburger_menu")
        val _columnIndexOfIsTabBar: Int = getColumnIndexOrThrow(_stmt, "is_tab_bar")
        // Same single-row handling as find: the first row wins and an empty result gives null.
        // Each column is decoded the same way as on insert, in reverse.
        val _result: TWXCollection?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPaidCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
            _tmpPaidCollectionId = null
          } else {
            _tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId)
          }
          val _tmpPreviewCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
            _tmpPreviewCollectionId = null
          } else {
            _tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId)
          }
          val _tmpCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
            _tmpCollectionStyleId = null
          } else {
            _tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId)
          }
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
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
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsFree)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsFree).toInt()
          }
          val _tmpIsFree: Boolean?
          _tmpIsFree = _tmp?.let { it != 0 }
          val _tmpIsMostRecent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsMostRecent).toInt()
          _tmpIsMostRecent = _tmp_1 != 0
          val _tmpIsRoot: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRoot).toInt()
          _tmpIsRoot = _tmp_2 != 0
          val _tmpRequiresEntitlements: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRequiresEntitlements).toInt()
          _tmpRequiresEntitlements = _tmp_3 != 0
          val _tmpProductIdentifier: String?
          if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
            _tmpProductIdentifier = null
          } else {
            _tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier)
          }
          val _tmpSortMode: String?
          if (_stmt.isNull(_columnIndexOfSortMode)) {
            _tmpSortMode = null
          } else {
            _tmpSortMode = _stmt.getText(_columnIndexOfSortMode)
          }
          val _tmpOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
            _tmpOpenCollectionAs = null
          } else {
            _tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs)
          }
          val _tmpPreviousOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
            _tmpPreviousOpenCollectionAs = null
          } else {
            _tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs)
          }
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
          val _tmpIsOffline: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsOffline).toInt()
          _tmpIsOffline = _tmp_4 != 0
          val _tmpIsAtomic: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsAtomic).toInt()
          _tmpIsAtomic = _tmp_5 != 0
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
          val _tmpIsHamburgerMenu: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsHamburgerMenu).toInt()
          _tmpIsHamburgerMenu = _tmp_6 != 0
          val _tmpIsTabBar: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsTabBar).toInt()
          _tmpIsTabBar = _tmp_7 != 0
          // The result carries every column of the matched row, including is_tab_bar, which the
          // WHERE clause already forces to true.
          _result = TWXCollection(_tmpId,_tmpPaidCollectionId,_tmpPreviewCollectionId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu,_tmpIsTabBar)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed whether the row mapping succeeds or throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first collection of a project whose is_hamburger_menu is 1. A null projectId or no
   * match gives null.
   */
  public override fun getHamburgerMenuCollection(projectId: String?): TWXCollection? {
    // Only an exact stored 1 passes this filter. A row holding another nonzero value would still
    // read back as true, yet not be found here.
    val _sql: String = "SELECT * FROM collections WHERE is_hamburger_menu=1 AND project_id=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One parameter is bound. A null projectId is bound as NULL and matches nothing.
        var _argIndex: Int = 1
        if (projectId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, projectId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPaidCollectionId: Int = getColumnIndexOrThrow(_stmt, "paid_collection_id")
        val _columnIndexOfPreviewCollectionId: Int = getColumnIndexOrThrow(_stmt, "preview_collection_id")
        val _columnIndexOfCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "collection_style_id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
        val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
        val _columnIndexOfIsRoot: Int = getColumnIndexOrThrow(_stmt, "is_root")
        val _columnIndexOfRequiresEntitlements: Int = getColumnIndexOrThrow(_stmt, "requires_entitlements")
        val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
        val _columnIndexOfSortMode: Int = getColumnIndexOrThrow(_stmt, "sort_mode")
        val _columnIndexOfOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "open_collection_as")
        val _columnIndexOfPreviousOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "previous_open_collection_as")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPurchaseTitle: Int = getColumnIndexOrThrow(_stmt, "purchase_title")
        val _columnIndexOfPurchaseInfo: Int = getColumnIndexOrThrow(_stmt, "purchase_info")
        val _columnIndexOfIsOffline: Int = getColumnIndexOrThrow(_stmt, "is_offline")
        val _columnIndexOfIsAtomic: Int = getColumnIndexOrThrow(_stmt, "is_atomic")
        val _columnIndexOfPublishedOn: Int = getColumnIndexOrThrow(_stmt, "published_on")
        val _columnIndexOfCreatedOn: Int = getColumnIndexOrThrow(_stmt, "created_on")
        val _columnIndexOfIsHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "is_hamburger_menu")
        val _columnIndexOfIsTabBar: Int = getColumnIndexOrThrow(_stmt, "is_tab_bar")
        // Decoding below is the same as in the other single-row lookups. Only the first row is
        // used.
        val _result: TWXCollection?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPaidCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
            _tmpPaidCollectionId = null
          } else {
            _tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId)
          }
          val _tmpPreviewCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
            _tmpPreviewCollectionId = null
          } else {
            _tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId)
          }
          val _tmpCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
            _tmpCollectionStyleId = null
          } else {
            _tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId)
          }
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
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
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsFree)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsFree).toInt()
          }
          val _tmpIsFree: Boolean?
          _tmpIsFree = _tmp?.let { it != 0 }
          val _tmpIsMostRecent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsMostRecent).toInt()
          _tmpIsMostRecent = _tmp_1 != 0
          val _tmpIsRoot: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRoot).toInt()
          _tmpIsRoot = _tmp_2 != 0
          val _tmpRequiresEntitlements: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRequiresEntitlements).toInt()
          _tmpRequiresEntitlements = _tmp_3 != 0
          val _tmpProductIdentifier: String?
          if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
            _tmpProductIdentifier = null
          } else {
            _tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier)
          }
          val _tmpSortMode: String?
          if (_stmt.isNull(_columnIndexOfSortMode)) {
            _tmpSortMode = null
          } else {
            _tmpSortMode = _stmt.getText(_columnIndexOfSortMode)
          }
          val _tmpOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
            _tmpOpenCollectionAs = null
          } else {
            _tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs)
          }
          val _tmpPreviousOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
            _tmpPreviousOpenCollectionAs = null
          } else {
            _tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs)
          }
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
          val _tmpIsOffline: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsOffline).toInt()
          _tmpIsOffline = _tmp_4 != 0
          val _tmpIsAtomic: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsAtomic).toInt()
          _tmpIsAtomic = _tmp_5 != 0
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
          val _tmpIsHamburgerMenu: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsHamburgerMenu).toInt()
          _tmpIsHamburgerMenu = _tmp_6 != 0
          val _tmpIsTabBar: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsTabBar).toInt()
          _tmpIsTabBar = _tmp_7 != 0
          // The hamburger flag read back here is true for every row this query can return.
          _result = TWXCollection(_tmpId,_tmpPaidCollectionId,_tmpPreviewCollectionId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu,_tmpIsTabBar)
        } else {
          _result = null
        }
        _result
      } finally {
        // Releases the statement on both the normal and the exceptional path.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first collection with the given product identifier, or null. Rows whose
   * product_identifier is NULL are never found, even when the argument is null.
   */
  public override fun findByProductIdentifier(productIdentifier: String?): TWXCollection? {
    // The comparison is plain equality with no lower(), so unlike the title match in find, it
    // depends on the exact case as stored.
    val _sql: String = "SELECT * FROM collections WHERE  product_identifier=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single placeholder at index 1 receives the identifier.
        var _argIndex: Int = 1
        if (productIdentifier == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, productIdentifier)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPaidCollectionId: Int = getColumnIndexOrThrow(_stmt, "paid_collection_id")
        val _columnIndexOfPreviewCollectionId: Int = getColumnIndexOrThrow(_stmt, "preview_collection_id")
        val _columnIndexOfCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "collection_style_id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
        val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
        val _columnIndexOfIsRoot: Int = getColumnIndexOrThrow(_stmt, "is_root")
        val _columnIndexOfRequiresEntitlements: Int = getColumnIndexOrThrow(_stmt, "requires_entitlements")
        val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
        val _columnIndexOfSortMode: Int = getColumnIndexOrThrow(_stmt, "sort_mode")
        val _columnIndexOfOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "open_collection_as")
        val _columnIndexOfPreviousOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "previous_open_collection_as")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPurchaseTitle: Int = getColumnIndexOrThrow(_stmt, "purchase_title")
        val _columnIndexOfPurchaseInfo: Int = getColumnIndexOrThrow(_stmt, "purchase_info")
        val _columnIndexOfIsOffline: Int = getColumnIndexOrThrow(_stmt, "is_offline")
        val _columnIndexOfIsAtomic: Int = getColumnIndexOrThrow(_stmt, "is_atomic")
        val _columnIndexOfPublishedOn: Int = getColumnIndexOrThrow(_stmt, "published_on")
        val _columnIndexOfCreatedOn: Int = getColumnIndexOrThrow(_stmt, "created_on")
        val _columnIndexOfIsHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "is_hamburger_menu")
        val _columnIndexOfIsTabBar: Int = getColumnIndexOrThrow(_stmt, "is_tab_bar")
        // If several collections share a product identifier, one of them is returned, and no ORDER
        // BY says which.
        val _result: TWXCollection?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPaidCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
            _tmpPaidCollectionId = null
          } else {
            _tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId)
          }
          val _tmpPreviewCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
            _tmpPreviewCollectionId = null
          } else {
            _tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId)
          }
          val _tmpCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
            _tmpCollectionStyleId = null
          } else {
            _tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId)
          }
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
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
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsFree)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsFree).toInt()
          }
          val _tmpIsFree: Boolean?
          _tmpIsFree = _tmp?.let { it != 0 }
          val _tmpIsMostRecent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsMostRecent).toInt()
          _tmpIsMostRecent = _tmp_1 != 0
          val _tmpIsRoot: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRoot).toInt()
          _tmpIsRoot = _tmp_2 != 0
          val _tmpRequiresEntitlements: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRequiresEntitlements).toInt()
          _tmpRequiresEntitlements = _tmp_3 != 0
          val _tmpProductIdentifier: String?
          if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
            _tmpProductIdentifier = null
          } else {
            _tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier)
          }
          val _tmpSortMode: String?
          if (_stmt.isNull(_columnIndexOfSortMode)) {
            _tmpSortMode = null
          } else {
            _tmpSortMode = _stmt.getText(_columnIndexOfSortMode)
          }
          val _tmpOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
            _tmpOpenCollectionAs = null
          } else {
            _tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs)
          }
          val _tmpPreviousOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
            _tmpPreviousOpenCollectionAs = null
          } else {
            _tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs)
          }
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
          val _tmpIsOffline: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsOffline).toInt()
          _tmpIsOffline = _tmp_4 != 0
          val _tmpIsAtomic: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsAtomic).toInt()
          _tmpIsAtomic = _tmp_5 != 0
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
          val _tmpIsHamburgerMenu: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsHamburgerMenu).toInt()
          _tmpIsHamburgerMenu = _tmp_6 != 0
          val _tmpIsTabBar: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsTabBar).toInt()
          _tmpIsTabBar = _tmp_7 != 0
          // Builds the entity from the first matching row only.
          _result = TWXCollection(_tmpId,_tmpPaidCollectionId,_tmpPreviewCollectionId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu,_tmpIsTabBar)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Sums the content sizes of the collection's items, including the items they link to.
  public override fun getCollectionSize(projectId: String?, collectionId: String?): Long? {
    // Each content item ci of the project and collection joins to itself (ci.id==ct.id) and to the
    // item it targets. For example, item A of size 10 targeting item B of size 5 contributes 10 +
    // 5 = 15. An item with no target contributes only its own size. A target reached from two
    // items is counted twice.
    val _sql: String = "SELECT sum(ct.content_size) FROM content_items ci INNER JOIN content_items ct ON ci.target_content_item_id==ct.id OR ci.id==ct.id WHERE ci.project_id=? AND ci.collection_id=?"
    // This is a read-only query with no transaction, like the other lookups.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // projectId goes to placeholder 1 and collectionId to placeholder 2, in the order they
        // appear in the WHERE clause.
        var _argIndex: Int = 1
        if (projectId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, projectId)
        }
        _argIndex = 2
        // A null collectionId matches no rows, so the sum is NULL and the method returns null.
        if (collectionId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, collectionId)
        }
        val _result: Long?
        if (_stmt.step()) {
          // sum() over no rows gives NULL, not 0. The isNull check maps that to a null Long, so
          // callers must treat null as no matching items.
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          // An aggregate without GROUP BY always yields one row, so this branch only runs if
          // stepping produces no row at all.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one collection by exact id. A missing id or a null argument gives null.
   */
  public override fun getById(id: String?): TWXCollection? {
    // Only the first row is read. If id holds unique values, at most one row can match.
    val _sql: String = "SELECT * FROM collections WHERE  id=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (id == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, id)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPaidCollectionId: Int = getColumnIndexOrThrow(_stmt, "paid_collection_id")
        val _columnIndexOfPreviewCollectionId: Int = getColumnIndexOrThrow(_stmt, "preview_collection_id")
        val _columnIndexOfCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "collection_style_id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
        val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
        val _columnIndexOfIsRoot: Int = getColumnIndexOrThrow(_stmt, "is_root")
        val _columnIndexOfRequiresEntitlements: Int = getColumnIndexOrThrow(_stmt, "requires_entitlements")
        val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
        val _columnIndexOfSortMode: Int = getColumnIndexOrThrow(_stmt, "sort_mode")
        val _columnIndexOfOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "open_collection_as")
        val _columnIndexOfPreviousOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "previous_open_collection_as")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPurchaseTitle: Int = getColumnIndexOrThrow(_stmt, "purchase_title")
        val _columnIndexOfPurchaseInfo: Int = getColumnIndexOrThrow(_stmt, "purchase_info")
        val _columnIndexOfIsOffline: Int = getColumnIndexOrThrow(_stmt, "is_offline")
        val _columnIndexOfIsAtomic: Int = getColumnIndexOrThrow(_stmt, "is_atomic")
        val _columnIndexOfPublishedOn: Int = getColumnIndexOrThrow(_stmt, "published_on")
        val _columnIndexOfCreatedOn: Int = getColumnIndexOrThrow(_stmt, "created_on")
        val _columnIndexOfIsHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "is_hamburger_menu")
        val _columnIndexOfIsTabBar: Int = getColumnIndexOrThrow(_stmt, "is_tab_bar")
        // A matched row is decoded field by field into a new TWXCollection. Otherwise the result
        // stays null.
        val _result: TWXCollection?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPaidCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
            _tmpPaidCollectionId = null
          } else {
            _tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId)
          }
          val _tmpPreviewCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
            _tmpPreviewCollectionId = null
          } else {
            _tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId)
          }
          val _tmpCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
            _tmpCollectionStyleId = null
          } else {
            _tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId)
          }
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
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
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsFree)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsFree).toInt()
          }
          val _tmpIsFree: Boolean?
          _tmpIsFree = _tmp?.let { it != 0 }
          val _tmpIsMostRecent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsMostRecent).toInt()
          _tmpIsMostRecent = _tmp_1 != 0
          val _tmpIsRoot: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRoot).toInt()
          _tmpIsRoot = _tmp_2 != 0
          val _tmpRequiresEntitlements: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRequiresEntitlements).toInt()
          _tmpRequiresEntitlements = _tmp_3 != 0
          val _tmpProductIdentifier: String?
          if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
            _tmpProductIdentifier = null
          } else {
            _tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier)
          }
          val _tmpSortMode: String?
          if (_stmt.isNull(_columnIndexOfSortMode)) {
            _tmpSortMode = null
          } else {
            _tmpSortMode = _stmt.getText(_columnIndexOfSortMode)
          }
          val _tmpOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
            _tmpOpenCollectionAs = null
          } else {
            _tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs)
          }
          val _tmpPreviousOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
            _tmpPreviousOpenCollectionAs = null
          } else {
            _tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs)
          }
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
          val _tmpIsOffline: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsOffline).toInt()
          _tmpIsOffline = _tmp_4 != 0
          val _tmpIsAtomic: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsAtomic).toInt()
          _tmpIsAtomic = _tmp_5 != 0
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
          val _tmpIsHamburgerMenu: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsHamburgerMenu).toInt()
          _tmpIsHamburgerMenu = _tmp_6 != 0
          val _tmpIsTabBar: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsTabBar).toInt()
          _tmpIsTabBar = _tmp_7 != 0
          _result = TWXCollection(_tmpId,_tmpPaidCollectionId,_tmpPreviewCollectionId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu,_tmpIsTabBar)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports whether any row has the given id. A null id yields false, since id=NULL matches
   * nothing and the count is 0.
   */
  public override fun hasCollection(id: String?): Boolean {
    // count(id)>0 makes SQLite return 1 or 0 as an integer. The Kotlin side turns that into a
    // Boolean.
    val _sql: String = "SELECT count(id)>0 FROM collections WHERE  id=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (id == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, id)
        }
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only result column, the comparison result, so it is read by position
          // with no name lookup.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          // Aggregate queries return one row, so reaching this branch is not expected. It still
          // yields false rather than failing.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first root collection of a project, or null. Several root rows in one project are
   * not prevented here, and the one returned is then unspecified.
   */
  public override fun getRoot(projectId: String?): TWXCollection? {
    // is_root=1 matches only an exact stored 1, and a null projectId matches nothing.
    val _sql: String = "SELECT * FROM collections WHERE is_root=1 AND project_id=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binds the project id as the single parameter.
        var _argIndex: Int = 1
        if (projectId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, projectId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPaidCollectionId: Int = getColumnIndexOrThrow(_stmt, "paid_collection_id")
        val _columnIndexOfPreviewCollectionId: Int = getColumnIndexOrThrow(_stmt, "preview_collection_id")
        val _columnIndexOfCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "collection_style_id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
        val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
        val _columnIndexOfIsRoot: Int = getColumnIndexOrThrow(_stmt, "is_root")
        val _columnIndexOfRequiresEntitlements: Int = getColumnIndexOrThrow(_stmt, "requires_entitlements")
        val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
        val _columnIndexOfSortMode: Int = getColumnIndexOrThrow(_stmt, "sort_mode")
        val _columnIndexOfOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "open_collection_as")
        val _columnIndexOfPreviousOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "previous_open_collection_as")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPurchaseTitle: Int = getColumnIndexOrThrow(_stmt, "purchase_title")
        val _columnIndexOfPurchaseInfo: Int = getColumnIndexOrThrow(_stmt, "purchase_info")
        val _columnIndexOfIsOffline: Int = getColumnIndexOrThrow(_stmt, "is_offline")
        val _columnIndexOfIsAtomic: Int = getColumnIndexOrThrow(_stmt, "is_atomic")
        val _columnIndexOfPublishedOn: Int = getColumnIndexOrThrow(_stmt, "published_on")
        val _columnIndexOfCreatedOn: Int = getColumnIndexOrThrow(_stmt, "created_on")
        val _columnIndexOfIsHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "is_hamburger_menu")
        val _columnIndexOfIsTabBar: Int = getColumnIndexOrThrow(_stmt, "is_tab_bar")
        // Same first-row mapping as the other single-entity queries.
        val _result: TWXCollection?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPaidCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
            _tmpPaidCollectionId = null
          } else {
            _tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId)
          }
          val _tmpPreviewCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
            _tmpPreviewCollectionId = null
          } else {
            _tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId)
          }
          val _tmpCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
            _tmpCollectionStyleId = null
          } else {
            _tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId)
          }
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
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
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsFree)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsFree).toInt()
          }
          val _tmpIsFree: Boolean?
          _tmpIsFree = _tmp?.let { it != 0 }
          val _tmpIsMostRecent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsMostRecent).toInt()
          _tmpIsMostRecent = _tmp_1 != 0
          val _tmpIsRoot: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRoot).toInt()
          _tmpIsRoot = _tmp_2 != 0
          val _tmpRequiresEntitlements: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRequiresEntitlements).toInt()
          _tmpRequiresEntitlements = _tmp_3 != 0
          val _tmpProductIdentifier: String?
          if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
            _tmpProductIdentifier = null
          } else {
            _tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier)
          }
          val _tmpSortMode: String?
          if (_stmt.isNull(_columnIndexOfSortMode)) {
            _tmpSortMode = null
          } else {
            _tmpSortMode = _stmt.getText(_columnIndexOfSortMode)
          }
          val _tmpOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
            _tmpOpenCollectionAs = null
          } else {
            _tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs)
          }
          val _tmpPreviousOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
            _tmpPreviousOpenCollectionAs = null
          } else {
            _tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs)
          }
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
          val _tmpIsOffline: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsOffline).toInt()
          _tmpIsOffline = _tmp_4 != 0
          val _tmpIsAtomic: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsAtomic).toInt()
          _tmpIsAtomic = _tmp_5 != 0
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
          val _tmpIsHamburgerMenu: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsHamburgerMenu).toInt()
          _tmpIsHamburgerMenu = _tmp_6 != 0
          val _tmpIsTabBar: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsTabBar).toInt()
          _tmpIsTabBar = _tmp_7 != 0
          _result = TWXCollection(_tmpId,_tmpPaidCollectionId,_tmpPreviewCollectionId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu,_tmpIsTabBar)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Delegates to the private method, which holds the whole query.
   */
  public override fun getAll(): List<TWXCollection> = _privateGetAll()

  /**
   * Reads every collection of every project into a list. It takes no parameters and applies no
   * ordering.
   */
  private fun _privateGetAll(): List<TWXCollection> {
    // With no WHERE clause, the list holds one entity per row in the table.
    val _sql: String = "SELECT * FROM collections"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There is nothing to bind, so column lookup starts at once on the prepared statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPaidCollectionId: Int = getColumnIndexOrThrow(_stmt, "paid_collection_id")
        val _columnIndexOfPreviewCollectionId: Int = getColumnIndexOrThrow(_stmt, "preview_collection_id")
        val _columnIndexOfCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "collection_style_id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
        val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
        val _columnIndexOfIsRoot: Int = getColumnIndexOrThrow(_stmt, "is_root")
        val _columnIndexOfRequiresEntitlements: Int = getColumnIndexOrThrow(_stmt, "requires_entitlements")
        val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
        val _columnIndexOfSortMode: Int = getColumnIndexOrThrow(_stmt, "sort_mode")
        val _columnIndexOfOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "open_collection_as")
        val _columnIndexOfPreviousOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "previous_open_collection_as")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPurchaseTitle: Int = getColumnIndexOrThrow(_stmt, "purchase_title")
        val _columnIndexOfPurchaseInfo: Int = getColumnIndexOrThrow(_stmt, "purchase_info")
        val _columnIndexOfIsOffline: Int = getColumnIndexOrThrow(_stmt, "is_offline")
        val _columnIndexOfIsAtomic: Int = getColumnIndexOrThrow(_stmt, "is_atomic")
        val _columnIndexOfPublishedOn: Int = getColumnIndexOrThrow(_stmt, "published_on")
        val _columnIndexOfCreatedOn: Int = getColumnIndexOrThrow(_stmt, "created_on")
        val _columnIndexOfIsHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "is_hamburger_menu")
        val _columnIndexOfIsTabBar: Int = getColumnIndexOrThrow(_stmt, "is_tab_bar")
        // Starts empty. If the table has no rows, an empty list is returned, never null.
        val _result: MutableList<TWXCollection> = mutableListOf()
        // Unlike the single-row lookups, this loop steps until step() returns false, so every row
        // is mapped.
        while (_stmt.step()) {
          // A fresh entity is built per row. No state is carried from one row to the next except
          // the column indexes found once before the loop.
          val _item: TWXCollection
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPaidCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
            _tmpPaidCollectionId = null
          } else {
            _tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId)
          }
          val _tmpPreviewCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
            _tmpPreviewCollectionId = null
          } else {
            _tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId)
          }
          val _tmpCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
            _tmpCollectionStyleId = null
          } else {
            _tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId)
          }
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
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
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsFree)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsFree).toInt()
          }
          val _tmpIsFree: Boolean?
          _tmpIsFree = _tmp?.let { it != 0 }
          val _tmpIsMostRecent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsMostRecent).toInt()
          _tmpIsMostRecent = _tmp_1 != 0
          val _tmpIsRoot: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRoot).toInt()
          _tmpIsRoot = _tmp_2 != 0
          val _tmpRequiresEntitlements: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRequiresEntitlements).toInt()
          _tmpRequiresEntitlements = _tmp_3 != 0
          val _tmpProductIdentifier: String?
          if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
            _tmpProductIdentifier = null
          } else {
            _tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier)
          }
          val _tmpSortMode: String?
          if (_stmt.isNull(_columnIndexOfSortMode)) {
            _tmpSortMode = null
          } else {
            _tmpSortMode = _stmt.getText(_columnIndexOfSortMode)
          }
          val _tmpOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
            _tmpOpenCollectionAs = null
          } else {
            _tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs)
          }
          val _tmpPreviousOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
            _tmpPreviousOpenCollectionAs = null
          } else {
            _tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs)
          }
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
          val _tmpIsOffline: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsOffline).toInt()
          _tmpIsOffline = _tmp_4 != 0
          val _tmpIsAtomic: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsAtomic).toInt()
          _tmpIsAtomic = _tmp_5 != 0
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
          val _tmpIsHamburgerMenu: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsHamburgerMenu).toInt()
          _tmpIsHamburgerMenu = _tmp_6 != 0
          val _tmpIsTabBar: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsTabBar).toInt()
          _tmpIsTabBar = _tmp_7 != 0
          // Uses the same positional constructor order as the single-row methods.
          _item = TWXCollection(_tmpId,_tmpPaidCollectionId,_tmpPreviewCollectionId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu,_tmpIsTabBar)
          _result.add(_item)
        }
        // The list is returned in the order SQLite produced the rows.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all collections of one project, or an empty list when none match or projectId is null.
   */
  public override fun getByProjectId(projectId: String?): List<TWXCollection> {
    // Plain equality on project_id, so a null argument selects no rows.
    val _sql: String = "SELECT * FROM collections WHERE  project_id=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The only parameter sits at index 1.
        var _argIndex: Int = 1
        if (projectId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, projectId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPaidCollectionId: Int = getColumnIndexOrThrow(_stmt, "paid_collection_id")
        val _columnIndexOfPreviewCollectionId: Int = getColumnIndexOrThrow(_stmt, "preview_collection_id")
        val _columnIndexOfCollectionStyleId: Int = getColumnIndexOrThrow(_stmt, "collection_style_id")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsFree: Int = getColumnIndexOrThrow(_stmt, "is_free")
        val _columnIndexOfIsMostRecent: Int = getColumnIndexOrThrow(_stmt, "is_most_recent")
        val _columnIndexOfIsRoot: Int = getColumnIndexOrThrow(_stmt, "is_root")
        val _columnIndexOfRequiresEntitlements: Int = getColumnIndexOrThrow(_stmt, "requires_entitlements")
        val _columnIndexOfProductIdentifier: Int = getColumnIndexOrThrow(_stmt, "product_identifier")
        val _columnIndexOfSortMode: Int = getColumnIndexOrThrow(_stmt, "sort_mode")
        val _columnIndexOfOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "open_collection_as")
        val _columnIndexOfPreviousOpenCollectionAs: Int = getColumnIndexOrThrow(_stmt, "previous_open_collection_as")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfPurchaseTitle: Int = getColumnIndexOrThrow(_stmt, "purchase_title")
        val _columnIndexOfPurchaseInfo: Int = getColumnIndexOrThrow(_stmt, "purchase_info")
        val _columnIndexOfIsOffline: Int = getColumnIndexOrThrow(_stmt, "is_offline")
        val _columnIndexOfIsAtomic: Int = getColumnIndexOrThrow(_stmt, "is_atomic")
        val _columnIndexOfPublishedOn: Int = getColumnIndexOrThrow(_stmt, "published_on")
        val _columnIndexOfCreatedOn: Int = getColumnIndexOrThrow(_stmt, "created_on")
        val _columnIndexOfIsHamburgerMenu: Int = getColumnIndexOrThrow(_stmt, "is_hamburger_menu")
        val _columnIndexOfIsTabBar: Int = getColumnIndexOrThrow(_stmt, "is_tab_bar")
        // Collects matches into a mutable list, which is returned as a read-only List.
        val _result: MutableList<TWXCollection> = mutableListOf()
        // Each step maps one row. The loop ends when step() reports no further row.
        while (_stmt.step()) {
          val _item: TWXCollection
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPaidCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
            _tmpPaidCollectionId = null
          } else {
            _tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId)
          }
          val _tmpPreviewCollectionId: String?
          if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
            _tmpPreviewCollectionId = null
          } else {
            _tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId)
          }
          val _tmpCollectionStyleId: String?
          if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
            _tmpCollectionStyleId = null
          } else {
            _tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId)
          }
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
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
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsFree)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsFree).toInt()
          }
          val _tmpIsFree: Boolean?
          _tmpIsFree = _tmp?.let { it != 0 }
          val _tmpIsMostRecent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsMostRecent).toInt()
          _tmpIsMostRecent = _tmp_1 != 0
          val _tmpIsRoot: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRoot).toInt()
          _tmpIsRoot = _tmp_2 != 0
          val _tmpRequiresEntitlements: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRequiresEntitlements).toInt()
          _tmpRequiresEntitlements = _tmp_3 != 0
          val _tmpProductIdentifier: String?
          if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
            _tmpProductIdentifier = null
          } else {
            _tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier)
          }
          val _tmpSortMode: String?
          if (_stmt.isNull(_columnIndexOfSortMode)) {
            _tmpSortMode = null
          } else {
            _tmpSortMode = _stmt.getText(_columnIndexOfSortMode)
          }
          val _tmpOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
            _tmpOpenCollectionAs = null
          } else {
            _tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs)
          }
          val _tmpPreviousOpenCollectionAs: String?
          if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
            _tmpPreviousOpenCollectionAs = null
          } else {
            _tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs)
          }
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
          val _tmpIsOffline: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsOffline).toInt()
          _tmpIsOffline = _tmp_4 != 0
          val _tmpIsAtomic: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsAtomic).toInt()
          _tmpIsAtomic = _tmp_5 != 0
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
          val _tmpIsHamburgerMenu: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsHamburgerMenu).toInt()
          _tmpIsHamburgerMenu = _tmp_6 != 0
          val _tmpIsTabBar: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsTabBar).toInt()
          _tmpIsTabBar = _tmp_7 != 0
          _item = TWXCollection(_tmpId,_tmpPaidCollectionId,_tmpPreviewCollectionId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu,_tmpIsTabBar)
          // Rows are added in the order they are stepped.
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the rows with the given id in a write transaction. A null or unknown id deletes
   * nothing and does not throw.
   */
  public override fun delete(id: String?): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM collections WHERE id=?")
    try {
      var _argIndex: Int = 1
      if (id == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, id)
      }
      // A DELETE finishes in one step. The return value is ignored, since no rows come back.
      _stmt.step()
    } finally {
      // The statement is closed even when the delete throws.
      _stmt.close()
    }
  }

  /**
   * Removes every row of the collections table inside one write transaction. Rows in content_items
   * are not touched by this statement.
   */
  public override fun clearAll(): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM collections")
    try {
      // One step runs the whole DELETE.
      _stmt.step()
    } finally {
      // Closes the statement on every exit path.
      _stmt.close()
    }
  }

  /**
   * Gives the list of type converter classes this DAO needs.
   */
  public companion object {
    /**
     * Empty, because every column here is bound and read as text or integer directly, with
     * booleans and numbers converted inline.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
