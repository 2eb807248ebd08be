package com.PelteTec.peltetec.database

val TABLE_NAME = "TabsTable" //TABLE name
val COL_ID = "id" // columns names
val COL_URL = "url" // columns names


val DB_NAME = "TabsDatabase" //Database name
/**
 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database.
 */
val DB_VERSION = 1
