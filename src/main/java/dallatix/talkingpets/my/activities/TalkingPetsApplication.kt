/*
 * Runs app-wide startup, in an order that matters. On API 28+ it gives a secondary process its own
 * WebView data directory. It then builds the metrica config and stops early unless ConsentGate
 * allows it. Otherwise it sets night mode, defines the AppsFlyer conversion listener, starts
 * AppLovin and builds the analyst from Facebook, AppsFlyer and metrica. Last, it initializes error
 * reporting, ads and preferences and creates the storage directory. The listener must be assigned
 * before createAnalyst runs, because createAnalyst reads the lateinit conversionListener field.
 */
package dallatix.talkingpets.my.activities

import analytics.Analyst
import analytics.AnalystImpl
import android.app.ActivityManager
import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import appsflyerconfig.AppsFlyerConfig
import appsflyertracker.AppsFlyerTracker
import bootstrap.AdsBootstrap
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.appsflyer.AppsFlyerConversionListener
import facebookconfig.FacebookConfig
import facebooktracker.FacebookTracker
import metrica.ConsentGate
import metrica.MetricaConfig
import dallatix.talkingpets.my.R
import tracking.TrackerConfig
import tracking.TrackerConfigBuilder
import utils.AppPreferences
import utils.ErrorReporter
import utils.StorageUtils
import java.io.File

class TalkingPetsApplication : Application() {
    val logTag = "AppsFlyerTest"
    lateinit var tracker: TrackerConfig
    lateinit var analyst: Analyst
    /**
     * Assigned only in onConversionDataSuccess, so reading it before conversion data arrives
     * throws UninitializedPropertyAccessException.
     */
    lateinit var afStatus: String
    lateinit var conversionListener: AppsFlyerConversionListener

    companion object {}


    private fun applyNightMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.getSystemService(this, UiModeManager::class.java)?.let { uiModeManager ->
                Log.d("TalkingPetsApplication", "setApplicationNightMode")
                uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES)
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
    }

    /**
     * Finds the running process whose pid matches this one and returns its name. Returns null for
     * a null context or when no entry matches.
     */
    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        (context.getSystemService(ACTIVITY_SERVICE) as ActivityManager).apply {
            runningAppProcesses.forEach { processInfo ->
                if (processInfo.pid == Process.myPid()) return processInfo.processName
            }
        }
        return null
    }

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val process = getProcessName(this)
            // The main process is named after the package, so only secondary processes such as
            // "pkg:remote" get a suffix. WebView does not allow two processes to share one data
            // directory.
            if (packageName != process && process != null) {
                WebView.setDataDirectorySuffix(process)
            }
        }

        val metricaConfig = MetricaConfig(this, getString(R.string.app_metrica_id))
        // When consent is denied, nothing below runs: the listener, AppLovin, analyst, error
        // reporter and storage directory are all left unset.
        if (!ConsentGate.isAllowed(this)) return

        applyNightMode()
        val appPreferences = AppPreferences.getInstance(this)

        // Must be assigned before createAnalyst, which passes it into AppsFlyerConfig.
        conversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                for (attrName in conversionData.keys) Log.d(logTag,"Conversion attribute: " + attrName + " = " + conversionData[attrName])
                // The !! here throws NullPointerException when af_status or is_first_launch is
                // absent from the payload.
                afStatus = conversionData["af_status"]!!.toString()
                // The paid flag is set only on first launch. For example, {is_first_launch=true,
                // af_adset=OB_paid} marks the user as paid. The same payload with
                // is_first_launch=false changes nothing. Either matching key is enough.
                if (conversionData["is_first_launch"]!!.toString() == "true") {
                    if (conversionData.containsKey("onboarding_type")) {
                        if (conversionData["onboarding_type"]!! == "IsPaidUser") {
                            appPreferences.setPaidUser(true)
                        }
                    }
                    if (conversionData.containsKey("af_adset")) {
                        if (conversionData["af_adset"]!! == "OB_paid") {
                            appPreferences.setPaidUser(true)
                        }
                    }
                }
            }

            override fun onConversionDataFail(errorMessage: String) {
                Log.d("LOG_TAG", "error getting conversion data: $errorMessage")
            }

            override fun onAppOpenAttribution(attributionData: Map<String, String>) {
                for (attrName in attributionData.keys) {
                    Log.d("LOG_TAG", "attribute: $attrName = " + attributionData[attrName].toString())
                }
            }

            override fun onAttributionFailure(errorMessage: String) {
                Log.d("LOG_TAG", "error onAttributionFailure : $errorMessage")
            }
        }

        AppLovinSdk.getInstance(this).mediationProvider = "max"
        AppLovinSdk.initializeSdk(this) { configuration: AppLovinSdkConfiguration ->
            onAppLovinInitialized(configuration)
        }

        if (ConsentGate.isAllowed(this)) {
            analyst = createAnalyst(metricaConfig)
        }

        ErrorReporter.init(applicationContext)
        AdsBootstrap(this)
        AppPreferences.getInstance(applicationContext)
        // A null path skips this step. mkdirs runs only when the path is not already a directory.
        StorageUtils.getPath(applicationContext)?.let { path ->
            File(path).takeIf { it.isDirectory.not() }?.mkdirs()
        }
    }

    private fun onAppLovinInitialized(configuration: AppLovinSdkConfiguration) {
    }

    private fun createAnalyst(metricaConfig: MetricaConfig): Analyst {
        // The built config is also kept in the tracker field, so it stays reachable after startup.
        tracker = TrackerConfigBuilder()
            .addTracker(
                FacebookTracker(
                    FacebookConfig(
                        this,
                        getString(R.string.facebook_app_id)
                    )
                )
            )
            .addTracker(
                AppsFlyerTracker(
                    AppsFlyerConfig(
                        this,
                        getString(R.string.appsflyer_id),
                        conversionListener
                    )
                )
            )
            .addConfig(metricaConfig)
            .build()
        return AnalystImpl(this, tracker).apply {
            start(false)
        }
    }
}
