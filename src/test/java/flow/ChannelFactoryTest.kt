/*
 * Tests ChannelFactory.createChannel over capacities 0 as rendezvous, -2 as buffered, -1 as
 * conflated, Int.MAX_VALUE as unlimited and custom sizes, with overflow codes 1 suspend, 2 drop
 * oldest and 3 drop latest as in ChannelWithOverflow. It also tests that awaitClose waits for the
 * producer's channel to close, runs its block once, and refuses callers outside the producer.
 */
package flow

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.EmptyCoroutineContext

@OptIn(InternalCoroutinesApi::class)
class ChannelFactoryTest {
    @Test
    fun everyCapacityGivesAChannelThatSendsAndReceives() = runBlocking {
        // rendezvous, rendezvous dropping, buffered, buffered dropping, unlimited, custom, custom dropping
        val kinds = listOf(0 to 1, 0 to 3, -2 to 1, -2 to 2, Int.MAX_VALUE to 1, 4 to 1, 4 to 2)
        // The send runs in a child coroutine so a channel with no buffer can hand the value over
        // while receive waits; on runBlocking's single thread, sending inline to a rendezvous
        // channel would suspend forever.
        for ((capacity, overflow) in kinds) {
            val channel = ChannelFactory.createChannel(capacity, overflow, 0)
            launch { channel.send(capacity) }
            assertEquals(capacity, channel.receive())
        }
    }

    @Test
    fun conflatedKeepsTheLatestAndRejectsAnotherOverflow() = runBlocking {
        // With -1 and overflow 3 both trySends succeed without suspending and only the latest
        // value stays: receive gets 2 and tryReceive then finds the channel empty.
        val conflated = ChannelFactory.createChannel(-1, 3, 2)
        conflated.trySend(1)
        conflated.trySend(2)
        assertEquals(2, conflated.receive())
        assertTrue(conflated.tryReceive().isFailure)

        // Overflow 2 with -1 is refused when the channel is made, with IllegalArgumentException.
        val error = runCatching { ChannelFactory.createChannel(-1, 2, 0) }.exceptionOrNull()
        assertTrue(error is IllegalArgumentException)
    }

    private fun produce(scope: kotlinx.coroutines.CoroutineScope, onClose: () -> Unit): ProducerCoroutine {
        // A rendezvous BufferedChannel; the producer starts with DEFAULT start and itself as
        // receiver, and its body is only awaitClose with onClose as the block.
        val producer = ProducerCoroutine(scope.coroutineContext, BufferedChannel(0, null))
        producer.start(CoroutineStart.DEFAULT, producer) { ChannelFactory.awaitClose(producer, onClose) }
        return producer
    }

    /**
     * The timeout turns a hang, an awaitClose that is never resumed, into a failure.
     */
    @Test(timeout = 10_000)
    fun awaitCloseSuspendsUntilTheChannelClosesThenRunsTheBlock() = runBlocking {
        var closed = 0
        val producer = produce(this) { closed++ }
        // yield lets the producer run until it suspends in awaitClose, so the block has not run
        // yet.
        yield()
        assertEquals(0, closed)
        // close reaches the channel through the producer's SendChannel delegation; join then waits
        // until awaitClose has returned and the coroutine has finished.
        producer.close()
        producer.join()
        assertEquals(1, closed)

        val cancelled = produce(this) { closed++ }
        yield()
        // Cancelling the job, not closing the channel, must also end awaitClose and run the block,
        // which brings closed to 2.
        cancelled.cancel()
        cancelled.join()
        assertEquals(2, closed)
    }

    @Test
    fun awaitCloseOutsideTheProducerThrows() = runBlocking {
        val producer = ProducerCoroutine(EmptyCoroutineContext, BufferedChannel(0, null))
        var ran = false
        // Called from runBlocking's coroutine rather than inside the producer, awaitClose must
        // throw IllegalStateException before running the block.
        val error = runCatching { ChannelFactory.awaitClose(producer) { ran = true } }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
        assertFalse(ran)
    }
}
