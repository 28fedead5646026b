package cache

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandlerFactory {
    @Volatile private var choreographer: Choreographer? = null

    init {
        // Built eagerly on the main looper; any failure is swallowed.
        runCatching {
            val looper = Looper.getMainLooper()
            val handler = createHandler(looper)
            handler.asCoroutineDispatcher()
        }.getOrNull()
    }

    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // API 28+ offers Handler.createAsync; older versions look up the async constructor reflectively.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            try {
                Handler::class.java
                    .getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        java.lang.Boolean.TYPE)
                    .newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Constructor absent: fall back to a plain Handler.
                Handler(looper)
            }
        }
    }
}
