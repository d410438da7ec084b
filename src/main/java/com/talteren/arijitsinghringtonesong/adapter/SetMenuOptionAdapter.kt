/*
 * Fills the set-as option list from two parallel lists, one label and one icon resource per
 * position. Each tap goes to RingToneActivity.onOptionItemclick with the row's position. The row
 * count follows names, so icons must be at least as long or binding throws.
 */
package com.talteren.arijitsinghringtonesong.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.activity.RingToneActivity

class SetMenuOptionAdapter(
    private val context: Context?,
    private val names: ArrayList<String>,
    private val icons: ArrayList<Int>
) : RecyclerView.Adapter<SetMenuOptionAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_set_menu, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.icon.setImageResource(icons[position])
        holder.name.text = names[position]
        // The cast needs a RingToneActivity context; any other context throws when an option is
        // tapped.
        holder.itemView.setOnClickListener {
            (context as RingToneActivity).onOptionItemclick(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = names.size
}
