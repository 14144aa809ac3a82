/*
 * Base class for worker screens. It turns away missing or manager users by calling logout(),
 * builds the navigation drawer, routes drawer taps, formats relative times and opens destination
 * controllers through the router. setupDrawer registers this controller as the drawer's listener,
 * so onNavigationItemSelected is driven only after setupDrawer has run. Every navigateTo method
 * and openMap follows one pattern: do nothing when this controller's exact class is already the
 * target, otherwise push a new target onto the router, with a root-replacing alternative in an
 * else branch.
 */
package com.teldaria.bluecrew.ui.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.OnboardType
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.data.util.hoursBetween
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.getQuantityString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.screens.account.AccountController
import com.teldaria.bluecrew.ui.screens.detail.DetailController
import com.teldaria.bluecrew.ui.screens.find.FindController
import com.teldaria.bluecrew.ui.screens.login.LoginController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.payroll.PayrollController
import com.teldaria.bluecrew.ui.screens.pipeline.PipelineController
import com.teldaria.bluecrew.ui.screens.privacy.PrivacyController
import com.teldaria.bluecrew.ui.screens.recommended.RecommendedController
import com.teldaria.bluecrew.ui.screens.reviews.ReviewsController
import com.teldaria.bluecrew.ui.screens.reviewshift.ReviewShiftController
import com.teldaria.bluecrew.ui.screens.rulesfaqs.RulesFaqsController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import com.crashlytics.android.Crashlytics
import com.google.android.material.navigation.NavigationView
import java.util.Date

abstract class WorkerController(bundle: Bundle? = null) : UserController(bundle), BaseContract.BaseView, NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Reading this property has a side effect: each read while SessionManager holds no user or a
	 * manager calls logout() again. Callers still get a non-null value, a blank User() when there
	 * is no session, so the code after them keeps running.
	 */
	override val user: User
		get() = SessionManager.currentUser.let {
			if (it == null || it.isManager) {
				logout()
			}

			it ?: User()
		}

	/**
	 * super.setupDrawer runs first, then the NavigationView is looked up through mainActivity;
	 * when no view is found, only the manager check below runs.
	 */
	override fun setupDrawer(view: View) {
		super.setupDrawer(view)
		val drawerView = mainActivity?.findViewById<NavigationView>(ViewIds.navigationView)
		if (drawerView != null) {
			// Guarded by an empty-menu check so that repeated setupDrawer calls on the same
			// NavigationView run inflateMenu(R.menu.drawer) only once.
			if (drawerView.menu.size() == 0) {
				drawerView.inflateMenu(R.menu.drawer)
			}
			// The browse entry's title depends on the user: interviewing users see the
			// find-interview title, and all others see the find-jobs title.
			drawerView.menu.findItem(R.id.nav_browse)?.setTitle(if (user.isOnInterview) R.string.title_find_interview else R.string.title_find_jobs)
			// Crew chat is shown only for ELIGIBLE or ELIGIBLE_EOR accounts and hidden for any
			// other status.
			drawerView.menu.findItem(R.id.nav_crewchat)?.isVisible = user.status == AccountStatus.ELIGIBLE || user.status == AccountStatus.ELIGIBLE_EOR
			drawerView.setNavigationItemSelectedListener(this)
			// setCheckedItem treats tabIndex as a menu item id. The item it checks is the one
			// onNavigationItemSelected later ignores when it is tapped.
			drawerView.setCheckedItem(tabIndex)
			// Clicks on the view at index 0 log DRAWER_ACCOUNT and go to the account screen, after
			// closeDrawers() is called on the DrawerLayout.
			drawerView.getHeaderView(0).setOnClickListener {
				mainActivity?.findViewById<DrawerLayout?>(ViewIds.drawerLayout)?.closeDrawers()
				logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "DRAWER_ACCOUNT")
				navigateToAccount()
			}
		}

		// Checked again after the drawer work, so a manager is logged out even when the drawer
		// view was not found.
		if (user.isManager) {
			logout()
		}
	}

	/**
	 * The base handler runs first; after that, a changed user who is a manager ends the session.
	 */
	override fun onUserChanged(user: User) {
		super.onUserChanged(user)
		if (user?.isManager == true) {
			logout()
		}
	}

	/**
	 * Closing the drawer is posted on the main looper 125 ms later, so tapping any item, even the
	 * already checked one, closes the drawer. An exception thrown while closing is sent to
	 * Crashlytics only when reportNonNetworkError() returns true.
	 */
	override fun onNavigationItemSelected(item: MenuItem): Boolean {
		Handler(Looper.getMainLooper()).postDelayed( {
			try {
				mainActivity?.findViewById<DrawerLayout?>(ViewIds.drawerLayout)?.closeDrawers()
			} catch (e: Exception) {
				if (e.reportNonNetworkError()) {
					Crashlytics.logException(e.fillInStackTrace())
				}
			}
		}, 125)

		// Tapping the already checked entry, which is the current screen, closes the drawer but
		// skips tracking and navigation.
		if (item.isChecked) {
			return true
		}

		// The click is tracked before dispatch. An id with no branch below is still tracked and
		// consumed, because the method returns true.
		trackDrawerClick(item.itemId)
		when (item.itemId) {
			R.id.nav_account -> navigateToAccount()
			R.id.nav_browse -> navigateToFind()
			R.id.nav_crewchat -> navCrewChat()
			R.id.nav_learn_more -> showOnboard(OnboardType.LOGIN)
			R.id.nav_live_support -> showSupportScreen()
			R.id.nav_log_out -> logout()
			R.id.nav_payroll -> navigateToPayroll()
			R.id.nav_privacy -> navigateToPrivacy()
			R.id.nav_report_bug -> reportBug()
			R.id.nav_rules_faqs -> navigateToRulesFaqs()
			R.id.nav_schedule -> navSchedule()
		}
		return true
	}

	/**
	 * Picks the largest unit whose bucket holds the hour difference, using 24 h per day, 168 per
	 * week, 720 per month and 8760 per year. For example, 30 h gives 1 day, 200 h gives 1 week,
	 * 743 h gives 4 weeks, 800 h gives 1 month, 8759 h gives 12 months and 20000 h gives 2 years.
	 */
	override fun formatTimeAgo(now: Date, date: Date): String {
		val diffHours = now.hoursBetween(date)

		return when {
			diffHours < 24 -> {
				// A negative difference lands in this first bucket and is shown as 0 hours.
				val value = diffHours.coerceAtLeast(0)
				getQuantityString(R.plurals.time_ago_hours, value, value)
			}
			diffHours < 168 -> {
				val days = (diffHours / 24).coerceAtLeast(1)
				getQuantityString(R.plurals.time_ago_days, days, days)
			}
			diffHours < 744 -> {
				val weeks = (diffHours / 168).coerceAtLeast(1)
				getQuantityString(R.plurals.time_ago_weeks, weeks, weeks)
			}
			diffHours < 8760 -> {
				// The month bucket starts at 744 h but divides by 720, so 744 h gives 1 month and
				// 8759 h gives 12 months.
				val months = (diffHours / 720).coerceAtLeast(1)
				getQuantityString(R.plurals.time_ago_months, months, months)
			}
			else -> {
				val years = (diffHours / 8760).coerceAtLeast(1)
				getQuantityString(R.plurals.time_ago_years, years, years)
			}
		}
	}

	override fun navigateToAccount(fromSignup: Boolean) {
		// !== compares this controller's exact runtime class, so a subclass of AccountController
		// still navigates.
		if (AccountController::class.java !== this::class.java) {
			if (AccountController::class.java != LoginController::class.java &&
				AccountController::class.java != Login2Controller::class.java &&
				AccountController::class.java != SignupController::class.java &&
				AccountController::class.java != ScheduleController::class.java &&
				AccountController::class.java != MgrScheduleController::class.java) {
				// pushController leaves the current controller beneath the new one, so back
				// returns here; setRoot in the else branch would replace the whole backstack.
				router.pushController(buildRouterTransaction(AccountController(fromSignup)))
			} else {
				// If the top backstack entry's controller() is already an AccountController, router.popToRoot() is
				// used instead of building a new one.
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is AccountController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(AccountController(fromSignup)))
				}
			}
		}
	}

	/**
	 * Opens DetailController for jobId and numOffers with the same class checks and push or root
	 * rules as navigateToAccount.
	 */
	fun navigateToDetail(jobId: String, numOffers: Int) {
		if (DetailController::class.java !== this::class.java) {
			if (DetailController::class.java != LoginController::class.java &&
				DetailController::class.java != Login2Controller::class.java &&
				DetailController::class.java != SignupController::class.java &&
				DetailController::class.java != ScheduleController::class.java &&
				DetailController::class.java != MgrScheduleController::class.java) {
				router.pushController(buildRouterTransaction(DetailController(jobId, numOffers)))
			} else {
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is DetailController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(DetailController(jobId, numOffers)))
				}
			}
		}
	}

	/**
	 * Opens FindController with an empty bundle from bundleOf(), under the same push or root rules
	 * as the other routes.
	 */
	fun navigateToFind() {
		if (FindController::class.java !== this::class.java) {
			if (FindController::class.java != LoginController::class.java &&
				FindController::class.java != Login2Controller::class.java &&
				FindController::class.java != SignupController::class.java &&
				FindController::class.java != ScheduleController::class.java &&
				FindController::class.java != MgrScheduleController::class.java) {
				router.pushController(buildRouterTransaction(FindController(bundleOf())))
			} else {
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is FindController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(FindController(bundleOf())))
				}
			}
		}
	}

	/**
	 * showBackButton is passed unchanged to the new PayrollController.
	 */
	override fun navigateToPayroll(showBackButton: Boolean) {
		if (PayrollController::class.java !== this::class.java) {
			if (PayrollController::class.java != LoginController::class.java &&
				PayrollController::class.java != Login2Controller::class.java &&
				PayrollController::class.java != SignupController::class.java &&
				PayrollController::class.java != ScheduleController::class.java &&
				PayrollController::class.java != MgrScheduleController::class.java) {
				router.pushController(buildRouterTransaction(PayrollController(showBackButton)))
			} else {
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is PayrollController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(PayrollController(showBackButton)))
				}
			}
		}
	}

	/**
	 * focusShiftId may be null and is passed unchanged to PipelineController.
	 */
	override fun navigateToPipeline(focusShiftId: String?) {
		if (PipelineController::class.java !== this::class.java) {
			if (PipelineController::class.java != LoginController::class.java &&
				PipelineController::class.java != Login2Controller::class.java &&
				PipelineController::class.java != SignupController::class.java &&
				PipelineController::class.java != ScheduleController::class.java &&
				PipelineController::class.java != MgrScheduleController::class.java) {
				router.pushController(buildRouterTransaction(PipelineController(focusShiftId)))
			} else {
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is PipelineController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(PipelineController(focusShiftId)))
				}
			}
		}
	}

	/**
	 * showBackButton is passed unchanged to PrivacyController under the shared push or root rules.
	 */
	override fun navigateToPrivacy(showBackButton: Boolean) {
		if (PrivacyController::class.java !== this::class.java) {
			if (PrivacyController::class.java != LoginController::class.java &&
				PrivacyController::class.java != Login2Controller::class.java &&
				PrivacyController::class.java != SignupController::class.java &&
				PrivacyController::class.java != ScheduleController::class.java &&
				PrivacyController::class.java != MgrScheduleController::class.java) {
				router.pushController(buildRouterTransaction(PrivacyController(showBackButton)))
			} else {
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is PrivacyController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(PrivacyController(showBackButton)))
				}
			}
		}
	}

	/**
	 * Opens RecommendedController for jobId under the same rules; it is skipped when this
	 * controller is exactly a RecommendedController.
	 */
	fun openMap(jobId: String) {
		if (RecommendedController::class.java !== this::class.java) {
			if (RecommendedController::class.java != LoginController::class.java &&
				RecommendedController::class.java != Login2Controller::class.java &&
				RecommendedController::class.java != SignupController::class.java &&
				RecommendedController::class.java != ScheduleController::class.java &&
				RecommendedController::class.java != MgrScheduleController::class.java) {
				router.pushController(buildRouterTransaction(RecommendedController(jobId)))
			} else {
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is RecommendedController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(RecommendedController(jobId)))
				}
			}
		}
	}

	/**
	 * Passes jobId, companyId and companyName to a new ReviewsController.
	 */
	fun navigateToReviews(jobId: String, companyId: String, companyName: String) {
		if (ReviewsController::class.java !== this::class.java) {
			if (ReviewsController::class.java != LoginController::class.java &&
				ReviewsController::class.java != Login2Controller::class.java &&
				ReviewsController::class.java != SignupController::class.java &&
				ReviewsController::class.java != ScheduleController::class.java &&
				ReviewsController::class.java != MgrScheduleController::class.java) {
				router.pushController(buildRouterTransaction(ReviewsController(jobId, companyId, companyName)))
			} else {
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is ReviewsController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(ReviewsController(jobId, companyId, companyName)))
				}
			}
		}
	}

	/**
	 * Passes jobId and companyName to ReviewShiftController, using the same push or root choice.
	 */
	override fun navigateToReviewShift(jobId: String, companyName: String) {
		if (ReviewShiftController::class.java !== this::class.java) {
			if (ReviewShiftController::class.java != LoginController::class.java &&
				ReviewShiftController::class.java != Login2Controller::class.java &&
				ReviewShiftController::class.java != SignupController::class.java &&
				ReviewShiftController::class.java != ScheduleController::class.java &&
				ReviewShiftController::class.java != MgrScheduleController::class.java) {
				router.pushController(buildRouterTransaction(ReviewShiftController(jobId, companyName)))
			} else {
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is ReviewShiftController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(ReviewShiftController(jobId, companyName)))
				}
			}
		}
	}

	/**
	 * showBackButton is passed unchanged to RulesFaqsController under the shared rules.
	 */
	override fun navigateToRulesFaqs(showBackButton: Boolean) {
		if (RulesFaqsController::class.java !== this::class.java) {
			if (RulesFaqsController::class.java != LoginController::class.java &&
				RulesFaqsController::class.java != Login2Controller::class.java &&
				RulesFaqsController::class.java != SignupController::class.java &&
				RulesFaqsController::class.java != ScheduleController::class.java &&
				RulesFaqsController::class.java != MgrScheduleController::class.java) {
				router.pushController(buildRouterTransaction(RulesFaqsController(showBackButton)))
			} else {
				val backstackController =  router.backstack.lastOrNull()?.controller()
				if (backstackController is RulesFaqsController) {
					router.popToRoot()
				} else {
					router.setRoot(buildRouterTransaction(RulesFaqsController(showBackButton)))
				}
			}
		}
	}
}
