/*
 * Runs sign-in and, for new users, a four-step signup in a pager on the same screen. The Kakao
 * button supplies an id and email, and login passes the id to LoginLauncher: SUCCESS closes the
 * screen, while SIGNUP stores the id and email in SignupViewModel and shows the first step. The
 * steps move the pager by posting events, and showStep switches between the sign-in panel and the
 * pager, with any step below 0 bringing the panel back. When the last step asks to start the app,
 * login runs again with the stored id.
 */
package com.dalnolin.mmt._frame.entry.login

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.base.AnimatedActivity
import app.event.NavigationEvent
import app.event.SignupEvent
import app.fragment.BaseListFragment
import app.home.TabPagerAdapter
import app.login.KakaoLoginManager
import app.login2.LoginLauncher
import app.signup.SignupCompleteFragment
import app.signup.SignupDetailFragment
import app.signup.SignupNicknameFragment
import app.signup.SignupTermsFragment
import app.user.SignupViewModel
import app.util.setClickAnimationListener
import com.dalnolin.mmt.R
import com.dalnolin.mmt.common.custom.CustomLockViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Sign-in with Kakao, then LoginLauncher with the Kakao id. An id without an account goes through
 * the signup steps (terms, gender and age, nickname, done), which move this screen on with
 * SignupEvent (0 back, 1 next, 3 leave) and NavigationEvent (0 back, 1 next, 2 start the app).
 */
class LoginActivity : AnimatedActivity(R.layout.activity_login) {

    /**
     * Page order of the pager; showStep indexes this list with the pager position, so the two must
     * stay in the same order.
     */
    val mSteps = arrayListOf<BaseListFragment>(
        SignupTermsFragment(), SignupDetailFragment(), SignupNicknameFragment(), SignupCompleteFragment()
    )
    /**
     * Created on first use from a provider scoped to this activity; login fills it before the
     * first step is shown.
     */
    val mSignupVM: SignupViewModel by lazy { ViewModelProvider(this).get(SignupViewModel::class.java) }
    lateinit var mPager: CustomLockViewPager

    override fun initActivity(savedInstanceState: Bundle?) {
        mPager = findViewById(R.id.pager)
        mPager.adapter = TabPagerAdapter(this, mSteps)
        findViewById<View>(R.id.btn_kakao).setClickAnimationListener {
            KakaoLoginManager(mContext) { id, email -> login(id, email) }.startLogin()
        }
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * email is kept only for signup, and LoginLauncher gets the id alone; results other than
     * SUCCESS and SIGNUP leave the screen as it is.
     */
    fun login(uid: String?, email: String?) {
        LoginLauncher.start(mContext, uid, listener = object : LoginLauncher.LoginListener {
            override fun onResult(result: LoginLauncher.LoginResult) {
                when (result) {
                    LoginLauncher.LoginResult.SUCCESS -> finish()
                    LoginLauncher.LoginResult.SIGNUP -> {
                        mSignupVM.uid = uid ?: ""
                        mSignupVM.email = email ?: ""
                        mSignupVM.atype = 1
                        showStep(0)
                    }
                    else -> {}
                }
            }
        })
    }

    /** Shows signup step [step]; below the first step the sign-in panel comes back. */
    fun showStep(step: Int) {
        // For example, going back from step 0 gives -1, which hides the pager and shows the
        // sign-in panel again.
        val signing = step >= 0
        findViewById<View>(R.id.layout_login).visibility = if (signing) View.GONE else View.VISIBLE
        mPager.visibility = if (signing) View.VISIBLE else View.GONE
        if (!signing) return
        mPager.currentItem = step
        // Posted so it runs after the page change, and only once the step's fragment has a view.
        mPager.post { mSteps[step].view?.let { mSteps[step].visibleFragment(true) } }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignupEvent(event: SignupEvent) {
        when (event.type) {
            0 -> showStep(mPager.currentItem - 1)
            1 -> showStep(mPager.currentItem + 1)
            // Type 3 returns to the sign-in panel from whatever step is current.
            3 -> showStep(-1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNavigationEvent(event: NavigationEvent) {
        when (event.type) {
            0 -> showStep(mPager.currentItem - 1)
            1 -> showStep(mPager.currentItem + 1)
            // Reruns login with the stored id, so a SUCCESS result closes this screen.
            2 -> login(mSignupVM.uid, mSignupVM.email)
        }
    }
}
