/*
 * Concrete holder for ranking rows that only inherits the font setup.
 */
package app.artist.adapter

import android.view.View

class RankHolder(view : View) : RankBaseHolder(view)
