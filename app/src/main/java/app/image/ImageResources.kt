/*
 * Names each placeholder's mipmap id once. The values live in a companion object inside the nested
 * Defaults class, so callers read ImageResources.Defaults.ARTIST without making any instance.
 */
package app.image

import com.dalnolin.mmt.R

/** The placeholder art that image views show while loading (X) and when loading fails (X_ERROR). */
class ImageResources {
    class Defaults {
        companion object {
            val ARTIST = R.mipmap.img_artist
            /**
             * Round variants are separate resource ids, not shapes applied to the plain ones.
             */
            val ARTIST_CIRCLE = R.mipmap.img_artist_circle
            val ARTIST_ERROR = R.mipmap.img_artist_error
            val ARTIST_ERROR_CIRCLE = R.mipmap.img_artist_error_circle
            val ARTIST_BANNER = R.mipmap.img_artist_banner
            val ARTIST_BANNER_ERROR = R.mipmap.img_artist_banner_error
            /**
             * BANNER_ERROR, BOARD_ERROR and VOTE_BANNER_ERROR have no loading partner in this
             * list.
             */
            val BANNER_ERROR = R.mipmap.img_banner_error
            val BOARD_ERROR = R.mipmap.img_board_error
            val PLAY = R.mipmap.img_play
            val PLAY_ERROR = R.mipmap.img_play_error
            val PROFILE = R.mipmap.img_profile
            val PROFILE_CIRCLE = R.mipmap.img_profile_circle
            val PROFILE_ERROR = R.mipmap.img_profile_error
            val PROFILE_ERROR_CIRCLE = R.mipmap.img_profile_error_circle
            val VOTE_BANNER_ERROR = R.mipmap.img_vote_banner_error
        }
    }
}
