/*
 * Loads remote images into ImageViews through Glide, building each URL from an
 * ApiClient.FileServerUrls base, sometimes with an "org/" or "thumb/" folder, followed by the
 * spec. A missing spec skips the network and sets the matching ImageResources default straight
 * away, so the view never keeps an older image. Some helpers take a RequestManager from the caller
 * so the request follows that owner's lifecycle, while the others use Glide.with on the view's
 * context. Board images also link a tap to a full-size viewer through openBoardOrg.
 */
package app.util

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import app.api.ApiClient
import app.dialog2.ImageViewerDialog
import app.image.ImageResources.Defaults.Companion.ARTIST
import app.image.ImageResources.Defaults.Companion.ARTIST_BANNER
import app.image.ImageResources.Defaults.Companion.ARTIST_BANNER_ERROR
import app.image.ImageResources.Defaults.Companion.ARTIST_CIRCLE
import app.image.ImageResources.Defaults.Companion.ARTIST_ERROR
import app.image.ImageResources.Defaults.Companion.ARTIST_ERROR_CIRCLE
import app.image.ImageResources.Defaults.Companion.BANNER_ERROR
import app.image.ImageResources.Defaults.Companion.BOARD_ERROR
import app.image.ImageResources.Defaults.Companion.PLAY
import app.image.ImageResources.Defaults.Companion.PLAY_ERROR
import app.image.ImageResources.Defaults.Companion.PROFILE
import app.image.ImageResources.Defaults.Companion.PROFILE_CIRCLE
import app.image.ImageResources.Defaults.Companion.PROFILE_ERROR
import app.image.ImageResources.Defaults.Companion.PROFILE_ERROR_CIRCLE
import app.image.ImageResources.Defaults.Companion.VOTE_BANNER_ERROR
import app.util2.DebugLog
import app.util2.StringUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade

/**
 * 보드 원본 보기
 *
 * @param targetSpec 명세
 * @param view 현재 뷰
 */
fun openBoardOrg(imageView: ImageView, targetSpec: String, view: View) {
    // Always opens the "org/" copy, even when the tapped view showed the thumbnail.
    val url = ApiClient.FileServerUrls.FS_BOARD + "org/" + targetSpec
    ImageViewerDialog.open(imageView, url)
}

@SuppressLint("CheckResult")
fun ImageView.into(targetSpec: String?): ImageView {
    // 값이 0으로만 된 ID는 이미지 없음으로 처리
    if (targetSpec != null && targetSpec != "000000000000000000000000") {
        // Loads the spec as given, without a base URL, placeholder or error image, with a
        // 20-second timeout and every cache layer enabled.
        Glide.with(this.context)
            .load(targetSpec)
            .timeout(20000)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(withCrossFade())
            .into(this)
    } else {
        // Clearing the drawable keeps a reused view from showing an earlier image.
        this.setImageDrawable(null)
    }
    // Returns the same view so calls can be chained.
    return this
}

@SuppressLint("CheckResult")
fun ImageView.intoArtist(targetSpec: String?, isThumb: Boolean = false, isCircle: Boolean = true) {
    if (targetSpec != null && targetSpec != "000000000000000000000000") {
        // The thumbnail and full-size copies live under different folders on the same artist base.
        val url = ApiClient.FileServerUrls.FS_ARTIST + (if (!isThumb) "org/" else "thumb/") + targetSpec

        // The transforms run in order: the image is first cropped to fill the view, then either
        // clipped to a circle or fitted inside it.
        Glide.with(this.context)
            .load(url)
            .timeout(20000)
            .placeholder(if (isCircle) ARTIST_CIRCLE else ARTIST)
            .error(if (isCircle) ARTIST_ERROR_CIRCLE else ARTIST_ERROR)
            .transform(CenterCrop(), if (isCircle) CircleCrop() else FitCenter())
            .transition(DrawableTransitionOptions().crossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    } else {
        this.setImageResource(if (isCircle) ARTIST_ERROR_CIRCLE else ARTIST_ERROR)
    }
}

@SuppressLint("CheckResult")
fun ImageView.intoObroRen(rm: RequestManager, targetSpec: String?) {
    if (targetSpec != null && targetSpec != "000000000000000000000000") {

        val url = ApiClient.FileServerUrls.FS_ARTIST_BANNER + targetSpec


        // The finished banner URL is sent to DebugLog before loading.
        DebugLog("url " + url)
        // Uses the caller's RequestManager, so the request is cancelled with that owner rather
        // than with the view's context.
        rm.load(url)
            .timeout(20000)
            .placeholder(ARTIST_BANNER)
            .error(ARTIST_BANNER_ERROR)
            .transform(FitCenter())
            .transition(DrawableTransitionOptions().crossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    } else {
        this.setImageResource(ARTIST_BANNER_ERROR)
    }
}

@SuppressLint("CheckResult")
fun ImageView.intoBanner(targetSpec: String?) {
    if (targetSpec != null && targetSpec != "000000000000000000000000") {
        val url = ApiClient.FileServerUrls.FS_BANNER + targetSpec

        Glide.with(this.context)
            .load(url)
            .timeout(20000)
            .error(BANNER_ERROR)
            .transform(CenterCrop())
            .transition(DrawableTransitionOptions().crossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    } else {
        this.setImageResource(BANNER_ERROR)
    }
}

@SuppressLint("CheckResult")
fun ImageView.intoBoard(rm: RequestManager, targetSpec: String?, isThumb: Boolean = false) {
    if (targetSpec != null && targetSpec != "000000000000000000000000") {
        val url = ApiClient.FileServerUrls.FS_BOARD + (if (!isThumb) "org/" else "thumb/") + targetSpec
        rm.load(url)
            .timeout(20000)
            .error(BOARD_ERROR)
            .transform(CenterCrop())
            .transition(DrawableTransitionOptions().crossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)

        // Only a loaded board image gets a tap handler that opens the viewer.
        this.setOnClickListener { view -> openBoardOrg(this, targetSpec, view) }
    } else {
        // setOnClickListener makes a view clickable, and clearing the listener does not undo that.
        // So clickable is reset here to stop a view that once held a board image from still
        // reacting to taps.
        this.setOnClickListener(null)
        this.isClickable = false
        this.setImageResource(BOARD_ERROR)
    }
}

@SuppressLint("CheckResult")
fun ImageView.intoPlay(youTubeId: String?, isThumb: Boolean = false) {
    if (youTubeId != null) {
        // Only null is rejected here, and the full-size or medium thumbnail file is picked from
        // the public YouTube image host.
        val url =
            "https://i.ytimg.com/vi/" + youTubeId + "/" + if (!isThumb) "maxresdefault.jpg" else "mqdefault.jpg"

        Glide.with(this.context)
            .load(url)
            .timeout(20000)
            .placeholder(PLAY)
            .error(PLAY_ERROR)
            .transition(DrawableTransitionOptions().crossFade())
            .transform(CenterCrop())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    } else {
        this.setImageResource(PLAY_ERROR)
    }
}

@SuppressLint("CheckResult")
fun ImageView.intoProfile(targetSpec: String?, isThumb: Boolean = false, isCircle: Boolean = true) {
    // Unlike the other helpers, the spec must pass StringUtil.isNotEmpty rather than just being
    // non-null.
    if (StringUtil.isNotEmpty(targetSpec) && targetSpec != "000000000000000000000000") {
        val url = ApiClient.FileServerUrls.FS_PROFILE + (if (!isThumb) "org/" else "thumb/") + targetSpec

        Glide.with(this.context)
            .load(url)
            .timeout(20000)
            .placeholder(if (isCircle) PROFILE_CIRCLE else PROFILE)
            .error(if (isCircle) PROFILE_ERROR_CIRCLE else PROFILE_ERROR)
            .transform(CenterCrop(), if (isCircle) CircleCrop() else FitCenter())
            .transition(DrawableTransitionOptions().crossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    } else {
        this.setImageResource(if (isCircle) PROFILE_ERROR_CIRCLE else PROFILE_ERROR)
    }
}

@SuppressLint("CheckResult")
fun ImageView.intoVoteBanner(targetSpec: String?) {
    if (targetSpec != null && targetSpec != "000000000000000000000000") {
        val url = ApiClient.FileServerUrls.FS_VOTE_BANNER + targetSpec

        Glide.with(this.context)
            .load(url)
            .timeout(20000)
            .error(VOTE_BANNER_ERROR)
            .transform(CenterCrop())
            .transition(DrawableTransitionOptions().crossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    } else {
        this.setImageResource(VOTE_BANNER_ERROR)
    }
}

@SuppressLint("CheckResult")
fun ImageView.intoArtist(rm: RequestManager, targetSpec: String?, isThumb: Boolean = false, isCircle: Boolean = true) {
    if (targetSpec != null && targetSpec != "000000000000000000000000") {
        // Same as the context-based intoArtist, but tied to the caller's RequestManager lifecycle.
        rm.load(ApiClient.FileServerUrls.FS_ARTIST + (if (!isThumb) "org/" else "thumb/") + targetSpec)
            .timeout(20000)
            .placeholder(if (isCircle) ARTIST_CIRCLE else ARTIST)
            .error(if (isCircle) ARTIST_ERROR_CIRCLE else ARTIST_ERROR)
            .transform(CenterCrop(), if (isCircle) CircleCrop() else FitCenter())
            .transition(DrawableTransitionOptions().crossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    } else {
        this.setImageResource(if (isCircle) ARTIST_ERROR_CIRCLE else ARTIST_ERROR)
    }
}
