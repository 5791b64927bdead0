/*
 * Plain view holder wrapping one inflated age option row.
 */
package app.artist.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class AgeSelectorHolder(context : Context, itemView : View) : RecyclerView.ViewHolder(itemView)
