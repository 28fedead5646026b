/*
 * Builds channels from a capacity code and an integer overflow mode, and lets a producer coroutine
 * suspend until its channel closes and then run cleanup. createChannel settles the overflow mode
 * first. It then picks BufferedChannel when the mode is 1 and ChannelWithOverflow otherwise, for
 * each capacity code. awaitClose must run in the producer's own Job, and it registers a
 * ResumeOnClose on the ProducerCoroutine so that closing resumes the wait.
 */
package flow

import coroutines.CancellableContinuationImpl
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object ChannelFactory {
    @JvmField
    val MARKER = ChannelMarker()

    // Overflow mode 1 is the default; bit 2 of defaultsMask selects it.
    @JvmStatic
    fun createChannel(
        capacity: Int,
        onBufferOverflow: Int,
        defaultsMask: Int
    ): BufferedChannel {
        var overflow = onBufferOverflow
        // When bit 2 is set, the caller's mode is replaced; e.g. defaultsMask 3 with
        // onBufferOverflow 2 gives overflow 1, so a later branch builds a plain BufferedChannel.
        if ((defaultsMask and 2) != 0) {
            overflow = 1
        }
        return when (capacity) {
            Channel.RENDEZVOUS ->
                if (overflow == 1) BufferedChannel(0, null)
                else ChannelWithOverflow(1, overflow, null)
            Channel.CONFLATED -> {
                require (overflow == 1) {
                    "CONFLATED capacity cannot be used with non-default onBufferOverflow"
                }
                // conflated: capacity 1 with overflow mode 2
                ChannelWithOverflow(1, 2, null)
            }
            Channel.BUFFERED -> { // uses the default buffered capacity
                if (overflow == 1) BufferedChannel(ChannelDefaults.bufferedCapacity, null)
                else ChannelWithOverflow(1, overflow, null)
            }
            // The overflow mode plays no part here, so an UNLIMITED channel with mode 2 is still a
            // plain BufferedChannel.
            Channel.UNLIMITED -> BufferedChannel(Channel.UNLIMITED, null) // overflow mode is ignored here
            else -> { // uses custom capacity given
                if (overflow == 1) BufferedChannel(capacity, null)
                else ChannelWithOverflow(capacity, overflow, null)
            }
        }
    }

    // Suspends until the producer is closed, then always runs block.
    @JvmStatic
    suspend fun awaitClose(scope: ProducerScope<*>, block: () -> Unit) {
        // Throws IllegalStateException unless the current coroutine's Job is the scope itself,
        // which ties the close handler to this producer.
        check(coroutineContext[Job] === scope) {
            "awaitClose() can only be invoked from the producer context"
        }
        try {
            suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
                val cont = CancellableContinuationImpl<Unit>(1, uCont.intercepted())
                cont.initCancellability()
                (scope as ProducerCoroutine).invokeOnClose(ResumeOnClose(cont, 0))
                cont.getResult()
            }
        } finally {
            // Runs after a normal resume on close, and also when the wait is cancelled or throws.
            block()
        }
    }
}
