/*
 * Checks under Robolectric what the launched activity builds: a WebView that fills the content
 * area, with the settings and inline HTML it was given, and a chrome client that shows fullscreen
 * video over the content. It also checks what the activity does when it is recreated and when it
 * turns to landscape. JUnit makes a new instance for each test, so the field initializers launch a
 * fresh activity every time. The shadows record the calls the activity made, so the tests read
 * back exactly what it passed to the WebView.
 */
package com.tormevo.hosannatv

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * The launch runs during construction, so each test method gets its own newly launched
     * activity and WebView.
     */
    private val controller = launchApp()
    private val activity = controller.get()
    /**
     * The !! makes construction fail if no WebView exists anywhere in the window's view tree.
     */
    private val webView = findWebView(activity.window.decorView)!!

    @Test
    fun launchShowsTheBuiltInPageInAWebViewThatFillsTheScreen() {
        val content = activity.findViewById<View>(android.R.id.content)!!
        assertTrue(webView.measuredWidth > 0)
        // Matching the measured size of android.R.id.content shows that the WebView takes the
        // whole area below the window decor.
        assertEquals(content.measuredWidth, webView.measuredWidth)
        assertEquals(content.measuredHeight, webView.measuredHeight)
        with(webView.settings) {
            assertTrue(javaScriptEnabled)
            assertTrue(domStorageEnabled)
            assertFalse(mediaPlaybackRequiresUserGesture)
            assertEquals(WebSettings.LOAD_DEFAULT, cacheMode)
        }
        assertNotNull(shadowOf(webView).webViewClient)
        // The shadow keeps the last loadDataWithBaseURL call, and a null baseUrl shows the page
        // was passed inline rather than fetched from a URL.
        val load = shadowOf(webView).lastLoadDataWithBaseURL
        assertNull(load.baseUrl)
        assertEquals("text/html", load.mimeType)
        assertEquals("UTF-8", load.encoding)
        assertTrue(load.data.contains("<video id=\"live-stream\""))
        assertTrue(load.data.contains("index.m3u8\" type=\"application/x-mpegURL\""))
        assertTrue(load.data.contains("<script src=\"https://vjs.zencdn.net/8.10.0/video.min.js\">"))
        assertTrue(load.data.contains("href=\"https://vjs.zencdn.net/8.10.0/video-js.css\""))
        assertTrue(load.data.contains("id=\"radioToggleBtn\""))
        val info = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
        // INTERNET is a normal permission: a device grants it at install to the app that asks for it.
        assertTrue(Manifest.permission.INTERNET in info.requestedPermissions!!)
    }

    /**
     * Counting the hides lets the test tell which callback the client released, and how many
     * times.
     */
    private class Callback : WebChromeClient.CustomViewCallback {
        var hidden = 0
        override fun onCustomViewHidden() { hidden++ }
    }

    @Test
    fun fullscreenVideoCoversTheContentInLandscapeUntilItIsHidden() {
        val chrome = shadowOf(webView).webChromeClient
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val player = View(activity)
        val first = Callback()
        // The first custom view goes into the content frame, the WebView is hidden and the screen
        // is locked to landscape.
        chrome.onShowCustomView(player, first)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertSame(content, player.parent)
        assertEquals(View.GONE, webView.visibility)

        val other = View(activity)
        val second = Callback()
        // A second show while the first is still up is refused: the client calls the new
        // callback's onCustomViewHidden once and never attaches the view.
        chrome.onShowCustomView(other, second)
        assertEquals(1, second.hidden)
        assertNull(other.parent)

        // Hiding detaches the first player, calls its callback once, shows the WebView again and
        // releases the orientation lock.
        chrome.onHideCustomView()
        assertNull(player.parent)
        assertEquals(1, first.hidden)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)

        // After a hide the client accepts a new view, which shows that its fullscreen state was
        // cleared.
        val again = View(activity)
        chrome.onShowCustomView(again, Callback())
        assertSame(content, again.parent)
    }

    @Test
    fun recreatingTheActivityDestroysTheOldWebViewOnly() {
        // A configuration change that the activity does not handle, such as a new locale, recreates it.
        controller.recreate()
        // webView still points at the first activity's instance, while the new activity's WebView
        // is looked up again in the new decor view.
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertFalse(shadowOf(findWebView(controller.get().window.decorView)!!).wasDestroyCalled())
    }

    @Test
    fun turningToLandscapeForFullscreenKeepsTheActivityAndItsPlayer() {
        val player = View(activity)
        shadowOf(webView).webChromeClient.onShowCustomView(player, Callback())
        val portrait = activity.resources.configuration
        // Swapping the width and height in dp imitates a real rotation; Robolectric passes the
        // change to onConfigurationChanged when the manifest says the activity handles it, and
        // otherwise recreates the activity.
        controller.configurationChange(Configuration(portrait).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
            screenWidthDp = portrait.screenHeightDp
            screenHeightDp = portrait.screenWidthDp
        })
        // The same instance shows the rotation was handled in place, so the fullscreen player
        // stays attached.
        assertSame(activity, controller.get())
        assertSame(activity.findViewById<View>(android.R.id.content), player.parent)
    }
}
