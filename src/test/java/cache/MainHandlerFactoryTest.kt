/*
 * Checks that MainHandlerFactory.createHandler binds its handler to the given looper and marks
 * messages sent through it as asynchronous, which Android lets pass sync barriers in the message
 * queue; Robolectric supplies the main looper.
 */
package cache

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainHandlerFactoryTest {
    @Test
    fun handlerOnTheLooperSendsAsynchronousMessages() {
        val looper = Looper.getMainLooper()
        val handler = MainHandlerFactory.createHandler(looper)
        assertSame(looper, handler.looper)
        val message = Message.obtain(handler) {}
        handler.sendMessage(message)
        assertTrue(message.isAsynchronous)
    }
}
