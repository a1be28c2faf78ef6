// Stand-in for the Flutter Android embedding (an engine host: no engine runs here). HostActivity
// makes an EngineHandle once created and hands it to configureEngine, as the embedding does; the
// Dart side's calls reach the handlers registered on EngineMessenger through EngineMessenger.send.
package unnamed

import android.app.Activity
import android.app.Fragment
import android.os.Bundle

abstract class HostActivity : Activity() {
    /** The fragment this activity hosts the engine in, when one is attached (none is here). */
    @JvmField protected var hostFragment: HostFragment? = null

    lateinit var engine: EngineHandle
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engine = EngineHandle()
        configureEngine(engine)
    }

    open fun configureEngine(engine: EngineHandle) {}

    protected fun fragmentManager() = Fragments()

    inner class Fragments {
        @Suppress("DEPRECATION")
        fun findByTag(tag: String): Any? = fragmentManager.findFragmentByTag(tag)
    }
}

@Suppress("DEPRECATION")
class HostFragment : Fragment() {
    @JvmField val delegate = Delegate()

    class Delegate {
        @JvmField var engineFromHost = false
    }
}

class EngineHandle {
    @JvmField val dartExecutor = DartExecutor()

    class DartExecutor {
        @JvmField val messenger = EngineMessenger()
    }
}

/** Registers the generated plugins on an engine; this app has none. */
object PluginRegistrant {
    @JvmStatic fun registerAll(engine: EngineHandle) {}
}

interface PlatformMessenger {
    fun setHandler(channel: String, handler: PlatformChannel.Handler)
}

/** One handler per channel name. */
class EngineMessenger : PlatformMessenger {
    private val handlers = HashMap<String, PlatformChannel.Handler>()

    @Synchronized
    override fun setHandler(channel: String, handler: PlatformChannel.Handler) {
        handlers[channel] = handler
    }

    /** The Dart side's call: a method with its arguments on a channel; an unknown channel is not implemented. */
    fun send(channel: String, method: String, arguments: Map<String, Any?>, reply: CallReply) {
        val handler = synchronized(this) { handlers[channel] }
        // Arguments reach the handler as the same objects with no codec between them, whereas a
        // MethodChannel encodes them.
        if (handler == null) reply.notImplemented() else handler.onCall(ChannelCall(method, arguments), reply)
    }
}

class PlatformChannel(private val messenger: PlatformMessenger, private val name: String) {
    fun setHandler(handler: Handler) = messenger.setHandler(name, handler)

    fun interface Handler {
        fun onCall(call: ChannelCall, reply: CallReply)
    }
}

class ChannelCall(@JvmField val method: String, private val arguments: Map<String, Any?>) {
    fun argument(key: String): Any? = arguments[key]
}

/**
 * Has no error reply, unlike MethodChannel.Result.
 */
interface CallReply {
    fun success(result: Any?)
    fun notImplemented()
}
