/*
 * Wraps a Retrofit service for the app's backend in a singleton. Plain arguments become request
 * bodies, and the sync-style calls map their responses and pass them through runInTransaction with
 * a database before returning them as RxJava types. The service is built from an auth token and a
 * deployment environment, both read once at initialisation and replaced together only through
 * updateApi, which must run on the main thread. syncAll ties these together: it applies the user's
 * token, then chains either the manager loaders or the candidate loaders. A nested OkHttp event
 * listener feeds measured download speeds from the client's calls into NetworkQualityMonitor.
 */
package com.teldaria.bluecrew.domain

import android.os.Handler
import android.os.Looper
import com.teldaria.bluecrew.bugsee
import com.teldaria.bluecrew.BuildConfig
import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.enums.ClockType
import com.teldaria.bluecrew.data.enums.DeploymentEnvironment
import com.teldaria.bluecrew.data.enums.PingResponseType
import com.teldaria.bluecrew.data.enums.TransportType
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.Pipeline
import com.teldaria.bluecrew.data.models.Review
import com.teldaria.bluecrew.data.models.Timesheet
import com.teldaria.bluecrew.data.models.Timestamp
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.data.util.runInTransaction
import com.teldaria.bluecrew.domain.chat.getStringPref
import com.teldaria.bluecrew.domain.chat.gson
import com.teldaria.bluecrew.domain.chat.isNetworkError
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.logDebug
import com.teldaria.bluecrew.domain.mappers.ManagerJobsMapper
import com.teldaria.bluecrew.domain.models.bodies.AddPhoneBody
import com.teldaria.bluecrew.domain.models.bodies.AddWorkHistoryBody
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.domain.models.bodies.ApplicationAppealBody
import com.teldaria.bluecrew.domain.models.bodies.CancelJobBody
import com.teldaria.bluecrew.domain.models.bodies.ClockBody
import com.teldaria.bluecrew.domain.models.bodies.CreateLeadBody
import com.teldaria.bluecrew.domain.models.bodies.CreateUserBody2
import com.teldaria.bluecrew.domain.models.bodies.CrewAddBody
import com.teldaria.bluecrew.domain.models.bodies.CrewDeleteBody
import com.teldaria.bluecrew.domain.models.bodies.CrewUpdateBody
import com.teldaria.bluecrew.domain.models.bodies.CrewUsersBody
import com.teldaria.bluecrew.domain.models.bodies.DeleteWorkHistoryBody
import com.teldaria.bluecrew.domain.models.bodies.DontSendBackBody
import com.teldaria.bluecrew.domain.models.bodies.EditWorkHistoryBody
import com.teldaria.bluecrew.domain.models.bodies.FavoriteAddBody
import com.teldaria.bluecrew.domain.models.bodies.FavoriteRemoveBody
import com.teldaria.bluecrew.domain.models.bodies.LoginBody
import com.teldaria.bluecrew.domain.models.bodies.MgrJobsBody
import com.teldaria.bluecrew.domain.models.bodies.NoShowBody
import com.teldaria.bluecrew.domain.models.bodies.PhoneVerifyBody
import com.teldaria.bluecrew.domain.models.bodies.PingReplyBody
import com.teldaria.bluecrew.domain.models.bodies.ProfilePicBody
import com.teldaria.bluecrew.domain.models.bodies.PushTokenBody
import com.teldaria.bluecrew.domain.models.bodies.RatingsBody
import com.teldaria.bluecrew.domain.models.bodies.RatingsItemBody
import com.teldaria.bluecrew.domain.models.bodies.RejectPipelineJobBody
import com.teldaria.bluecrew.domain.models.bodies.ResetPwBody
import com.teldaria.bluecrew.domain.models.bodies.ReviewBody
import com.teldaria.bluecrew.domain.models.bodies.ReviewRateBody
import com.teldaria.bluecrew.domain.models.bodies.TimestampsBody
import com.teldaria.bluecrew.domain.models.bodies.UserZipcodeBody
import com.teldaria.bluecrew.domain.models.bodies.ValidateUserBody
import com.teldaria.bluecrew.domain.models.responses.AddWorkHistoryResponse
import com.teldaria.bluecrew.domain.models.responses.ChatContactResponse
import com.teldaria.bluecrew.domain.models.responses.ClockResponse
import com.teldaria.bluecrew.domain.models.responses.CreateUserResponse
import com.teldaria.bluecrew.domain.models.responses.EditWorkHistoryResponse
import com.teldaria.bluecrew.domain.models.responses.GetWorkHistoryResponse
import com.teldaria.bluecrew.domain.models.responses.JobResponse
import com.teldaria.bluecrew.domain.models.responses.LoginResponse
import com.teldaria.bluecrew.domain.models.responses.MgrCrewResponse
import com.teldaria.bluecrew.domain.models.responses.MgrJobsResponse
import com.teldaria.bluecrew.domain.models.responses.PingResponse
import com.teldaria.bluecrew.domain.models.responses.PipelineResponse
import com.teldaria.bluecrew.domain.models.responses.ProfilePicResponse
import com.teldaria.bluecrew.domain.models.responses.QuestionResponse
import com.teldaria.bluecrew.domain.models.responses.ReferralSourceResponse
import com.teldaria.bluecrew.domain.models.responses.ReviewResponse
import com.teldaria.bluecrew.domain.models.responses.ScheduledJobsResponse
import com.teldaria.bluecrew.domain.models.responses.TimestampResponse
import com.teldaria.bluecrew.domain.models.responses.UserStatusResponse
import com.teldaria.bluecrew.domain.models.responses.UserZipcodeResponse
import com.teldaria.bluecrew.domain.models.responses.VerificationCodeResponse
import com.teldaria.bluecrew.domain.permissions.adapters.RxCallAdapterFactory
import com.teldaria.bluecrew.domain.services.NetworkQualityMonitor
import com.teldaria.bluecrew.ui.base.extensions.isMainThread
import com.teldaria.bluecrew.ui.screens.signup.prequestions.WorkHistoryClass
import com.crashlytics.android.Crashlytics
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * handles all app-related API communication
 */
object BlueCrewApi {

    /**
     * Used only when no environment has been saved. Build types "beta" and "debug" map to STAGING,
     * and any other build type, for example "release", maps to PROD.
     */
    private val defaultEnvironment = when (BuildConfig.BUILD_TYPE) {
        "beta" -> DeploymentEnvironment.STAGING
        "debug" -> DeploymentEnvironment.STAGING
        else -> DeploymentEnvironment.PROD
    }

    /**
     * Replaced as a whole rather than reconfigured, because the token is handed to
     * AuthHeaderInterceptor when the client is built. Every wrapper below reads this field at call
     * time, so a request built after updateApi goes through the new instance.
     */
    private var api: BlueCrewService
    /**
     * Null when no user is signed in; registerPushToken treats null as logged out and sends
     * nothing.
     */
    private var authToken: String?
    var environment: DeploymentEnvironment private set

    /**
     * Runs on first access to the object, so SessionManager and prefs must already be usable by
     * then.
     */
    init {
        authToken = SessionManager.currentUser?.authToken
        // The saved string is turned back into the enum with valueOf, so it must match a constant
        // name exactly. An unknown value throws IllegalArgumentException here, and the object
        // fails to initialise.
        environment = prefs.getString("SAVED_ENVIRONMENT", null)?.let { DeploymentEnvironment.valueOf(it) } ?: defaultEnvironment
        api = createApi(authToken, environment)
    }

    /**
     * Each call builds a fresh OkHttp client with its own speed listener, so nothing is shared
     * with an earlier instance. Scalars is registered before Gson, and Retrofit picks the first
     * converter that accepts a type. Endpoints declared with String results therefore get the raw
     * body text, while every other type goes through the shared gson. Connect, read and write each
     * time out after 12 seconds.
     */
    private fun createApi(
        authToken: String?,
        environment: DeploymentEnvironment
    ): BlueCrewService = Retrofit.Builder()
        .baseUrl(environment.getApiUrl())
        .addCallAdapterFactory(RxCallAdapterFactory(Schedulers.io()))
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(
            OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .writeTimeout(12, TimeUnit.SECONDS)
                .eventListener(TransferSpeedListener())
                .addInterceptor(AuthHeaderInterceptor(authToken))
                .also { bugsee.configureClient(it) }
                .build())
        .build()
        .create(
            BlueCrewService::class.java
        )

    /**
     * The defaults read the current values, so a caller may pass only the token, as syncAll does,
     * or only the environment. check throws IllegalStateException off the main thread.
     */
    fun updateApi(
        authToken: String? = this.authToken,
        environment: DeploymentEnvironment = this.environment
    ) {
        check(isMainThread()) { "api may only be updated on the main thread" }

        // only recreate if the token or the environment actually changed
        if (this.authToken == authToken && this.environment == environment) {
            // Returning here keeps the existing client when nothing changed, for example when
            // syncAll passes the token already in use.
            return
        }

        // Only an environment change is persisted. A new token lives only in memory here, and init
        // reads the token again from SessionManager.
        if (environment != this.environment) {
            prefs.putPrefs("SAVED_ENVIRONMENT" to environment)
        }

        this.authToken = authToken
        this.environment = environment
        api = createApi(authToken, environment)
    }

    /**
     * The token comes from the given user, not from the stored authToken. The base comes from
     * getUrl rather than the API base, so the link follows the current environment.
     */
    fun getProfileUrl(user: User): String {
        return "${environment.getUrl()}profile.html?authToken=${user.authToken}"
    }

    /**
     * Same shape as getProfileUrl, but the token follows the '#' marker, so it sits in the URL
     * fragment rather than in the request query.
     */
    fun getPayUrl(user: User): String {
        return "${environment.getUrl()}app.html#!/pay/user/?authToken=${user.authToken}"
    }

    /**
     * These three links are fixed strings and stay the same whichever environment is selected,
     * unlike the profile and pay links.
     */
    val helpUrl: String get() = "http://help.jobsapp.example/"
    val termsUrl: String get() = "http://drive.google.com/viewerng/viewer?embedded=true&url=https://jobsapp.example/terms_of_service.pdf"
    val privacyUrl: String get() = "https://jobsapp.example/privacy.pdf"

    interface BlueCrewService {

        // region - User

        @POST("noauth/user/login")
        fun login(@Body body: LoginBody): Single<LoginResponse>

        @POST("noauth/signup")
        fun createUser(@Body body: CreateUserBody2): Single<CreateUserResponse>

        @GET("user/status")
        fun getUserStatus(): Single<UserStatusResponse>

        @PUT("noauth/user/createLeadUser")
        fun createLead(@Body body: CreateLeadBody): Completable

        @POST("users/phone")
        fun addPhone(@Body body: AddPhoneBody): Completable

        @POST("noauth/user/validate")
        fun validateUser(@Body body: ValidateUserBody): Completable

        @POST("noauth/user/requestPasswordReset")
        fun requestPasswordReset(@Body body: ResetPwBody): Completable

        @PUT("user/addPushToken")
        fun registerPushToken(@Body body: PushTokenBody): Completable

        @PUT("files/upload/profilepicture")
        fun uploadProfilePicture(@Body body: ProfilePicBody): Single<ProfilePicResponse>

        /**
         * Declared as Maybe, so a subscriber must handle completion without a value as well as
         * success and error.
         */
        @GET("company/getTerminalCode")
        fun getVerificationCode(): Maybe<VerificationCodeResponse>

        // endregion

        // region - Chat

        @GET("chat/{id}/contacts")
        fun getChatContacts(@Path("id") userId: String): Single<ChatContactResponse>

        // endregion

        // region - Ratings

        @PUT("ratings/record")
        fun recordRatings(@Body body: RatingsBody): Completable

        @PUT("ratings/dontSendBack")
        fun dontSendBack(@Body body: DontSendBackBody): Completable

        @PUT("ratings/addFavorite")
        fun addFavorite(@Body body: FavoriteAddBody): Completable

        @PUT("ratings/removeFavorite")
        fun removeFavorite(@Body body: FavoriteRemoveBody): Completable

        // endregion

        // region - Candidate

        @GET("user/{id}/browseJobs")
        fun browseJobs(@Path("id") userId: String): Single<Array<JobResponse<String>>>

        @GET("user/{id}/scheduledJobs")
        fun getScheduledJobs(@Path("id") userId: String): Single<ScheduledJobsResponse>

        /**
         * The result type is String, so the scalars converter reads the response as plain text
         * instead of parsing JSON.
         */
        @POST("job/{id}/accept")
        fun acceptJob(@Path("id") jobId: String): Single<String>

        @PUT("job/{id}/applicationAppeal")
        fun appealJob(@Body body: ApplicationAppealBody, @Path("id") jobId: String): Completable

        @PUT("job/{id}/status")
        fun updateJobStatus(@Path("id") jobId: String): Single<String>

        /**
         * Maybe<String> like getVerificationCode: the caller may see completion with no text.
         */
        @PUT("user/cancelJob")
        fun cancelJob(@Body body: CancelJobBody): Maybe<String>

        @GET("noauth/candidatesources")
        fun getReferralSources(): Single<Array<ReferralSourceResponse>>

        // endregion

        // region - Pipeline

        @PUT("pipeline/{id}/reject")
        fun rejectPipeline(
            @Body body: RejectPipelineJobBody,
            @Path("id") pipelineId: String
        ): Completable

        @PUT("pipeline/{id}/accept")
        fun acceptPipeline(@Path("id") companyId: String): Completable

        /**
         * This read uses POST with no body, unlike most other reads in this interface.
         */
        @POST("user/{id}/pipeline")
        fun getPipelines(@Path("id") userId: String): Single<Array<PipelineResponse>>

        // endregion

        // region - Timestamp

        @PUT("timestamps/putClockData")
        fun clockJob(@Body body: ClockBody): Maybe<ClockResponse>

        /**
         * Sends both the fields query and a TimestampsBody; getTimestamps below always passes
         * "date,type".
         */
        @POST("user/{id}/timestamps")
        fun getTimestamps(
            @Path("id") userId: String,
            @Query("fields") fields: String,
            @Body body: TimestampsBody
        ): Single<Array<TimestampResponse>>

        // endregion

        // region - Question

        @GET("user/question")
        fun getQuestion(): Single<QuestionResponse>

        @POST("question/{id}/previous")
        fun getPreviousQuestion(@Path("id") questionId: String): Maybe<QuestionResponse>

        @POST("question/{id}/answer")
        fun answerQuestion(
            @Path("id") questionId: String,
            @Body body: Answer
        ): Single<QuestionResponse>

        // endregion

        // region - Work History

        @GET("users/{id}/previousjobs")
        fun getWorkHistory(@Path("id") userId: Int): Single<Array<GetWorkHistoryResponse>>

        /**
         * One path serves four verbs: GET reads, POST carries AddWorkHistoryBody, PATCH carries
         * DeleteWorkHistoryBody and PUT carries EditWorkHistoryBody. The user id here is an Int,
         * unlike the String ids elsewhere.
         */
        @POST("users/{id}/previousjobs")
        fun addWorkHistory(
            @Path("id") userId: Int,
            @Body body: AddWorkHistoryBody
        ): Single<AddWorkHistoryResponse>

        @PATCH("users/{id}/previousjobs")
        fun deleteWorkHistory(
            @Path("id") userId: Int,
            @Body body: DeleteWorkHistoryBody
        ): Completable

        @PUT("users/{id}/previousjobs")
        fun editWorkHistory(
            @Path("id") userId: Int,
            @Body body: EditWorkHistoryBody
        ): Single<EditWorkHistoryResponse>

        // endregion

        // region - Manager

        @GET("company/{id}/reviews")
        fun getReviews(@Path("id") companyId: String): Single<Array<ReviewResponse>>

        @PUT("company/createReview")
        fun createReview(@Body body: ReviewBody): Completable

        /**
         * removeRating and rateReview take the same review id; rateReview in the object below
         * chooses between them.
         */
        @PUT("reviews/{id}/removeRating")
        fun removeRating(@Path("id") reviewId: Int): Completable

        @PUT("reviews/{id}/rate")
        fun rateReview(@Body body: ReviewRateBody, @Path("id") reviewId: Int): Completable

        /**
         * Uses POST so that the MgrJobsBody can travel in the request body alongside the company
         * id.
         */
        @POST("companies/{id}/jobs")
        fun getCompanyJobs(@Path("id") companyId: Int, @Body body: MgrJobsBody): Single<MgrJobsResponse>

        // endregion

        // region - Crew

        @GET("company/crew/get")
        fun getCrew(): Single<Array<MgrCrewResponse>>

        @PUT("company/crew/add")
        fun addCrew(@Body body: CrewAddBody): Completable

        @PUT("company/crew/deleteUsers")
        fun removeCrewUsers(@Body body: CrewUsersBody): Completable

        @PUT("company/crew/delete")
        fun deleteCrew(@Body body: CrewDeleteBody): Completable

        @PUT("company/crew/update")
        fun updateCrew(@Body body: CrewUpdateBody): Completable

        @PUT("company/crew/addUsers")
        fun addCrewUsers(@Body body: CrewUsersBody): Completable

        @PUT("user/respondToPing")
        fun respondToPing(@Body body: PingReplyBody): Completable

        @GET("user/getPings")
        fun getPings(): Maybe<PingResponse>

        @PUT("job/addNoShow")
        fun addNoShow(@Body body: NoShowBody): Completable

        @PUT("job/removeNoShow")
        fun removeNoShow(@Body body: NoShowBody): Completable

        @PATCH("users/zipcode")
        fun updateZipcode(@Body body: UserZipcodeBody): Single<UserZipcodeResponse>

        @POST("users/phoneverify")
        fun verifyPhone(@Body body: PhoneVerifyBody): Completable

        // endregion
    }

    /**
     * Path ids are Strings in the service, so the Int question id is converted here.
     */
    fun answerQuestion(questionId: Int, answer: Answer): Single<QuestionResponse> =
        api.answerQuestion(questionId.toString(), answer)

    /**
     * The argument order is swapped for the service, which takes the body first and the job id
     * second.
     */
    fun appealJob(jobId: String, appeal: String): Completable =
        api.appealJob(ApplicationAppealBody(appeal), jobId)

    fun getChatContacts(userId: String): Single<ChatContactResponse> =
        api.getChatContacts(userId)

    /**
     * Turns a stored Timesheet into a clock request, sending null instead of a zero or false
     * default. For example, a timesheet with accuracy 0f, latitude 0.0 and code 0 sends no
     * accuracy, latitude or verificationCode, while code 1234 is sent as is. A real latitude of
     * exactly 0.0 is dropped the same way. The time sent is the stored date, not the current time.
     */
    fun clockTimesheet(it: Timesheet): Maybe<ClockResponse> = api.clockJob(
        ClockBody(
            accuracy = if (it.accuracy == 0f) null else it.accuracy,
            isOffline = if (it.isOffline) true else null,
            isUserInput = if (it.isUserInput) true else null,
            jobId = it.jobId,
            lastUpdateAt = if (it.lastUpdateAt == 0L) null else Date(it.lastUpdateAt),
            latitude = if (it.latitude == 0.0) null else it.latitude,
            longitude = if (it.longitude == 0.0) null else it.longitude,
            noPhoneClock = null,
            shift = it.shift,
            time = it.date,
            type = it.type.name,
            userId = it.userId,
            verificationCode = if (it.code > 0) it.code else null
        )
    )

    fun acceptJob(jobId: String): Single<String> =
        api.acceptJob(jobId)

    /**
     * The body takes bailedStatus, jobId, keep and action in that order. The result is passed to
     * runInTransaction with db and SessionTokenSaver(jobId).
     */
    fun cancelJob(db: AppDatabase, jobId: String, bailedStatus: Boolean, keep: Boolean, action: String?): Maybe<String> =
        api.cancelJob(CancelJobBody(bailedStatus, jobId, keep, action))
            .runInTransaction(db, SessionTokenSaver(jobId))

    /**
     * The response array is mapped by JobResponseMapper, then runInTransaction runs JobsPersister
     * with db on the mapped list.
     */
    fun browseJobs(db: AppDatabase, userId: String): Single<List<Job>> {
        return api.browseJobs(userId)
            .map(JobResponseMapper)
            .runInTransaction(db, JobsPersister)
    }

    /**
     * Four steps run in order: map with ScheduledJobsMapper, store with ScheduledJobsPersister in
     * a transaction, then flatMap into ScheduledJobsLoader(db) and ScheduledJobsSyncChecker(db,
     * userId). Each step runs only after the previous one succeeds, and an error skips the rest.
     */
    fun getScheduledJobs(db: AppDatabase, userId: String): Single<List<Job>> {
        return api.getScheduledJobs(userId)
            .map(ScheduledJobsMapper)
            .runInTransaction(db, ScheduledJobsPersister)
            .flatMap(ScheduledJobsLoader(db))
            .flatMap(ScheduledJobsSyncChecker(db, userId))
    }


    fun updateJobStatus(jobId: String): Single<String> =
        api.updateJobStatus(jobId)

    /**
     * LoginBody takes the password before the email. The response becomes a User,
     * observeOnMainThread is applied, and only after that does UserLoginHandler receive the user.
     */
    fun login(email: String, password: String): Single<User> = api.login(LoginBody(password, email))
        .map(
            LoginResponse::toUser
        )
        .observeOnMainThread()
        .flatMap(UserLoginHandler)


    fun addNoShow(jobId: String, shift: Int, workerId: String): Completable {
        val noShowBody = NoShowBody(jobId, shift, workerId)
        return api.addNoShow(noShowBody)
    }

    /**
     * Unlike clockTimesheet, no location, accuracy or offline data is sent. The time is taken when
     * this method is called, not when the Maybe is subscribed. The note goes into noPhoneClock,
     * and a null code is sent as null.
     */
    fun clockJob(
        jobId: String,
        shift: Int,
        workerId: String,
        type: ClockType,
        note: String? = null,
        code: Int? = null
    ): Maybe<ClockResponse> {
        return api.clockJob(
            ClockBody(
                accuracy = null,
                isOffline = null,
                isUserInput = null,
                jobId = jobId,
                lastUpdateAt = null,
                latitude = null,
                longitude = null,
                noPhoneClock = note,
                shift = shift,
                time = Date(),
                type = type.name,
                userId = workerId,
                verificationCode = code
            )
        )
    }

    /**
     * Collections are copied into arrays for the body; an empty collection sends an empty array.
     */
    fun addCrewUsers(crewId: Int, workerIds: Collection<String>): Completable {
        return api.addCrewUsers(CrewUsersBody(crewId, workerIds.toTypedArray()))
    }

    fun addCrew(name: String, workerIds: Collection<String>): Completable
            = api.addCrew(CrewAddBody(name, workerIds.toTypedArray()))

    fun deleteCrew(crewId: Int): Completable {
        return api.deleteCrew(CrewDeleteBody(crewId))
    }

    fun removeCrewUsers(crewId: Int, workerIds: Collection<String>): Completable {
        return api.removeCrewUsers(CrewUsersBody(crewId, workerIds.toTypedArray()))
    }

    /**
     * The crew list passes through MgrCrewBundleFactory and then MgrCrewBundleSplitter to become a
     * pair of crews and workers. CrewWorkerReplacer.replaceCrewsAndWorkers then runs on that pair
     * inside a db transaction.
     */
    fun getCrew(db: AppDatabase): Single<Pair<List<MgrCrew>, List<MgrWorker>>> {
        return api.getCrew()
            .map(MgrCrewBundleFactory)
            .map(MgrCrewBundleSplitter)
            .runInTransaction(db) { with(CrewWorkerReplacer) { replaceCrewsAndWorkers(it) } }
    }

    fun updateCrew(crewId: Int, name: String, workerIds: Collection<String>): Completable {
        return api.updateCrew(CrewUpdateBody(crewId, name, workerIds.toTypedArray()))
    }

    fun dontSendBack(jobId: String, workerId: String, reason: String?): Completable {
        return api.dontSendBack(DontSendBackBody(jobId, reason, workerId))
    }

    fun addFavorite(jobId: String, workerId: String): Completable {
        return api.addFavorite(FavoriteAddBody(jobId, workerId))
    }

    fun removeFavorite(workerId: String): Completable {
        return api.removeFavorite(FavoriteRemoveBody(workerId))
    }

    /**
     * syncAll relies on the default MgrJobsBody(). The response is wrapped in a ManagerJobsMapper,
     * and JobsBodySaver is built from the same jobsBody that was sent, so the saver sees the
     * request that produced the result.
     */
    fun getCompanyJobs(
        db: AppDatabase,
        companyId: Int,
        jobsBody: MgrJobsBody = MgrJobsBody()
    ): Single<ManagerJobsMapper> =
        api.getCompanyJobs(companyId, jobsBody)
            .map(::ManagerJobsMapper)
            .runInTransaction(db) { with(JobsBodySaver(jobsBody)) { saveJobsBody(it) } }

    fun recordRatings(ratings: Collection<RatingsItemBody>): Completable {
        return api.recordRatings(RatingsBody(ratings.toTypedArray()))
    }

    fun removeNoShow(jobId: String, shift: Int, workerId: String): Completable {
        val noShowBody = NoShowBody(jobId, shift, workerId)
        return api.removeNoShow(noShowBody)
    }

    fun getVerificationCode(): Maybe<VerificationCodeResponse> = api.getVerificationCode()

    /**
     * Every argument may be null. The two enums are sent by name, so a null enum is sent as a null
     * field.
     */
    fun respondToPing(
        pingId: String?,
        responseType: PingResponseType?,
        transportType: TransportType?,
        accuracy: Float?,
        lastUpdate: Date?,
        latitude: Double?,
        longitude: Double?
    ): Completable {
        val pingBody = PingReplyBody(
            accuracy,
            lastUpdate,
            latitude,
            longitude,
            pingId,
            responseType?.name,
            transportType?.name
        )

        return api.respondToPing(pingBody)
    }

    fun getPings(): Maybe<PingResponse> {
        return api.getPings()
    }

    /**
     * Maps with PipelineListMapper, then runs PipelineReplacer.replacePipelines on the list inside
     * a db transaction.
     */
    fun getPipelines(db: AppDatabase, userId: String): Single<List<Pipeline>> {
        return api.getPipelines(userId)
            .map(PipelineListMapper)
            .runInTransaction(db) { with(PipelineReplacer) { replacePipelines(it) } }
    }

    fun acceptPipeline(pipelineId: String): Completable {
        // This transaction runs immediately when acceptPipeline is called. That is before the
        // returned Completable is subscribed, and it happens whether or not the request later
        // succeeds.
        DatabaseHelper.runTransaction { with(DbStringWriter(pipelineId)) { writeString() } }
        return api.acceptPipeline(pipelineId)
    }

    fun rejectPipeline(pipelineId: String, reason: String): Completable {
        // As in acceptPipeline, the local write happens at call time, independent of the request's
        // outcome.
        DatabaseHelper.runTransaction { with(DbStringWriter(pipelineId)) { writeString() } }

        val rejectBody = RejectPipelineJobBody(reason)
        return api.rejectPipeline(rejectBody, pipelineId)
    }

    fun uploadProfilePicture(imageFile: String): Single<ProfilePicResponse> {
        val body = ProfilePicBody(imageFile)
        return api.uploadProfilePicture(body)
    }

    /**
     * Subscribes here rather than returning the Completable: PushTokenSaver(token) handles
     * completion and CrashReporter handles errors. Because the token is compared with
     * SAVED_PUSH_TOKEN first, calling again with the stored token sends nothing.
     */
    fun registerPushToken(token: String) {
        // don't register push token if we aren't logged in
        if (authToken != null && prefs.getStringPref("SAVED_PUSH_TOKEN") != token) {
            api.registerPushToken(PushTokenBody("Android", token))
                .subscribe(PushTokenSaver(token), CrashReporter)
        }
    }

    fun getQuestion(): Single<QuestionResponse> = api.getQuestion()

    fun getPreviousQuestion(questionId: Int): Maybe<QuestionResponse> =
        api.getPreviousQuestion(questionId.toString())

    fun requestPasswordReset(email: String): Completable {
        return api.requestPasswordReset(ResetPwBody(email))
    }

    /**
     * Three-way mapping: 0 removes the rating, -1 is sent as 0, and any other value is sent as 1.
     * For example, a rating of 5 is sent as 1.
     */
    fun rateReview(reviewId: Int, newRating: Int): Completable =
        if (newRating != 0)
            api.rateReview(ReviewRateBody(if (newRating == -1) 0 else 1), reviewId)
        else
            api.removeRating(reviewId)


    fun createReview(jobId: String, rating: Int, comment: String?, workerId: String?): Completable {
        // ReviewBody takes workerId first, then jobId, rating and comment; workerId and comment
        // may be null.
        val reviewBody = ReviewBody(workerId, jobId, rating, comment)
        return api.createReview(reviewBody)
    }

    /**
     * Only companyId is sent to the server. jobId is used only by ReviewListMapper, and
     * ReviewReplacer.replaceReviews then runs on the mapped list inside a db transaction.
     */
    fun getReviews(db: AppDatabase, jobId: String, companyId: String): Single<List<Review>> {
        return api.getReviews(companyId)
            .map(ReviewListMapper(jobId))
            .runInTransaction(db) { with(ReviewReplacer) { replaceReviews(it) } }
    }

    fun getTimestamps(db: AppDatabase, jobId: String, shift: Int, userId: String): Single<List<Timestamp>> {
        // Only the date and type fields are requested. Both TimestampMapper and TimestampSaver
        // receive the same jobId and shift used in the request body.
        return api.getTimestamps(userId, "date,type", TimestampsBody(jobId, shift))
            .map(TimestampMapper(jobId, shift))
            .runInTransaction(db, TimestampSaver(jobId, shift))
    }

    fun addPhone(number: String): Completable {
        val phoneBody = AddPhoneBody(number)
        return api.addPhone(phoneBody)
    }

    fun createUser(
        firstName: String,
        lastName: String,
        email: String,
        password: String,
        phone: String?,
        zipcode: String?
    ): Single<User> {

        // phone and zipcode may be null and are passed through as such.
        val creationBody = CreateUserBody2(firstName, lastName, email, password, phone, zipcode)

        // CreateUserMapper receives the email and both names in addition to the response.
        return api.createUser(creationBody)
            .map(CreateUserMapper(email, firstName, lastName))
    }

    fun createLead(email: String, phone: String, zipcode: String): Completable {
        return api.createLead(CreateLeadBody(phone, email, zipcode))
    }

    fun getReferralSources(): Single<Array<ReferralSourceResponse>> {
        return api.getReferralSources()
    }

    /**
     * Here the main-thread switch comes before UserStatusMerger(user), so the merge with the given
     * user runs after the switch, the reverse of the order used in login.
     */
    fun getUserStatus(user: User): Single<User> = api.getUserStatus()
        .observeOnMainThread()
        .map(UserStatusMerger(user))

    fun addWorkHistory(userId: Int, previousJob: WorkHistoryClass): Single<AddWorkHistoryResponse> {

        // a current job is sent with the literal end date "null"
        val endDate = when (previousJob.currentlyWorksHere) {
            // currentlyWorksHere is matched only against true, so both false and null fall through
            // to dateLeft.
            true -> "null"
            else -> previousJob.dateLeft
        }

        val addWorkHistoryBody = AddWorkHistoryBody(previousJob.companyName,
            previousJob.positionName,
            previousJob.jobDuration,
            endDate,
            previousJob.responsibilitiesList
            )

        return api.addWorkHistory(userId, addWorkHistoryBody)
    }

    fun deleteWorkHistory(userId: Int, workHistoryId: Int): Completable {

        return api.deleteWorkHistory(userId, DeleteWorkHistoryBody(workHistoryId))
    }

    /**
     * Uses the same end-date rule as addWorkHistory and also sends editedJob.id; the two rules
     * must be changed together.
     */
    fun editWorkHistory(userId: Int, editedJob: WorkHistoryClass): Single<EditWorkHistoryResponse> {

        val endDate = when (editedJob.currentlyWorksHere) {
            true -> "null"
            else -> editedJob.dateLeft
        }

        val editWorkHistoryBody = EditWorkHistoryBody(
            editedJob.id,
            editedJob.companyName,
            editedJob.positionName,
            editedJob.jobDuration,
            endDate,
            editedJob.responsibilitiesList
        )

        return api.editWorkHistory(userId, editWorkHistoryBody)
    }

    fun getWorkHistory(userId: Int): Single<Array<GetWorkHistoryResponse>> {
        return api.getWorkHistory(userId)
    }

    fun verifyPhone(verificationCode: String): Completable {
        return api.verifyPhone(PhoneVerifyBody(verificationCode))
    }

    fun validateUser(password: String, phone: String, email: String, zipcode: String) : Completable {
        return api.validateUser(ValidateUserBody(password, phone, email, zipcode))
    }

    fun updateZipcode(zipcode: String): Single<UserZipcodeResponse> {
        return api.updateZipcode(UserZipcodeBody(zipcode))
    }

    /**
     * Can be called from any thread. Off the main thread it posts a UserSyncTask to the main
     * looper and returns at once, because updateApi checks for the main thread. Both sync chains
     * are subscribed here rather than returned, so callers cannot observe when a sync completes.
     */
    fun syncAll(db: AppDatabase, user: User) {
        logDebug("sync all")
        if (!isMainThread()) Handler(Looper.getMainLooper()).post(
            UserSyncTask(
                user,
                db
            )
        ) else {
            // The token is applied before the demo check, so a demo user's token still becomes the
            // active one.
            updateApi(user.authToken)

            // don't bother syncing if the user is a demo
            if (user.isDemo) return

            // A blank externalId stops the sync. The exception is logged to Crashlytics only when
            // reportNonNetworkError returns true, and fillInStackTrace records the current stack.
            if (user.externalId.isBlank()) {
                val exception = IllegalStateException("userId is blank during sync")
                if (exception.reportNonNetworkError()) {
                    Crashlytics.logException(exception.fillInStackTrace())
                }
            } else if (user.isManager) {
                // Manager path: company jobs for companyId first, then MgrSyncCrewsLoader.
                // MgrSyncCompleteLogger handles success and SyncErrorReporter handles errors.
                getCompanyJobs(db, user.companyId)
                    .flatMap(MgrSyncCrewsLoader(user, db))
                    .subscribe(MgrSyncCompleteLogger, SyncErrorReporter)
            } else {
                // Candidate path in three steps keyed by externalId: browse jobs, then
                // JobsForUserLoader, then PipelinesForJobsLoader. An error at any step goes to
                // SyncFailureReporter.
                browseJobs(db, user.externalId)
                    .flatMap(JobsForUserLoader(user, db))
                    .flatMap(PipelinesForJobsLoader(user, db))
                    .subscribe(SyncCompleteLogger, SyncFailureReporter)
            }
        }
    }

    /**
     * One instance is attached to each client, and OkHttp reports every call of that client to it,
     * possibly from several threads. Per-call state therefore lives in the concurrent map, while
     * startTime holds only the most recent callStart across all calls.
     */
    class TransferSpeedListener : EventListener() {

        /**
         * Fallback start for a call that has no entry in callStartTimes. It is set at
         * construction, so if no callStart has happened yet, a measurement counts from the
         * listener's creation.
         */
        private var startTime: Long = System.nanoTime()

        /**
         * Start time of each call in flight, so calls running at once do not share one value.
         */
        private val callStartTimes = ConcurrentHashMap<Call, Long>()

        override fun callStart(call: Call) {
            // Both the shared fallback and the per-call entry are updated, so the fallback always
            // reflects the latest start.
            startTime = System.nanoTime()
            callStartTimes[call] = startTime
        }

        override fun callEnd(call: Call) {
            // Entries are removed on end and on failure, so the map holds only calls still in
            // flight.
            callStartTimes.remove(call)
        }

        override fun responseBodyEnd(call: Call, byteCount: Long) {
            // Bits received divided by elapsed milliseconds gives kilobits per second. For
            // example, 125,000 bytes arriving 500 ms after callStart gives 1,000,000 / 500 = 2,000
            // kbps.
            // This call's own start, or the last start seen when the call is not known.
            val startTime = callStartTimes[call] ?: startTime
            // The elapsed time runs from callStart, so it includes connecting and waiting as well
            // as the body transfer. The figure is therefore lower than the body's own download
            // rate.
            val kbps = byteCount * 8.0 / ((System.nanoTime() - startTime) / 1e6)

            // don't update network speed with very small updates
            if (byteCount > 10) {
                // kbps is computed for every body, but only bodies of more than 10 bytes reach the
                // monitor.
                NetworkQualityMonitor.updateKbps(kbps)
            }
        }

        override fun callFailed(call: Call, ioe: IOException) {
            callStartTimes.remove(call)
            // Only errors that isNetworkError accepts report a speed of zero; any other failure
            // just clears the call's entry.
            if (ioe.isNetworkError()) {
                NetworkQualityMonitor.updateKbps(0.0)
            }
        }
    }
}
