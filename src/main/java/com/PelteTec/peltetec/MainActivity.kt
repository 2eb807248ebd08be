/*
 * A one-screen browser: a WebView shows pages, a SearchView takes either a URL or search words,
 * and the back, forward and home icons switch between the page and a home layout by changing
 * visibility. A drawer lists tabs read from TabsDatabase. onCreate wires the views, picks a tab
 * and loads it through loadWeb. The WebViewClient then swaps the progress bar and WebView,
 * refreshes the query text and icons, and writes each finished URL back to the chosen tab.
 * itemClickedPosition and idForClickedPosition link the loaded page to its list row and database
 * id; -1 means no tab.
 */
package com.PelteTec.peltetec

import android.app.Activity
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.PelteTec.peltetec.adapter.NavigationTabAdapter
import com.PelteTec.peltetec.database.TabsDatabase
import com.PelteTec.peltetec.interface_.TabInterface
import com.PelteTec.peltetec.model.Tab

import java.net.URLEncoder
import java.util.ArrayList

class MainActivity  : AppCompatActivity(), TabInterface {

    var webview: WebView? = null
    var searchView: SearchView? = null
    var mainScreen: LinearLayout? = null
    var backward: ImageView? = null
    var forward: ImageView? = null
    var home: ImageView? = null
    var drawerLayout: DrawerLayout? = null
    var tabsDatabase: TabsDatabase? = null
    var navigation_recycler_view: RecyclerView? = null
    /**
     * This same list instance is handed to the adapter, so every add or remove here must be
     * followed by the matching notify call.
     */
    var listWebLinks: ArrayList<Tab>? = null
    var navigationTabAdapter: NavigationTabAdapter? = null
    var progressBar: ProgressBar? = null
    /**
     * The last URL that loadWeb requested, kept only for loadWeb's same-tab check; later
     * navigation inside the page does not change it.
     */
    var url:String? = null
    var inputMethodManager: InputMethodManager? = null
    /**
     * itemClickedPosition is an index into listWebLinks and idForClickedPosition is a database id
     * for the same tab; loadWeb sets both before loading and onPageFinished reads them.
     */
    var itemClickedPosition: Int= -1
    var idForClickedPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        val toolbar: Toolbar = findViewById(R.id.appbar)
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)


        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        drawerLayout?.addDrawerListener(toggle)
        toggle.syncState()

        tabsDatabase = TabsDatabase(this)

        navigation_recycler_view = findViewById(R.id.nav_recycler_view)
        navigation_recycler_view?.layoutManager = LinearLayoutManager(this)
        navigation_recycler_view?.itemAnimator = DefaultItemAnimator()

        listWebLinks = ArrayList<Tab>()

        searchView =  findViewById(R.id.search_view)

        mainScreen = findViewById(R.id.mainScreen)

        webview  = findViewById((R.id.webView))

        progressBar = findViewById(R.id.progress_bar)

        backward = findViewById(R.id.backward)

        forward = findViewById(R.id.forward)

        home = findViewById(R.id.home)

        inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        webview = findViewById((R.id.webView))

        // When loadWeb at the end of onCreate succeeds, its URL replaces this first page.
        webview!!.loadUrl("https://www.google.com")

        webview!!.settings.domStorageEnabled = true
        webview!!.settings.javaScriptEnabled =true
        webview!!.webViewClient = object  :WebViewClient(){
            // Returning true after loading the URL in the same view keeps every link inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                view!!.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // A blank page stands for the home layout, so that layout is shown and no progress
                // state is entered.
                if (url.equals("about:blank", ignoreCase = false)) {
                    mainScreen?.visibility = View.VISIBLE
                    if (webview?.visibility == View.VISIBLE) {

                    }
                } else {
                    // The isShown guard means a second onPageStarted before the page finishes, as
                    // with a redirect, does not toggle the views again.
                    if (!progressBar!!.isShown) {
                        progressBar!!.visibility = View.VISIBLE
                        view!!.visibility = View.GONE
                    }

                    searchView?.onActionViewExpanded()
                    // The query shows webview.url, the view's current address, rather than the url
                    // argument.
                    searchView?.setQuery(webview!!.url,false)
                    searchView?.clearFocus()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // This branch undoes only what onPageStarted's non-blank branch set up. If the
                // progress bar is not showing, the visibility of the WebView and the home layout
                // is left alone.
                if (progressBar!!.isShown) {
                    progressBar!!.visibility = View.GONE
                    view!!.visibility = View.VISIBLE
                    mainScreen!!.visibility = View.GONE
                }


                backward!!.isEnabled = true
                backward!!.setImageResource(R.drawable.undo_orange)

                // Forward is only ever disabled here. It is turned back on by backwardDisplay and
                // onKeyDown, right after a step back leaves forward history.
                if (!webview!!.canGoForward()) {
                    forward?.isEnabled = false

                    forward?.setImageResource(R.drawable.redo_blue)
                }

                home?.isEnabled = true
                home?.setImageResource(R.drawable.home_orange)



                // Each finished page, redirects included, overwrites the selected tab's stored
                // URL, so the drawer tracks where that tab ended up.
                if (itemClickedPosition != -1){
                    updateItem(idForClickedPosition,url)
                }

            }
        }


        searchView.let {it ->
            it?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    try {
                        // URLUtil.isValidUrl needs a scheme. A query of "kotlin list" fails the
                        // check and loads the search URL with q=kotlin+list, because URLEncoder
                        // turns the space into a plus sign.
                        if (URLUtil.isValidUrl(query)) {
                            webview!!.loadUrl(query)
                        } else {
                            webview!!.loadUrl("https://www.google.com/search?q=${URLEncoder.encode(query, "UTF-8")}")
                        }
                        mainScreen?.visibility = View.GONE
                        backward?.isEnabled = true
                        backward?.setImageResource(R.drawable.undo_orange)

                        home?.isEnabled = true
                        home?.setImageResource(R.drawable.home_orange)
                        inputMethodManager!!.hideSoftInputFromWindow(
                            this@MainActivity.currentFocus?.windowToken,
                            0
                        )
                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, e.message, Toast.LENGTH_SHORT).show()
                    }
                    // Returning true marks the submit as handled here, so SearchView does not run
                    // its own default search action.
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
        }

        try {
            listWebLinks = tabsDatabase?.readData()
            // An empty table gets one "Home Page" row. The list is then read again, so its entry
            // carries the id the database assigned, and index 0 is selected. Otherwise the last
            // row is selected: with 4 rows, index 3.
            if (listWebLinks!!.size==0) {
                tabsDatabase?.insertData("Home Page")
                listWebLinks = tabsDatabase?.readData()
                itemClickedPosition = 0

            } else {
                itemClickedPosition = listWebLinks!!.size - 1
            }
            navigationTabAdapter = NavigationTabAdapter(this,listWebLinks!!)
            // The adapter gets this activity as its TabInterface, the path by which it can call
            // loadWeb and deleteItem.
            navigationTabAdapter?.tabInterface = this
            navigation_recycler_view?.adapter=navigationTabAdapter
            navigationTabAdapter?.notifyDataSetChanged()

            navigation_recycler_view?.setHasFixedSize(true)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val url = listWebLinks!![itemClickedPosition].url
            // idForClickedPosition still holds its starting -1 here, so loadWeb's same-tab check
            // cannot return early and the tab's URL is loaded.
            loadWeb(url,  listWebLinks!![itemClickedPosition].id, itemClickedPosition)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun updateItem(idForClickedPosition: Int, url: String?) {
        if (idForClickedPosition > -1) {
            if (url != null) {
                tabsDatabase?.updateData(idForClickedPosition,url)
                listWebLinks!![itemClickedPosition].url = url
                navigationTabAdapter?.notifyItemChanged(itemClickedPosition)

            }
        }

    }

    fun imageClicked(view: View){
        val id = view.id
        if (isInternetConnected()){
            // The view's resource entry name is used as the site's domain name
            var name = (view.resources.getResourceEntryName(id))
            webview?.loadUrl("https://www.$name.com")
            webview!!.visibility  = View.VISIBLE
            mainScreen!!.visibility  = View.GONE

            searchView!!.onActionViewExpanded()
            searchView!!.setQuery(webview!!.url,false)
            searchView!!.clearFocus()

            backward?.isEnabled = true
            backward?.setImageResource(R.drawable.undo_orange)

            home?.isEnabled = true
            home?.setImageResource(R.drawable.home_orange)

            // Forward is turned off unconditionally, since opening a fresh address leaves the
            // WebView no forward history.
            forward?.isEnabled = false
            forward?.setImageResource(R.drawable.redo_blue)
        } else {
            Toast.makeText(this,"Oops!! There is no internet connection. Please enable your internet connection.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Ids other than these four are ignored.
     */
    fun iconClicked(view: View){
        when(view.id){
            R.id.backward -> backwardDisplay()

            R.id.forward -> forwardDisplay()

            R.id.home -> homeDisplay()

            R.id.addBtn -> insertItem()
        }
    }

    /**
     * The new row is taken as the last row of a fresh readData, so the list entry carries its
     * stored id. The new tab is only added to the drawer and is not loaded.
     */
    private fun insertItem() {
        tabsDatabase?.insertData("Home Page")
        listWebLinks!!.add(tabsDatabase!!.readData().last())
        navigationTabAdapter!!.notifyItemInserted(listWebLinks!!.lastIndex)

    }


    private fun forwardDisplay() {
        if (webview!!.canGoForward()) {
            webview!!.goForward ()

            backward?.isEnabled = true
            backward?.setImageResource(R.drawable.undo_orange)
            home?.isEnabled = true
            home?.setImageResource(R.drawable.home_orange)

            searchView!!.onActionViewExpanded()
            searchView!!.setQuery(webview!!.url,false)
            searchView!!.clearFocus()

            inputMethodManager!!.hideSoftInputFromWindow(currentFocus?.windowToken,0)
            if (!webview!!.isShown) {
                webview!!.visibility = View.VISIBLE
                mainScreen!!.visibility = View.GONE
            }
        }
        // Home is enabled even when there was no forward history and nothing moved.
        home?.isEnabled = true
        home?.setImageResource(R.drawable.home_orange)
    }

    /**
     * Going home only hides the WebView. Its history stays, so the back key or a forward step can
     * return to it.
     */
    private fun homeDisplay() {
        if (webview!!.isShown){
            webview?.visibility = View.GONE
            mainScreen?.visibility = View.VISIBLE
        }

        backward?.isEnabled = false
        forward?.isEnabled = false
        home?.isEnabled = false

        home?.setImageResource(R.drawable.gome_blue)
        backward?.setImageResource(R.drawable.undo_blue)
        forward?.setImageResource(R.drawable.redo_blue)

        searchView!!.onActionViewExpanded()
        searchView!!.setQuery("",false)
        searchView!!.clearFocus()

        inputMethodManager!!.hideSoftInputFromWindow(currentFocus?.windowToken,0)
    }

    /**
     * With history the WebView steps back and is shown. Without history a showing WebView gives
     * way to the home layout and back is disabled. If the home layout is already up, nothing
     * happens.
     */
    private fun backwardDisplay() {
        if (webview!!.canGoBack()) {
            webview!!.goBack()

            if (webview!!.canGoForward()) {
                forward?.isEnabled = true
                forward?.setImageResource(R.drawable.redo_orange)

            }

            if (!webview!!.isShown) {
                webview!!.visibility = View.VISIBLE
                mainScreen!!.visibility = View.GONE
            }

        } else {
            if (webview!!.isShown){
                webview!!.visibility = View.GONE
                mainScreen!!.visibility = View.VISIBLE
                backward?.isEnabled = false
                backward?.setImageResource(R.drawable.undo_blue)
                if (webview!!.canGoForward()) {
                    forward?.isEnabled = true
                    forward?.setImageResource(R.drawable.redo_orange)
                }
            }
        }
    }

    /**
     * Reports false when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    fun isInternetConnected(): Boolean {
        val connectivityManager: ConnectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Back steps through WebView history first. When no history is left and the home screen is up,
     * the key swaps back to the WebView and is consumed. Other keys, and Back with the WebView
     * showing, reach the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webview!!.canGoBack()) {
            backwardDisplay()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && !webview!!.isShown) {
            mainScreen?.visibility = View.GONE
            webview!!.visibility = View.VISIBLE

            searchView!!.setQuery("",false)
            searchView!!.clearFocus()

            // This branch is reached only after the first check found no back history, so back
            // stays disabled once the WebView returns.
            backward?.isEnabled = false
            backward?.setImageResource(R.drawable.undo_blue)

            if (webview!!.canGoForward()) {
                forward?.isEnabled = true
                forward?.setImageResource(R.drawable.redo_orange)
            }

        } else {
            return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /**
     * The same tab asking again for the URL this method last loaded for it only closes the drawer,
     * so position and id stay as they were and the page is not reloaded. Otherwise it records
     * position and id, and onPageFinished then writes each finished URL back to that tab.
     */
    override fun loadWeb(url: String, id: Int, position:Int) {
        if (idForClickedPosition == id && this.url.equals(url, ignoreCase = false)){
            drawerLayout?.closeDrawers()
            return
        }
        // These fields are set before loadUrl starts, so the onPageFinished that follows writes
        // its URL to this tab.
        itemClickedPosition = position
        idForClickedPosition = id
        this.url = url
        webview?.loadUrl(url)
        drawerLayout?.closeDrawers()
    }

    /**
     * After the row and list entry are removed, the range change from position rebinds the rows
     * that shifted up. The tab just before the removed one, if any, is then loaded.
     */
    override fun deleteItem(id: Int, position: Int) {

        // While this holds the deleted tab's id, loadWeb's same-tab check cannot match the
        // neighbor tab, whose id differs. The neighbor is then loaded even if it was already
        // showing.
        idForClickedPosition = id

        if (position >= 0){
            if (position > -1){
                tabsDatabase?.deleteData(id)
                listWebLinks!!.removeAt(position)

                navigationTabAdapter!!.notifyItemRemoved(position)
                navigation_recycler_view!!.smoothScrollToPosition(position)
                navigationTabAdapter!!.notifyItemRangeChanged(
                    position, (listWebLinks)!!.size
                )
                // Deleting the row at position 3 loads the tab now at position 2. Deleting
                // position 0 loads nothing, because pos becomes -1.
                val pos = position - 1
                if (pos >= 0) {
                    val link_tab: String = listWebLinks!![pos].url
                    loadWeb(link_tab, listWebLinks!![pos].id, pos)
                }
            }
        }

        idForClickedPosition = -1
    }

    private fun setSupportActionBar(toolbar: android.widget.Toolbar) {}
}
