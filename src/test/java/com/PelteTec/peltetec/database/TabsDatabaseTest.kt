/*
 * Tests TabsDatabase on its own, on the Robolectric application context, for id order, updates and
 * deletes by id, and the reset done by onUpgrade.
 */
package com.PelteTec.peltetec.database

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TabsDatabaseTest {

    @Test
    fun rowsComeBackInIdOrderAndUpdateAndDeleteTouchOnlyTheGivenId() {
        val database = TabsDatabase(RuntimeEnvironment.getApplication())
        assertEquals(0, database.readData().size)
        listOf("a", "b", "c").forEach { database.insertData(it) }
        val ids = database.readData().map { it.id }
        // readData returns rows in ascending id order.
        assertEquals(ids.sorted(), ids)

        database.updateData(ids[1], "B")
        database.deleteData(ids[0])
        // Only id 0 was deleted and only id 1 renamed, so id 2 is untouched.
        assertEquals(listOf(ids[1] to "B", ids[2] to "c"), database.readData().map { it.id to it.url })

        // A raised version starts the table afresh, and it takes tabs again.
        database.writableDatabase.let { database.onUpgrade(it, DB_VERSION, DB_VERSION + 1); it.close() }
        database.insertData("d")
        assertEquals(listOf("d"), database.readData().map { it.url })
    }
}
