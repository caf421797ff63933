// The start command (see README): runs the app as Android does, under Robolectric, against the
// stand-in back end, printing what a user would see at each step and saving a PNG of each screen.
// It prints; it asserts nothing. Options, as system properties: latest and minimum (the stand-in's
// versions), down (leave the stand-in down), link (a VIEW link to launch with).
package com.dorveza.stubs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.dorveza.R
import com.dorveza.ui.main.MainActivity
import com.dorveza.ui.splash.SplashActivity
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val screens = File("target/start").apply { mkdirs() }
    private var shots = 0

    @Test
    fun start() {
        val latest = System.getProperty("latest") ?: "5.1.0"
        val minimum = System.getProperty("minimum") ?: "5.1.0"
        // In this mode nothing is started: a loopback port is bound and released again by use, so
        // both URLs point at a port with no listener and the app's requests should fail to
        // connect.
        if (System.getProperty("down") == "true") {
            val unused = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
            System.setProperty("dorveza.api.url", "http://127.0.0.1:$unused/api/")
            System.setProperty("dorveza.webapp.url", "http://127.0.0.1:$unused")
            println("Stand-in back end: down")
        } else {
            // Each update-check answer is held back 1000 ms, so the splash stays in its waiting
            // state for several waitFor polls before the reply arrives.
            val server = MarketStubServer(latest, minimum).start().apply { answerDelayMillis = 1000 }
            System.setProperty("dorveza.api.url", server.apiUrl)
            System.setProperty("dorveza.webapp.url", server.webAppUrl)
            println("Stand-in back end: ${server.webAppUrl} (latest $latest, minimum $minimum)")
        }
        // An empty link counts as no link, so the run falls back to a plain launcher intent.
        val intent = System.getProperty("link")?.takeIf { it.isNotEmpty() }
            ?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

        println("Launch: ${intent.action} ${intent.data ?: ""}")
        // setup() drives the activity through create, start and resume, so the splash is on screen
        // before it is captured.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        screen(splash, "SplashActivity")
        // A null here means the splash showed a dialog or started nothing; the dialog, if any, has
        // already been printed and saved, and the run ends.
        val next = waitForNextStep(splash) ?: return
        println("Opens: ${next.component?.className} ${next.action ?: ""} ${next.data ?: ""}")

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        screen(main, "MainActivity")
        // waitFor can also end on a dialog or on its 15 s timeout, so webViewHelper is checked
        // again to choose the branch; if neither appeared, the else branch prints nothing.
        if (waitFor { main.webViewHelper != null || dialogOf(main) != null } && main.webViewHelper != null) {
            // lastLoadedUrl comes from Robolectric's shadow and is the last URL passed to loadUrl
            // on that WebView.
            println("WebView loads: ${shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl}")
            screen(main, "MainActivity with the content loading")
        } else {
            dialogOf(main)?.let { dialog(it) }
        }
    }

    /** The next activity the splash opens, or null when it shows a dialog or finishes instead. */
    private fun waitForNextStep(splash: SplashActivity): Intent? {
        // The result is ignored: after a timeout the splash is read as it stands, and
        // nextStartedActivity is then null if nothing was started.
        waitFor { splash.isFinishing || dialogOf(splash) != null }
        dialogOf(splash)?.let { dialog(it); return null }
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * Tags are tried in order, UpdateDialog first; only a resumed fragment counts, so one that is
     * dismissed or not yet shown gives null.
     */
    private fun dialogOf(activity: FragmentActivity): Dialog? =
        listOf("UpdateDialog", "ErrorDialog").firstNotNullOfOrNull {
            (activity.supportFragmentManager.findFragmentByTag(it) as DialogFragment?)?.takeIf { f -> f.isResumed }?.dialog
        }

    private fun dialog(dialog: Dialog) {
        // Views missing from the dialog are dropped, so the order stays description, positive
        // button, negative button only when all of them exist.
        val words = listOf(R.id.txt_description, R.id.btn_positive, R.id.btn_negative)
            .mapNotNull { dialog.findViewById<TextView>(it)?.text?.toString() }
        println("Dialog: \"${words.first()}\" buttons: ${words.drop(1).joinToString(" / ")}")
        save(dialog.window!!.decorView, "dialog")
    }

    private fun screen(activity: Activity, name: String) {
        // isShown is true only when the view and all its ancestors are visible; when none match,
        // the line reads "showing the page".
        val visible = listOf(R.id.animationView to "splash animation", R.id.splashLayout to "splash layout",
            R.id.progressBarBottom to "progress bar", R.id.offlineContainer to "offline view")
            .filter { activity.findViewById<View>(it.first)?.isShown == true }.map { it.second }
        println("Screen: $name, showing ${visible.ifEmpty { listOf("the page") }.joinToString(", ")}")
        // Only the first word names the file, so "MainActivity with the content loading" is saved
        // as MainActivity.
        save(activity.window.decorView, name.substringBefore(' '))
    }

    private fun save(view: View, name: String) {
        // Bitmap.createBitmap throws on a zero width or height, which a view that has not been
        // laid out would give, so each side is at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // shots is increased before use, so the first file is 01-SplashActivity.png and the names
        // sort in the order they were saved.
        val file = File(screens, "%02d-%s.png".format(++shots, name))
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.path}")
    }

    /**
     * Each pass idles the main looper so posted callbacks run, then sleeps 20 ms so work on other
     * threads, such as the delayed server answer, can finish; it returns false after 15 s.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
