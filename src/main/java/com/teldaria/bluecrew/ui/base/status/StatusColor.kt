/*
 * Lists the status colours, each pairing a main colour resource with a lighter variant, so callers
 * can pick either tone from one value.
 */
package com.teldaria.bluecrew.ui.base.status

import androidx.annotation.ColorRes
import com.teldaria.bluecrew.R

enum class StatusColor(@ColorRes val colorRes: Int,
                       @ColorRes val lightColorRes: Int) {

    BLUE(R.color.status_blue, R.color.status_blue_light),
    GREEN(R.color.status_green, R.color.status_green_light),
    GREY(R.color.status_grey, R.color.status_grey_light),
    ORANGE(R.color.status_orange, R.color.status_orange_light),
    RED(R.color.status_red, R.color.status_red_light)

}
