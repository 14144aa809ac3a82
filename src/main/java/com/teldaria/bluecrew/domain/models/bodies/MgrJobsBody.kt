package com.teldaria.bluecrew.domain.models.bodies

import com.teldaria.bluecrew.data.util.addDays
import com.teldaria.bluecrew.data.util.hourOfDay
import com.teldaria.bluecrew.data.util.milliseconds
import com.teldaria.bluecrew.data.util.minute
import com.teldaria.bluecrew.data.util.second
import com.teldaria.bluecrew.data.util.startOfWeek
import java.util.Calendar
import java.util.Date

/**
 * Defaults are computed on every construction, and each one reads the clock separately.
 */
class MgrJobsBody (
  val startDate: Date = defaultStart(),
  val endDate: Date = defaultEnd(),
) {

	companion object {
		/**
		 * Covers 21:00 the evening before today to 03:00 tomorrow: midnight minus 3 h, plus 30 h.
		 */
		fun today(): MgrJobsBody {
			val cal = Calendar.getInstance()
			// start at midnight
			cal[Calendar.HOUR_OF_DAY] = 0
			cal[Calendar.MINUTE] = 0
			cal[Calendar.SECOND] = 0
			cal[Calendar.MILLISECOND] = 0
			// back the start up 3 hours before midnight
			cal.add(Calendar.HOUR_OF_DAY, -3)
			val startDate: Date = cal.time
			// set the end 30 hours after the start
			cal.add(Calendar.HOUR_OF_DAY, 30)
			val endDate: Date = cal.time

			return MgrJobsBody(startDate, endDate)
		}

		/**
		 * Each call returns a new Calendar at midnight of the week start, so callers may change
		 * it.
		 */
		private fun getSundayCal(): Calendar {
			val cal = Calendar.getInstance()
			// start at today's midnight
			cal.hourOfDay = 0
			cal.minute = 0
			cal.second = 0
			cal.milliseconds = 0
			cal.startOfWeek()
			return cal
		}

		/**
		 * @return 12:00:00 AM at the start of this week, moved earlier
		 * if it lies less than 3 whole days before now
		 */
		private fun defaultStart(): Date {
			val cal = getSundayCal()
			val millisPerDay = (1000 * 60 * 60 * 24).toLong()
			// Integer division truncates: 2.4 days after the week start counts as 2.
			val diffDaysOfThisSunday = ((System.currentTimeMillis() - cal.time.time) / millisPerDay).toInt()
			// Afterwards the start is at least 3 full days before now; 2 gives addDays(-1).
			if (diffDaysOfThisSunday < 3)
				cal.addDays(diffDaysOfThisSunday - 3) // back the start up the missing days
			return cal.time
		}

		/**
		 * @return 12:00:00 AM, one week after the start of this week,
		 * moved later if it lies less than 3 whole days after now
		 */
		private fun defaultEnd(): Date {
			val cal = getSundayCal()
			val millisPerDay = (1000 * 60 * 60 * 24).toLong()
			cal.addDays(7)
			// Example: 1.25 days left truncates to 1, so the end moves 2 days later, 3.25 days
			// away.
			val diffDaysOfEndDate = ((cal.time.time - System.currentTimeMillis()) / millisPerDay).toInt()
			if (diffDaysOfEndDate < 3)
				cal.addDays(3 - diffDaysOfEndDate)
			return cal.time
		}
	}
}
