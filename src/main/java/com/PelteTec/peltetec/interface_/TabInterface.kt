/*
 * Callback the tab list uses to ask its host to open or delete a tab.
 */
package com.PelteTec.peltetec.interface_

interface TabInterface {
    fun loadWeb(url:String,id:Int,position:Int)
    fun deleteItem(id: Int,position:Int)
}
