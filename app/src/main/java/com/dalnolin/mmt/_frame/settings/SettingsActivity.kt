/*
 * Shows the settings list, rebuilt by setData from the session nickname and the stored
 * SETTING_SCALE value. setData runs on each resume, on pull-to-refresh and whenever the adapter
 * invokes its callback. Account details come from one request made in initActivity and reach the
 * adapter apart from the rows. A child screen returning APP_RESTART makes this screen pass the
 * same code to its own caller and close.
 */
package com.dalnolin.mmt._frame.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiCallback
import app.api.ApiClient
import app.base.AnimatedActivity
import app.constants.RequestCodes
import app.loading.LoadingDialog
import app.session.UserSession
import app.settings.SettingsAdapter
import app.util2.PrefUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.settings.model.SectionSettings
import com.dalnolin.mmt._frame.settings.model.SectionType
import com.dalnolin.mmt.common.custom.CustomSwipeRefreshLayout
import com.dalnolin.mmt.network.model.AccountData

class SettingsActivity : AnimatedActivity(R.layout.activity_default_list) {

    companion object {
        /**
         * Starts for a result so the caller can react to APP_RESTART; no extras are needed.
         */
        fun open(
            context: AnimatedActivity
        ) {
            val bundle = Bundle()
            Intent(context, SettingsActivity::class.java).putExtras(bundle)

            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtras(bundle)

            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    /**
     * Assigned in initActivity; setData and the account callback both touch it, so neither may run
     * before that.
     */
    lateinit var mAdapter: SettingsAdapter

    override fun initActivity(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.btn_close)
            .setOnClickListener { onCloseClick(it) }

        findViewById<TextView>(R.id.tv_title)
            .apply { text = getString(R.string.title_settings) }

        // The lambda rebuilds all rows whenever the adapter calls it.
        mAdapter = SettingsAdapter(mContext) {
            setData(true)
        }

        findViewById<RecyclerView>(R.id.list).apply {
            adapter = mAdapter
            // With no item animator, the full-list notifyDataSetChanged calls redraw without
            // animations.
            itemAnimator = null
        }

        findViewById<View>(R.id.layout_loading)?.visibility = View.GONE

        findViewById<CustomSwipeRefreshLayout>(R.id.swipe)
            ?.setOnRefreshListener { onRefresh() }

        getAccountInfo()
    }

    override fun onResume() {
        super.onResume()

        // Rebuilding on every resume picks up values changed by other screens, such as a new
        // SETTING_SCALE, when the user comes back.
        setData(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Propagates APP_RESTART upward whatever the requestCode, so a restart request from any
        // child closes this screen too.
        if (resultCode == RequestCodes.ResultCodes.APP_RESTART) {
            setResult(RequestCodes.ResultCodes.APP_RESTART)
            finish()
        }
    }

    /**
     * Finishes without setting a result.
     */
    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onRefresh() {
        findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.apply {
            isRefreshing = true
        }

        setData(true)
    }

    fun getAccountInfo() {
        LoadingDialog.show(mContext)

        // The dialog is hidden in onResponse; a null response leaves the adapter's account
        // unchanged. Refresh does not repeat this request.
        ApiClient.with()
            ?.requestAccountData()
            ?.enqueue(object : ApiCallback<AccountData>(mContext, true) {
                override fun onResponse(status: Boolean, response: AccountData?, message: String?) {
                    LoadingDialog.hide()

                    response?.let {
                        mAdapter.mAccount = it
                        mAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    fun setData(notifyDataSetChanged: Boolean) {
        // Clears first so repeated calls never duplicate rows; the flag lets the cleared list be
        // shown before rebuilding.
        mAdapter.clear()

        if (notifyDataSetChanged) {
            mAdapter.notifyDataSetChanged()
        }

        val settingArray = arrayListOf<SectionSettings>()

        val nickName = UserSession.get().nick
        val nickTitle = getString(R.string.setting_nick)
        settingArray.add(SectionSettings("nick", nickTitle, nickName, type = SectionType.TEXT))

        val scale = PrefUtil.getInt("SETTING_SCALE")
        // Maps the index ScaleActivity stores: 1 gives tv_scale2, 2 gives tv_scale3, and 0 or any
        // other value falls back to tv_scale, e.g. a stored 5 shows the default label.
        val scaleName = when (scale) {
            1 -> getString(R.string.tv_scale2)
            2 -> getString(R.string.tv_scale3)
            else -> getString(R.string.tv_scale)
        }
        val scaleTitle = getString(R.string.setting_scale)
        settingArray.add(SectionSettings("scale", scaleTitle, scaleName, type = SectionType.TEXT))

        val pushTitle = getString(R.string.setting_push)
        // Switch rows get no value argument here.
        settingArray.add(SectionSettings("push", pushTitle, type = SectionType.SWITH))

        pushTitle.let {
            val vibeTitle = getString(R.string.setting_vibe)
            settingArray.add(SectionSettings("vibe", vibeTitle, type = SectionType.SWITH))
        }

        val policy1Title = getString(R.string.setting_policy_1)
        settingArray.add(
            SectionSettings(
                "policy1",
                policy1Title,
                type = SectionType.TEXT
            )
        )

        val policy2Title = getString(R.string.setting_policy_2)
        settingArray.add(
            SectionSettings(
                "policy2",
                policy2Title,
                type = SectionType.TEXT
            )
        )

        val oslTitle = getString(R.string.setting_osl)
        settingArray.add(SectionSettings("osl", oslTitle, type = SectionType.TEXT))

        // The version text is a fixed string, not read from the installed package.
        val version = getString(R.string.setting_version)
        settingArray.add(
            SectionSettings(
                "version",
                version,
                "1.08.05",
                type = SectionType.TEXT
            )
        )

        val accountTitle = getString(R.string.setting_account)
        settingArray.add(SectionSettings("account", accountTitle, type = SectionType.ACCOUNT))

        val logoutTitle = getString(R.string.logout)
        settingArray.add(
            SectionSettings(
                "logout",
                logoutTitle,
                type = SectionType.BUTTON
            )
        )

        val unregisterTitle = getString(R.string.unregister)
        settingArray.add(
            SectionSettings(
                "unregister",
                unregisterTitle,
                type = SectionType.BUTTON
            )
        )

        // One notify after addAll redraws the whole rebuilt list.
        mAdapter.addAll(settingArray)
        mAdapter.notifyDataSetChanged()

        // Stops the spinner that onRefresh turned on; the resume and adapter-callback paths run
        // this too.
        findViewById<CustomSwipeRefreshLayout>(R.id.swipe)?.apply {
            isRefreshing = false
        }
    }
}
