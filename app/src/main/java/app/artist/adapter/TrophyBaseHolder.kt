/*
 * Open base holder for trophy rows, adding no behaviour of its own.
 */
package app.artist.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class TrophyBaseHolder(view : View) : RecyclerView.ViewHolder(view)
