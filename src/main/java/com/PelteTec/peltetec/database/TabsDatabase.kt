/*
 * Keeps tab URLs in one SQLite table of numbered ids and url text, opened through
 * SQLiteOpenHelper. Each insert, update, read and delete opens the database, does one operation
 * and closes it again. Insert and update catch exceptions and report them as false, while read and
 * delete let them propagate. A rise in DB_VERSION drops the table and recreates it, so stored tabs
 * are discarded.
 */
package com.PelteTec.peltetec.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.PelteTec.peltetec.model.Tab

val TABLE_NAME = "TabsTable" //TABLE name
val COL_ID = "id" // columns names
val COL_URL = "url" // columns names


val DB_NAME = "TabsDatabase" //Database name
val DB_VERSION = 1

class TabsDatabase(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {




    override fun onCreate(db: SQLiteDatabase?) {
        val createTable = "CREATE TABLE ${ TABLE_NAME} (" +
                "$COL_ID" +
                " INTEGER PRIMARY KEY," +
                "$COL_URL TEXT);"
        db?.execSQL(createTable)

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        val dropTable = "Drop table IF EXISTS ${TABLE_NAME}"
        db?.execSQL(dropTable)
        onCreate(db)

    }

    //Method for all CRUD operations


    fun insertData(url : String): Boolean? {
        var isSuccess = false
        try {
            val writableDatabase: SQLiteDatabase = this.writableDatabase
            val contentValues = ContentValues()
            // Only the url is put, so SQLite numbers the new row itself.
            contentValues.put(COL_URL, url)
            writableDatabase.insert( TABLE_NAME, null, contentValues)
            writableDatabase.close()
            isSuccess = true
        } catch (e: Exception) {
        }
        return isSuccess
    }



    fun updateData(id : Int,url : String): Boolean? {
        // Becomes true whenever update finishes without throwing, including when no row has this
        // id and nothing changes.
        var isSuccess = false
        try {
            val writableDatabase = this.writableDatabase
            var contentValues = ContentValues()
            contentValues.put(COL_URL, url)
            writableDatabase.update(TABLE_NAME, contentValues, "id=?", arrayOf(id.toString()))
            writableDatabase.close()
            isSuccess = true
        } catch (e: Exception) {
        }
        return isSuccess
    }

    fun readData(): ArrayList<Tab> {
        var list = ArrayList<Tab>()
        val readableDatabase = this.readableDatabase
        // Tabs come back in ascending id order, for example ids 1, 2, 5 in that order. An empty
        // table gives an empty list because moveToFirst returns false.
        val selectQuery = "Select * from ${ TABLE_NAME} ORDER BY id ASC"
        val cursor = readableDatabase.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            do {
                val tab = Tab()
                tab.id= cursor.getInt(cursor.getColumnIndex(COL_ID))
                tab.url = cursor.getString(cursor.getColumnIndex(COL_URL))
                list.add(tab)
            } while (cursor.moveToNext())
        }
        cursor.close()
        readableDatabase.close()
        return list
    }



    fun deleteData(id : Int){
        val writableDatabase = this.writableDatabase
        // The id goes straight into the where clause, so an id with no row deletes nothing and
        // raises no error.
        writableDatabase.delete( TABLE_NAME,"${COL_ID}=$id",null)
        writableDatabase.close()
    }




}
