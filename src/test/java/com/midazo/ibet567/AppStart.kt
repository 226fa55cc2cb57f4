/*
 * Runs one Robolectric test that finds the launcher activity through the package manager rather
 * than naming a class, so it follows whatever the manifest declares. Native graphics mode makes
 * drawing produce real pixels. The in-process Backend answers the screen's network calls while the
 * main looper is idled for about two seconds.
 */
package com.midazo.ibet567

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import backend.Backend
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// The start: the backend stand-in, then the manifest's launcher activity in its host; its window goes to target/start.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // The backend knows one site, this app's web id, and gives it currency id "7".
        val backend = Backend(mapOf(GlobalVariable().gweb_id to "7"))
        backend.useAsProxy()
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // 40 rounds of 50 ms give background threads time to answer, and each idle runs what they
        // posted to the main looper.
        repeat(40) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target folder must already exist under the working directory, or opening the stream
        // throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        backend.stop()
    }
}
