/*
 * Registers this device's Firebase Cloud Messaging token with the backend and turns incoming
 * pushes into system notifications, in-app toasts or event bus posts. requestPushToken fetches the
 * token, passes it to updateToken for the server call, and subscribes to topics when the user
 * allows pushes; onNewToken reuses updateToken when the token changes. onMessageReceived maps the
 * data payload to a PushMessage, branches on its type and whether the app is in the foreground,
 * checks the stored user's push flag, and then calls showNotification. Every notification is
 * posted with id 1000, so a new one replaces the one before.
 */
package com.dalnolin.mmt.fcm

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import app.util.runOnUiThread
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt.application.Apps
import com.dalnolin.mmt.application.Keys
import com.dalnolin.mmt.network.model.CustomerData
import com.dalnolin.mmt.network.model.RequestSingleData
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import okhttp3.ResponseBody
import app.constants.ExtraKeys
import app.event.PushDismissEvent
import app.event.PushReceivedEvent
import com.dalnolin.mmt.fcm.PushMessage
import app.api.ApiCallback
import app.api.ApiClient
import app.util2.DebugLog
import app.util2.PrefUtil
import app.util2.StringUtil
import org.greenrobot.eventbus.EventBus
import com.dalnolin.mmt.application.ForegroundTracker
import app.dialog.SystemToastManager
import app.dialog.ToastManager
import java.net.HttpURLConnection
import java.net.URL

@SuppressLint("Registered")
class FCMListenerService : FirebaseMessagingService() {
	companion object {

		/**
		 * The listener gets true if fetching the token fails, so callers are not held up;
		 * otherwise its value comes from the server response in updateToken. Topics are subscribed
		 * right after the request is enqueued, whatever that response turns out to be.
		 */
		fun requestPushToken(context: Context, user: CustomerData, listener: ((Boolean) -> Unit)? = null) {
			FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
				if (!task.isSuccessful || task.result == null) {
					listener?.invoke(true)
					return@addOnCompleteListener
				}
				updateToken(context, task.result, listener)

				if (user.push) {
					FirebaseMessaging.getInstance().subscribeToTopic("notice")
					// The topic name is user.code, but it is only subscribed when artist is
					// non-empty.
					if (StringUtil.isNotEmpty(user.artist)) FirebaseMessaging.getInstance().subscribeToTopic(user.code)
				}
			}
		}

		fun updateToken(context: Context, token: String, listener: ((Boolean) -> Unit)? = null) {
			// If with() returns null, the safe calls skip the request and the listener is never
			// invoked.
			ApiClient.with()?.updatePushToken(RequestSingleData(token))?.enqueue(object : ApiCallback<ResponseBody>(context, false, false) {
				override fun onResponse(success: Boolean, response: ResponseBody?, error: String?) {
					// Only an error starting with "error_duplicate_account" yields false, and the
					// text after that prefix (else the local message) is shown as the toast. Any
					// other failure, or success, yields true.
					if ((error?:"").startsWith("error_duplicate_account")) {
						// For example, "error_duplicate_accountAlready linked" shows "Already
						// linked", while a bare "error_duplicate_account" leaves an empty string
						// and falls back to the local resource text.
						val err = error?.replace("error_duplicate_account", "")?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.error_duplicate_account_local)
						context.runOnUiThread {
							ToastManager.show(context, err)
							listener?.invoke(false)
						}
					} else {
						listener?.invoke(true)
					}
				}
			})
		}

		/**
		 * showNotification always posts with id 1000, so that is the id that removes its
		 * notification.
		 */
		fun cancelNotification(context: Context, id: Int) {
			val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			manager.cancel(id)
		}
	}

	/**
	 * No listener is passed, so the server result is ignored here.
	 */
	override fun onNewToken(token: String) {
		updateToken(this, token)
		DebugLog("UPDATE PUSH TOKEN $token")
	}

	@SuppressLint("CheckResult")
	fun showNotification(context: Context, intent: Intent, title: String?, body: String?, img: String?) {
		val channelId = getString(R.string.default_notification_channel_id)
		// NEW_TASK together with CLEAR_TASK makes a tap clear the existing task and start
		// IntroActivity fresh.
		intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
		val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
		// Waits 0 ms, vibrates 400 ms, pauses 100 ms, then vibrates 100 ms.
		val v = longArrayOf(0, 400, 100, 100)

		// API 31 and later require a mutability flag. The fixed request code 1000 with
		// FLAG_UPDATE_CURRENT makes each new intent's extras replace the previous ones.
		val pendingIntent =
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
			else
				PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT)

		// Blocking network download on the calling thread; a null URL gives no large icon.
		val fitImg = getBitmapfromUrl(img)

		val notificationBuilder = NotificationCompat.Builder(this, channelId).apply {
			setContentTitle(title)
			setContentText(body)
			setSmallIcon(R.drawable.ic_notification)
			setLargeIcon(fitImg)
			setAutoCancel(true)
			setDefaults(NotificationCompat.DEFAULT_SOUND)
			setWhen(System.currentTimeMillis())
			setContentIntent(pendingIntent)
			setVibrate(v)
			setSound(sound)
		}
		val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val channel = NotificationChannel(
				channelId,
				getString(R.string.default_notification_channel_name),
				NotificationManager.IMPORTANCE_DEFAULT
			)
			channel.enableLights(true)
			channel.lightColor = getColor(R.color.colorPrimary)
			channel.setShowBadge(true)
			val att = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
			channel.enableVibration(true)
			channel.vibrationPattern = v
			channel.setSound(sound, att)
			notificationManager.createNotificationChannel(channel)
		}

		notificationManager.notify(1000, notificationBuilder.build())
	}

	/**
	 * Returns null for a null URL and for any connection, stream or decode failure; the connection
	 * is always disconnected.
	 */
	fun getBitmapfromUrl(imageUrl: String?): Bitmap? {
		if (imageUrl == null) return null
		var connection: HttpURLConnection? = null
		return try {
			val url = URL(imageUrl)
			connection = url.openConnection() as HttpURLConnection
			connection.doInput = true
			connection.connect()
			val input = connection.inputStream
			input.use { BitmapFactory.decodeStream(it) }
		} catch (e: Exception) {
			e.printStackTrace()
			null
		} finally {
			connection?.disconnect()
		}
	}

	override fun onMessageReceived(message: RemoteMessage) {
		val pushInForeground = ForegroundTracker.get(application).isForeground
		val intent = Intent(this, IntroActivity::class.java)
		var isPushByType = false
		var pushData: PushMessage? = null

		if (message.data.isNotEmpty()) {
			DebugLog("push data !! " + message.data)

			val json = Gson().toJson(message.data)
			pushData = Gson().fromJson(json, PushMessage::class.java)

			// When Keys.aKey is empty, the whole message is dropped, including any notification
			// payload.
			if (StringUtil.isEmpty(Keys.aKey)) return

			// Types 1 and 6, type 3 in the background, and types without a branch continue to the
			// push-flag check below.
			when (pushData.type) {
				1, 6 -> {
					if (pushInForeground) {
						runOnUiThread { SystemToastManager.show(this, pushData.title, pushData.body) }
					}
				}
				2 -> {
					if (pushInForeground) {
						EventBus.getDefault().post(PushReceivedEvent())
						// In the foreground, a non-null Apps.inquiry stops here. Otherwise
						// isPushByType lets the notification skip the user's push setting.
						if (Apps.inquiry != null) return
					}
					intent.putExtra(ExtraKeys.TYPE, pushData.type)
					isPushByType = true
				}
				3 -> {
					if (pushInForeground) {
						EventBus.getDefault().post(PushDismissEvent())
						return
					}
				}
				4 -> {
					intent.putExtra(ExtraKeys.TYPE, pushData.type)
					if (pushInForeground) {
						runOnUiThread { SystemToastManager.show(this, pushData.title, pushData.body) }
					}
					// Type 4 always notifies, even in the foreground, without checking the user's
					// push flag.
					showNotification(this, intent, pushData.title, pushData.body, null)
					return
				}
				5 -> {
					if (pushInForeground) {
						runOnUiThread { SystemToastManager.show(this, pushData.title, pushData.body) }
					}
					// Type 5 never posts a notification.
					return
				}
				7, 8 -> {
					intent.putExtra(ExtraKeys.TYPE, pushData.type)
					pushData.tid?.let { tid -> intent.putExtra(ExtraKeys.TID, tid) }
					showNotification(this, intent, pushData.title, pushData.body, null)
					return
				}
				9 -> {
					showNotification(this, intent, pushData.title, pushData.body, null)
					return
				}
			}


		}
		// If no stored user exists, the check is skipped and the notification is shown. A user
		// JSON that fails to parse, or has push off, suppresses it.
		val userString = PrefUtil.getString("USER_DATA")
		// 이 경우엔 푸쉬 표시를 해야하는 지 통과 여부를 따짐
		if (!isPushByType && StringUtil.isNotEmpty(userString)) {
			try {
				val who = Gson().fromJson(userString, CustomerData::class.java) ?: return
				if (!who.push) return
			} catch (e: Exception) {
				return
			}
		}

		// A data payload that gets this far is always shown without an image.
		if (pushData != null)			showNotification(this, intent, pushData.title, pushData.body, null)

		// If a notification payload is also present, it is shown as well, and it replaces the data
		// notification because both use id 1000.
		message.notification?.let {
			showNotification(this, intent, it.title, it.body, it.imageUrl?.toString())
		}
	}
}
