package app.device

import B0.ListenerAdapter
import L.P_2
import N0.m_2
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
import android.util.Base64
import android.webkit.WebSettings
import androidx.datastore.preferences.protobuf.c0_2
import kotlin.jvm.internal.Ref
import net.pixelscan.check.MainActivity
import org.json.JSONObject
import u0.j_2
import v0.k_2
import java.util.Collections
import java.util.Locale

// Method-call handler for MainActivity; `kind` selects which group of calls it serves.
class DeviceSignalsHandler(private val activity: MainActivity, private val kind: Int) : k_2 {
  /**
   * Each kind answers only its own method names; any other name gets result.b().
   */
  override fun m(call: P_2, result: j_2) {
    when (kind) {
      0 -> if (call.g_3 == "getCompromiseSignals") {
        try {
          result.d(activity.collectDebugInfo())
        } catch (e: Exception) {
          // The exception message may be null, so the error can reach the caller without a
          // message.
          result.a("COMPROMISE_ERROR", e.message, null)
        }
      } else result.b()

      1 -> if (call.g_3 == "getAutomationSignals") {
        try {
          result.d(activity.collectAccessibilityInfo())
        } catch (e: Exception) {
          result.a("AUTOMATION_ERROR", e.message, null)
        }
      } else result.b()

      2 -> if (call.g_3 == "requestIntegrityToken") {
        // The "nonce" argument may come in a Map or a JSONObject.
        val arguments = call.h
        // Null arguments give an empty nonce. Any other argument type throws here, outside any
        // catch in this method.
        val nonceArg: Any? = when (arguments) {
          null -> null
          is Map<*, *> -> arguments["nonce"]
          is JSONObject -> arguments.opt("nonce")
          else -> throw ClassCastException()
        }
        // A missing or null "nonce" becomes "". A non-string value throws ClassCastException.
        val nonce = nonceArg as String? ?: ""
        val applicationContext = activity.applicationContext
        // Lazy init under a class lock, so concurrent calls build a single shared instance.
        val component = synchronized(e0.i_2::class.java) {
          if (e0.i_2.a == null) {
            val appContext = applicationContext.applicationContext
            e0.i_2.a = A.i_2(appContext ?: applicationContext)
          }
          e0.i_2.a
        }
        val integrityManager = (component.g as g0.g_2).b() as e0.b_2
        val tokenRequest = e0.g_2(nonce)
        val integrityService = integrityManager.a
        val serviceConnection = integrityService.e
        val task: d0.e_2 = run {
          // Without a service connection the task is already failed with code -2, and no request
          // is sent.
          if (serviceConnection == null) {
            return@run c0_2.q(e0.a_2(-2, null))
          }
          val serviceContext = integrityService.c
          val versionCheckState = g0.f_2.a
          // Version of an enabled Play Store with verified signatures, 0 otherwise.
          var playStoreVersion = 0
          val packageInfo = try {
            serviceContext.packageManager.getPackageInfo("com.android.vending", 64)
          } catch (e: PackageManager.NameNotFoundException) {
            null
          }
          if (packageInfo != null) {
            val applicationInfo = packageInfo.applicationInfo
            if (applicationInfo != null && applicationInfo.enabled && g0.f_2.a(packageInfo.signatures)) {
              playStoreVersion = packageInfo.versionCode
            }
          }
          // Below this version, or with no enabled, signature-verified Play Store, the task fails
          // with code -14.
          if (playStoreVersion < 82380000) {
            return@run c0_2.q(e0.a_2(-14, null))
          }
          // The nonce must be URL-safe Base64 with no line wrapping. Malformed input fails the
          // task with code -13 and carries the exception.
          val nonceBytes = try {
            Base64.decode(tokenRequest.a, Base64.URL_SAFE or Base64.NO_WRAP)
          } catch (e: IllegalArgumentException) {
            return@run c0_2.q(e0.a_2(-13, e))
          }
          integrityService.a.a("requestIntegrityToken(%s)", tokenRequest)
          val completionSource = d0.a_2()
          val requestTask = e0.c_2(integrityService, completionSource, nonceBytes, completionSource, tokenRequest)
          // The request runs on the connection's handler. The returned task completes through
          // completionSource.
          serviceConnection.a().post(g0.s(serviceConnection, completionSource, completionSource, requestTask))
          completionSource.a
        }
        // Success and failure listeners for the token task.
        val tokenCallback = IntegrityTokenCallback(activity, result)
        // Both listeners use the same executor, and each one answers result on its own outcome.
        val successListener = ListenerAdapter(tokenCallback)
        val executor = d0.b_2.a
        (task.c as d0.d_2).b(d0.c_2(executor, successListener))
        task.d()
        val failureListener = IntegrityFailureListener(activity, result)
        (task.c as d0.d_2).b(d0.c_2(executor, failureListener))
        task.d()
      } else result.b()

      else -> when (call.g_3) {
        "getHardwareInfo" -> result.d(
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
          result.d(activity.collectTelephonyInfo())
        } catch (e: Exception) {
          result.a("SIM_INFO_ERROR", e.message, null)
        }

        "getWidevineLevel" -> Thread(CallbackTask(0, activity, result)).start()

        "getTtsVoices" -> {
          val collector = m_2()
          val holder: Ref.ObjectRef<TextToSpeech> = Ref.ObjectRef()
          val handler = activity.mainHandler
          val shutdownTask = TtsShutdownTask(collector, holder, result)
          // The shutdown is posted before the engine exists, so it still fires if init never calls
          // back. The holder lets both tasks reach the engine assigned below.
          handler.postDelayed(shutdownTask, 3000)
          val listener: TextToSpeech.OnInitListener = TtsInitListener(activity, collector, shutdownTask, holder, result)
          holder.element = TextToSpeech(activity.applicationContext, listener)
        }

        "getHardwareFeatures" -> result.d(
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
          if (accel == null) {
            result.d(Collections.singletonMap("available", false))
          } else {
            val samples: MutableList<Any?> = ArrayList<Any?>()
            val listener: android.hardware.SensorEventListener = SensorSampleListener(samples)
            // The listener stays registered until the probe task runs, which is why it receives sm
            // and listener.
            sm.registerListener(listener, accel, android.hardware.SensorManager.SENSOR_DELAY_GAME)
            val handler = activity.mainHandler
            val probeTask: Runnable = DeviceProbeTask(sm, listener, samples, result, 1)
            handler.postDelayed(probeTask, 400)
          }
        }
        "hasBluetooth" -> result.d(activity.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))
        "hasTouchscreen" -> result.d(activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))

        "getConnectionType" -> {
          val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
          val caps = cm.getNetworkCapabilities(cm.activeNetwork)
          result.d(
            when {
              caps == null -> "none"
              // Cellular is tested before wifi, so a network with both transports reports
              // "cellular".
              caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
              caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
              caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
              else -> "other"
            },
          )
        }

        // Reads the sticky battery broadcast synchronously.
        "getBatteryInfo" -> {
          // A null receiver only returns the sticky intent and registers nothing. If it is null,
          // level, scale and status fall back to -1 and present falls back to true.
          val batteryIntent = activity.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
          val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
          val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
          val status = batteryIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
          // A full battery also counts as charging.
          val charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL
          // Integer division truncates: level 150 with scale 200 gives 75, and level 1 with scale
          // 3 gives 33. An unknown scale gives -1.
          val levelPct = if (scale > 0) (level * 100 / scale) else -1
          val present = batteryIntent?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true) ?: true
          result.d(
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
          // The user agent is read on the calling thread before the work moves to the worker.
          val realUserAgent = WebSettings.getDefaultUserAgent(activity)
          val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
          val oosRaw = audioManager.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
          // A missing or non-numeric property becomes null.
          val outputSampleRate = oosRaw?.toIntOrNull()
          Thread(DeviceProbeTask(activity, outputSampleRate, realUserAgent, result, 0)).start()
        }

        "getBrandStoreInfo" -> {
          // Locale.ROOT keeps the lookup key independent of the device locale.
          val brand = Build.BRAND.lowercase(Locale.ROOT)
          val expectedPackages: List<String>? = MainActivity.marketInstallers.get(brand)
          if (expectedPackages == null) {
            result.d(
              mapOf("brand" to brand, "checked" to false),
            )
            return
          }
          // The first installed package in list order wins. The result is null when none is
          // installed.
          val foundPkg = expectedPackages.firstOrNull { activity.isPackageInstalled(it) }
          result.d(
            mapOf(
              "brand" to brand,
              "checked" to true,
              "expected_packages" to expectedPackages,
              "installed_store" to foundPkg,
              "store_installed" to (foundPkg != null),
            ),
          )
        }

        else -> result.b()
      }
    }
  }
}
