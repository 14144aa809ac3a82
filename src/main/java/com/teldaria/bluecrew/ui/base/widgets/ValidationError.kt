package com.teldaria.bluecrew.ui.base.widgets

/**
 * This class is used to surface any error state that
 * needs to be shown to the user.
 *
 * @param errorType Type of error, one of [ErrorType]
 * @param errorMessage Human-readable error message.
 */
data class ValidationError(val errorType: ErrorType, val errorMessage: String) {

   /**
    * Categories of failed validation, e.g. an empty field or a value of the wrong length.
    */
   enum class ErrorType {
      INVALID,
      LENGTH,
      EMPTY
   }
}
