/*
 * Concrete holder that TrophyAdapter creates for item_cup rows.
 */
package app.artist.adapter

import android.view.View

class TrophyHolder(view : View) : TrophyBaseHolder(view)
