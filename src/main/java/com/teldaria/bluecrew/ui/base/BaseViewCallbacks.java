/*
 * Adds no members, so any implementer takes on just the WorkerScreenContract.WorkerViewProvider
 * contract under this name.
 */
package com.teldaria.bluecrew.ui.base;

public interface BaseViewCallbacks extends WorkerScreenContract.WorkerViewProvider {

}
