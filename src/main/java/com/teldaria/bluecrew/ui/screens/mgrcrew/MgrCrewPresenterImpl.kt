/*
 * Feeds the crew list from the local database and starts network refreshes of crew data. loadCrews
 * streams the stored crews, maps them to items and delivers them to showCrews on the main thread.
 * refreshCrews fetches from the API and discards the result. Both subscriptions are added to the
 * view's disposable.
 */
package com.teldaria.bluecrew.ui.screens.mgrcrew

import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class MgrCrewPresenterImpl(controller: MgrCrewController) :
  BaseDemoFragment(), MgrCrewContract.Presenter {
  val view = controller as MgrCrewContract.View
  override val screenView: BaseScreenContract.ScreenView get() = view

  fun loadCrews() {
    database
      .mgrCrewStore()
      .observeCrews()
      .map(CrewListMapper)
      .observeOnMainThread()
      .subscribe(view::showCrews, CrewListErrorHandler)
      .addTo(view.disposable)
  }

  fun refreshCrews(silently: Boolean = false) {
    // Demo users never reach the network, so their list comes only from the database stream.
    if (user.isDemo) return

    BlueCrewApi
      .getCrew(database)
      .refreshWhileSingle { if (silently) null else view.refreshLayout }
      .subscribe(IgnoreResultConsumer, CrewRefreshErrorHandler)
      .addTo(view.disposable)
  }

  private object CrewListErrorHandler: Consumer<Throwable> {
    override fun accept(t: Throwable) {
      // Only errors for which reportNonNetworkError returns true are sent to Crashlytics, and all
      // others are dropped.
      if (t.reportNonNetworkError()) t.fillInStackTrace().let(Crashlytics::logException)
    }
  }

  private object CrewRefreshErrorHandler: Consumer<Throwable> {
    override fun accept(t: Throwable) {
      if (t.reportNonNetworkError()) t.fillInStackTrace().let(Crashlytics::logException)
    }
  }

  private object CrewListMapper: Function<List<MgrCrew>, List<MgrCrewItem>> {
    override fun apply(t: List<MgrCrew>) = toCrewItems(t)

    private fun toCrewItems(crews: List<MgrCrew>) =

      crews.asSequence().map(CrewToItemMapper::toCrewItem).distinct().toList()

    private object CrewToItemMapper {
      fun toCrewItem(crew: MgrCrew) =

        MgrCrewItem(
          crew.createdAt.time,
          crew.id,
          crew.title,
          crew.workerIds)
    }
  }

  private object IgnoreResultConsumer: Consumer<Pair<List<MgrCrew>, List<MgrWorker>>> {
    override fun accept(t: Pair<List<MgrCrew>, List<MgrWorker>>) { /* Ignoring result. */ }
  }
}
