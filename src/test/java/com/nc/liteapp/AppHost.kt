package com.nc.liteapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lzy.okgo.OkGo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.io.File
import java.io.FileOutputStream

/**
 * The host's part, as Android would do it: starts the activities that the app asks for, runs the
 * main looper, waits for HTTP answers, and reads or draws what a screen shows.
 */
object AppHost {
    /**
     * Starts a backend stand-in with its seed state on the app's port, after stopping the one
     * before it (which may belong to another Robolectric sandbox, hence the JDK Runnable).
     */
    fun freshBackend(): BackendServer {
        (System.getProperties()["stubs.backend.stop"] as Runnable?)?.run()
        val backend = BackendServer.start(18089)
        System.getProperties()["stubs.backend.stop"] = Runnable { backend.stop() }
        return backend
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    fun next(): Activity? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        val name = intent.component?.className ?: return null
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(name) as Class<Activity>, intent)
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    fun waitFor(timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Ends the app's countdown threads (each counts its screen's remainingTime down to 0 a second at
     * a time), so that none posts into a later test. A tick may write back the time it read just
     * before, so remainingTime is zeroed until the thread has ended.
     */
    fun endCountdowns() {
        val target = Thread::class.java.getDeclaredField("target").apply { isAccessible = true }
        val end = System.currentTimeMillis() + 10000
        Thread.getAllStackTraces().keys.mapNotNull { thread ->
            val screen = (target.get(thread) as Runnable?)?.takeIf { it.javaClass.name.startsWith("com.nc.") }?.let { runnable ->
                runnable.javaClass.declaredFields.firstOrNull { it.name == "this\$0" }?.apply { isAccessible = true }?.get(runnable)
            }
            screen?.javaClass?.declaredFields?.firstOrNull { it.name == "remainingTime" }?.let { Triple(thread, screen, it.apply { isAccessible = true }) }
        }.forEach { (thread, screen, time) ->
            while (thread.isAlive && System.currentTimeMillis() < end) {
                if (time.type == Long::class.javaPrimitiveType) time.setLong(screen, 0) else time.setInt(screen, 0)
                thread.interrupt()
                thread.join(50)
            }
        }
    }

    /** Waits until no HTTP call is on its way and every answer has been handled. */
    fun settle() {
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        waitFor { calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
        idle()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun snapshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
