/*
 * getInstance opens one helper on the application context and fills cacheUser from the table
 * before returning it. After that, userInfo, insertUser and deleteAllUser change the table and
 * cacheUser together. userId answers from the cache alone, while dbUserId and hasRegister read the
 * table alone. randRobot builds an opponent from the cached level and never writes it to the
 * database.
 */
package com.syvavel.cgzq.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.syvavel.cgzq.model.User
import java.util.Date
import java.util.UUID

/**
 * Keeps this device's user in SQLite (one row) and a copy of it in memory (cacheUser).
 */
class DbManager private constructor(context: Context) :
    SQLiteOpenHelper(context, "cgzq.db", null, 1) {

    companion object {
        var INSTANCE: DbManager? = null

        private val ROBOT_NAMES = arrayOf("音乐小王子", "听歌达人", "旋律猎手", "麦霸", "耳朵怀孕了", "歌神附体")

        fun getInstance(context: Context): DbManager {
            if (INSTANCE == null) {
                // The first call opens the database and reads the stored user, so cacheUser is
                // already set, or null when nobody is stored, for every later caller.
                INSTANCE = DbManager(context.applicationContext).also { it.userInfo() }
            }
            return INSTANCE!!
        }
    }

    var cacheUser: User? = null

    /**
     * Null until a user is loaded or inserted, and null again after deleteAllUser.
     */
    val userId: String?
        get() = cacheUser?.user_id

    /**
     * next_gold_time is kept as epoch milliseconds; insertUser and toUser convert it to and from
     * Date.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE user (user_id TEXT PRIMARY KEY, user_name TEXT, head_img TEXT, sex INTEGER, " +
                    "energy INTEGER, max_energy INTEGER, balance INTEGER, next_gold_time INTEGER, " +
                    "last_reward TEXT, level INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Reads the stored user and refreshes cacheUser with it; null when nobody is stored.
     */
    fun userInfo(): User? {
        // LIMIT 1 takes the first row, and insertUser keeps at most one. use closes the cursor
        // even if toUser throws.
        readableDatabase.rawQuery("SELECT * FROM user LIMIT 1", null).use { cursor ->
            cacheUser = if (cursor.moveToFirst()) toUser(cursor) else null
        }
        return cacheUser
    }

    fun dbUserId(): String? {
        readableDatabase.rawQuery("SELECT user_id FROM user LIMIT 1", null).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    /**
     * Stores user as the one row (a user with another id replaces it); null is ignored.
     */
    fun insertUser(user: User?) {
        if (user == null) return
        val values = ContentValues().apply {
            put("user_id", user.user_id)
            put("user_name", user.user_name)
            put("head_img", user.head_img)
            put("sex", user.sex)
            put("energy", user.energy)
            put("max_energy", user.max_energy)
            put("balance", user.balance)
            put("next_gold_time", user.next_gold_time?.time)
            put("last_reward", user.last_reward)
            put("level", user.level)
        }
        writableDatabase.apply {
            beginTransaction()
            try {
                // Rows with any other id are removed first, then this user's row is replaced by
                // primary key, which leaves only this user. The transaction commits both steps or
                // neither.
                delete("user", "user_id <> ?", arrayOf(user.user_id))
                insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
        // Reached only after the transaction ends without throwing, so a failed write keeps the
        // previous cache.
        cacheUser = user
    }

    fun deleteAllUser() {
        writableDatabase.delete("user", null, null)
        cacheUser = null
    }

    /**
     * Checks the table, not cacheUser.
     */
    fun hasRegister(): Boolean {
        return dbUserId() != null
    }

    /**
     * An opponent made on the device, near the stored user's level.
     */
    fun randRobot(): User {
        // Gives the cached level plus -1, 0 or 1, because random times 3 truncates to 0..2. At
        // level 5 the range 4..6 is clamped to 4..5; with no user, -1..1 becomes 0..1.
        val level = (cacheUser?.level ?: 0) + (Math.random() * 3).toInt() - 1
        return User().apply {
            // A fresh id on each call: "robot-" plus the first 8 hex characters of a random UUID.
            user_id = "robot-" + UUID.randomUUID().toString().substring(0, 8)
            user_name = ROBOT_NAMES[(Math.random() * ROBOT_NAMES.size).toInt()]
            head_img = ""
            sex = (Math.random() * 2).toInt()
            this.level = level.coerceIn(0, 5)
        }
    }

    /**
     * Looks up each column by name, so a missing column throws IllegalArgumentException.
     */
    private fun toUser(cursor: Cursor): User {
        return User().apply {
            user_id = cursor.getString(cursor.getColumnIndexOrThrow("user_id"))
            user_name = cursor.getString(cursor.getColumnIndexOrThrow("user_name"))
            head_img = cursor.getString(cursor.getColumnIndexOrThrow("head_img"))
            sex = cursor.getInt(cursor.getColumnIndexOrThrow("sex"))
            energy = cursor.getInt(cursor.getColumnIndexOrThrow("energy"))
            max_energy = cursor.getInt(cursor.getColumnIndexOrThrow("max_energy"))
            balance = cursor.getInt(cursor.getColumnIndexOrThrow("balance"))
            val next = cursor.getColumnIndexOrThrow("next_gold_time")
            // A NULL column is turned into a null Date rather than the Date(0) that getLong would
            // give.
            next_gold_time = if (cursor.isNull(next)) null else Date(cursor.getLong(next))
            last_reward = cursor.getString(cursor.getColumnIndexOrThrow("last_reward"))
            level = cursor.getInt(cursor.getColumnIndexOrThrow("level"))
        }
    }
}
