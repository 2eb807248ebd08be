/*
 * Shows each stored Tab's url as a row in a RecyclerView and passes row clicks to whatever
 * TabInterface is assigned to tabInterface after construction. Tapping the row asks the listener
 * to load that tab. Tapping the remove icon asks it to delete the tab, but only while the list
 * holds more than one tab.
 */
package com.PelteTec.peltetec.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.PelteTec.peltetec.R
import com.PelteTec.peltetec.interface_.TabInterface
import com.PelteTec.peltetec.model.Tab

class NavigationTabAdapter(context: Context , contentData: ArrayList<Tab>): RecyclerView.Adapter<NavigationTabAdapter.NavigationViewHolder>() {
    var mcontext: Context? = context
    var contentList: ArrayList<Tab>? = contentData
    /**
     * Stays null until a caller assigns it, and while it is null every click in the list is
     * ignored.
     */
    var tabInterface : TabInterface? = null

    class NavigationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var row_text: TextView? = null
        var row_img_remove: ImageView? = null
        var contentHolder: RelativeLayout? = null
        init {
            row_text = itemView.findViewById(R.id.text_navdrawer)
            row_img_remove = itemView.findViewById(R.id.icon_remove_navdrawer)
            contentHolder = itemView.findViewById(R.id.navdrawer_item_holder)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationViewHolder {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_custom_recycler_tab, parent, false)
        return NavigationViewHolder(itemView)
    }

    /**
     * Both listeners look up the tab at this position when the click happens, not when the row is
     * bound.
     */
    override fun onBindViewHolder(holder: NavigationViewHolder, position: Int) {
        holder.row_text?.text = contentList?.get(position)?.url

        holder.row_img_remove?.setOnClickListener(
                View.OnClickListener {
                    // With one tab left, the remove click does nothing, so this button never
                    // empties the list.
                    if (contentList!!.size > 1){
                        if (tabInterface != null){
                            tabInterface!!.deleteItem(contentList?.get(position)?.id!!, position)
                        }

                    }
                }
        )

        holder.contentHolder?.setOnClickListener(
                View.OnClickListener {
                    if (tabInterface != null){
                        tabInterface!!.loadWeb(contentList?.get(position)?.url!!, contentList?.get(position)?.id!!, position)
                    }
                }
        )

    }

    override fun getItemCount(): Int {
        return contentList!!.size
    }
}
