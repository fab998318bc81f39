/*
 * Runs the HTML that the app hands its WebView in an HtmlUnit browser that emulates Chrome, then
 * checks the visible text, how the video element is set up and the script behind the radio toggle.
 * Each test instance launches the app, captures the page, serves it through a mock connection and
 * waits for its scripts before any test runs. The browser is closed after each test. Requests to
 * other URLs get the default 404, and the connection records every URL it was asked for.
 */
package com.tormevo.hosannatv

import java.net.URL
import java.nio.charset.StandardCharsets
import org.htmlunit.BrowserVersion
import org.htmlunit.MockWebConnection
import org.htmlunit.WebClient
import org.htmlunit.html.DomElement
import org.htmlunit.html.HtmlPage
import org.htmlunit.javascript.SilentJavaScriptErrorListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs the page the app hands its WebView in HtmlUnit's browser engine, since Robolectric's WebView
 * runs no script. The page's outside servers are answered here: 404 for all of them.
 */
@RunWith(RobolectricTestRunner::class)
class PageTest {
    private val pageUrl = URL("http://localhost/")
    /**
     * A URL with no response of its own gets an empty 404, so CDN requests fail inside the test
     * instead of reaching the network.
     */
    private val connection = MockWebConnection().apply { setDefaultResponse("", 404, "Not Found", "text/plain") }
    private val browser = WebClient(BrowserVersion.CHROME).apply {
        webConnection = connection
        // A 404 or a script error caused by the missing CDN files is ignored, so page loading
        // carries on and the page's own script still runs.
        options.isThrowExceptionOnFailingStatusCode = false
        options.isThrowExceptionOnScriptError = false
        options.isPrintContentOnFailingStatusCode = false
        javaScriptErrorListener = SilentJavaScriptErrorListener()
    }
    private val page: HtmlPage

    init {
        val html = loadedPage(findWebView(launchApp().get().window.decorView)!!)
        // The captured HTML is served at pageUrl, so the page has a real origin and relative URLs
        // resolve against localhost.
        connection.setResponse(pageUrl, html, "text/html", StandardCharsets.UTF_8)
        page = browser.getPage(pageUrl)
        // Waits up to 1000 ms for background JavaScript such as timers, so the tests see the DOM
        // after scripts have run.
        browser.waitForBackgroundJavaScript(1000)
    }

    @After
    fun close() = browser.close()

    private fun element(selector: String): DomElement = page.querySelector(selector)

    @Test
    fun pageShowsHeaderCardsAndMottos() {
        assertEquals("HOSANNA", element(".app-header h1").textContent)
        assertFalse(element(".app-header img").isDisplayed)
        assertEquals("En Directo", element(".live-pill").textContent)
        assertEquals("Hosanna Radio", element(".app-card h2").textContent)
        assertEquals(
            listOf(
                "Siguiendo la Visión de Dios.",
                "Bendeciré a Jehová en todo tiempo; Su alabanza estará de continuo en mi boca.",
            ),
            page.querySelectorAll(".footer-vision").map { it.textContent },
        )
    }

    @Test
    fun liveTvVideoIsSetUpByVideoJsFromItsCdnWithTheHlsStream() {
        val video = element("video#live-stream")
        assertTrue(video.getAttribute("class").split(" ").contains("video-js"))
        assertEquals("{}", video.getAttribute("data-setup"))
        assertEquals("application/x-mpegURL", element("video#live-stream source").getAttribute("type"))
        assertTrue(element("video#live-stream source").getAttribute("src").endsWith("/index.m3u8"))
        // requestedUrls also includes requests that were answered with 404, so this proves the
        // page asked for the files, not that they loaded.
        val requested = connection.requestedUrls.map { it.toString() }
        assertTrue("https://vjs.zencdn.net/8.10.0/video.min.js" in requested)
        assertTrue("https://vjs.zencdn.net/8.10.0/video-js.css" in requested)
    }

    @Test
    fun radioButtonPlaysAndPausesTheStreamPageInTheHiddenIframe() {
        val button = element("#radioToggleBtn")
        val iframe = element("#sshRadioIframe")
        val status = element("#radioStatusText")
        val equalizer = element("#radioEqualizer")

        // In HtmlUnit the click runs the button's script handler, and the first click sets the
        // iframe's src to start the stream page.
        button.click<HtmlPage>()
        assertEquals("https://ssh101.com/securelive/index.php?id=CHANNEL_ID", iframe.getAttribute("src"))
        assertEquals("❚❚", button.textContent)
        assertEquals("Reproduciendo", status.textContent)
        assertTrue(equalizer.getAttribute("class").split(" ").contains("playing"))

        button.click<HtmlPage>()
        // Pausing sets src to an empty string rather than removing the attribute, which is why the
        // empty value is compared here.
        assertEquals("", iframe.getAttribute("src"))
        assertEquals("▶", button.textContent)
        assertEquals("En pausa", status.textContent)
        assertFalse(equalizer.getAttribute("class").split(" ").contains("playing"))
    }
}
