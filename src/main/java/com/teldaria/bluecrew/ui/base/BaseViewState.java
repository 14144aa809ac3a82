/*
 * Adds no members, so any implementer takes on just the WorkerScreenContract.WorkerScreenView
 * contract under this name.
 */
package com.teldaria.bluecrew.ui.base;

public interface BaseViewState extends WorkerScreenContract.WorkerScreenView {

}
