package com.teldaria.bluecrew.ui.screens.mgrworkforce

import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.Favorite
import kotlin.jvm.internal.Ref

/** Workers who may start a shift: never clocked, or their shift has ended. */
object ClockEndedFilter : (MgrWorkforceItem) -> Boolean {
    override fun invoke(item: MgrWorkforceItem) = item.type == ClockType.SHIFT_END || item.type == null
}

/** Workers who may start lunch: their shift has started. */
object ClockStartedFilter : (MgrWorkforceItem) -> Boolean {
    override fun invoke(item: MgrWorkforceItem) = item.type == ClockType.SHIFT_START
}

/** Workers who may end their shift: clocked in, at shift start or back from lunch. */
object ClockStartedAltFilter : (MgrWorkforceItem) -> Boolean {
    override fun invoke(item: MgrWorkforceItem) = item.clockedIn
}

/** Workers on lunch; those whose lunch is not over yet are counted. */
class CountingLunchStartFilter(private val counter: Ref.IntRef) : (MgrWorkforceItem) -> Boolean {
    override fun invoke(item: MgrWorkforceItem): Boolean {
        val onLunch = item.type == ClockType.LUNCH_START
        if (onLunch && item.lunchRemaining > 0) counter.element++
        return onLunch
    }
}

object FavoriteFilter : (MgrWorkforceItem) -> Boolean {
    override fun invoke(item: MgrWorkforceItem) = item.favorite == Favorite.FAVORITE
}

object NonFavoriteFilter : (MgrWorkforceItem) -> Boolean {
    override fun invoke(item: MgrWorkforceItem) = item.favorite != Favorite.FAVORITE
}
