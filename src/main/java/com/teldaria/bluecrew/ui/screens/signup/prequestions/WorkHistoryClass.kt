/*
 * Holds one work history entry; responsibilitiesList, an array, compares by reference in the
 * generated equals.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

data class WorkHistoryClass(
    var id: Int,
    val companyName : String,
    val positionName: String,
    val jobDuration: String,
    val dateLeft : String?,
    val currentlyWorksHere : Boolean,
    val responsibilitiesList: Array<Int>
)
