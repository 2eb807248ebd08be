/*
 * Robolectric tests that drive MainActivity through its start-up, search bar, quick-site tiles,
 * page loads and navigation buttons. The top-level helpers are shared by the tests. launch builds
 * a set-up activity, and visit plays the WebView client's callbacks, because Robolectric runs no
 * real page loads. rows flushes the main looper, and settleDrawer advances the drawer's slide,
 * because Robolectric draws no frames. Launches within one test share the tabs database, so a
 * later launch sees the tabs that an earlier one stored.
 */
package com.PelteTec.peltetec

import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Runs the activity through Robolectric's setup, from creation until it is resumed and visible, so
 * its views and stored tabs are ready when the test starts.
 */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Plays the browser engine: the page enters the history, starts and finishes. */
fun MainActivity.visit(url: String) {
    // The history entry is pushed before the callbacks run, so webview.url and the back and
    // forward state already show the page when the activity reacts to its start and finish.
    val web = shadowOf(webview)
    web.pushEntryToHistory(url)
    web.webViewClient.onPageStarted(webview, url, null)
    web.webViewClient.onPageFinished(webview, url)
}

/**
 * Reads the shadow's record of the last URL passed to a load call; an empty submit in the search
 * test leaves it unchanged.
 */
fun MainActivity.lastLoadedUrl(): String? = shadowOf(webview).lastLoadedUrl

/** The drawer's rows once the RecyclerView has laid out its changes. */
fun MainActivity.rows(): List<View> {
    // Adapter changes are laid out only after the looper runs; otherwise
    // findViewHolderForAdapterPosition can return null and the !! below would throw.
    shadowOf(Looper.getMainLooper()).idle()
    val list = navigation_recycler_view!!
    // Maps every adapter position to its holder's row view; this assumes that every row has been
    // laid out.
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}

/** Robolectric draws no frames: lets the drawer's slide time pass and takes a frame's scroll step. */
fun MainActivity.settleDrawer() {
    // Idling for one second lets the drawer's slide time pass, computeScroll takes the step a
    // frame would take, and the last idle runs any callbacks that step posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    drawerLayout!!.computeScroll()
    shadowOf(Looper.getMainLooper()).idle()
}

fun View.rowText(): String = findViewById<TextView>(R.id.text_navdrawer).text.toString()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    // createdFromResId gives the resource a drawable was built from, so tests can compare button
    // icons by drawable id.
    private fun ImageView.image() = shadowOf(drawable).createdFromResId

    @Test
    fun startStoresAndLoadsHomePageThenTheLastTabAndTheToggleOpensTheDrawer() {
        val first = launch()
        // On an empty database the first launch stores one tab whose url is the text "Home Page",
        // shows it in the drawer and loads it.
        assertEquals(listOf("Home Page"), first.tabsDatabase!!.readData().map { it.url })
        assertEquals(listOf("Home Page"), first.rows().map { it.rowText() })
        assertEquals("Home Page", first.lastLoadedUrl())
        assertTrue(first.webview!!.settings.domStorageEnabled)

        // The row inserted here is the last stored row, and the next launch loads its url, so
        // start-up opens the last stored tab.
        first.tabsDatabase!!.insertData("https://last.example.com/")
        val later = launch()
        assertEquals("https://last.example.com/", later.lastLoadedUrl())

        // The toggle has no id of its own, so the test takes the first ImageButton among the
        // toolbar's children.
        val toolbar = later.findViewById<Toolbar>(R.id.appbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it is ImageButton }.performClick()
        later.settleDrawer()
        assertTrue(later.drawerLayout!!.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun searchBarLoadsUrlsAsTheyAreAndSearchesForAnythingElse() {
        val activity = launch()
        // Submitting with true fires the search view's submit handling, the same as pressing
        // enter.
        activity.searchView!!.setQuery("https://example.com/page", true)
        assertEquals("https://example.com/page", activity.lastLoadedUrl())

        activity.searchView!!.setQuery("kotlin", true)
        // Text that is not a URL is loaded as a search URL, with the text as the q parameter.
        assertEquals("https://www.google.com/search?q=kotlin", activity.lastLoadedUrl())

        activity.searchView!!.setQuery("", true)
        // An empty submit loads nothing, so the last loaded URL is still the earlier search.
        assertEquals("https://www.google.com/search?q=kotlin", activity.lastLoadedUrl())
    }

    @Test
    fun quickSiteTileLoadsItsSiteOnlyWithANetwork() {
        val activity = launch()
        activity.findViewById<View>(R.id.youtube).performClick()
        assertEquals("https://www.youtube.com", activity.lastLoadedUrl())
        // Opening a tile swaps the home screen out and the web view in.
        assertEquals(View.VISIBLE, activity.webview!!.visibility)
        assertEquals(View.GONE, activity.mainScreen!!.visibility)

        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // With no active network info the device counts as offline: a tile click only shows a
        // toast and loads nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.findViewById<View>(R.id.amazon).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no internet connection"))
        assertEquals("https://www.youtube.com", activity.lastLoadedUrl())
    }

    @Test
    fun pageLoadShowsProgressThenThePageAndStoresItsUrlOnTheTab() {
        val activity = launch()
        val web = shadowOf(activity.webview)
        web.pushEntryToHistory("https://example.com/a")
        web.webViewClient.onPageStarted(activity.webview, "https://example.com/a", null)
        // While a page is starting, the progress bar shows and the search text mirrors the page's
        // URL.
        assertTrue(activity.progressBar!!.isShown)
        assertEquals("https://example.com/a", activity.searchView!!.query.toString())

        web.webViewClient.onPageFinished(activity.webview, "https://example.com/a")
        assertEquals(View.GONE, activity.progressBar!!.visibility)
        assertTrue(activity.webview!!.isShown)
        assertTrue(activity.backward!!.isEnabled && activity.home!!.isEnabled)
        // On finish, the URL replaces "Home Page" on the current tab, in the database and in the
        // drawer row, instead of adding a new tab.
        assertEquals("https://example.com/a", activity.tabsDatabase!!.readData().single().url)
        assertEquals("https://example.com/a", activity.rows().single().rowText())
    }

    @Test
    fun backForwardHomeButtonsAndTheBackKey() {
        val activity = launch()
        // onKeyDown is called directly with a key-down event, so no key dispatch is involved.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        activity.visit("https://example.com/a")
        activity.visit("https://example.com/b")
        // After two visits the history ends at b, so there is nothing to go forward to.
        assertFalse(activity.forward!!.isEnabled)

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("https://example.com/a", activity.webview!!.url)
        assertTrue(activity.forward!!.isEnabled)

        activity.forward!!.performClick()
        assertEquals("https://example.com/b", activity.webview!!.url)
        // The test plays the finish callback itself after the forward move and only then checks
        // that forward is off again.
        shadowOf(activity.webview).webViewClient.onPageFinished(activity.webview, "https://example.com/b")
        assertFalse(activity.forward!!.isEnabled)

        activity.backward!!.performClick()
        assertEquals("https://example.com/a", activity.webview!!.url)
        assertTrue(activity.forward!!.isEnabled)
        // A usable forward button also gets the redo_orange icon.
        assertEquals(R.drawable.redo_orange, activity.forward!!.image())

        activity.home!!.performClick()
        assertTrue(activity.mainScreen!!.isShown)
        assertFalse(activity.webview!!.isShown)
        // Home turns off all three buttons, whatever history remains.
        assertFalse(activity.backward!!.isEnabled || activity.forward!!.isEnabled || activity.home!!.isEnabled)
        assertEquals(R.drawable.gome_blue, activity.home!!.image())

        // The back key with no history left brings the page back from the home screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(activity.webview!!.isShown)

        // The back button with no history left shows the home screen; forward stays off, and
        // looks off, when nothing lies ahead.
        val fresh = launch()
        // A new launch in the same test starts from one visit, so back has no earlier entry to go
        // to.
        fresh.visit("https://example.com/only")
        fresh.backward!!.performClick()
        assertTrue(fresh.mainScreen!!.isShown)
        assertFalse(fresh.forward!!.isEnabled)
        // With nothing ahead, forward is disabled and also gets the redo_blue icon.
        assertEquals(R.drawable.redo_blue, fresh.forward!!.image())
    }
}
