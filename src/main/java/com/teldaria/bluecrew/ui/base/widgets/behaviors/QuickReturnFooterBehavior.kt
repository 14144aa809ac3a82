/*
 * Slides a bottom view out of sight as content scrolls down and back in as it scrolls up, and
 * keeps any snackbar sitting just above it. Vertical nested pre-scrolls feed an accumulator that
 * starts a hide or show ValueAnimator, and every frame of that animator also repositions the
 * current snackbar. Snackbar moves reported by the coordinator go through computeTranslation and
 * translateSnackbar, which either jump or run a short property animation tracked by snapping, so
 * that frame updates can cancel it. baseBottom is fixed from the bottom inset known when
 * layoutDependsOn first sees a snackbar.
 */
package com.teldaria.bluecrew.ui.base.widgets.behaviors

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.core.view.WindowInsetsCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.teldaria.bluecrew.ui.base.widgets.BottomNav
import com.google.android.material.snackbar.Snackbar
import kotlin.math.abs

class QuickReturnFooterBehavior(context: Context? = null, attrs: AttributeSet? = null) : CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * Sum of dy since the last change of scroll direction; a positive value means net downward
     * scrolling.
     */
    private var scrollAccumulator = 0
    private var currentAnimator: ValueAnimator? = null
    private var bottomInset = 0
    /**
     * Parent bottom minus the bottom inset, captured once: a parent bottom of 1920 and an inset of
     * 48 give 1872. It stays 0, and is retried, while that difference is 0.
     */
    private var baseBottom = 0f

    private var lastSnackbarY = 0f
    /**
     * Last y given to translateSnackbar; it starts at MAX_VALUE so the first call is never skipped
     * as too close.
     */
    private var targetTranslation: Float = Float.MAX_VALUE
    /**
     * True while a ViewCompat snackbar animation runs, so direct writes to translationY cancel it
     * first.
     */
    private var snapping = false
    private var snackbarLayout: Snackbar.SnackbarLayout? = null
    private var reversed = false // true if the snackbar moved up since the last change

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Only vertical nested scrolls are followed, so horizontal ones never reach
        // onNestedPreScroll.
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Cancelling a running animation makes its cancel listener start the opposite one, so
        // reversing in the middle of a hide brings the view back.
        if ((dy > 0 && scrollAccumulator < 0) ||
            (dy < 0 && scrollAccumulator > 0))
        {
            //reset to 0 if we reverse scroll direction
            currentAnimator?.cancel()
            scrollAccumulator = 0
        }
        scrollAccumulator += dy

        // Hide once net downward scroll exceeds the view height, e.g. 57 px for a 56 px tall view;
        // show on any net upward scroll while it is invisible. The flags stop a second start while
        // one is running.
        if (scrollAccumulator > child.height && child.visibility == View.VISIBLE && !hiding) {
            animateHide(child)
        } else if (scrollAccumulator < 0 && child.visibility == View.INVISIBLE && !showing) {
            animateShow(child)
        }
    }

    override fun onApplyWindowInsets(coordinatorLayout: CoordinatorLayout, child: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        bottomInset = insets.systemWindowInsetBottom
        return super.onApplyWindowInsets(coordinatorLayout, child, insets)
    }

    private var showing = false
    private var hiding = false

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val snackbarLayout = dependency
        // Only snackbars are dependencies; the padding below is a side effect of this check and is
        // applied each time the coordinator asks.
        if (snackbarLayout !is Snackbar.SnackbarLayout) { return false }

        // pad the snackbar so its content stays above the bottom nav or the bottom inset
        if (baseBottom == 0f) { baseBottom = parent.bottom.toFloat() - bottomInset }
        // With a BottomNav of height 56 the padding becomes 56, which computeTranslation adds back
        // so the snackbar's content ends above the nav.
        snackbarLayout.setPadding(
                snackbarLayout.paddingLeft,
                snackbarLayout.paddingTop,
                snackbarLayout.paddingRight,
                if (child is BottomNav) child.height else if (bottomInset > 0) bottomInset else snackbarLayout.paddingBottom
        )

        return true
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (child is BottomNav && dependency is Snackbar.SnackbarLayout) {
            snackbarLayout = dependency
            // Reversed is judged only outside a snap: a smaller translationY than last time means
            // the snackbar moved up, and then translateSnackbar accepts even sub-pixel changes.
            reversed = if (!snapping) lastSnackbarY > dependency.translationY else false
            lastSnackbarY = dependency.translationY

            translateSnackbar(dependency, computeTranslation(child, dependency))
            return true
        }

        return super.onDependentViewChanged(parent, child, dependency)
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        // Without a reference, the frame updates of the animators stop moving a snackbar that is
        // gone.
        snackbarLayout = null
    }

    private fun animateHide(view: View) {
        hiding = true
        currentAnimator?.cancel()

        // Slides down by the view's own height over 200 ms; each frame also sets the snackbar's
        // position directly, cancelling any snap in progress.
        val animator = ValueAnimator.ofFloat(0f, view.height.toFloat())
        animator.duration = 200
        animator.interpolator = interpolator
        animator.addUpdateListener {
            view.translationY = it.animatedValue as Float
            snackbarLayout?.let {
                if (snapping) {
                    ViewCompat.animate(it).cancel()
                }
                it.translationY = computeTranslation(view, it)
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                animator.removeAllListeners()
                hiding = false
                // INVISIBLE marks the hidden state that onNestedPreScroll checks before showing.
                view.visibility = View.INVISIBLE

            }
            override fun onAnimationCancel(animation: Animator) {
                animator.removeAllListeners()
                hiding = false
                // A cancelled hide turns into a show unless one has already started.
                if (!showing) { animateShow(view) }
            }

            override fun onAnimationStart(animation: Animator) { }
        })
        animator.start()
        currentAnimator = animator
    }

    private fun animateShow(view: View) {
        showing = true
        currentAnimator?.cancel()

        // Mirror of animateHide, going from its height back to 0; the view becomes visible as soon
        // as the animation starts.
        val animator = ValueAnimator.ofFloat(view.height.toFloat(), 0f)
        animator.duration = 200
        animator.interpolator = interpolator
        animator.addUpdateListener {
            view.translationY = it.animatedValue as Float
            snackbarLayout?.let {
                if (snapping) {
                    ViewCompat.animate(it).cancel()
                }
                it.translationY = computeTranslation(view, it)
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                animator.removeAllListeners()
                showing = false
            }
            override fun onAnimationCancel(animation: Animator) {
                animator.removeAllListeners()
                showing = false
                // A cancelled show turns into a hide unless one is already running.
                if (!hiding) { animateHide(view) }
            }

            override fun onAnimationStart(animation: Animator) {
                view.visibility = View.VISIBLE
            }
        })
        animator.start()
        currentAnimator = animator
    }

    private fun computeTranslation(view: View, snackbar: Snackbar.SnackbarLayout): Float {
        // With baseBottom 1872, a 56 px nav at y 1816, snackbar bottom 1920 and padding 56, the
        // result is 1816 - 1920 + 56 = -48. Once the nav slides to y 1872 or lower, the clamp
        // holds the result at 8.
        val viewY = minOf(view.y, baseBottom)
        return viewY - snackbar.getBottom() + snackbar.paddingBottom
    }

    private fun translateSnackbar(view: Snackbar.SnackbarLayout, y: Float) {
        // unless reversed, ignore updates that barely differ from the last target
        if (!reversed && abs(y - targetTranslation) < 1f) { return }

        targetTranslation = y

        // A running snap is dropped so the new one starts from the current position.
        if (snapping) { ViewCompat.animate(view).cancel() }

        // Duration is distance / 1.5 ms, capped at 250: 60 px gives 40 ms and 500 px gives 250 ms.
        // Below 16 ms, e.g. 20 px, the move is applied at once.
        val delta = ((abs(y - view.translationY)) / 1.5f).toLong().coerceAtMost(250L)
        if (delta < 16) {
            view.translationY = y
            return
        }

        // Cleared by the end or cancel listener below.
        snapping = true
        ViewCompat.animate(view)
            .translationY(y)
            .setInterpolator(interpolator)
            .setDuration(delta)
            .setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationEnd(view: View?) {
                    snapping = false
                }

                override fun onAnimationStart(view: View?) {
                }

                override fun onAnimationCancel(view: View?) {
                    snapping = false
                }
            })
            .start()
    }

    companion object {
        /**
         * One interpolator shared by every instance and by all three kinds of animation.
         */
        private val interpolator = FastOutSlowInInterpolator()
    }
}
