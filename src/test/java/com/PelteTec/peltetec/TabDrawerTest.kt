/*
 * Robolectric tests of the tab drawer: adding tabs, switching between them, removing them and
 * restoring them after a restart. They use the top-level launch, visit, rows and settleDrawer
 * helpers from the same package. The test helpers here check both the drawer rows and the database
 * rows, because each tab is a stored row whose url is rewritten when a page finishes in it.
 */
package com.PelteTec.peltetec

import android.view.View
import androidx.core.view.GravityCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabDrawerTest {

    private fun MainActivity.addTab() = findViewById<View>(R.id.addBtn).performClick()

    private fun MainActivity.storedUrls() = tabsDatabase!!.readData().map { it.url }

    private fun View.remove() = findViewById<View>(R.id.icon_remove_navdrawer).performClick()

    /** Taps a row in the opened drawer, which the tap must close. */
    private fun MainActivity.tapTab(position: Int) {
        // The drawer is opened in code and settled, then the open state is checked, so the later
        // closed check shows that the row tap itself closed it.
        drawerLayout!!.openDrawer(GravityCompat.START)
        settleDrawer()
        assertTrue(drawerLayout!!.isDrawerOpen(GravityCompat.START))
        rows()[position].performClick()
        settleDrawer()
        assertFalse(drawerLayout!!.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun addButtonAddsAHomePageTabWithItsStoredId() {
        val activity = launch()
        activity.addTab()
        assertEquals(listOf("Home Page", "Home Page"), activity.rows().map { it.rowText() })
        // The activity's in-memory tab list carries the same ids, in the same order, as the stored
        // rows.
        assertEquals(activity.tabsDatabase!!.readData().map { it.id }, activity.listWebLinks!!.map { it.id })
    }

    @Test
    fun tappingATabLoadsItAndStoresItsPagesOnIt() {
        val activity = launch()
        activity.visit("https://example.com/first")
        activity.addTab()
        // Tab 0 holds the first page, so switching to the new tab 1 loads its "Home Page" url.
        activity.tapTab(1)
        assertEquals("Home Page", activity.lastLoadedUrl())

        // Tapping the tab just opened again only closes the drawer.
        activity.searchView!!.setQuery("https://example.com/typed", true)
        activity.tapTab(1)
        // The typed page never finished, so nothing was stored, and the second tap on tab 1 did
        // not reload its stored url.
        assertEquals("https://example.com/typed", activity.lastLoadedUrl())

        activity.visit("https://example.com/second")
        // The finish of the second page writes only to tab 1, and tab 0 keeps the first page.
        assertEquals(listOf("https://example.com/first", "https://example.com/second"), activity.storedUrls())
    }

    @Test
    fun removeIconClosesATabAndLoadsTheOneBeforeButNeverTheLast() {
        val activity = launch()
        activity.visit("https://example.com/first")
        activity.addTab()
        activity.addTab()
        activity.rows()[2].remove()
        // Removing the third of three tabs drops its row and loads the second tab, the one before
        // it.
        assertEquals(listOf("https://example.com/first", "Home Page"), activity.storedUrls())
        assertEquals(2, activity.rows().size)
        assertEquals("Home Page", activity.lastLoadedUrl())

        // Closing the first tab while on the last neither crashes nor writes to another tab.
        activity.rows()[1].performClick()
        activity.rows()[0].remove()
        activity.visit("https://example.com/later")
        // After tab 0 is gone, the later page's finish leaves the one remaining tab at "Home
        // Page".
        assertEquals(listOf("Home Page"), activity.storedUrls())

        activity.rows().single().remove()
        // Removing the only tab leaves one stored row, so the drawer never becomes empty.
        assertEquals(1, activity.storedUrls().size)
    }

    @Test
    fun tabsAndTheirLastUrlsComeBackAfterARestart() {
        val activity = launch()
        activity.visit("https://example.com/first")
        activity.addTab()
        activity.rows()[1].performClick()
        activity.visit("https://example.com/second")

        val restarted = launch()
        assertEquals(listOf("https://example.com/first", "https://example.com/second"),
            restarted.rows().map { it.rowText() })
        // After the restart both tabs come back with their last urls, and the last row's url is
        // loaded.
        assertEquals("https://example.com/second", restarted.lastLoadedUrl())
    }
}
