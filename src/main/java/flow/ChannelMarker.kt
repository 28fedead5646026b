/*
 * An empty marker class, and a default buffered capacity of 64 exposed to Java as a static field.
 */
package flow

class ChannelMarker

object ChannelDefaults {
    @JvmField
    val bufferedCapacity = 64
}
