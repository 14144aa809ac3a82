// The app's view ids and styleables under one name; every member is the R value itself.
package com.teldaria.bluecrew

/**
 * Each member is a val read once when ViewIds is first touched, so Kotlin callers go through a
 * getter and Java callers call getAppBar() and so on; the values work in when branches but not
 * where a compile-time constant is required, such as an annotation argument.
 */
object ViewIds {
    /**
     * Resource ids are generated at build time and can change from one build to the next, so these
     * values are only meaningful for comparing and finding views at run time, not for storing.
     */
    val appBar = R.id.appBar
    val bAddEntry = R.id.bAddEntry
    val bAddExperience = R.id.bAddExperience
    val bAddPhoto = R.id.bAddPhoto
    val bAddSkillsBack = R.id.bAddSkillsBack
    val bAddSkillsDone = R.id.bAddSkillsDone
    val bBack = R.id.bBack
    val bBackToLoginFromPW = R.id.bBackToLoginFromPW
    val bCancelAdd = R.id.bCancelAdd
    val bCancelEdit = R.id.bCancelEdit
    val bChoosePhoto = R.id.bChoosePhoto
    val bContinue = R.id.bContinue
    val bDeleteEntry = R.id.bDeleteEntry
    val bEditEntry = R.id.bEditEntry
    val bFindJobs = R.id.bFindJobs
    val bJobButton = R.id.bJobButton
    val bNotOnRoster = R.id.bNotOnRoster
    val bResetPassword = R.id.bResetPassword
    val bSelectAll = R.id.bSelectAll
    val bSkipForNow = R.id.bSkipForNow
    /**
     * The sort buttons each carry a distinct id, so one click handler can tell them apart by
     * comparing the clicked view's id with these values.
     */
    val bSortClockedInTime = R.id.bSortClockedInTime
    val bSortClockedOutTime = R.id.bSortClockedOutTime
    val bSortJob = R.id.bSortJob
    val bSortName = R.id.bSortName
    val bSortStatus = R.id.bSortStatus
    val bTakePhoto = R.id.bTakePhoto
    val bToLogin = R.id.bToLogin
    val bottomNav = R.id.bottomNav
    val cbCurrentlyWorkHere = R.id.cbCurrentlyWorkHere
    val civProfilePhoto = R.id.civProfilePhoto
    val clAddExperience = R.id.clAddExperience
    val clAddPhoto = R.id.clAddPhoto
    val clAddSkill = R.id.clAddSkill
    val clForgotPW = R.id.clForgotPW
    val clInnerAddExperience = R.id.clInnerAddExperience
    val clOnboardLogin3 = R.id.clOnboardLogin3
    val clPhone = R.id.clPhone
    val clPhoto = R.id.clPhoto
    val clSetup = R.id.clSetup
    val clTerminalItem = R.id.clTerminalItem
    val clVerification = R.id.clVerification
    val clWorkHistory = R.id.clWorkHistory
    val container = R.id.container
    val coordinatorLayout = R.id.coordinatorLayout
    val dialogTextInput = R.id.dialogTextInput
    val drawerLayout = R.id.drawerLayout
    val fab = R.id.fab
    val fabSpeedDial = R.id.fabSpeedDial
    val groupInterview5Text = R.id.groupInterview5Text
    val iconNoPhone = R.id.iconNoPhone
    val imageOnboard = R.id.imageOnboard
    val inputCompanyName = R.id.inputCompanyName
    val inputEmail = R.id.inputEmail
    val inputFirstName = R.id.inputFirstName
    val inputLastName = R.id.inputLastName
    val inputPassword = R.id.inputPassword
    val inputPhone = R.id.inputPhone
    val inputPositionName = R.id.inputPositionName
    val inputSkillSearch = R.id.inputSkillSearch
    val inputVerification1 = R.id.inputVerification1
    val inputVerification2 = R.id.inputVerification2
    val inputVerification3 = R.id.inputVerification3
    val inputVerification4 = R.id.inputVerification4
    val inputWhatDidYouDoThere = R.id.inputWhatDidYouDoThere
    val ivCompanyLogo = R.id.ivCompanyLogo
    val ivJobInfoLogo = R.id.ivJobInfoLogo
    val llTabContainer = R.id.llTabContainer
    val menuItemsLayout = R.id.menuItemsLayout
    val navigationView = R.id.navigationView
    val nsvOnboardLogin3 = R.id.nsvOnboardLogin3
    val progressBar = R.id.progressBar
    val progressCountdown = R.id.progressCountdown
    /**
     * recyclerView, swipeRefresh, toolbar and webView also appear in the nested id object; both
     * paths give the same R.id value, so either works with findViewById.
     */
    val recyclerView = R.id.recyclerView
    val rvAddSkills = R.id.rvAddSkills
    val rvCrews = R.id.rvCrews
    val rvWorkHistory = R.id.rvWorkHistory
    val spEndYearJob = R.id.spEndYearJob
    val spJobDuration = R.id.spJobDuration
    val spSource = R.id.spSource
    val swipeRefresh = R.id.swipeRefresh
    val tabLayout = R.id.tabLayout
    val toolbar = R.id.toolbar
    val tvAccountExists = R.id.tvAccountExists
    val tvAgreement = R.id.tvAgreement
    val tvClockedInTime = R.id.tvClockedInTime
    val tvClockedOutTime = R.id.tvClockedOutTime
    val tvCrewSize = R.id.tvCrewSize
    val tvDate = R.id.tvDate
    val tvEmptyState = R.id.tvEmptyState
    val tvError = R.id.tvError
    val tvErrorExperienceRequired = R.id.tvErrorExperienceRequired
    val tvJobInfoCompany = R.id.tvJobInfoCompany
    val tvJobInfoTitle = R.id.tvJobInfoTitle
    val tvJobInfoWage = R.id.tvJobInfoWage
    val tvJobItem = R.id.tvJobItem
    val tvJobTitleHours = R.id.tvJobTitleHours
    val tvMessage = R.id.tvMessage
    val tvName = R.id.tvName
    val tvNoWorkToday = R.id.tvNoWorkToday
    val tvPrompt = R.id.tvPrompt
    val tvResendCode = R.id.tvResendCode
    val tvStatus = R.id.tvStatus
    val tvStep1 = R.id.tvStep1
    val tvStep2 = R.id.tvStep2
    val tvStep3 = R.id.tvStep3
    val tvTime = R.id.tvTime
    val tvTitle = R.id.tvTitle
    val tvVerificationCode = R.id.tvVerificationCode
    val webView = R.id.webView
    val workerImage = R.id.workerImage

    /**
     * Nested object reached as ViewIds.id; four of its eight members repeat ids the outer object
     * already holds.
     */
    object id {
        val bAccept = R.id.bAccept
        val bReject = R.id.bReject
        val map = R.id.map
        val recyclerView = R.id.recyclerView
        val scrimTop = R.id.scrimTop
        val swipeRefresh = R.id.swipeRefresh
        val toolbar = R.id.toolbar
        val webView = R.id.webView
    }

    /**
     * Reached as ViewIds.Id, which differs from ViewIds.id only by case; three of its twelve
     * members (drawerLayout, ivCompanyLogo, navigationView) repeat outer ones.
     */
    object Id {
        val drawerLayout = R.id.drawerLayout
        val ivCompanyLogo = R.id.ivCompanyLogo
        val navigationView = R.id.navigationView
        val profileImage = R.id.profileImage
        val tvJobCity = R.id.tvJobCity
        val tvJobDuration = R.id.tvJobDuration
        val tvJobHours = R.id.tvJobHours
        val tvJobStartDate = R.id.tvJobStartDate
        val tvJobTitle = R.id.tvJobTitle
        val tvJobVIP = R.id.tvJobVIP
        val tvJobWage = R.id.tvJobWage
        val tvUserName = R.id.tvUserName
    }

    /**
     * Styleables are IntArrays of attribute ids, as obtainStyledAttributes expects; the index of
     * each attribute inside the array comes from the matching R.styleable constants, which are not
     * mirrored here.
     */
    object ViewStyleables {
        /**
         * The val holds the same array instance as R.styleable.ArcProgress, not a copy, so writing
         * into it would change R's array too.
         */
        val ArcProgress: IntArray = R.styleable.ArcProgress
        val Placeholder: IntArray = R.styleable.Placeholder
        val StepProgressBar: IntArray = R.styleable.StepProgressBar
    }
}
