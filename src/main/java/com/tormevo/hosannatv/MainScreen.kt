/*
 * Shows one full-screen WebView that renders a page held in a Kotlin string, with a live HLS video
 * player and a radio toggle, and lets the page's video go fullscreen over the activity. The page
 * is handed to the WebView once, when the AndroidView factory builds it. After that, the page's
 * own scripts handle playback and the radio button. A WebChromeClient stores the fullscreen view
 * and its callback in two fields, which onShowCustomView sets and onHideCustomView clears as the
 * WebView calls them in turn. The activity taken from LocalContext is used by both callbacks to
 * lock the screen to landscape and then release it.
 */
package com.tormevo.hosannatv

import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Builds the whole screen from a Box holding an AndroidView-wrapped WebView. The Box's dark
 * background is the same colour as the page's --app-bg variable, so the area looks the same before
 * and after the page paints.
 */
@Composable
fun MainScreen() {
// The page loads Video.js from its CDN, and the data-setup attribute makes it turn the video
// element into an HLS player that fetches nothing until it is played (preload none). The radio bar
// hides a 1×1 px transparent iframe. The script fills its src with the stream page to play and
// sets it to an empty string to stop, and it also swaps the button glyph, the status text and the
// 'playing' class that animates the equalizer bars. Because one line of the string starts at
// column zero, the common indent is zero, so trimIndent only drops the blank first and last lines.
val appHtmlContent = """
        <!DOCTYPE html>
        <html lang="es">
        <head>
            <meta charset="UTF-8">
            <meta name="viewport" content="width=device-width, initial-scale=1.0">
            <title>HOSANNA TV & RADIO - App</title>
            <link href="https://vjs.zencdn.net/8.10.0/video-js.css" rel="stylesheet" />
            <style>
                :root {
                    --app-bg: #070709;
                    --app-card: #13131d;
                    --app-accent: #ff1e27;
                    --app-yellow: #ffcc00;
                    --app-text: #ffffff;
                    --app-muted: #8e8e99;
                }
                body {
                    background-color: var(--app-bg);
                    color: var(--app-text);
                    font-family: system-ui, -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif;
                    margin: 0;
                    padding: 10px;
                    display: flex;
                    flex-direction: column;
                    align-items: center;
                    min-height: 100vh;
                    box-sizing: border-box;
                }
                .app-container {
                    width: 100%;
                    max-width: 600px;
                    display: flex;
                    flex-direction: column;
                    gap: 16px;
                }
                /* Cabecera Estilo App con Logo Animado */
                .app-header {
                    display: flex;
                    align-items: center;
                    justify-content: space-between;
                    background: var(--app-card);
                    padding: 12px 18px;
                    border-radius: 14px;
                    border: 1px solid #1f1f2e;
                    flex-wrap: wrap;
                    gap: 10px;
                }
                .app-title-area {
                    display: flex;
                    align-items: center;
                    gap: 15px;
                }
                .app-header h1 {
                    font-size: 1.4rem;
                    margin: 0;
                    font-weight: 800;
                    letter-spacing: 0.5px;
                }
                .app-header img {
                    max-height: 45px;
                    width: auto;
                    object-fit: contain;
                }
                .live-pill {
                    display: flex;
                    align-items: center;
                    background: rgba(229, 9, 20, 0.2);
                    color: var(--app-accent);
                    padding: 4px 10px;
                    border-radius: 20px;
                    font-size: 0.75rem;
                    font-weight: 700;
                    text-transform: uppercase;
                }
                .live-pill::before {
                    content: "";
                    width: 6px;
                    height: 6px;
                    background-color: var(--app-accent);
                    border-radius: 50%;
                    margin-right: 6px;
                    animation: pulse 1.2s infinite;
                }
                @keyframes pulse {
                    0%, 100% { transform: scale(0.8); opacity: 0.5; }
                    50% { transform: scale(1.3); opacity: 1; }
                }
                /* Tarjetas */
                .app-card {
                    background-color: var(--app-card);
                    border-radius: 14px;
                    padding: 14px;
                    border: 1px solid #1f1f2e;
                    box-shadow: 0 8px 24px rgba(0,0,0,0.5);
                }
                .app-card h2 {
                    margin: 0 0 4px;
                    font-size: 1.1rem;
                }
                .app-card p {
                    color: var(--app-muted);
                    font-size: 0.85rem;
                    margin: 0 0 12px;
                }
                .video-js {
                    width: 100%;
                    border-radius: 10px;
                    overflow: hidden;
                }
                /* Radio Player Minimalista */
                .app-radio-bar {
                    display: flex;
                    align-items: center;
                    justify-content: space-between;
                    background: #0a0a0f;
                    border: 1px solid #222233;
                    border-radius: 40px;
                    padding: 8px 16px;
                    position: relative;
                    overflow: hidden;
                }
                .app-radio-bar iframe {
                    width: 1px; height: 1px; position: absolute; opacity: 0; pointer-events: none;
                }
                .play-trigger {
                    background-color: var(--app-accent);
                    color: white;
                    border: none;
                    width: 44px;
                    height: 44px;
                    border-radius: 50%;
                    font-size: 1rem;
                    cursor: pointer;
                    display: flex;
                    align-items: center;
                    justify-content: center;
                    flex-shrink: 0;
                    box-shadow: 0 4px 10px rgba(255, 30, 39, 0.4);
                }
                .radio-meta {
                    display: flex;
                    flex-direction: column;
                    text-align: left;
                    flex-grow: 1;
                    margin-left: 12px;
                    overflow: hidden;
                }
                .radio-name {
                    font-weight: 700;
                    font-size: 0.9rem;
                    color: #fff;
                }
                .radio-state {
                    font-size: 0.75rem;
                    color: var(--app-muted);
                }
                /* Ecualizador */
                .mini-eq {
                    display: flex;
                    align-items: flex-end;
                    gap: 3px;
                    height: 18px;
                }
                .eq-bar {
                    width: 3px;
                    height: 4px;
                    background-color: var(--app-accent);
                    border-radius: 2px;
                }
                .mini-eq.playing .eq-bar {
                    animation: bounce 0.8s infinite ease-in-out alternate;
                }
                .mini-eq.playing .eq-bar:nth-child(1) { animation-duration: 0.6s; }
                .mini-eq.playing .eq-bar:nth-child(2) { animation-duration: 0.4s; }
                .mini-eq.playing .eq-bar:nth-child(3) { animation-duration: 0.7s; }
                .mini-eq.playing .eq-bar:nth-child(4) { animation-duration: 0.5s; }
                @keyframes bounce {
                    0% { height: 4px; opacity: 0.3; }
                    100% { height: 18px; opacity: 1; }
                }
                /* Footer Lema */
                .app-footer {
                    text-align: center;
                    padding: 8px 0 15px;
                }
                .footer-vision {
                    color: var(--app-yellow);
                    font-size: 1rem;
                    font-weight: 700;
                    letter-spacing: 1px;
                    text-transform: uppercase;
                    margin: 0;
                    text-shadow: 0 2px 8px rgba(255, 204, 0, 0.25);
                }
            </style>
        </head>
        <body>
            <div class="app-container">
                <!-- Cabecera Móvil con Logo Animado -->
                <div class="app-header">
                    <div class="app-title-area">
                        <h1>HOSANNA</h1>
                        <img src="https://media.example/hosanna-tv/animado.gif" alt="Logo Animado" onerror="this.style.display='none'">
                    </div>
                    <div class="live-pill">En Directo</div>
                </div>
                
                <!-- Reproductor TV -->
                <div class="app-card">
                    <video id="live-stream" class="video-js vjs-default-skin vjs-big-play-centered vjs-16-9" controls preload="none" data-setup='{}'>
                        <source src="https://vs20.live.opencaster.com/STREAM_ID/index.m3u8" type="application/x-mpegURL">
                        <p class="vjs-no-js">Activa JavaScript para ver la transmisión.</p>
                    </video>
                </div>

                <!-- Reproductor Radio -->
                <div class="app-card">
                    <h2>Hosanna Radio</h2>
                    <p>Audio en vivo 24/7</p>
                    <div class="app-radio-bar">
                        <iframe id="sshRadioIframe" src="" scrolling="no" allow="autoplay"></iframe>
                        <button id="radioToggleBtn" class="play-trigger">▶</button>
                        <div class="radio-meta">
                            <span class="radio-name">Señal de radio</span>
                            <span class="radio-state" id="radioStatusText">Toca para reproducir</span>
                        </div>
                        <div class="mini-eq" id="radioEqualizer">
                            <div class="eq-bar"></div><div class="eq-bar"></div><div class="eq-bar"></div><div class="eq-bar"></div>
                        </div>
                    </div>
                </div>

                <!-- Lema Institucional -->
                <div class="app-footer">
                    <p class="footer-vision">Siguiendo la Visión de Dios.</p>
                </div>
            </div>
<!-- Lema Institucional -->
                <div class="app-footer">
                    <p class="footer-vision">Bendeciré a Jehová en todo tiempo; Su alabanza estará de continuo en mi boca.</p>
                </div>
            </div>


            <script src="https://vjs.zencdn.net/8.10.0/video.min.js"></script>
            <script>
                document.addEventListener("DOMContentLoaded", function() {
                    const toggleBtn = document.getElementById('radioToggleBtn');
                    const statusText = document.getElementById('radioStatusText');
                    const sshIframe = document.getElementById('sshRadioIframe');
                    const equalizer = document.getElementById('radioEqualizer');
                    const streamUrl = "https://ssh101.com/securelive/index.php?id=CHANNEL_ID";
                    let isPlaying = false;

                    toggleBtn.addEventListener('click', function() {
                        if (!isPlaying) {
                            sshIframe.src = streamUrl;
                            isPlaying = true;
                            toggleBtn.innerHTML = "❚❚";
                            statusText.textContent = "Reproduciendo";
                            equalizer.classList.add('playing');
                        } else {
                            sshIframe.src = "";
                            isPlaying = false;
                            toggleBtn.innerHTML = "▶";
                            statusText.textContent = "En pausa";
                            equalizer.classList.remove('playing');
                        }
                    });
                });
            </script>
        </body>
        </html>
    """.trimIndent()

// This is null when the composition's context is not itself a ComponentActivity. In that case both
// fullscreen callbacks skip the orientation changes and still show and hide the view.
val activity = (LocalContext.current as? ComponentActivity)

// TopStart alignment and zero padding leave the WebView, which fills the Box anyway, starting at
// the Box's top-left corner.
Box(
modifier = Modifier
.fillMaxSize()
.background(Color(0xFF070709))
.padding(0.dp),
contentAlignment = Alignment.TopStart
) {
    // The factory runs once, when the view is first created. There is no update lambda, so
    // recomposition never reloads or reconfigures the page.
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                // The WebView asks to fill its parent, which together with fillMaxSize below makes
                // it cover the whole Box.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                
                // The page needs JavaScript both for the Video.js player and for the radio toggle
                // script.
                settings.javaScriptEnabled = true 
                // Gives page scripts localStorage and sessionStorage, which embedded players may
                // rely on.
                settings.domStorageEnabled = true
                // Lets media start without a separate user tap. The radio iframe
                // (allow="autoplay") can then begin sound as soon as its src is set by the
                // button's click handler.
                settings.mediaPlaybackRequiresUserGesture = false 
                // Uses cached resources while they are still valid under their HTTP cache headers
                // and fetches from the network otherwise.
                settings.cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
                
                // With a plain WebViewClient set, links and redirects load inside this WebView
                // instead of being handed to an external browser.
                webViewClient = WebViewClient()
                
                // Fullscreen video is shown over the activity's content view in landscape
                webChromeClient = object : WebChromeClient() {
                    // The fullscreen view the page is showing now. It is non-null only between
                    // onShowCustomView and onHideCustomView, and it marks that fullscreen is
                    // active.
                    private var customView: View? = null
                    // The callback for the current fullscreen request. onHideCustomView calls it
                    // to tell the page that fullscreen has ended.
                    private var customViewCallback: CustomViewCallback? = null
                    
                    // Called when page content, such as the video player's fullscreen button, asks
                    // to go fullscreen.
                    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                        // A second request while one view is already shown is refused at once. Its
                        // callback is told the view was hidden, so the page does not stay waiting
                        // in fullscreen state.
                        if (customView != null) {
                            callback?.onCustomViewHidden()
                            return
                        }
                        
                        // Both values are stored before the view is attached, so onHideCustomView
                        // can later find the same view to remove and the same callback to notify.
                        customView = view
                        customViewCallback = callback
                        // Forces landscape while the fullscreen video is shown. onHideCustomView
                        // resets it.
                        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        
                        (context as? ComponentActivity)?.window?.decorView?.let { decorView ->
                            val group = decorView.findViewById<View>(android.R.id.content) as ViewGroup
                            // The fullscreen view is added on top of the activity's content root
                            // at full size, above the Compose hierarchy that holds the WebView.
                            group.addView(customView, ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 
                                ViewGroup.LayoutParams.MATCH_PARENT
                            ))
                        }
                        
                        // this@apply is the WebView itself. Hiding it with GONE leaves only the
                        // fullscreen view visible and stops the page from taking part in layout
                        // underneath it.
                        this@apply.visibility = View.GONE
                    }

                    // Undoes onShowCustomView in reverse order: it detaches the view, clears the
                    // stored view, notifies the page, restores the WebView and releases the
                    // orientation lock.
                    override fun onHideCustomView() {
                        (context as? ComponentActivity)?.window?.decorView?.let { decorView ->
                            val group = decorView.findViewById<View>(android.R.id.content) as ViewGroup
                            // If no fullscreen view is stored, nothing is removed, so an extra
                            // hide call leaves the layout as it is.
                            customView?.let { group.removeView(it) }
                        }
                        // Clearing the field lets the next onShowCustomView be accepted instead of
                        // refused by the check at the top of that method.
                        customView = null
                        // Tells the page its fullscreen view is gone so the player can return to
                        // its inline state.
                        customViewCallback?.onCustomViewHidden()
                        // Shows the WebView again after it was set to GONE while fullscreen.
                        this@apply.visibility = View.VISIBLE
                        // UNSPECIFIED hands orientation back to the system and the device's
                        // rotation, rather than forcing portrait.
                        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    }
                }

                // With a null base URL the page loads under about:blank. Relative links could not
                // resolve there, so every script, stylesheet, image and stream in the page uses an
                // absolute https address. The string is given as text/html in UTF-8, which keeps
                // the accented and symbol characters intact.
                loadDataWithBaseURL(null, appHtmlContent, "text/html", "UTF-8", null)
            }
        },
        modifier = Modifier.fillMaxSize(),
        // When the screen leaves composition, as when the activity is recreated, the WebView is
        // destroyed so its page, scripts and streams stop and its memory is freed.
        onRelease = { it.destroy() }
    )
}
}
