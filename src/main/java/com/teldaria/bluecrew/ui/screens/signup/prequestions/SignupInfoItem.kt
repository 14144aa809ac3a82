/*
 * Renders one informational step of the signup questionnaire into an item view: a title, a
 * progress bar, an optional image and an optional video shown in a WebView. bindView fills the
 * views and tags both buttons. When a video URL is present, it sizes a 16:9 iframe from the item's
 * pixel size and loads it as inline HTML. If the frame is not laid out yet, EmbedOnLayoutListener
 * waits for a layout pass and does the same sizing. Full-screen requests go to
 * ExternalVideoChromeClient, which opens the URL with an ACTION_VIEW intent.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.extensions.loadImageWithDrawable
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import kotlinx.android.synthetic.main.item_signup_info.view.*
import kotlin.math.min

data class SignupInfoItem(
    override val questionId: Int,
    val screenTitle: String,
    val currentQuestionProgress: Int,
    val totalQuestionProgress: Int,
    val imageUrl: String?,
    val videoUrl: String?,
    val isBackEnabled: Boolean
) : SignupItem {

    override val layoutRes: Int = R.layout.item_signup_info

    override fun bindView(
        itemView: View,
        listener: View.OnClickListener?,
        answerListener: AnswerListener,
        getAnswer: (questionId: Int) -> Answer?
    ) {
        with(itemView) {
            // Each media view is shown only when its URL is non-null, so a step can show an image,
            // a video, both or neither.
            wvInfo.isVisible = videoUrl != null
            ivInfo.isVisible = imageUrl != null
            ivInfo.loadImageWithDrawable(imageUrl)
            tvTitle.text = screenTitle
            progressBar.currentProgress = currentQuestionProgress
            progressBar.totalProgress = totalQuestionProgress
            if (!isBackEnabled) {
                // Uses INVISIBLE rather than GONE, so the Back button keeps its space in the
                // layout.
                bBack.isInvisible = true
            }
            // Back and Continue get equal tag values, so the shared listener receives the same tag
            // from either button.
            bBack.setTaggedClickListener(
                tagValue = SignupRvIdentifier(questionId, 888),
                listener = listener
            )
            bContinue.setTaggedClickListener(
                tagValue = SignupRvIdentifier(questionId, 888),
                listener = listener
            )

            if (videoUrl != null) {
                // A plain WebViewClient keeps navigation inside this WebView, and the embedded
                // player runs with JavaScript enabled.
                wvInfo.settings.javaScriptEnabled = true
                wvInfo.webViewClient = WebViewClient()
                wvInfo.webChromeClient = ExternalVideoChromeClient(
                    itemView = this@with,
                    item = this@SignupInfoItem,
                    listener = listener
                )
                // Width and height are only reliable once the frame has been laid out with no
                // layout pending; otherwise sizing is deferred to a layout listener.
                if (ViewCompat.isLaidOut(frameInfo) && !frameInfo.isLayoutRequested) {
                    val width = width
                    // Example: a 1080 px wide item at density 3 gives 360 dp; 1080 * 9 / 16 = 607
                    // px, and if the item is taller, that becomes 202 dp after truncation.
                    val playerWidth = width / resources.displayMetrics.density
                    // 16:9 player, capped by the item's height, in dp
                    val playerHeight = min(width * 9 / 16, height)
                        .let { heightPx ->
                            heightPx / resources.displayMetrics.density
                        }

                    val videoId =
                        if (videoUrl.contains("?v=") && videoUrl.contains("youtube")) {
                            "https://www.youtube.com/embed/${videoUrl.substringAfter("?v=")}"
                        } else {
                            videoUrl
                        }
                    wvInfo.loadData(
                        "<html>" +
                                "<body style=\"margin: 0; padding: 0\">" +
                                "<iframe class=\"youtube-player\" " +
                                "type=\"text/html\" " +
                                "width=\"${playerWidth.toInt()}\" " +
                                "height=\"${playerHeight.toInt()}\"" +
                                " src=\"$videoId\" frameborder=\"0\" allowfullscreen>" +
                                "</body></html>", "text/html", "utf-8"
                    )
                } else {
                    // The listener removes itself after its first callback, so each bind that
                    // takes this path loads the iframe once.
                    frameInfo.addOnLayoutChangeListener(
                        EmbedOnLayoutListener(
                            itemView = this,
                            item = this@SignupInfoItem,
                            listener = listener
                        )
                    )
                }
            }
        }
    }

    private class ExternalVideoChromeClient(
        private val itemView: View,
        private val item: SignupInfoItem,
        private val listener: View.OnClickListener?
    ) : WebChromeClient() {

        // Full-screen playback is handed to an external app instead
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            // Stops the WebView before opening the original videoUrl, not the embed URL, in
            // another app.
            itemView.wvInfo.stopLoading()
            itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.videoUrl)))
        }

        /**
         * Left empty because no custom view is ever shown here.
         */
        override fun onHideCustomView() {}
    }

    private class EmbedOnLayoutListener(
        private val itemView: View,
        private val item: SignupInfoItem,
        private val listener: View.OnClickListener?
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Removing itself first makes the iframe load once, instead of on every later layout
            // of the frame.
            view.removeOnLayoutChangeListener(this)
            val width = itemView.width
            val playerWidth = width / itemView.resources.displayMetrics.density
            // 16:9 player, capped by the item's height, in dp
            val playerHeight = min(width * 9 / 16, itemView.height)
                .let { heightPx ->
                    heightPx / itemView.resources.displayMetrics.density
                }
            val videoUrl = item.videoUrl
            // bindView registers this listener only when videoUrl is non-null, but the nullable
            // property still needs the safe-call check.
            val videoId =
                if (videoUrl?.contains("?v=") == true && videoUrl.contains("youtube")) {
                    "https://www.youtube.com/embed/${videoUrl.substringAfter("?v=")}"
                } else {
                    videoUrl
                }
            itemView.wvInfo.loadData(
                "<html>" +
                        "<body style=\"margin: 0; padding: 0\">" +
                        "<iframe class=\"youtube-player\" type=\"text/html\" " +
                        "width=\"${playerWidth.toInt()}\" height=\"${playerHeight.toInt()}\" " +
                        "src=\"$videoId\" frameborder=\"0\" allowfullscreen>" +
                        "</body></html>", "text/html", "utf-8"
            )
        }
    }
}
