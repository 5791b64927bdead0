/*
 * Lets the user pick one of three text scale levels, previews each by scaling its label, and saves
 * the pick as SETTING_SCALE. initActivity reads the launch extras from the intent or saved state
 * and wires the buttons. It then preselects a level through setScale, which records mScaleType and
 * tints that button. Apply saves mScaleType and either opens MainActivity in the login flow or
 * returns APP_RESTART. Close and back return CANCEL, and also open MainActivity in the login flow.
 */
package com.dalnolin.mmt._frame.settings

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.AnimatedActivity
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.util.font
import app.util.setClickAnimationListener
import app.util.tintColor
import app.util2.BundleUtils
import app.util2.PrefUtil
import androidx.appcompat.app.AppCompatActivity
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame._main.MainActivity

class ScaleActivity : AnimatedActivity(R.layout.activity_scale, changeScale = false) {

    companion object {
        /**
         * Starts the screen for a result, so the caller later receives CANCEL or APP_RESTART; type
         * and tid are only passed on to MainActivity.
         */
        fun open(
            context: AppCompatActivity,
            type: Int,
            tid: String? = null,
            loginType: Boolean
        ) {
            val bundle = Bundle()
            bundle.putBoolean(ExtraKeys.LOGIN_TYPE, loginType)
            bundle.putInt(ExtraKeys.TYPE, type)
            bundle.putString(ExtraKeys.TID, tid)

            val intent = Intent(context, ScaleActivity::class.java)
            intent.putExtras(bundle)

            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    /**
     * Lazy so the lookups run on first use by setScale, once the layout exists; list position is
     * the scale type, so btn_scale1..3 map to 0..2 and this order must match the setScale calls in
     * the click handlers.
     */
    val mArrayButtons: ArrayList<View> by lazy {
        val btnScale1 = findViewById<FrameLayout>(R.id.btn_scale1)
        val btnScale2 = findViewById<FrameLayout>(R.id.btn_scale2)
        val btnScale3 = findViewById<FrameLayout>(R.id.btn_scale3)

        arrayListOf<View>(btnScale1, btnScale2, btnScale3)
    }

    var mStartType = 0
    var mStartTID: String? = null
    var mLoginPorcess = false
    /**
     * Current pick, 0..2 from the buttons; it reaches preferences only when apply is tapped, so
     * closing discards it.
     */
    var mScaleType = 0



    // Keep text size independent of the system font scale
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        newBase?.resources?.let {
            // Works on a copy of the configuration; applyOverrideConfiguration must run here,
            // before any resources are read.
            val configuration = Configuration(it.configuration)
            configuration?.fontScale = 1.0f
            applyOverrideConfiguration(configuration)
        }
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        PrefUtil.write("SETTING_SCALE_SET", true)
        mStartType = BundleUtils.getInt(this, savedInstanceState, ExtraKeys.TYPE)
        mStartTID = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TID)
        mLoginPorcess = BundleUtils.getBoolean(this, savedInstanceState, ExtraKeys.LOGIN_TYPE)

        findViewById<TextView>(R.id.tv_scale_desc)
            .font("NotoSansKR-Light-Hestia.otf")

        findViewById<TextView>(R.id.tv_title).apply {
            text = getString(R.string.setting_scale)
            font("NotoSansKR-Medium-Hestia.otf")
        }

        findViewById<TextView>(R.id.tv_scale1)
            .font("NotoSansKR-Regular-Hestia.otf")

        findViewById<TextView>(R.id.tv_scale2)
            .font("NotoSansKR-Regular-Hestia.otf")

        findViewById<TextView>(R.id.tv_scale3)
            .font("NotoSansKR-Regular-Hestia.otf")

        findViewById<Button>(R.id.btn_apply).apply {
            font("NotoSansKR-Medium-Hestia.otf")
        }

        // Saved state wins after recreation so an unapplied pick survives rotation; with no
        // bundle, or a bundle lacking SCALE_TYPE, the stored preference is used, e.g. a stored 2
        // preselects btn_scale3.
        val scale = savedInstanceState?.getInt("SCALE_TYPE", PrefUtil.getInt("SETTING_SCALE"))
            ?: PrefUtil.getInt("SETTING_SCALE")

        findViewById<TextView>(R.id.tv_scale1).apply {
            scaleX = 1.0f
            scaleY = 1.0f
        }

        findViewById<TextView>(R.id.tv_scale2).apply {
            scaleX = 1.30f
            scaleY = 1.30f
        }

        findViewById<TextView>(R.id.tv_scale3).apply {
            scaleX = 1.50f
            scaleY = 1.50f
        }

        findViewById<FrameLayout>(R.id.btn_scale1).apply {
            setClickAnimationListener(this) {
                setScale(0)
            }
        }

        findViewById<FrameLayout>(R.id.btn_scale2).apply {
            setClickAnimationListener(this) {
                setScale(1)
            }
        }

        findViewById<FrameLayout>(R.id.btn_scale3).apply {
            setClickAnimationListener(this) {
                setScale(2)
            }
        }

        findViewById<ImageView>(R.id.btn_close)
            .setOnClickListener {
                // In the login flow MainActivity is started with the original type and TID, yet
                // CANCEL is still set for the caller.
                if (mLoginPorcess) {
                    startMainActivity()
                }
                setResult(RequestCodes.ResultCodes.CANCEL)
                finish()
            }

        findViewById<Button>(R.id.btn_apply).apply {
            setClickAnimationListener(this) {
                PrefUtil.write("SETTING_SCALE", mScaleType)
                finishSetting()
            }
        }

        // Runs last so all listeners exist; a value outside 0..2 tints no button but is still kept
        // as mScaleType and saved on apply.
        setScale(scale)
    }

    override fun onBackPressed() {
        if (mLoginPorcess) {
            startMainActivity()
        }
        setResult(RequestCodes.ResultCodes.CANCEL)
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ExtraKeys.LOGIN_TYPE, mLoginPorcess)
        outState.putString(ExtraKeys.TID, mStartTID)
        outState.putInt(ExtraKeys.TYPE, mStartType)
        outState.putInt("SCALE_TYPE", mScaleType)
    }

    fun setScale(scaleType: Int) {
        mScaleType = scaleType

        // Tints the button whose index equals scaleType with R.color.focus and clears the filter
        // on the others, so at most one appears selected.
        mArrayButtons.forEachIndexed { index, view ->
            if (scaleType == index) {
                ContextCompat.getColor(this, R.color.focus).apply {
                    tintColor(view.background, this)
                }
            } else {
                view.background.clearColorFilter()
            }
        }
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task instead of
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(ExtraKeys.TYPE, mStartType)
        intent.putExtra(ExtraKeys.TID, mStartTID)

        startActivity(intent)
    }

    fun finishSetting() {
        if (mLoginPorcess) {
            startMainActivity()
        } else {
            setResult(RequestCodes.ResultCodes.APP_RESTART)
        }

        finish()
    }
}
