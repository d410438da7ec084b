/*
 * Renders one mixed list in which each item's runtime type picks both the view type and the
 * layout. A song row shows its name and reports taps to the context, which must be a
 * RingListActivity. An ad row shows its headline, and any other item gets the loading layout with
 * nothing bound.
 */
package com.talteren.arijitsinghringtonesong.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.activity.RingListActivity
import com.talteren.arijitsinghringtonesong.model.RingDataVo

// Songs, native ads and, for a null item, the row that marks a page still waiting for its ad.
class RingtoneListAdapter(private val items: ArrayList<Any?>, private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Anything that is neither a Datum nor a NativeAd, null included, maps to LOADING. For
     * example, items [song, ad, null] give types [0, 1, 2].
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is RingDataVo.Datum -> SONG
        is NativeAd -> AD
        else -> LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            SONG -> R.layout.item_ring
            AD -> R.layout.item_ad
            else -> R.layout.item_loading
        }
        return Holder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is RingDataVo.Datum) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
            // The cast needs a RingListActivity context; any other context throws
            // ClassCastException only when a song is tapped. The position passed on is read at tap
            // time.
            holder.itemView.setOnClickListener {
                (context as RingListActivity).onClick(item, holder.adapterPosition)
            }
        } else if (item is NativeAd) {
            // Ad rows get no click listener, and loading rows are left as inflated.
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.headline
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder; they must stay distinct.
     */
    companion object {
        private const val SONG = 0
        private const val AD = 1
        private const val LOADING = 2
    }
}
