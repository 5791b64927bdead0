/*
 * Gathers extension and top-level helpers for views, lists, the soft keyboard, timing, rounding,
 * OkHttp uploads and activity launches. A click set through setClickAnimationListener goes to
 * runClickAnimation, which computes a press scale and lets AnimationHelper animate before the real
 * listener runs. Item scrolling is posted to the RecyclerView's queue and then handed to a
 * TopSmoothScroller, so the target item lands at the top. Keyboard and scroll helpers post their
 * work with a delay instead of acting at once.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.AppConstants
import app.util2.AnimationHelper
import app.util2.SharedPrefsHelper
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun Context.write(key:String,data:Any){
    SharedPrefsHelper.write(this,key,data)
}
/**
 * The listener is not called directly; it runs only from the animation's completion callback.
 */
fun View.setClickAnimationListener(listener: View.OnClickListener){
    setOnClickListener {
        runClickAnimation(this,listener,it)
    }
}
/**
 * Each call starts a new main-thread scope and keeps no reference to the job, so the listener runs
 * on the main thread after time ms with no way to cancel it from here.
 */
@SuppressLint("CheckResult")
fun AsyncTimer(time:Long=AppConstants.TIME_PENDDING_PAGE_LOADING,listener:()->Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        delay(time)
        listener()
    }
}
/**
 * Returns whatever hideSoftInputFromWindow reports; any RuntimeException, including a failed cast
 * of the service, yields false.
 */
fun View.hideKeyboard():Boolean{
    try {
        return (context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(windowToken, 0)
    }catch (e:RuntimeException){
        return false
    }
}
/**
 * delay defaults to 0 but is nullable, and an explicit null throws at the !! when posting.
 */
fun View.showKeyboard(delay: Long?=0 ){
    val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    postDelayed({focusAndShowKeyboard(this,inputMethodManager)},delay!!)
}
/**
 * Focus is requested first so the keyboard is shown for this view.
 */
fun focusAndShowKeyboard(view: View ,inputMethodManager: InputMethodManager) {
    view.requestFocus()
    inputMethodManager.showSoftInput(view, 0)
}
/**
 * Sends only an ACTION_UP at the view's local point 0,0, stamped 100 ms after its down time; no
 * ACTION_DOWN precedes it.
 */
fun View.forceTouchEvent(){
    val downTime = SystemClock.uptimeMillis()
    val eventTime = SystemClock.uptimeMillis()+100
    dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0f, 0f, 0))
}
/**
 * The scale is 0.87 plus 0.1 times the anchor's share of the root width: a 108 px view in a 1080
 * px root gives 0.88, a full-width one 0.97. The max with 1 avoids division by zero, so an
 * unmeasured view in an unmeasured root also gets 0.97.
 */
fun runClickAnimation(anchor: View,listener: View.OnClickListener,it:View){
    // Smaller views get a deeper press scale
    val by = 0.87f+(max(anchor.measuredWidth.toFloat(),1f) / max(anchor.rootView.width.toFloat(),1f)) * 0.1f

    // The clicked view, not the anchor, is animated and handed to the listener.
    AnimationHelper.makeClicAnimation(it, 100,by){
        listener.onClick(it)
    }
}
fun RecyclerView.scrolltoItemPositionTop(pos:Int,timeOut:Long=0){
   postDelayed({smoothScrollItemToTop(pos,this)},timeOut)
}
fun RecyclerView.scrolltoListTop(timeOut:Long){
    postDelayed({ scrollListToTop(this) },timeOut)
}
/**
 * A new TopSmoothScroller is made per call; the lazy delegate is read on the next line, so it adds
 * nothing. With no layout manager, nothing scrolls.
 */
fun smoothScrollItemToTop(position: Int,view: RecyclerView){
    val topSmoothScroller by lazy { TopSmoothScroller(view.context) }
    topSmoothScroller.targetPosition = position
    view.layoutManager?.startSmoothScroll(topSmoothScroller)
}
fun scrollListToTop(list:RecyclerView){
    // Throws unless the list has a LinearLayoutManager.
    val layoutManager = list.layoutManager as LinearLayoutManager
    layoutManager.scrollToPositionWithOffset(0, list.height)
}

/**
 * scale becomes 10 to the power precision, and zero or negative precision leaves it 1, rounding to
 * a whole number. rint rounds halves to even: round(0.125, 2) gives 12.5, then 12, then 0.12.
 */
fun round(value: Double, precision: Int): Double {
    var p=precision;
    var scale = 1.0
    while (p> 0) {
        scale *= 10.0
        p--
    }
    return Math.rint(value * scale) / scale
}

fun Drawable.tintColor(@ColorInt color: Int = 0, mode: BlendModeCompat = BlendModeCompat.SRC_ATOP) {
    this.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, mode)
}

/**
 * Uses the system display metrics, not a context, and truncates: 10 dp at density 2.625 is 26.25,
 * giving 26.
 */
fun dp(value:Int):Int{
    return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), Resources.getSystem().displayMetrics)).toInt()
}
fun String.toRequestBody():RequestBody{
    return this.toRequestBody("text/plain".toMediaTypeOrNull())
}
/**
 * Returns null when no file exists at the path; otherwise the part is always named "file" and
 * typed image/jpeg, whatever the content.
 */
fun String.toRequestPartFile():MultipartBody.Part?{
    val file = File(this)
    if(file.exists()){
        val requestFile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("file", file.name, requestFile)
    }
    return null
}

 /**
  * Reified T lets the Intent target be named by type alone at the call site.
  */
 inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}

 inline fun <reified T : Activity> Context.startActivity(bundle: Bundle) {
    startActivity(Intent(this, T::class.java).apply { putExtras(bundle) })
}

 inline fun <reified T : Activity> FragmentActivity.startActivityForResult(requestCode: Int) {
    startActivityForResult(Intent(this, T::class.java),requestCode)
}

 inline fun <reified T : Activity> FragmentActivity.startActivityForResult(requestCode: Int,bundle: Bundle) {
    startActivityForResult(Intent(this, T::class.java).apply { putExtras(bundle) },requestCode)
}

 /**
  * With isClearTop, an instance of T already in the task has the activities above it finished
  * instead of a new one being stacked.
  */
 inline fun <reified T : Activity> FragmentActivity.startActivityForResult(requestCode: Int, bundle: Bundle,  isClearTop:Boolean){
    startActivityForResult(Intent(this, T::class.java).apply {
        putExtras(bundle)
        if (isClearTop) {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    },requestCode)
}
