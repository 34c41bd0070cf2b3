// Stand-in for the settings library's event bus: handlers registered by event type, and events posted by
// the game's side.
package org.melmevik.oneconfig.api.event.v1

object EventManager {
    private val handlers = mutableListOf<EventHandler<*>>()

    fun register(handler: EventHandler<*>) {
        handlers += handler
    }

    /** Calls every registered handler of the event's type. */
    fun post(event: Any) {
        handlers.forEach { it.handle(event) }
    }
}

class EventHandler<E : Any>(private val type: Class<E>, private val handler: (E) -> Unit) {
    fun register(): EventHandler<E> = apply { EventManager.register(this) }

    internal fun handle(event: Any) {
        if (type.isInstance(event)) handler(type.cast(event))
    }
}

inline fun <reified E : Any> eventHandler(noinline handler: (E) -> Unit): EventHandler<E> = EventHandler(E::class.java, handler)
