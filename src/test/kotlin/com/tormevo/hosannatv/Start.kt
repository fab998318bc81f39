package com.tormevo.hosannatv

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the app under Robolectric as its launcher would, prints what it shows and writes
 * the page the WebView was given to target/page.html, for a browser. Run it with
 * `mvn test -Dtest=Start`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launchApp().get()
        val webView = findWebView(activity.window.decorView)!!
        val page = loadedPage(webView)
        val title = Regex("<title>(.*)</title>").find(page)!!.groupValues[1]
        val file = File("target/page.html").apply { writeText(page) }
        println("Started: ${activity.javaClass.name}")
        println("WebView: ${webView.measuredWidth}x${webView.measuredHeight}, JavaScript on: ${webView.settings.javaScriptEnabled}")
        println("Page title: $title")
        println("Page written to: ${file.absolutePath}")
    }
}
