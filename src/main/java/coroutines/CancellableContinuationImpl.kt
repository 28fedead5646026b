/*
 * The caller runs initCancellability, then getResult, and suspends when it gets
 * COROUTINE_SUSPENDED. decision settles the race between that caller and whoever resumes. If the
 * resume comes first, getResult returns the value directly; if getResult comes first, the delegate
 * is resumed later. resumed lets only the first of a normal result and a cancellation through.
 */
package coroutines

import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** A continuation that resumes its delegate once, with a CancellationException when its Job is cancelled first. */
class CancellableContinuationImpl<T>(
    @JvmField val resumeMode: Int,
    private val delegate: Continuation<T>
) : Continuation<T> {
    private val resumed = AtomicBoolean(false)
    private val decision = AtomicInteger(UNDECIDED)
    @Volatile private var result: Result<T>? = null
    @Volatile private var cancelHandle: DisposableHandle? = null

    override val context: CoroutineContext get() = delegate.context

    @OptIn(InternalCoroutinesApi::class)
    fun initCancellability() {
        // invokeImmediately runs the handler at once if the Job is already cancelling; without a
        // Job in the context, nothing is registered.
        cancelHandle = context[Job]?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
            resumeWith(Result.failure(cause ?: CancellationException()))
        }
    }

    override fun resumeWith(result: Result<T>) {
        if (!resumed.compareAndSet(false, true)) return
        cancelHandle?.dispose()
        this.result = result
        // If getResult has not run yet, RESUMED tells it to return the stored value; if it already
        // returned COROUTINE_SUSPENDED, the delegate is resumed here.
        if (!decision.compareAndSet(UNDECIDED, RESUMED)) delegate.resumeWith(result)
    }

    /** The value when it was resumed already, else COROUTINE_SUSPENDED: the delegate is then resumed later. */
    fun getResult(): Any? {
        if (decision.compareAndSet(UNDECIDED, SUSPENDED)) return COROUTINE_SUSPENDED
        // getOrThrow rethrows a failure, including the CancellationException from a cancelled Job.
        return result!!.getOrThrow()
    }

    private companion object {
        const val UNDECIDED = 0
        const val SUSPENDED = 1
        const val RESUMED = 2
    }
}
