/*
 * One class serves several callback interfaces: kind selects what the untyped value means, and
 * each interface method casts value to the type it needs. The getter, view matcher, method-call
 * handler and security check read value directly, while handleResult branches on kind. run
 * compares a stored token with the current one, checks the key store, and packs both results into
 * a TaskResult. handleResult either unpacks a key-event reply for a nested ResultSink or turns a
 * channel reply into a thrown ChannelError.
 */
package handler

import keyevents.KeyEventCallback
import views.ViewMatcher
import pipeline.Input
import pipeline.Output
import results.MethodResult
import channels.MethodCallHandler
import channels.ResultGetter
import calls.MethodCall
import engine.SecurityCheck
import replies.ResultHandler
import errors.ChannelError
import owners.Owner
import security.KeyManager
import security.KeyOutcome
import app.detect.NotifierComponent
import app.detect.TaskResult

import com.shrinarayaninidhi.dhanam_kbm.MainActivity

import android.content.Context
import android.util.Log
import android.view.View

import org.json.JSONException
import org.json.JSONObject

import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.UUID

/**
 * The runtime type of value must match the method called: Output, Array<Class<*>>, MainActivity or
 * NotifierComponent, or for kind 3 another ResultSink that wraps a KeyEventCallback; a mismatch
 * throws ClassCastException.
 */
public class ResultSink(
    @JvmField val value: Any,
    @JvmField val kind: Int
) : ResultGetter, ViewMatcher,
    MethodCallHandler,
    ResultHandler,
    SecurityCheck {

    constructor(owner: Owner, name: String) : this(name, 6)
    constructor(notifier: NotifierComponent, context: Context) : this(notifier, 7)

    // ResultGetter
    override fun getResult(r: Input): Output {
        return value as Output
    }

    // ViewMatcher
    override fun isViewInstance(view: View?): Boolean {
        // Returns true at the first class whose isInstance accepts the view; a null view matches
        // no class, and an empty array gives false.
        for (i in (value as Array<Class<*>>).indices) {
            val viewClass = value[i]
            if (viewClass.isInstance(view)) { return true }
        }
        return false
    }

    // MethodCallHandler
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val mainActivity: MainActivity = value as MainActivity
        if (call.method == "saveToDownloads") {
            val fileName = call.argument<String>("fileName")
            val fileBytes = call.argument<ByteArray>("fileBytes")

            if (fileName != null && fileBytes != null) {
                try {
                    mainActivity.saveToDownloads(fileBytes, fileName)
                    // Success reports 1; any exception from the save becomes FILE_ERROR with the
                    // exception message as details.
                    result.success(1)
                } catch (e: Exception) {
                    result.error("FILE_ERROR", "Failed to save file", e.message)
                }
            } else {
                result.error("INVALID_ARGUMENT", "File name or file bytes are null", null)
            }
        } else {
            result.notImplemented()
        }
    }

    // SecurityCheck
    override fun run(): TaskResult {
        val notifier: NotifierComponent = value as NotifierComponent
        // In the token phase, tokenChanged stays false when there is no current token, when none
        // was stored yet, or when the stored one matches.
        val actual = notifier.tokens.token()
        val keys = notifier.keys
        val charset = StandardCharsets.UTF_8

        // true when a stored token exists and differs from the current one
        val tokenChanged: Boolean
        if (actual != null) {
            val prefs = keys.prefs
            val keyBytes: ByteArray = byteArrayOf()
            KeyManager.fill(keyBytes, byteArrayOf())
            // Each preference key is produced by KeyManager.fill into a byte array, then decoded
            // as UTF-8 and interned.
            if (prefs.contains(String(keyBytes, charset).intern())) {
                val checkKeyBytes: ByteArray = byteArrayOf()
                KeyManager.fill(checkKeyBytes, byteArrayOf())
                val stored: String?
                if (!prefs.contains(String(checkKeyBytes, charset).intern())) {
                    stored = null
                } else {
                    val readKeyBytes: ByteArray = byteArrayOf()
                    KeyManager.fill(readKeyBytes, byteArrayOf())
                    stored = prefs.getString(String(readKeyBytes, charset).intern())
                }
                // A stored value that is missing reads as null, so the notification text then
                // holds the literal null before the current token.
                if (actual != stored) {
                    val labelBytes: ByteArray = byteArrayOf()
                    NotifierComponent.fill(labelBytes, byteArrayOf())
                    val label = String(labelBytes, charset).intern()
                    val leadBytes: ByteArray = byteArrayOf()
                    NotifierComponent.fill(leadBytes, byteArrayOf())
                    val lead = String(leadBytes, charset).intern()
                    val midBytes: ByteArray = byteArrayOf()
                    NotifierComponent.fill(midBytes, byteArrayOf())
                    notifier.showNotification(
                        label,
                        lead + stored + String(midBytes, charset).intern() + actual
                    )
                    tokenChanged = true
                } else {
                    tokenChanged = false
                }
            } else {
                val storeKeyBytes: ByteArray = byteArrayOf()
                KeyManager.fill(storeKeyBytes, byteArrayOf())
                // On first sight, the current token is stored and no change is reported.
                prefs.putString(String(storeKeyBytes, charset).intern(), actual)
                tokenChanged = false
            }
        } else {
            tokenChanged = false
        }

        // In the key phase, any exception, including one from getInstance or load, gives
        // KeyOutcome(false, false), the same as a passing check.
        val outcome: KeyOutcome = try {
            run check@ {
                var entry: KeyStore.PrivateKeyEntry? = null
                val typeBytes: ByteArray = byteArrayOf()
                NotifierComponent.fill(typeBytes, byteArrayOf())
                val keyStore = KeyStore.getInstance(String(typeBytes, charset).intern())
                keyStore.load(null)
                val publicKey = keys.publicKey()
                if (publicKey != null) {
                    val aliasBytes: ByteArray = byteArrayOf()
                    NotifierComponent.fill(aliasBytes, byteArrayOf())
                    // When the alias is missing, a notification is shown, the store is handed to
                    // saveKeyStore, and KeyOutcome(false, true) is returned with no verification.
                    if (!keyStore.containsAlias(String(aliasBytes, charset).intern())) {
                        val labelBytes: ByteArray = byteArrayOf()
                        NotifierComponent.fill(labelBytes, byteArrayOf())
                        val label = String(labelBytes, charset).intern()
                        val textBytes: ByteArray = byteArrayOf()
                        NotifierComponent.fill(textBytes, byteArrayOf())
                        notifier.showNotification(label, String(textBytes, charset).intern())
                        notifier.saveKeyStore(keyStore)
                        return@check KeyOutcome(false, true)
                    }
                    // An entry that is absent, of another type, or that throws on read leaves
                    // entry null; verification is then skipped and control falls through to
                    // saveKeyStore.
                    try {
                        val entryBytes: ByteArray = byteArrayOf()
                        NotifierComponent.fill(entryBytes, byteArrayOf())
                        val found = keyStore.getEntry(String(entryBytes, charset).intern(), null)
                        if (found is KeyStore.PrivateKeyEntry) {
                            entry = found
                        }
                    } catch (e: Exception) {
                        // an unreadable entry is treated as missing
                    }
                    val privateEntry = entry
                    if (privateEntry != null) {
                        // Each call verifies with a fresh random UUID string. Failure notifies and
                        // returns KeyOutcome(true, false); success returns KeyOutcome(false,
                        // false) without saving.
                        if (!NotifierComponent.verify(publicKey, privateEntry, UUID.randomUUID().toString())) {
                            val labelBytes: ByteArray = byteArrayOf()
                            NotifierComponent.fill(labelBytes, byteArrayOf())
                            val label = String(labelBytes, charset).intern()
                            val textBytes: ByteArray = byteArrayOf()
                            NotifierComponent.fill(textBytes, byteArrayOf())
                            notifier.showNotification(label, String(textBytes, charset).intern())
                            return@check KeyOutcome(true, false)
                        }
                        return@check KeyOutcome(false, false)
                    }
                }
                // Reached when publicKey is null or no private entry was read; the store is saved
                // and the check counts as passed.
                notifier.saveKeyStore(keyStore)
                KeyOutcome(false, false)
            }
        } catch (e: Exception) {
            KeyOutcome(false, false)
        }

        // Each flag is inverted so that true means the check passed; e.g. an unchanged token with
        // a passing key check gives TaskResult(true, true, true).
        return TaskResult(
            !tokenChanged,
            !outcome.corrupted,
            !outcome.fresh)
    }

    // ResultHandler
    override fun handleResult(reply: Any?) {
        // Kind 3 handles key-event replies; every other kind treats the reply as a channel result
        // and value as the channel name.
        when (this.kind) {
            3 -> {
                var handled = false
                if (reply != null) {
                    try {
                        // A null reply or a JSON read failure leaves handled false, and the
                        // callback is still notified.
                        handled = (reply as JSONObject).getBoolean("handled")
                    } catch (ex: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $ex")
                    }
                }
                val pressWrapper = value as ResultSink
                (pressWrapper.value as KeyEventCallback).onKeyEventHandled(handled)
            }
            else -> {
                if (reply is List<*>) {
                    // A list with more than one element is read as code, message and details, then
                    // logged and thrown as ChannelError.
                    if (reply.size > 1) {
                        val failure = Result.failure<Unit>(
                            ChannelError(
                                reply[0] as String,
                                reply[1] as String,
                                reply[2] as String?
                            )
                        ).exceptionOrNull()
                        if (failure != null) {
                            Log.e("MethodCallHandlerSink", "Result ended with failure")
                            throw failure
                        }
                    } else {
                        // A list of zero or one elements counts as success; Result.success carries
                        // no exception, so nothing is thrown.
                        val failure = Result.success(Unit).exceptionOrNull()
                        if (failure != null) {
                            Log.e("MethodCallHandlerSink", "Result ended with failure")
                            throw failure
                        }
                    }
                } else {
                    // Any reply that is not a list, null included, means the channel could not be
                    // reached. value is cast to String for the message, and the error is thrown
                    // with empty details.
                    val errorMessage = "Unable to establish connection on channel: '${value as String}'."
                    val error = Result.failure<Unit>(
                        ChannelError("channel-error", errorMessage, "")
                    ).exceptionOrNull()
                    if (error != null) {
                        Log.e("MethodCallHandlerSink", "Result ended with failure")
                        throw error
                    }
                }
            }
        }
    }
}
