/*
 * Describes one job: its place, times, flags, requirements and shifts. The shift type T is left to
 * the caller. Wage is typed Any?, so reading it needs a runtime type check or cast.
 */
package com.teldaria.bluecrew.domain.models.responses

import java.util.Date

/**
 * Omitted values take these defaults: clock-in buffer 30, clock-out buffer 180, radius 250,
 * minimum lunch 0, and latitude and longitude 0.0. A job with no location therefore reads as 0.0,
 * 0.0 rather than null, and single shift entries may still be null.
 */
class JobResponse<T>(
  val address: String? = null,
  val arrivalInstructions: String? = null,
  val city: String? = null,
  val clockInBuffer: Int = 30,
  val clockOutBuffer: Int = 180,
  val companyId: String? = null,
  val companyName: String? = null,
  val description: String? = null,
  val dressCode: String? = null,
  val end_date_time: Date? = null,
  val expiresAt: Date? = null,
  val isApplication: Boolean = false,
  val isDrugScreen: Boolean = false,
  val isOnsite: Boolean = false,
  val isPhoneScreen: Boolean = false,
  val isTerminal: Boolean = false,
  val isVIP: Boolean = false,
  val isWaitlist: Boolean = false,
  val jobId: String? = null,
  val latitude: Double = 0.0,
  val logo: String? = null,
  val longitude: Double = 0.0,
  val minLunch: Int = 0,
  val radius: Float = 250f,
  val requirements: Array<String>? = null,
  val shifts: Array<T?>? = null,
  val start_date_time: Date? = null,
  val state: String? = null,
  val supervisor: String? = null,
  val supervisorNumber: String? = null,
  val title: String? = null,
  val wage: Any? = null,
  val zipcode: String? = null,
)
