package cache

import android.os.Handler

class HandlerWrapper(@JvmField val handler: Handler)
