package flow

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

/** A channel of the given capacity, on kotlinx's own channels. */
open class BufferedChannel(
    capacity: Int,
    onUndelivered: ((Any?) -> Unit)?,
    overflow: BufferOverflow = BufferOverflow.SUSPEND
) : Channel<Any?> by Channel(capacity, overflow, onUndelivered)

/** A channel whose full buffer drops on send: overflow 1 suspends, 2 drops the oldest, 3 the latest. */
class ChannelWithOverflow(capacity: Int, overflow: Int, onUndelivered: ((Any?) -> Unit)?) :
    BufferedChannel(capacity, onUndelivered, BufferOverflow.entries[overflow - 1])
