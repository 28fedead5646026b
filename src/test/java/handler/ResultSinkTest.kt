/*
 * Drives MainActivity's method-call handler and the several ResultSink forms, with Answer
 * recording how each call was answered. call installs the app and launches a new activity every
 * time, so files written by earlier calls remain. ResultSink is built from a key-event callback or
 * another sink, from a channel owner and name, from view classes, or from an Output, and each form
 * is checked through the interface it answers.
 */
package handler

import android.os.Environment
import android.view.View
import android.widget.TextView
import calls.MethodCall
import com.shrinarayaninidhi.dhanam_kbm.MainActivity
import com.shrinarayaninidhi.dhanam_kbm.PlatformHost
import errors.ChannelError
import keyevents.KeyEventCallback
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import owners.Owner
import pipeline.Input
import pipeline.Output
import results.MethodResult
import java.io.File

/** The Flutter side's handlers; the test plays the Flutter engine's part. */
@RunWith(RobolectricTestRunner::class)
class ResultSinkTest {
    /** Records how a method call was answered. */
    private class Answer : MethodResult {
        /**
         * Each answer replaces the one before, so only the last is kept; null means nothing
         * answered.
         */
        var answer: List<Any?>? = null
        override fun success(result: Any?) { answer = listOf("success", result) }
        override fun error(code: String, message: String?, details: Any?) { answer = listOf(code, message, details) }
        override fun notImplemented() { answer = listOf("notImplemented") }
    }

    private fun call(method: String, arguments: Map<String, Any?>): List<Any?>? {
        PlatformHost.install(PlatformHost.certificate(), "com.android.vending", "device-one")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The answer is read as soon as onMethodCall returns, so only answers given during that
        // call are seen.
        return Answer().also { activity.methodCallHandler.onMethodCall(MethodCall(method, arguments), it) }.answer
    }

    @Test
    fun saveToDownloadsWritesTheFileAndAnswersEachCase() {
        val bytes = byteArrayOf(1, 2, 3)
        assertEquals(listOf("success", 1), call("saveToDownloads", mapOf("fileName" to "report.pdf", "fileBytes" to bytes)))
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf")
        assertArrayEquals(bytes, saved.readBytes())

        // A missing fileBytes or a missing fileName each gives INVALID_ARGUMENT; only the code,
        // the answer's first element, is compared.
        assertEquals("INVALID_ARGUMENT", call("saveToDownloads", mapOf("fileName" to "report.pdf"))!![0])
        assertEquals("INVALID_ARGUMENT", call("saveToDownloads", mapOf("fileBytes" to bytes))!![0])
        // Folders that don't exist under Downloads make the write fail, which is answered as
        // FILE_ERROR rather than thrown; an unknown method gets notImplemented.
        assertEquals("FILE_ERROR", call("saveToDownloads", mapOf("fileName" to "no/such/folder/a.pdf", "fileBytes" to bytes))!![0])
        assertEquals(listOf("notImplemented"), call("openFile", mapOf("fileName" to "report.pdf")))
    }

    @Test
    fun keyEventReplyReachesTheCallback() {
        val handled = mutableListOf<Boolean>()
        // The inner sink, made with kind 0 from the callback, is wrapped by a sink of kind 3 that
        // forwards replies to it: handled true gives true, a JSON object without handled gives
        // false, and a null reply gives false too.
        val reply = ResultSink(ResultSink(KeyEventCallback { handled.add(it) }, 0), 3)
        reply.handleResult(JSONObject().put("handled", true))
        reply.handleResult(JSONObject())
        reply.handleResult(null)
        assertEquals(listOf(true, false, false), handled)
    }

    @Test
    fun channelReplyThrowsTheErrorItCarries() {
        val reply = ResultSink(object : Owner {}, "app/security")
        try {
            // A three-element list is a failure reply: its code, message and details come back in
            // the thrown ChannelError.
            reply.handleResult(listOf("DENIED", "not allowed", "no key"))
            fail()
        } catch (e: ChannelError) {
            assertEquals(listOf("DENIED", "not allowed", "no key"), listOf(e.code, e.message, e.details))
        }
        // A one-element list is taken as a normal reply and throws nothing.
        reply.handleResult(listOf("ok"))
        try {
            // A reply that is not a list gives code channel-error, with the channel name in quotes
            // in the message.
            reply.handleResult("ok")
            fail()
        } catch (e: ChannelError) {
            assertEquals("channel-error", e.code)
            assertTrue(e.message!!.contains("'app/security'"))
        }
    }

    @Test
    fun viewMatcherAndResultGetter() {
        val context = RuntimeEnvironment.getApplication()
        // The matcher accepts TextView only: a TextView matches, a plain View does not, and null
        // gives false rather than throwing.
        val matcher = ResultSink(arrayOf<Class<*>>(TextView::class.java), 0)
        assertTrue(matcher.isViewInstance(TextView(context)))
        assertFalse(matcher.isViewInstance(View(context)))
        assertFalse(matcher.isViewInstance(null))

        val output = object : Output {}
        // getResult hands back the Output given at construction, whatever Input is passed.
        assertSame(output, ResultSink(output, 0).getResult(object : Input {}))
    }
}
