/*
 * Implements the analytics DAO against a Room database by preparing raw SQLite statements on the
 * analytics table, binding arguments, stepping through rows and mapping the id, json, event and
 * session_id columns onto TWXAnalytics objects. Each query method runs inside performBlocking,
 * which lends a connection to the block. Reads ask for a read-only connection outside a
 * transaction, while the insert and the three UPDATE or DELETE methods run as write transactions.
 * The statements support a batch cycle: rows without a session are stamped with a session id up to
 * 250 at a time, read back by that id, and then deleted or released back to NULL.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.models.TWXAnalytics
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class TWXAnalyticsDao_Impl(
  __db: RoomDatabase,
) : TWXAnalyticsDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert. It owns the INSERT text and the mapping of
   * entity fields to placeholder positions.
   */
  private val __insertAdapterOfTWXAnalytics: EntityInsertAdapter<TWXAnalytics>
  init {
    this.__db = __db
    this.__insertAdapterOfTWXAnalytics = object : EntityInsertAdapter<TWXAnalytics>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh row id when id is the
      // integer primary key. OR REPLACE makes a row that clashes on a key overwrite the stored one
      // instead of failing. Example: id 0 inserts a new row, while id 7 replaces an existing row
      // 7.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `analytics` (`id`,`json`,`event`,`session_id`) VALUES (nullif(?, 0),?,?,?)"

      // Positions 1 to 4 must follow the column order in the INSERT text. Nullable strings go
      // through bindNull because bindText takes a non-null value.
      protected override fun bind(statement: SQLiteStatement, entity: TWXAnalytics) {
        // The Int id is widened to Long here, and the SQL above then turns 0 into NULL.
        statement.bindLong(index = 1, value = entity.id.toLong())
        val _tmpJson: String? = entity.json
        if (_tmpJson == null) {
          statement.bindNull(index = 2)
        } else {
          statement.bindText(index = 2, value = _tmpJson)
        }
        val _tmpEvent: String? = entity.event
        if (_tmpEvent == null) {
          statement.bindNull(index = 3)
        } else {
          statement.bindText(index = 3, value = _tmpEvent)
        }
        val _tmpSessionId: String? = entity.sessionId
        if (_tmpSessionId == null) {
          statement.bindNull(index = 4)
        } else {
          statement.bindText(index = 4, value = _tmpSessionId)
        }
      }
    }
  }

  /**
   * Inserts every given row on one write connection inside a single transaction, so a failure
   * part-way leaves none of the batch stored. An empty vararg stores nothing.
   */
  public override fun insert(vararg `data`: TWXAnalytics): Unit = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfTWXAnalytics.insert(_connection, data)
  }

  /**
   * Runs a fresh full-table query on every read of this property; the result is not cached.
   */
  public override val allAnalytics: List<TWXAnalytics>
    get() = _privateGetAllAnalytics()

  private fun _privateGetAllAnalytics(): List<TWXAnalytics> {
    // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
    val _sql: String = "SELECT * FROM analytics"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are resolved by name once, before stepping through rows.
        // getColumnIndexOrThrow throws if the table lacks a column, so renaming a column breaks
        // this only at runtime.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
        val _columnIndexOfEvent: Int = getColumnIndexOrThrow(_stmt, "event")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "session_id")
        val _result: MutableList<TWXAnalytics> = mutableListOf<TWXAnalytics>()
        while (_stmt.step()) {
          val _item: TWXAnalytics = TWXAnalytics()
          // The id is read as a 64-bit integer and narrowed to Int, so values beyond the Int range
          // would wrap.
          _item.id = _stmt.getLong(index = _columnIndexOfId).toInt()
          // isNull is checked before getText so that NULL columns become null fields instead of
          // being read as text.
          if (_stmt.isNull(index = _columnIndexOfJson)) {
            _item.json = null
          } else {
            _item.json = _stmt.getText(index = _columnIndexOfJson)
          }
          if (_stmt.isNull(index = _columnIndexOfEvent)) {
            _item.event = null
          } else {
            _item.event = _stmt.getText(index = _columnIndexOfEvent)
          }
          if (_stmt.isNull(index = _columnIndexOfSessionId)) {
            _item.sessionId = null
          } else {
            _item.sessionId = _stmt.getText(index = _columnIndexOfSessionId)
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A null sessionId returns no rows, because session_id=NULL is never true in SQL. Rows without a
   * session are reached only by the IS NULL queries in this class.
   */
  public override fun getAllAnalyticsBySessionId(sessionId: String?): List<TWXAnalytics> {
    val _sql: String = "SELECT * FROM analytics WHERE session_id=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (sessionId == null) {
          _stmt.bindNull(index = 1)
        } else {
          _stmt.bindText(index = 1, value = sessionId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
        val _columnIndexOfEvent: Int = getColumnIndexOrThrow(_stmt, "event")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "session_id")
        val _result: MutableList<TWXAnalytics> = mutableListOf<TWXAnalytics>()
        while (_stmt.step()) {
          val _item: TWXAnalytics = TWXAnalytics()
          _item.id = _stmt.getLong(index = _columnIndexOfId).toInt()
          if (_stmt.isNull(index = _columnIndexOfJson)) {
            _item.json = null
          } else {
            _item.json = _stmt.getText(index = _columnIndexOfJson)
          }
          if (_stmt.isNull(index = _columnIndexOfEvent)) {
            _item.event = null
          } else {
            _item.event = _stmt.getText(index = _columnIndexOfEvent)
          }
          if (_stmt.isNull(index = _columnIndexOfSessionId)) {
            _item.sessionId = null
          } else {
            _item.sessionId = _stmt.getText(index = _columnIndexOfSessionId)
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters on event alone, across all sessions. A null event matches nothing, for the same reason
   * as a null session id.
   */
  public override fun getAnalyticsByEvent(event: String?): List<TWXAnalytics> {
    val _sql: String = "SELECT * FROM analytics WHERE event=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (event == null) {
          _stmt.bindNull(index = 1)
        } else {
          _stmt.bindText(index = 1, value = event)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
        val _columnIndexOfEvent: Int = getColumnIndexOrThrow(_stmt, "event")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "session_id")
        val _result: MutableList<TWXAnalytics> = mutableListOf<TWXAnalytics>()
        while (_stmt.step()) {
          val _item: TWXAnalytics = TWXAnalytics()
          _item.id = _stmt.getLong(index = _columnIndexOfId).toInt()
          if (_stmt.isNull(index = _columnIndexOfJson)) {
            _item.json = null
          } else {
            _item.json = _stmt.getText(index = _columnIndexOfJson)
          }
          if (_stmt.isNull(index = _columnIndexOfEvent)) {
            _item.event = null
          } else {
            _item.event = _stmt.getText(index = _columnIndexOfEvent)
          }
          if (_stmt.isNull(index = _columnIndexOfSessionId)) {
            _item.sessionId = null
          } else {
            _item.sessionId = _stmt.getText(index = _columnIndexOfSessionId)
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both conditions must hold, so if either argument is null the result is empty.
   */
  public override fun getAnalyticsByEvent(event: String?, sessionId: String?): List<TWXAnalytics> {
    val _sql: String = "SELECT * FROM analytics WHERE event=? AND session_id=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (event == null) {
          _stmt.bindNull(index = 1)
        } else {
          _stmt.bindText(index = 1, value = event)
        }
        if (sessionId == null) {
          _stmt.bindNull(index = 2)
        } else {
          _stmt.bindText(index = 2, value = sessionId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
        val _columnIndexOfEvent: Int = getColumnIndexOrThrow(_stmt, "event")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "session_id")
        val _result: MutableList<TWXAnalytics> = mutableListOf<TWXAnalytics>()
        while (_stmt.step()) {
          val _item: TWXAnalytics = TWXAnalytics()
          _item.id = _stmt.getLong(index = _columnIndexOfId).toInt()
          if (_stmt.isNull(index = _columnIndexOfJson)) {
            _item.json = null
          } else {
            _item.json = _stmt.getText(index = _columnIndexOfJson)
          }
          if (_stmt.isNull(index = _columnIndexOfEvent)) {
            _item.event = null
          } else {
            _item.event = _stmt.getText(index = _columnIndexOfEvent)
          }
          if (_stmt.isNull(index = _columnIndexOfSessionId)) {
            _item.sessionId = null
          } else {
            _item.sessionId = _stmt.getText(index = _columnIndexOfSessionId)
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the rows not yet stamped with a session, which is the pool that updateSessionId draws
   * from. It is re-queried on each access.
   */
  public override val countWithoutSessionID: Int
    get() = _privateGetCountWithoutSessionID()

  private fun _privateGetCountWithoutSessionID(): Int {
    val _sql: String = "SELECT count(id) FROM analytics WHERE session_id IS NULL"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // count() always yields exactly one row, so the 0 fallback only covers a step that returns
        // no row.
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(index = 0)
          _result = _tmp.toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A null sessionID counts 0 because = NULL never matches; countWithoutSessionID covers the NULL
   * rows.
   */
  public override fun getCountForSessionID(sessionID: String?): Int {
    val _sql: String = "SELECT count(id) FROM analytics WHERE session_id = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (sessionID == null) {
          _stmt.bindNull(index = 1)
        } else {
          _stmt.bindText(index = 1, value = sessionID)
        }
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(index = 0)
          _result = _tmp.toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Releases a session's rows back to NULL so that a later updateSessionId can claim them again. A
   * null argument updates nothing.
   */
  public override fun clearSessionId(sessionId: String?) {
    val _sql: String = "UPDATE analytics SET session_id = NULL WHERE session_id=?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (sessionId == null) {
          _stmt.bindNull(index = 1)
        } else {
          _stmt.bindText(index = 1, value = sessionId)
        }
        // A single step runs the write. The UPDATE returns no rows, so the step's result is not
        // used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row stamped with sessionId inside a write transaction. A null argument deletes
   * nothing.
   */
  public override fun deleteBySessionId(sessionId: String?) {
    val _sql: String = "DELETE FROM analytics WHERE session_id=?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (sessionId == null) {
          _stmt.bindNull(index = 1)
        } else {
          _stmt.bindText(index = 1, value = sessionId)
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override val eventKeys: List<String>
    get() = _privateGetEventKeys()

  private fun _privateGetEventKeys(): List<String> {
    // DISTINCT collapses repeats, so five rows with the same event give one entry. The order of
    // the entries is unspecified.
    val _sql: String = "SELECT DISTINCT event FROM analytics"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf<String>()
        while (_stmt.step()) {
          _result.add(_stmt.getText(index = 0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Claims up to 250 unassigned rows for sessionId. Example: with 600 rows whose session_id is
   * NULL, three calls stamp 250, 250 and then 100 rows, and a fourth call changes nothing. Without
   * an ORDER BY, SQLite decides which rows a batch picks. Passing null rewrites NULL to NULL, so
   * nothing visibly changes.
   */
  public override fun updateSessionId(sessionId: String?) {
    val _sql: String = "UPDATE analytics SET session_id=? WHERE id IN (SELECT  id FROM analytics WHERE session_id IS NULL LIMIT 250)"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (sessionId == null) {
          _stmt.bindNull(index = 1)
        } else {
          _stmt.bindText(index = 1, value = sessionId)
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Room reads this list to learn which type converters the DAO needs. Every column here maps to
   * an Int or a String, so the list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
