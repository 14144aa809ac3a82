package com.teldaria.bluecrew.ui.screens.support

import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.teldaria.bluecrew.ui.base.extensions.showDatePicker
import com.teldaria.bluecrew.ui.base.extensions.showTimePicker
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import java.text.DateFormat
import java.util.Calendar

/**
 * callback gets the selected row's view, position and id; clearing the selection calls nothing.
 */
internal fun Spinner.setSelectionCallback(callback: (View?, Int, Long) -> Unit) {
    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = callback(view, position, id)
        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }
}

/**
 * The field is filled from a picker instead of the keyboard: a time picker when its inputType is
 * "time", a date picker otherwise. listener gets the field once the picked value is shown in it.
 */
internal fun TextInput.setListener(listener: (View, Calendar) -> Unit) {
    val isTime = editText.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_DATETIME_VARIATION_TIME
    editText.isFocusable = false
    editText.setOnClickListener {
        val onSet = { cal: Calendar ->
            editText.setText((if (isTime) DateFormat.getTimeInstance(DateFormat.SHORT) else DateFormat.getDateInstance(DateFormat.SHORT)).format(cal.time))
            listener(this, cal)
        }
        if (isTime) it.showTimePicker(onTimeSet = onSet) else it.showDatePicker(onDateSet = onSet)
    }
}
