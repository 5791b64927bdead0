/*
 * Top-level forwarding functions: each one takes the extension's receiver as its first parameter
 * and calls the extension of the same name on it with the other arguments, adding no logic or
 * state. Where a parameter has a default here, that value is always passed on explicitly.
 */
package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

/*
 * The plain-call forms of the extension functions of this package, as many callers write them
 * (toComma(x) for x.toComma(), and so on). Each hands on to the extension.
 */

fun toComma(value: Int) = value.toComma()
/**
 * The argument's static type picks the overload, and with it the toComma extension that runs.
 */
fun toComma(value: Long) = value.toComma()
fun toComma(value: Float) = value.toComma()
fun toComma(value: Double) = value.toComma()
fun toComma(value: String) = value.toComma()

fun toDate(date: String, context: Context) = date.toDate(context)
fun toLevel(level: Int) = level.toLevel()
fun toPrice(price: Int) = price.toPrice()
fun toHashTag(text: String) = text.toHashTag()

fun setClickAnimationListener(view: View, listener: View.OnClickListener) = view.setClickAnimationListener(listener)
/**
 * data is typed Any, so the call resolves to a write that accepts Any, whatever the runtime type
 * of the value passed.
 */
fun write(context: Context, key: String, data: Any) = context.write(key, data)
fun tintColor(drawable: Drawable, color: Int) = drawable.tintColor(color)
/**
 * timeOut is always passed on, so a caller that omits it gets 0 rather than any default of the
 * extension.
 */
fun scrolltoItemPositionTop(list: RecyclerView, pos: Int, timeOut: Long = 0) = list.scrolltoItemPositionTop(pos, timeOut)

fun into(view: ImageView, targetSpec: String?) = view.into(targetSpec)
fun intoVoteBanner(view: ImageView, targetSpec: String?) = view.intoVoteBanner(targetSpec)
/**
 * When omitted, isThumb is false and isCircle is true; both are always passed on.
 */
fun intoArtist(view: ImageView, targetSpec: String?, isThumb: Boolean = false, isCircle: Boolean = true) =
    view.intoArtist(targetSpec, isThumb, isCircle)
fun intoProfile(view: ImageView, targetSpec: String?, isThumb: Boolean = false, isCircle: Boolean = true) =
    view.intoProfile(targetSpec, isThumb, isCircle)
fun intoBoard(view: ImageView, rm: RequestManager, targetSpec: String?, isThumb: Boolean = false) =
    view.intoBoard(rm, targetSpec, isThumb)
fun intoPlay(view: ImageView, youTubeId: String?, isThumb: Boolean = false) = view.intoPlay(youTubeId, isThumb)
fun intoObroRen(view: ImageView, rm: RequestManager, targetSpec: String?) = view.intoObroRen(rm, targetSpec)
