package com.teldaria.bluecrew.ui.screens.mgrcrew

import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.ui.screens.mgrcrew.edit.MgrCrewWorkerItem

internal class MgrCrewMapper(
  private val crews: List<MgrCrew>,
  private val workers: List<MgrWorker>) {

  /**
   * The result holds every distinct crew title other than title, the crew's own one, so that
   * renaming a crew to another crew's title counts as a duplicate. A null title matches all.
   */
  fun findCrewTitles(title: String?) =
    crews
      .asSequence()
      .map(CrewTitleExtractor::extractTitle)
      .filter(CrewTitleMatcher(title)::matchesTitle)
      .distinct()
      .toList()

  private object CrewTitleExtractor {
    fun extractTitle(crew: MgrCrew) =

      crew.title
  }

  private class CrewTitleMatcher(private val expected: String?) {
    fun matchesTitle(value: String) =
      value != expected
  }

  /**
   * cancelImageRes is given each worker's externalId. distinct() drops items that are equal under
   * MgrCrewWorkerItem equality.
   */
  fun toEditItems(cancelImageRes: (String) -> Int) =

    workers
      .asSequence()
      .map(WorkerEditMapper(cancelImageRes)::toEditItem)
      .distinct()
      .toList()

  private class WorkerEditMapper(private val cancelImageRes: (String) -> Int) {
    fun toEditItem(worker: MgrWorker) =

      MgrCrewWorkerItem(
        cancelImageRes(worker.externalId),
        worker.externalId,
        worker.id,
        worker.profileUrl,
        worker.name)
  }
}
