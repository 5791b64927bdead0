/*
 * Base activity that sets a stored font scale, inflates the given layout, styles optional title
 * and empty-text views, and plays enter and exit transitions chosen by aniType. attachBaseContext
 * runs first and sets fontScale before any resources load. onCreate then requests an orientation,
 * inflates the layout, initialises PrefUtil, sizes and sets fonts on the text views, overrides the
 * enter transition, and calls the subclass's initActivity last. onPause overrides the transition
 * again for leaving the screen. onDestroy resets and closes the shared DialogManager and hides
 * LoadingDialog.
 */
package app.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.dialog.DialogManager
import app.dialog2.MessageBox
import app.loading.LoadingDialog
import app.util.font
import app.util.setTextSizeScreenRatio
import app.util2.PrefUtil
import app.util2.ScreenUtils
import com.dalnolin.mmt.R
import com.google.android.gms.common.GoogleApiAvailability

/**
 * layout is the resource inflated in onCreate. aniType picks the transitions, and null leaves the
 * defaults untouched. changeScale turns the stored font-scale override on or off.
 */
abstract class AnimatedActivity(
        val layout : Int,
        val aniType: AnimationType? = AnimationType.NORMAL,
        val changeScale:Boolean = true) : BasePermissionActivity() {

    /**
     * Refers to this activity itself.
     */
    val mContext = this
    var mIsLoading = false

    /**
     * Runs from onCreate, once the activity is attached. Popup and side types are locked to
     * portrait, except on API 26 exactly, where orientation is left unspecified.
     */
    private fun applyOrientation() {
        // Types not listed keep the orientation declared for the activity.
        when(aniType){
            AnimationType.POPUP, AnimationType.SIDE_RIGHT, AnimationType.SIDE_LEFT ->{
                if(Build.VERSION.SDK_INT==Build.VERSION_CODES.O){
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }else{
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
            else ->{
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // The override must be applied here, before the activity's resources are first read.
        // Example: SETTING_SCALE 2 gives fontScale 1.4, 1 gives 1.2, and any other value, 0
        // included, gives 1.0.
        if(changeScale){
            val scale = PrefUtil.getInt("SETTING_SCALE")
            // Copies the incoming configuration so that only fontScale differs from it.
            val configuration = Configuration(newBase?.resources?.configuration)
            configuration.fontScale = when(scale){
                2->{
                    1.4f
                }
                1->{
                    1.2f
                }
                else->{
                    1.0f
                }
            }
            applyOverrideConfiguration(configuration)
        }
    }

    /**
     * @brief 구글 플레이 서비스 상태가 정상인지 아닌지 체크한다
     * @return 장비 및 서비스 버전 등이 사용 가능한지 여부
     */
    fun checkGoogleService(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        // Only user-resolvable errors return false and show the message. Success and errors the
        // user cannot resolve both return true.
        if (googleAPI.isUserResolvableError(result)) {

            val msg = getString(R.string.error_googleplay_service_failed)
            // The callback's OnYes is empty, so the box only informs the user.
            MessageBox.Companion.openSingle(this,msg, GooglePlayErrorCallback())
            return false
        }
        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is requested before the layout is inflated.
        applyOrientation()

        setContentView(layout)

        // Also called in BasePermissionActivity.onCreate; it is called again here before the
        // preferences are used.
        PrefUtil.init(this)

        // Layouts without tv_title skip this step; the size is set relative to the screen using
        // 20f.
        findViewById<TextView>(R.id.tv_title)?.let {
            it.setTextSizeScreenRatio(20f)
        }

        // Called right after creation, so this replaces the animation used to open the activity.
        // POPUP also makes the status bar transparent, so content draws under it.
        when(aniType){
            AnimationType.POPUP ->{
                setStatusbarColor()
                overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top)
            }
            AnimationType.SIDE_RIGHT ->{
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
            AnimationType.SIDE_LEFT ->{
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
            }
            AnimationType.NONE ->{
                overridePendingTransition(0, 0)
            }
            AnimationType.FADE ->{
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            AnimationType.NORMAL ->{
                overridePendingTransition(R.anim.fade_up, R.anim.fade_down)
            }
            null ->{
            }
        }

        findViewById<TextView>(R.id.tv_title)?.let {
            it.font("NotoSansKR-Medium-Hestia.otf")
        }

        findViewById<TextView>(R.id.tv_empty)?.let {
            it.font("NotoSansKR-Medium-Hestia.otf")
        }

        // Runs last so that subclasses find the layout inflated and the fonts and transitions
        // already set.
        initActivity(savedInstanceState)
    }

    override fun onDestroy() {

        // Shared dialog state is cleared before super.onDestroy so that no dialog stays bound to
        // this destroyed activity.
        DialogManager.reset()
        DialogManager.close()
        LoadingDialog.Companion.hide()

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Mirrors the enter animation for POPUP and the side types. FADE here uses the app's own
        // fade resources, not the platform ones, and NONE leaves the default transition.
        when(aniType){
            AnimationType.POPUP ->{
                overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom)
            }
            AnimationType.SIDE_RIGHT ->{
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
            }
            AnimationType.SIDE_LEFT ->{
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
            AnimationType.NONE ->{

            }
            AnimationType.FADE ->{
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
            AnimationType.NORMAL ->{
                overridePendingTransition(R.anim.fade_up, R.anim.fade_down)
            }
            null ->{
            }
        }

    }

    /**
     * Gives the view the status bar's height, for use as a spacer above content drawn under the
     * bar. A null view does nothing, but the view must already have layout params.
     */
    fun setStatusBarPadding(view: View?) {
        view?.let {
            it.layoutParams.height = ScreenUtils.getStatusBarHeight(it.context)
        }
    }

    /**
     * Removes the translucent flag and lets the window paint the bar in color. The content is laid
     * out under the bar through setDecorFitsSystemWindows on API 30 and above, and through the
     * older layout flags below that.
     */
    fun setStatusbarColor(color:Int = Color.TRANSPARENT) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        }else{
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    enum class AnimationType{
        NORMAL, POPUP, SIDE_RIGHT, SIDE_LEFT, FADE, NONE;
    }
}
