package com.teldaria.bluecrew.ui.base.widgets

import android.view.View
import android.widget.TextView

/**
 * The back-bone of our client-side field validation
 * This class takes a textView and a mutable list of all field-errors to be provided from the outside
 *
 * @param errorTextView TextView used to show error message
 * @param list Initial list of errors to show
 */
class ValidationErrorPresenter(
      private val errorTextView: TextView,
      private val list: MutableList<ValidationError>
) {

   /**
    * Starts as the same list object passed in, not a copy, so outside changes to it show here.
    */
   private var errors: MutableList<ValidationError> = list

   /**
    * Validates this validation entry list of text inputs
    *
    * @param fieldList List of [ValidationEntry]
    * @return True if any Validation entries have empty text, false otherwise
    */
   fun markEmptyFields(fieldList: List<ValidationEntry>): Boolean {
      // Collects every empty entry, including views that are not TextInput, so the result counts
      // them too.
      val invalidEntries = mutableListOf<View>()

      if (fieldList.isNotEmpty()) {
         fieldList.forEach { entry ->
            //Fields with empty text are marked with a blank error
            if (entry.text.isEmpty()) {
               invalidEntries.add(entry.view)
               if (entry.view is TextInput) {
                  // A blank but non-empty error puts the field in its error state without showing
                  // any message text.
                  entry.view.error = " "
               }
            }
         }
      }

      return invalidEntries.isNotEmpty()
   }

   /** Iterates through all [ValidationError] objects and shows them to the user.
    *
    *  @return true if there were errors, false otherwise
    */
   fun showErrors(): Boolean {
      if (errors.isNotEmpty()) {
         // Each message overwrites the previous one, so only the last error in the list stays
         // visible.
         errors.forEach {
            errorTextView.text = it.errorMessage
         }
         return true
      } else {
         // Clearing the text removes a message left over from an earlier call.
         errorTextView.text = ""
      }

      return false
   }

   /**
    * Allows the outside source to set a new error list
    *
    * @param updatedList The list to set. This will be used and validated against.
    */
   fun setErrors(updatedList: MutableList<ValidationError>) {
      // This empties the current list object first, so a caller still holding the old list sees it
      // cleared.
      errors.clear()
      errors = updatedList
   }
}
