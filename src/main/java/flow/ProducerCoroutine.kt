/*
 * Ties a coroutine to the channel it produces into: sends go straight to the channel, normal
 * completion closes it, and cancellation or failure closes it with the cause. AbstractCoroutine
 * gets initParentJob and active both true, so the job joins its parent's and starts active.
 * ResumeOnClose, as a close handler, resumes its Unit continuation with success whatever the
 * cause, so a waiter wakes on normal and failed closes alike.
 */
package flow

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import coroutines.CancellableContinuationImpl
import kotlin.coroutines.CoroutineContext

/** The Job of a producing coroutine and the channel it sends to; the channel closes when the coroutine ends. */
@OptIn(InternalCoroutinesApi::class)
class ProducerCoroutine(parentContext: CoroutineContext, override val channel: BufferedChannel) :
    AbstractCoroutine<Unit>(parentContext, true, true), ProducerScope<Any?>, SendChannel<Any?> by channel {

    override fun onCompleted(value: Unit) {
        channel.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        channel.close(cause)
    }
}

/** Resumes the continuation when the channel closes. */
class ResumeOnClose(private val cont: CancellableContinuationImpl<Unit>, @JvmField val kind: Int) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cont.resumeWith(Result.success(Unit))
    }
}
