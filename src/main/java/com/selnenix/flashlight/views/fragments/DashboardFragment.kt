/*
 * The fragment runs a flashlight dashboard: it shows the battery level, wires each button to
 * FlashLightUtil and DashboardViewModel, and turns horizontal drags on a strobe scroller into a
 * strobe speed from 0 to 9. The mode flags are shared state across all handlers.
 * enableDisableButtons is where they are set together with the view model calls that stop the
 * strobe runner or switch clap and shake off, and with the button backgrounds. Each flash-mode
 * handler first turns the flash off, then picks a mode code for enableDisableButtons. Ads are
 * requested after the views are wired, and an interstitial is requested only when the
 * application's count is a multiple of 5.
 */
package com.selnenix.flashlight.views.fragments

import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.BatteryManager
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ToggleButton

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.selnenix.flashlight.MainApplication
import com.selnenix.flashlight.R
import com.selnenix.flashlight.utils.AppLog
import com.selnenix.flashlight.utils.FlashLightUtil
import com.selnenix.flashlight.utils.OnOneOffClickListener
import com.selnenix.flashlight.views.activities.BaseActivity
import com.selnenix.flashlight.views.activities.MainActivity
import com.selnenix.flashlight.views.customviews.BatteryView
import com.selnenix.flashlight.views.customviews.ObservableHorizontalScrollView
import com.selnenix.flashlight.views.viewmodel.DashboardViewModel

/**
 * Registers itself with MainActivity as the back-press listener at the end of onViewCreated, so
 * onBackpressed below is reached through the activity.
 */
class DashboardFragment : BaseFragment(), MainActivity.OnBackpressedListener {


    // Held by the fragment's view model store, which clears it when the fragment is destroyed.
    private val dashboardViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(DashboardViewModel::class.java) }
    /**
     * Mode flags. The power, clap and shake handlers read their own flag to choose between turning
     * that mode on (flag false) and switching everything off (flag true).
     */
    private var isPowerFlash = false
    private var isClapOn = false
    private var isScreenOn = false
    private var isStrobeOn = false
    private var isShakeOn = false
    /**
     * Current strobe speed step, kept between 0 and 9 by eventMotion; 0 means the strobe is off,
     * and the value also picks the ic_<n> drawable shown.
     */
    private var strobeTime = 1
    /**
     * Finger x at touch down, or at the last drag step that counted.
     */
    private var oldX = 0f
    /**
     * Pixels the finger must travel beyond oldX before a drag step counts.
     */
    private val limit = 80
    /**
     * Pixels the scroller moves per counted step.
     */
    private val scrollMoveAmount = 40


    /**
     * Makes the first touch down of a strobe session reset the other modes only once; cleared when
     * the speed drops back to 0 and by modes 0, 1 and 2 of enableDisableButtons.
     */
    private var onOnceCalled = false

    /**
     * The binding object is not kept; later code finds views through view!!, which works because
     * this root becomes the fragment's view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_dashboard, container, false)
        return binding.root
    }

    /**
     * Every step below looks views up through view!!, so they run here, after onCreateView has
     * returned the root.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bm = requireActivity().getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Remaining battery capacity as a percentage, passed straight to the battery view.
        val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        view.findViewById<BatteryView>(R.id.iv_battery_bg).setmLevel(batLevel)

        //Default all buttons off

        enableDisableButtons(5)

        // Handlers go in after the all-off reset, so the first tap on any toggle always sees every
        // flag false and takes its turn-on branch.
        handleClicks()

        loadAd()

        val mainApplication = requireActivity().application as MainApplication
        // For example, a count of 10 (or 0) requests the interstitial, while 7 does not.
        if (mainApplication.count % 5 == 0)
            loadInterstitialAd()

        (requireActivity() as MainActivity).setOnBackpressedListener(this)
    }

    //Handles all on click events
    private fun handleClicks() {

        //Co logo
        view!!.findViewById<Button>(R.id.btn_co_logo).setOnClickListener(object : OnOneOffClickListener() {
            override fun onOneClick(v: View) {
                dashboardViewModel.openingBrowser(requireActivity(), "http://maker.example/")
            }
        })

        //Share App link

        view!!.findViewById<ImageView>(R.id.iv_share).setOnClickListener(object : OnOneOffClickListener() {
            override fun onOneClick(v: View) {
                dashboardViewModel.shareThisApp(requireActivity(), "https://play.google.com/store/apps/details?id=com.selnenix.flashlight")
            }
        })

        view!!.findViewById<Button>(R.id.btn_look_at_near_logo).setOnClickListener(object : OnOneOffClickListener() {
            override fun onOneClick(v: View) {
                dashboardViewModel.openingBrowser(requireActivity(), "https://partner.example/")
            }
        })

        //Handle click power button
        view!!.findViewById<ToggleButton>(R.id.onOffFlashlight).setOnClickListener(object :OnOneOffClickListener(){
            // Because the flash is turned off first, the else branch only needs to reset flags and
            // backgrounds.
            override fun onOneClick(v: View) {
                FlashLightUtil.instance.turnFlashOff() //turn off if flash was already on.

                if(!isPowerFlash) {
                    enableDisableButtons(0)
                    // Runs after enableDisableButtons(0) has already stopped the strobe runner and
                    // switched clap and shake off in the view model.
                    dashboardViewModel.handlePowerButtonClick()

                }else{
                    enableDisableButtons(5)
                }
            }

        })

        //Handle shake on/of

        view!!.findViewById<ToggleButton>(R.id.tg_shake).setOnClickListener(object:OnOneOffClickListener(){
            override fun onOneClick(v: View) {

                FlashLightUtil.instance.turnFlashOff() //turn off if flash was already on.

                // A tap with shake already on falls to the else branch, which resets every mode
                // and tells the view model false.
                if(!isShakeOn) {

                    enableDisableButtons(2)
                    // isShakeOn is already true here, because enableDisableButtons(2) has just set
                    // it, so the view model receives true.
                    dashboardViewModel.handleShakeButtonClick(isShakeOn,requireActivity())

                }else{
                    enableDisableButtons(5)
                    dashboardViewModel.handleShakeButtonClick(false,requireActivity())
                }
            }

        })
        //Handle clap on/of
        view!!.findViewById<ToggleButton>(R.id.tg_clap).setOnClickListener(object:OnOneOffClickListener(){
            override fun onOneClick(v: View) {

                FlashLightUtil.instance.turnFlashOff() //turn off if flash was already on.

                if(!isClapOn) {
                    enableDisableButtons(1)
                    // As with shake, isClapOn has just been set to true by
                    // enableDisableButtons(1), so the view model receives true.
                    dashboardViewModel.handleClapClick(isClapOn,requireActivity())

                }else{
                    enableDisableButtons(5)
                    dashboardViewModel.handleClapClick(false,requireActivity())

                }
            }

        })
        //handle Magnifier click

        view!!.findViewById<AppCompatButton>(R.id.tg_magnifier).setOnClickListener(object : OnOneOffClickListener(){
            // Resets every mode and calls onDestroy on the flash helper before the activity loads
            // the magnifier fragment.
            override fun onOneClick(v: View) {
                FlashLightUtil.instance.turnFlashOff() //turn off if flash was already on.
                //Load magnifier frag
                enableDisableButtons(5)
                FlashLightUtil.instance.onDestroy()
                (requireActivity() as MainActivity).onLoadMagnifierFragment()

            }
        })
        //handle screen flash
        view!!.findViewById<ToggleButton>(R.id.tg_screen).setOnClickListener(object: OnOneOffClickListener(){
            // Unlike the other handlers, this one neither turns the flash off nor resets the
            // modes; it only replaces the content with FragmentScreenFlash under the tag
            // SCREENFLASH.
            override fun onOneClick(v: View) {
                (requireActivity() as BaseActivity).replaceFragment(R.id.cl_load_fragment, FragmentScreenFlash(), "SCREENFLASH", "DASHBOARD")
            }
        })




        // Returning true consumes every touch, so the scroll view never scrolls by itself; it
        // moves only through the scrollBy calls in eventMotion.
        view!!.findViewById<ObservableHorizontalScrollView>(R.id.iv_strobe_scroller).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        oldX = event.x

                        // The first touch down of a strobe session switches the other modes off;
                        // later touches skip this until onOnceCalled is cleared.
                        if(!onOnceCalled){
                            onOnceCalled = true
                            enableDisableButtons(5)
                        }
                    }
                    MotionEvent.ACTION_MOVE -> eventMotion(event)
                }
                return true
            }
        })
    }

    //Finds direction of scrolling and set strobe speed
    private fun eventMotion(event: MotionEvent) {

        // A step counts only once the finger has travelled more than limit (80 px) from oldX, and
        // oldX moves only when a step counts. For example, oldX 300 and x 210 differ by 90, so the
        // view scrolls 40 px and strobeTime rises by one. Each touch down sets oldX to where the
        // finger lands.
        if (Math.abs(oldX - event.x) > (limit)) {
            // A drag to the left scrolls the strip forward and raises the speed; a drag to the
            // right lowers it.
            if (oldX > event.x) {//moves to left
                view!!.findViewById<ObservableHorizontalScrollView>(R.id.iv_strobe_scroller).scrollBy(scrollMoveAmount, 0)
                strobeTime++
            } else {
                view!!.findViewById<ObservableHorizontalScrollView>(R.id.iv_strobe_scroller).scrollBy(scrollMoveAmount*-1, 0)
                strobeTime--
            }

            // oldX follows the finger only when a step counts, so a slow drag adds up until it
            // passes limit.
            oldX = event.x

            // Clamps after the step. For example, strobeTime 9 plus another left step becomes 10
            // and is set back to 9, and changeImage still runs with 9.
            if (strobeTime > 9) {
                strobeTime = 9
            }else if (strobeTime < 0) {
                strobeTime = 0
            }
            changeImage(strobeTime)
        }
    }


    /**
     * The only caller passes strobeTime as delay, so the drawable lookup by name (ic_0 to ic_9)
     * and the delay check use the same number.
     */
    private fun changeImage(delay: Int) {

        view!!.findViewById<ImageView>(R.id.iv_strobe_no).setBackground(requireActivity().getDrawable(requireActivity().resources.getIdentifier("ic_$strobeTime", "drawable", requireActivity().packageName)))

        // A speed of 0 ends the strobe session: the all-off reset stops the runner, and clearing
        // onOnceCalled lets the next touch down reset the modes again.
        if (delay != 0) {
            // The strobe runner starts on the first non-zero speed, while isStrobeOn is false.
            // Later speed changes pass the new delay to the running strobe.
            if (strobeTime > 0 && !isStrobeOn) {
                isStrobeOn = true
                dashboardViewModel.handleStrobeClick(delay)
            } else {
                dashboardViewModel.changeStrobeSpeed(delay)
            }
        } else {
            enableDisableButtons(5)
            onOnceCalled = false
        }
    }

    /**
     * 0 -> PowerFlash
     * 1 -> Clap
     * 2-> Shake
     * 3-> Screen
     * 4-> Strobe
     *5->All Off
     */
    private fun enableDisableButtons(i: Int) {
        // Any code other than 0 to 4 falls to the else branch, the all-off reset this fragment
        // calls with 5.
        when (i) {
            0 -> {
                isPowerFlash = true
                isClapOn = false
                isScreenOn = false
                isShakeOn = false
                isStrobeOn = false
                onOnceCalled = false

                // Power mode stops the strobe runner first, then switches clap and shake off.
                dashboardViewModel.stopStrobeRunner()
                // Power mode switches clap and shake off through the view model.
                dashboardViewModel.handleClapClick(isClapOn,requireActivity())
                dashboardViewModel.handleShakeButtonClick(isShakeOn,requireActivity())

                view!!.findViewById<ToggleButton>(R.id.onOffFlashlight).setBackgroundResource(R.drawable.power_btn_on)
                view!!.findViewById<ToggleButton>(R.id.tg_clap).setBackgroundResource(R.drawable.clap_off)
                view!!.findViewById<ToggleButton>(R.id.tg_shake).setBackgroundResource(R.drawable.shaking_btn_off)
                view!!.findViewById<AppCompatButton>(R.id.tg_magnifier).setBackgroundResource(R.drawable.mag_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_screen).setBackgroundResource(R.drawable.screen_btn_off)
            }

            1 -> {
                isPowerFlash = false
                isClapOn = true
                isScreenOn = false
                isShakeOn = false
                isStrobeOn = false
                onOnceCalled = false
                dashboardViewModel.stopStrobeRunner()
                // Clap mode switches shake off here; the clap handler itself calls handleClapClick
                // after this returns.
                dashboardViewModel.handleShakeButtonClick(isShakeOn,requireActivity())

                view!!.findViewById<ToggleButton>(R.id.onOffFlashlight).setBackgroundResource(R.drawable.power_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_clap).setBackgroundResource(R.drawable.clap_on)
                view!!.findViewById<ToggleButton>(R.id.tg_shake).setBackgroundResource(R.drawable.shaking_btn_off)
                view!!.findViewById<AppCompatButton>(R.id.tg_magnifier).setBackgroundResource(R.drawable.mag_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_screen).setBackgroundResource(R.drawable.screen_btn_off)
            }

            2 -> {
                isPowerFlash = false
                isClapOn = false
                isScreenOn = false
                isShakeOn = true
                isStrobeOn = false
                onOnceCalled = false
                dashboardViewModel.stopStrobeRunner()
                // Shake mode switches clap off here; the shake handler calls
                // handleShakeButtonClick after this returns.
                dashboardViewModel.handleClapClick(isClapOn,requireActivity())

                view!!.findViewById<ToggleButton>(R.id.onOffFlashlight).setBackgroundResource(R.drawable.power_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_clap).setBackgroundResource(R.drawable.clap_off)
                view!!.findViewById<ToggleButton>(R.id.tg_shake).setBackgroundResource(R.drawable.shaking_btn_on)
                view!!.findViewById<AppCompatButton>(R.id.tg_magnifier).setBackgroundResource(R.drawable.mag_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_screen).setBackgroundResource(R.drawable.screen_btn_off)
            }
            3 -> {
                isPowerFlash = false
                isClapOn = false
                isScreenOn = true
                isShakeOn = false
                isStrobeOn = false
                // Screen mode stops the strobe runner but makes no clap or shake call to the view
                // model.
                dashboardViewModel.stopStrobeRunner()

                view!!.findViewById<ToggleButton>(R.id.onOffFlashlight).setBackgroundResource(R.drawable.power_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_clap).setBackgroundResource(R.drawable.clap_off)
                view!!.findViewById<ToggleButton>(R.id.tg_shake).setBackgroundResource(R.drawable.shaking_btn_off)
                view!!.findViewById<AppCompatButton>(R.id.tg_magnifier).setBackgroundResource(R.drawable.mag_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_screen).setBackgroundResource(R.drawable.screen_btn_on)
            }

            // Strobe mode only sets flags and backgrounds; it does not stop the runner or make any
            // clap or shake call to the view model.
            4 -> {
                isPowerFlash = false
                isClapOn = false
                isScreenOn = false
                isShakeOn = false
                isStrobeOn = true

                view!!.findViewById<ToggleButton>(R.id.onOffFlashlight).setBackgroundResource(R.drawable.power_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_clap).setBackgroundResource(R.drawable.clap_off)
                view!!.findViewById<ToggleButton>(R.id.tg_shake).setBackgroundResource(R.drawable.shaking_btn_off)
                view!!.findViewById<AppCompatButton>(R.id.tg_magnifier).setBackgroundResource(R.drawable.mag_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_screen).setBackgroundResource(R.drawable.screen_btn_off)
            }

            else -> {
                isPowerFlash = false
                isClapOn = false
                isScreenOn = false
                isShakeOn = false
                isStrobeOn = false
                // The full reset: it stops the strobe runner and tells the view model to turn clap
                // and shake off, whatever their state was.
                dashboardViewModel.stopStrobeRunner()
                dashboardViewModel.handleClapClick(isClapOn,requireActivity())
                dashboardViewModel.handleShakeButtonClick(isShakeOn,requireActivity())


                view!!.findViewById<ToggleButton>(R.id.onOffFlashlight).setBackgroundResource(R.drawable.power_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_clap).setBackgroundResource(R.drawable.clap_off)
                view!!.findViewById<ToggleButton>(R.id.tg_shake).setBackgroundResource(R.drawable.shaking_btn_off)
                view!!.findViewById<AppCompatButton>(R.id.tg_magnifier).setBackgroundResource(R.drawable.mag_btn_off)
                view!!.findViewById<ToggleButton>(R.id.tg_screen).setBackgroundResource(R.drawable.screen_btn_off)
            }
        }


    }

    /**
     * Loads the banner in the layout's AdView; the listener only logs each ad event.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        view!!.findViewById<AdView>(R.id.ad_view).loadAd(adRequest)

        // The listener is attached after loadAd has been called on the same view.
        view!!.findViewById<AdView>(R.id.ad_view).adListener = object : AdListener() {

            override fun onAdLoaded() {
                AppLog.showLog("on Ad Loaded")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                AppLog.showLog("onAdFailedToLoad : $errorCode")

            }


            override fun onAdOpened() {
                AppLog.showLog("onAdOpened")
            }


            override fun onAdLeftApplication() {

                AppLog.showLog("onAdLeftApplication")
            }


            override fun onAdClosed() {
                AppLog.showLog("onAdClosed")
            }
        }
    }

    /**
     * Builds a fresh interstitial on each call, using the fragment's current activity as context.
     */
    private fun loadInterstitialAd() {

        val ad = InterstitialAd(activity)
        ad.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        ad.loadAd(AdRequest.Builder().build())

        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                AppLog.showLog("onAdLoaded")
                // The interstitial is shown as soon as it finishes loading, with no further
                // condition.
                ad.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // A failed load is only logged; nothing retries it.
                AppLog.showLog("onAdFailedToLoad : " + errorCode)
            }

            override fun onAdOpened() {
                AppLog.showLog("onAdOpened")
            }

            override fun onAdLeftApplication() {
                AppLog.showLog("onAdLeftApplication")
            }

            override fun onAdClosed() {
                AppLog.showLog("onAdClosed")
            }
        }
    }

    /**
     * Kills the app's own process, so no fragment pop or activity finish runs after it.
     */
    override fun onBackpressed() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }


}
