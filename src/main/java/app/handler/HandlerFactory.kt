/*
 * Builds Handlers whose messages are asynchronous, so synchronization barriers do not hold them
 * back, and picks the way to do this by platform level. The object's initializer calls
 * createHandler once for the main looper when the object is first used.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import app.handler.c_2

public object HandlerFactory {
   public val DEFAULT_FLAG: Int = 0

   @Volatile
   private var choreographer: Choreographer? = null

   init {
      // The main-looper context is built eagerly; a failure is swallowed and the result is not kept.
      val mainContext = runCatching { c_2(createHandler(Looper.getMainLooper())) }.getOrNull()
   }

   public fun createHandler(looper: Looper): Handler {
      // From API 28, Handler.createAsync exists, and it is called here by reflection with a null
      // receiver because it is static.
      if (Build.VERSION.SDK_INT >= 28) {
         val handler = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper)
         return handler as Handler
      }
      // Older platforms: use the hidden async constructor when it exists.
      val constructor: Constructor<Handler> = try {
         Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
      } catch (e: NoSuchMethodException) {
         // If the three-argument constructor is absent, a plain synchronous Handler on the same
         // looper is returned.
         return Handler(looper)
      }
      // Arguments are the looper, no callback, and the async flag set to true.
      return constructor.newInstance(looper, null, java.lang.Boolean.TRUE)
   }
}
