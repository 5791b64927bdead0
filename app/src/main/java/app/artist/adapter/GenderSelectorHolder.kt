/*
 * Plain view holder wrapping one inflated gender option row.
 */
package app.artist.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GenderSelectorHolder(context : Context, itemView : View) : RecyclerView.ViewHolder(itemView)
