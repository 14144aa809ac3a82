/*
 * Creates BehaviorSubjects seeded with a default that new subscribers receive first.
 */
package com.teldaria.bluecrew.data.util

import io.reactivex.subjects.BehaviorSubject

internal object SubjectFactory {

    fun <T> createDefaultSubject(default: T): BehaviorSubject<T> = BehaviorSubject.createDefault(default)

}
