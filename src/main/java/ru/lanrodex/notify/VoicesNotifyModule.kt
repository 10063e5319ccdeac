/*
 * Exposes notification controls to JavaScript through a module whose define step registers seven
 * functions and returns "VoicesNotify". Five of them enter through trampoline methods, which read
 * their string arguments for a call id, always finish the reader in a finally block, and then call
 * the plain method. Work such as posting, removing or cancelling by channel goes to
 * NotificationWorker as callables built on the application context. A lockscreen flag is kept in
 * the "voices.notifications" preferences under "hideOnLockscreen".
 */
package ru.lanrodex.notify

import android.content.Context
import io.github.expo.modules.v2.Module
import io.github.expo.modules.v2.args.Trampoline
import io.github.expo.modules.v2.modules.ModuleBuilder
import io.github.expo.modules.v2.react.getAndroidContext
import io.github.expo.modules.v2.types.AnyType
import io.github.expo.modules.v2.types.CommonDescriptors
import io.github.expo.modules.v2.types.TypeDescriptor
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActionCallable
import unnamed.ChannelCancelCallable
import unnamed.NotificationHelper
import unnamed.NotificationMessage
import unnamed.NotificationWorker
import unnamed.StringUtils
import unnamed.SwitchCallable

class VoicesNotifyModule : Module() {
  /**
   * Cancels by tag with a direct NotificationWorker call instead of queuing a callable, as
   * cancelChannel does.
   */
  fun cancel(tag: String) {
    NotificationWorker.cancelNotification(getAndroidContext(), tag)
  }

  fun cancelChannel(channelId: String) {
    val context = getAndroidContext()
    NotificationWorker.execute(
      ChannelCancelCallable(
        0,
        context.applicationContext,
        channelId,
      ),
    )
  }

  /**
   * Reads one string for the call id, and finish runs even when reading throws, so cancelChannel
   * runs only after the reader is released.
   */
  fun `cancelChannel__trampoline$ExpoModulesV2`(callId: Int) {
    val arguments = Trampoline.arguments(callId)
    val channelId = try {
      arguments.nextString()
    } finally {
      arguments.finish()
    }
    cancelChannel(channelId)
  }

  fun `cancel__trampoline$ExpoModulesV2`(callId: Int) {
    val arguments = Trampoline.arguments(callId)
    val tag = try {
      arguments.nextString()
    } finally {
      arguments.finish()
    }
    cancel(tag)
  }

  // Registers each exported function with its argument types, return type and entry point.
  override fun `define$ExpoModulesV2`(builder: ModuleBuilder): String {
    val string = CommonDescriptors.STRING
    val bool = TypeDescriptor.Bool
    builder.function(
      "showMessage",
      arrayOf(AnyType(string, true)),
      AnyType(bool, false),
      "showMessage__trampoline\$ExpoModulesV2",
    )
    builder.function(
      "replied",
      arrayOf(AnyType(string, true), AnyType(string, true), AnyType(bool, false)),
      AnyType(bool, false),
      "replied__trampoline\$ExpoModulesV2",
    )
    builder.function(
      "cancel",
      arrayOf(AnyType(string, true)),
      AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
      "cancel__trampoline\$ExpoModulesV2",
    )
    builder.function(
      "cancelChannel",
      arrayOf(AnyType(string, true)),
      AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
      "cancelChannel__trampoline\$ExpoModulesV2",
    )
    builder.function(
      "removeMessage",
      arrayOf(AnyType(string, true), AnyType(string, true)),
      AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
      "removeMessage__trampoline\$ExpoModulesV2",
    )
    // These two name their own methods as entry points rather than trampolines, so they are called
    // directly with their declared parameters.
    builder.function(
      "lockscreenHidden",
      arrayOf(),
      AnyType(bool, false),
      "lockscreenHidden",
    )
    builder.function(
      "setLockscreenHidden",
      arrayOf(AnyType(bool, false)),
      AnyType(TypeDescriptor.Simple(Unit::class.java, false), false),
      "setLockscreenHidden",
    )
    return "VoicesNotify"
  }

  /**
   * Reads the same file and key that setLockscreenHidden writes, and returns false when the flag
   * was never set.
   */
  fun lockscreenHidden(): Boolean {
    val ctx = getAndroidContext()
    val pref = ctx.getSharedPreferences(
      "voices.notifications",
      Context.MODE_PRIVATE,
    )
    return pref.getBoolean("hideOnLockscreen", false)
  }

  /**
   * Queues a SwitchCallable carrying both ids together with the fixed argument 6.
   */
  fun removeMessage(channelId: String, messageId: String) {
    val context = getAndroidContext()
    NotificationWorker.execute(
      SwitchCallable(
        context.applicationContext,
        channelId,
        6,
        messageId,
      ),
    )
  }

  fun `removeMessage__trampoline$ExpoModulesV2`(callId: Int) {
    val arguments = Trampoline.arguments(callId)
    val channelId: String
    val messageId: String
    // The strings are read in the registered order, first channelId and then messageId, so
    // swapping these lines would swap the ids.
    try {
      channelId = arguments.nextString()
      messageId = arguments.nextString()
    } finally {
      arguments.finish()
    }
    removeMessage(channelId, messageId)
  }

  /**
   * Returns true in every case where reply does not throw, whatever reply itself produced.
   */
  fun replied(tag: String, text: String, ok: Boolean): Boolean {
    NotificationWorker.reply(getAndroidContext(), tag, text, ok)
    return true
  }

  /**
   * Unlike the other trampolines, ok arrives as a direct parameter, while only tag and text come
   * from the argument reader.
   */
  fun `replied__trampoline$ExpoModulesV2`(ok: Boolean, callId: Int): Boolean {
    val arguments = Trampoline.arguments(callId)
    val tag: String
    val text: String
    try {
      tag = arguments.nextString()
      text = arguments.nextString()
    } finally {
      arguments.finish()
    }
    return replied(tag, text, ok)
  }

  fun setLockscreenHidden(hide: Boolean) {
    val ctx = getAndroidContext()
    val pref = ctx.getSharedPreferences(
      "voices.notifications",
      Context.MODE_PRIVATE,
    )
    // apply changes the in-memory value at once and writes to disk in the background, so a
    // following lockscreenHidden call already sees the new value.
    pref.edit()
      .putBoolean("hideOnLockscreen", hide)
      .apply()
  }

  @Throws(JSONException::class)
  fun showMessage(json: String): Boolean {
    // The fields tag, androidChannel and channelId use getString, so a missing one throws
    // JSONException. Other fields fall back to optString defaults. Icon and messageId become null
    // when empty, and actions defaults to true. For example,
    // {"tag":"a","androidChannel":"c","channelId":"1"} gives icon null, messageId null and actions
    // true.
    val obj = JSONObject(json)
    val notification = NotificationMessage(
      tag = obj.getString("tag"),
      androidChannel = obj.getString("androidChannel"),
      channelId = obj.getString("channelId"),
      title = obj.optString("title"),
      author = obj.optString("author"),
      place = obj.optString("place"),
      body = obj.optString("body"),
      icon = obj.optString("icon").takeUnless { StringUtils.isNullOrEmpty(it) },
      link = obj.optString("link"),
      actions = obj.optBoolean("actions", true),
      messageId = obj.optString("messageId").takeUnless { StringUtils.isNullOrEmpty(it) },
    )

    val ctx = getAndroidContext()
    val helper = NotificationHelper(ctx)
    // Parsing comes first, so malformed JSON throws even when notifications are off; with them
    // off, nothing is queued and false is returned.
    if (!helper.notificationManager.areNotificationsEnabled()) return false

    NotificationWorker.execute(
      ActionCallable(22, ctx.applicationContext, notification),
    )
    // true means the message was handed to NotificationWorker.execute with code 22, not that it
    // was shown.
    return true
  }

  @Throws(JSONException::class)
  fun `showMessage__trampoline$ExpoModulesV2`(callId: Int): Boolean {
    val arguments = Trampoline.arguments(callId)
    val json = try {
      arguments.nextString()
    } finally {
      arguments.finish()
    }
    // A JSONException from showMessage propagates to the caller after the argument reader has
    // already been finished.
    return showMessage(json)
  }
}
