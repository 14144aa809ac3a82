/*
 * Marker interface that groups onboarding page binders under ItemViewBinder.
 */
package com.teldaria.bluecrew.ui.screens.onboard.items

import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemViewBinder

interface OnboardItem : ItemViewBinder
