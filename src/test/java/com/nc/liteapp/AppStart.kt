package com.nc.liteapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): launches the launcher activity as Android would, runs the main looper so
 * that the splash hands over to the guide, and for each screen prints its class and visible texts
 * and saves a picture under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        AppHost.freshBackend()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var screen: android.app.Activity? =
            AppHost.launch(Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher)
        var shown = 0
        while (screen != null && shown < 2) {
            AppHost.idle()
            println("screen: ${screen.javaClass.name}  texts: ${AppHost.texts(screen)}")
            val file = File("target/screens/${++shown}-${screen.javaClass.simpleName}.png")
            AppHost.snapshot(screen, file)
            println("picture: ${file.absolutePath}")
            AppHost.idle(3500)
            screen = AppHost.next()
        }
    }
}
