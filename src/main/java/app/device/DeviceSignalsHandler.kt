/*
 * Routes method-channel calls from MainActivity to device probes and answers each through a
 * ResultCallback with success, fail or notImplemented. The constructor's kind fixes which calls an
 * instance serves. Kinds 0 to 2 each accept one method, and any other kind serves a set of
 * hardware, network, battery, store and fingerprint queries. Most branches answer on the calling
 * thread before returning. The integrity, TTS, sensor and fingerprint branches pass result to
 * listeners, posted tasks or worker threads, which answer it later.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.speech.tts.TextToSpeech
import android.webkit.WebSettings
import channel.MethodCall
import channel.MethodCallHandler
import channel.ResultCallback
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import net.pixelscan.check.MainActivity
import org.json.JSONObject
import runtime.TtsHolder
import runtime.TtsVoiceCollector
import java.util.Collections
import java.util.Locale

// Method-call handler for MainActivity; `kind` selects which group of calls it serves.
class DeviceSignalsHandler(private val activity: MainActivity, private val kind: Int) : MethodCallHandler {
  /**
   * Each kind answers only its own method names; any other name gets result.notImplemented().
   */
  override fun onMethodCall(call: MethodCall, result: ResultCallback) {
    // kind is read only here, on every call, so one instance always serves the same group for its
    // whole life.
    when (kind) {
      // If collectDebugInfo throws, the caller gets fail with COMPROMISE_ERROR and the exception
      // message, so the error doesn't escape onMethodCall.
      0 -> if (call.method == "getCompromiseSignals") {
        try {
          result.success(activity.collectDebugInfo())
        } catch (e: Exception) {
          result.fail("COMPROMISE_ERROR", e.message, null)
        }
      } else result.notImplemented()

      // Same pattern as kind 0: failures in collectAccessibilityInfo come back as
      // AUTOMATION_ERROR.
      1 -> if (call.method == "getAutomationSignals") {
        try {
          result.success(activity.collectAccessibilityInfo())
        } catch (e: Exception) {
          result.fail("AUTOMATION_ERROR", e.message, null)
        }
      } else result.notImplemented()

      2 -> if (call.method == "requestIntegrityToken") {
        // The "nonce" argument may come in a Map or a JSONObject.
        val arguments = call.arguments
        // Null arguments give a null nonce. Any other argument type throws ClassCastException out
        // of onMethodCall, and result is never answered.
        val nonceArg: Any? = when (arguments) {
          null -> null
          is Map<*, *> -> arguments["nonce"]
          is JSONObject -> arguments.opt("nonce")
          else -> throw ClassCastException()
        }
        // A non-String nonce also throws ClassCastException here. A missing or null one becomes
        // the empty string, which is still passed to setNonce.
        val nonce = nonceArg as String? ?: ""
        val applicationContext = activity.applicationContext
        // The library fails the request with -2 without the service, -14 without an enabled,
        // signature-verified Play Store of version 82380000 or later, and -13 for a nonce that
        // isn't URL-safe Base64 without wrapping. Each listener answers result on its own outcome.
        IntegrityManagerFactory.create(applicationContext)
          .requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
          .addOnSuccessListener(IntegrityTokenCallback(activity, result))
          .addOnFailureListener(IntegrityFailureListener(activity, result))
      } else result.notImplemented()

      else -> when (call.method) {
        "getHardwareInfo" -> result.success(
          mapOf(
            "cpuCores" to Runtime.getRuntime().availableProcessors(),
            "totalRamGb" to (
              (
                ActivityManager.MemoryInfo()
                  .also {
                    (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(
                      it,
                    )
                  }.totalMem
                ) / 1_073_741_824.0
              ),
          ),
        )
        "getSimInfo" -> try {
          // Exceptions from collectTelephonyInfo are reported as SIM_INFO_ERROR rather than
          // thrown.
          result.success(activity.collectTelephonyInfo())
        } catch (e: Exception) {
          result.fail("SIM_INFO_ERROR", e.message, null)
        }

        "getWidevineLevel" -> Thread(CallbackTask(0, activity, result)).start()

        "getTtsVoices" -> {
          val collector = TtsVoiceCollector()
          val holder: TtsHolder<TextToSpeech> = TtsHolder()
          val handler = activity.mainHandler
          val shutdownTask = TtsShutdownTask(collector, holder, result)
          // The shutdown task is posted before the engine exists, which sets a 3000 ms deadline on
          // the main handler. The init listener gets this same task object.
          handler.postDelayed(shutdownTask, 3000)
          val listener: TextToSpeech.OnInitListener = TtsInitListener(activity, collector, shutdownTask, holder, result)
          // The engine reaches holder only after its constructor returns. The listener and
          // shutdown task therefore hold the shared holder, not the engine itself.
          holder.value = TextToSpeech(activity.applicationContext, listener)
        }

        "getHardwareFeatures" -> result.success(
          mapOf(
            "has_accelerometer" to activity.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER),
            "has_gyroscope" to activity.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE),
            "has_gps" to activity.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS),
            "has_camera" to activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY),
          ),
        )

        // Collects accelerometer samples and hands them to the probe task after 400 ms.
        "getSensorLiveness" -> {
          val sm = activity.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager
          val accel = sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER)
          // With no default accelerometer, the answer is a one-entry map with available set to
          // false, and no listener is registered.
          if (accel == null) {
            result.success(Collections.singletonMap("available", false))
          } else {
            val samples: ArrayList<Any?> = ArrayList<Any?>()
            val listener: android.hardware.SensorEventListener = SensorSampleListener(samples)
            // SensorSampleListener receives the shared samples list. The probe task gets the
            // manager, the listener and that list, so it runs with whatever the 400 ms window
            // gathered.
            sm.registerListener(listener, accel, android.hardware.SensorManager.SENSOR_DELAY_GAME)
            val handler = activity.mainHandler
            val probeTask: Runnable = DeviceProbeTask(sm, listener, samples, result, 1)
            handler.postDelayed(probeTask, 400)
          }
        }
        "hasBluetooth" -> result.success(activity.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))
        "hasTouchscreen" -> result.success(activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))

        "getConnectionType" -> {
          val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
          val caps = cm.getNetworkCapabilities(cm.activeNetwork)
          result.success(
            when {
              // A null capabilities object, such as when there is no active network, maps to
              // "none".
              caps == null -> "none"
              // Order decides ties. A network reporting both cellular and wifi transports answers
              // "cellular" because that check comes first.
              caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
              caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
              caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
              else -> "other"
            },
          )
        }

        // Reads the sticky battery broadcast synchronously.
        "getBatteryInfo" -> {
          // Passing a null receiver returns the current sticky battery intent without registering
          // anything. If it is null, level, scale and status fall back to -1 and present to true.
          val batteryIntent = activity.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
          val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
          val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
          val status = batteryIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
          // Both charging and full count as charging. Any other status, including -1, gives false.
          val charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL
          // Integer arithmetic truncates: level 33 with scale 70 gives 3300 / 70 = 47. A scale of
          // 0 or -1 yields -1 instead of a division by zero.
          val levelPct = if (scale > 0) (level * 100 / scale) else -1
          val present = batteryIntent?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true) ?: true
          result.success(
            mapOf(
              "isCharging" to charging,
              "levelPct" to levelPct,
              "present" to present,
            ),
          )
        }

        // Reads the default WebView user agent and the audio output sample rate,
        // then continues on a worker thread.
        "getFingerprintSignals" -> {
          val realUserAgent = WebSettings.getDefaultUserAgent(activity)
          val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
          val sampleRateProperty = audioManager.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
          // The property is a string. A null or non-numeric value leaves outputSampleRate null.
          val outputSampleRate = sampleRateProperty?.toIntOrNull()
          // The user agent and sample rate are read on the calling thread, and the worker only
          // receives the values. The sensor branch uses the same task type with 1 as its last
          // argument.
          Thread(DeviceProbeTask(activity, outputSampleRate, realUserAgent, result, 0)).start()
        }

        "getBrandStoreInfo" -> {
          // Locale.ROOT keeps the lowercase brand key independent of the device's language rules.
          val brand = Build.BRAND.lowercase(Locale.ROOT)
          val expectedPackages: List<String>? = MainActivity.marketInstallers.get(brand)
          if (expectedPackages == null) {
            result.success(
              mapOf("brand" to brand, "checked" to false),
            )
            // Brands without an entry answer checked=false and leave onMethodCall here, so no
            // package lookup runs.
            return
          }
          // Packages are checked in list order and the first installed one wins. If none is
          // installed, installed_store is null and store_installed is false.
          val foundPkg = expectedPackages.firstOrNull { activity.isPackageInstalled(it) }
          result.success(
            mapOf(
              "brand" to brand,
              "checked" to true,
              "expected_packages" to expectedPackages,
              "installed_store" to foundPkg,
              "store_installed" to (foundPkg != null),
            ),
          )
        }

        else -> result.notImplemented()
      }
    }
  }
}
