/*
 * Shows wallpapers as a grid of ImageViews. Each row is filled by Glide from the image string of
 * the Data at that position, using the adapter's context. The list is not copied, so it must
 * change only along with the adapter's notify calls.
 */
package com.talteren.arijitsinghringtonesong.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.model.Data

class GalleryAdapter(private val context: Context, private val images: ArrayList<Data>) :
    RecyclerView.Adapter<GalleryAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.img)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Glide ties the request to the view, so a recycled row's earlier load gives way to this
        // one.
        Glide.with(context).load(images[position].image).into(holder.img)
    }

    override fun getItemCount(): Int = images.size
}
