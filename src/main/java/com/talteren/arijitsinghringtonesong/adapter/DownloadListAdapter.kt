/*
 * Shows downloaded files by name, each row with a delete button. A tap on delete hands the row's
 * position back to the owning DownloadListActivity's delete. A null array shows as an empty list.
 */
package com.talteren.arijitsinghringtonesong.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.activity.DownloadListActivity
import java.io.File

class DownloadListAdapter(private val files: Array<File>?, private val activity: DownloadListActivity) :
    RecyclerView.Adapter<DownloadListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val delete: View = view.findViewById(R.id.btn_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_download, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The !! holds because getItemCount reports 0 for a null array, so no row is ever bound
        // then.
        holder.name.text = files!![position].name
        // The position is read at tap time, not at bind time, so it follows rows shifted by
        // earlier deletes.
        holder.delete.setOnClickListener { activity.delete(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = files?.size ?: 0
}
