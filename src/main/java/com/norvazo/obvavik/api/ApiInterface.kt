/*
 * Defines the Retrofit service that RetrofitApiClient.createService builds into a client, with one
 * method per path constant from this package. Each method returns a cold Observable, so nothing is
 * sent until a screen subscribes, as the screens here do on Schedulers.io() with results observed
 * on the main thread. Because the element type is Response<T>, an HTTP error status still arrives
 * through onNext with body() null, and only transport failures reach onError. Callers therefore
 * check both the body and its Status themselves.
 */
package com.norvazo.obvavik.api

import com.norvazo.obvavik.Model.*
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Every endpoint is a POST: a JSON body, or a multipart file part with its text parts.
 */
interface ApiInterface {

    /**
     * The country list takes a raw String body instead of a request model.
     */
    @POST(get_country_list)
    fun callGet_country_list(@Body body: String): Observable<Response<GetCountryListResponse>>

    /**
     * Posts to sosignup1 even though the method is named callVerifyOtp; it sends VerifyOtpRequest,
     * the same model sologin uses below.
     */
    @POST(sosignup1)
    fun callVerifyOtp(@Body verifyOtpRequest: VerifyOtpRequest): Observable<Response<VerifyOtpResponse>>

    /**
     * Called by OtpVerifyActivity after the local code match; a Status 1 reply carries the SO_ID
     * and SECRETKEY that are stored for later calls.
     */
    @POST(sosignup2)
    fun callsosignup2(@Body sosignup2Request: Sosignup2Request): Observable<Response<Sosignup2Responset>>

    /**
     * Login reuses both the sign-up request model and Sosignup2Responset, so login and sign-up
     * share one reply shape.
     */
    @POST(sologin)
    fun callsologin(@Body verifyOtpRequest: VerifyOtpRequest): Observable<Response<Sosignup2Responset>>

    @Multipart
    @POST(profile_photo_with_name)
    fun callProfile_photo_with_name(@Part photo: MultipartBody.Part, @PartMap partMap: HashMap<String, RequestBody>): Observable<Response<ProfilePhotoWithNameResponse>>

    /**
     * The reply type is nullable here and on put_user_profile, unlike the other calls.
     */
    @POST(get_user_profile)
    fun callGet_user_profile(@Body getUserProfileRequest: GetUserProfileRequest): Observable<Response<GetUserProfileResponse?>>

    /**
     * The photo parameter is non-null, so every profile update must build a file part; the same
     * holds for each single-part multipart call below.
     */
    @Multipart
    @POST(put_user_profile)
    fun callPut_user_profile(@Part photo: MultipartBody.Part, @PartMap partMap: HashMap<String, RequestBody>): Observable<Response<PutUserProfileResponse?>>

    @POST(get_obvavik_id)
    fun callGet_obvavik_id(@Body getObvavikIdRequest: GetObvavikIdRequest): Observable<Response<GetObvavikIdResponse>>

    @POST(get_bank_details)
    fun callGet_bank_details(@Body getBankDetailsRequest: GetBankDetailsRequest): Observable<Response<GetBankDetailsResponse>>

    @POST(put_bank_details)
    fun callPut_bank_details(@Body putBankDetailsRequest: PutBankDetailsRequest): Observable<Response<PutBankDetailsResponse>>

    @POST(get_cert)
    fun callGet_cert(@Body getCertRequest: GetCertRequest): Observable<Response<GetCertResponse>>

    @POST(get_id_cards)
    fun callGet_id_cards(@Body getIdCardsRequest: GetIdCardsRequest): Observable<Response<GetIdCardsResponse>>

    /**
     * NRIC and PLRD uploads both parse their reply as UploadPlrdCardResponse.
     */
    @Multipart
    @POST(upload_nric_card)
    fun callUpload_nric_card(@Part photo: MultipartBody.Part, @PartMap partMap: HashMap<String, RequestBody>): Observable<Response<UploadPlrdCardResponse>>

    @Multipart
    @POST(upload_plrd_card)
    fun callUpload_plrd_card(@Part photo: MultipartBody.Part, @PartMap partMap: HashMap<String, RequestBody>): Observable<Response<UploadPlrdCardResponse>>

    @POST(socardactive)
    fun callSoCardactive(@Body soCardActiveRequest: SoCardActiveRequest): Observable<Response<SoCardActiveResponse>>

    @POST(sogetmsg)
    fun callSogetmsg(@Body sogetmsgRequest: SogetmsgRequest): Observable<Response<SogetmsgResponse>>

    @POST(soreadmsg)
    fun callSoreadmsg(@Body soreadmsgRequest: SoreadmsgRequest): Observable<Response<SoreadmsgResponse>>

    @POST(sajob_detail)
    fun callSajob_detail(@Body sajobDetailRequest: SajobDetailRequest): Observable<Response<SajobDetailResponse>>

    /**
     * sointerested sends the same SoreadmsgRequest and reads the same SoreadmsgResponse as
     * soreadmsg above.
     */
    @POST(sointerested)
    fun callSointerested(@Body soreadmsgRequest: SoreadmsgRequest): Observable<Response<SoreadmsgResponse>>

    @POST(get_nearby_location)
    fun callget_nearby_location(@Body getNearbyLocationRequest: GetNearbyLocationRequest): Observable<Response<GetNearbyLocationResponse>>

    @POST(get_district)
    fun callget_district(@Body getDistrictRequest: GetDistrictRequest): Observable<Response<GetDistrictRequestResponse>>

    @POST(put_nearby_location)
    fun callput_nearby_location(@Body putNearbyLocationRequest: PutNearbyLocationRequest): Observable<Response<PutNearbyLocationResponse>>

    @POST(get_so_planner)
    fun callget_so_planner(@Body getSoPlannerRequest: GetSoPlannerRequest): Observable<Response<GetSoPlannerResponse>>

    @POST(put_so_planner)
    fun callput_so_planner(@Body putSoPlannerRequest: PutSoPlannerRequest): Observable<Response<PutSoPlannerResponse>>

    @POST(update_planner_status)
    fun callupdate_planner_status(@Body updatePlannerStatusRequest: UpdatePlannerStatusRequest): Observable<Response<UpdatePlannerStatusResponse>>

    @POST(delete_so_planner)
    fun calldelete_so_planner(@Body deleteSoPlannerRequest: DeleteSoPlannerRequest): Observable<Response<DeleteSoPlannerResponse>>

    /**
     * Used by EventsFragment, which fills its list only when the reply has Status 1 and at least
     * one event.
     */
    @POST(get_events)
    fun callGet_events(@Body getEventsRequest: GetEventsRequest): Observable<Response<GetEventsResponse>>

    @POST(user_event_like)
    fun calluser_event_like(@Body userEventLikeRequest: UserEventLikeRequest): Observable<Response<UserEventLikeResponse>>

    @POST(user_event_comments)
    fun calluser_event_comments(@Body userEventCommentsRequest: UserEventCommentsRequest): Observable<Response<UserEventCommentsResponse>>

    @POST(get_course_list)
    fun callGetCourseList(@Body getCourseListRequest: GetCourseListRequest): Observable<Response<GetCourseListResponse>>

    @POST(get_course_slides)
    fun callget_course_slides(@Body getCourseSlidesRequest: GetCourseSlidesRequest): Observable<Response<GetCourseSlidesResponse>>

    @POST(get_course_video)
    fun callget_course_video(@Body getCourseVideoRequest: GetCourseVideoRequest): Observable<Response<GetCourseVideoResponse>>

    /**
     * Used by Start_CourseActivity, which keeps the whole reply and hands it to the question
     * screens.
     */
    @POST(get_course_questions)
    fun callGet_course_questions(@Body getCourseQuestionsRequest: GetCourseQuestionsRequest): Observable<Response<GetCourseQuestionsResponse>>

    /**
     * The exam photo upload parses its reply as PutResultsResponse.
     */
    @Multipart
    @POST(exam_photo_upload)
    fun callExam_photo_upload(@Part userPhoto: MultipartBody.Part, @PartMap partMap: HashMap<String, RequestBody>): Observable<Response<PutResultsResponse>>

    /**
     * Both tone calls parse TonesettingsResponse; the read sends only soid and secretkey, and the
     * write also sends toneplay.
     */
    @POST(gettonesettings)
    fun callGettonesettings(@Body tonesettingsGetRequest: TonesettingsGetRequest): Observable<Response<TonesettingsResponse>>

    @POST(tonesettings)
    fun callTonesettings(@Body tonesettingsRequest: TonesettingsRequest): Observable<Response<TonesettingsResponse>>

    @POST(put_app_support)
    fun callput_app_support(@Body putAppSupportRequest: PutAppSupportRequest): Observable<Response<PutAppSupportResponse>>

    @POST(get_companylist)
    fun callGetCompanylist(@Body companylistRequest: CompanylistRequest): Observable<Response<CompanylistResponse>>

    @POST(get_handbook)
    fun callGetHandbook(@Body handbookRequest: HandbookRequest): Observable<Response<HandbookResponse>>

    @POST(get_emp_ket)
    fun callGet_Emp_Ket(@Body ketRequest: KetRequest): Observable<Response<KetResponse>>

    @POST(get_public_holiday)
    fun callGet_Public_Holiday(@Body getPublicHolidayRequest: GetPublicHolidayRequest): Observable<Response<GetPublicHolidayResponse>>

    @POST(get_rest_day)
    fun callGet_Rest_Day(@Body getRestDayRequest: GetRestDayRequest): Observable<Response<GetRestDayResponse>>

    @POST(get_leave_type)
    fun callGet_Leave_Type(@Body leaveTypeRequest: LeaveTypeRequest): Observable<Response<LeaveTypeResponse>>

    @POST(put_apply_leave)
    fun callPut_Apply_Leave(@Body putApplyLeaveRequest: PutApplyLeaveRequest): Observable<Response<PutApplyLeaveResponse>>

    @POST(get_leave_entitlement)
    fun callGet_Leave_Entitlement(@Body getLeaveEntitlementRequest: GetLeaveEntitlementRequest): Observable<Response<GetLeaveEntitlementRequestResponse>>

    @POST(get_payslip)
    fun callGet_Payslip(@Body getPayslipRequest: GetPayslipRequest): Observable<Response<GetPayslipResponse>>

    @POST(get_deployment)
    fun callget_deployment(@Body getDeploymentRequest: GetDeploymentRequest): Observable<Response<GetDeploymentResponse>>

    @POST(get_sop_category)
    fun callGet_Sop_Category(@Body getSopCategoryRequest: GetSopCategoryRequest): Observable<Response<GetSopCategoryResponse>>

    @POST(get_sop_details)
    fun callGet_Sop_Details(@Body getSopDetailsRequest: GetSopDetailsRequest): Observable<Response<GetSopDetailsResponse>>

    @POST(get_attendance_alert)
    fun callGet_Attendance_Alert(@Body getAttendanceAlertRequest: GetAttendanceAlertRequest): Observable<Response<GetAttendanceAlertResponse>>

    @POST(check_attendance_signin)
    fun callCheck_Attendance_Signin(@Body checkattendanceSigninRequest: CheckattendanceSigninRequest): Observable<Response<CheckattendanceSigninResponse>>

    @POST(get_site_qrcode)
    fun callGet_Site_Qrcode(@Body getSiteQrcodeRequest: GetSiteQrcodeRequest): Observable<Response<GetSiteQrcodeResponse>>

    /**
     * Attendance is posted as multipart: one photo part beside the text fields in the map.
     */
    @Multipart
    @POST(put_attendance)
    fun callPut_Attendance(@Part attendancePhoto: MultipartBody.Part, @PartMap partMap: HashMap<String, RequestBody>): Observable<Response<PutAttendanceResponse>>

    @POST(get_attendance_login)
    fun callGet_Attendance_Login(@Body getAttendanceLoginRequest: GetAttendanceLoginRequest): Observable<Response<GetAttendanceLoginResponse>>

    @POST(get_site_listing)
    fun callGet_Site_Listing(@Body getSiteListingRequest: GetSiteListingRequest): Observable<Response<GetSiteListingResponse>>

    @POST(get_occurrence_book)
    fun callGet_Occurrence_Book(@Body getOccurrenceBookRequest: GetOccurrenceBookRequest): Observable<Response<GetOccurrenceBookResponse>>

    @POST(get_occurrence_subject)
    fun callGet_Occurrence_subject(@Body getOccurrenceSubjectRequest: GetOccurrenceSubjectRequest): Observable<Response<GetOccurrenceSubjectResponse>>

    @POST(put_occurrence_book)
    fun callPut_occurrence_book(@Body putOccurrenceBookRequest: PutOccurrenceBookRequest): Observable<Response<PutOccurrenceBookResponse>>

    @POST(delete_occurrence)
    fun callDelete_Occurrence(@Body deleteOccurrenceRequest: DeleteOccurrenceRequest): Observable<Response<DeleteOccurrenceResponse>>

    @POST(get_incident_type)
    fun callGet_Incident_Type(@Body getIncidentTypeRequest: GetIncidentTypeRequest): Observable<Response<GetIncidentTypeResponse>>

    @POST(get_site_details)
    fun callGet_Site_Details(@Body getSiteDetailsRequest: GetSiteDetailsRequest): Observable<Response<GetSiteDetailsResponse>>

    /**
     * The incident report is also multipart, with a single photo part plus its text fields.
     */
    @Multipart
    @POST(put_incident_report)
    fun callPut_Incident_Report(@Part incidentPhoto: MultipartBody.Part, @PartMap partMap: HashMap<String, RequestBody>): Observable<Response<PutIncidentReportResponse>>

    @POST(view_incident_report)
    fun callView_Incident_Report(@Body viewIncidentReportRequest: ViewIncidentReportRequest): Observable<Response<ViewIncidentReportResponse>>

    @POST(view_ir_details)
    fun callView_Ir_Details(@Body viewIrDetailsRequest: ViewIrDetailsRequest): Observable<Response<ViewIrDetailsResponse>>

    @POST(get_route_list)
    fun callGet_Route_List(@Body getRouteListRequest: GetRouteListRequest): Observable<Response<GetRouteListResponse>>

    @POST(get_schedule_list)
    fun callGet_Schedule_List(@Body getScheduleListRequest: GetScheduleListRequest): Observable<Response<GetScheduleListResponse>>

    @POST(get_clocking_tags)
    fun callGet_Clocking_Tags(@Body getClockingTagsRequest: GetClockingTagsRequest): Observable<Response<GetClockingTagsResponse>>

    /**
     * Two methods post to put_clocking_transaction: this one with a required location photo part,
     * and the next with text parts only, for a transaction sent without a photo.
     */
    @Multipart
    @POST(put_clocking_transaction)
    fun callput_clocking_transaction(@Part locationPhoto: MultipartBody.Part, @PartMap partMap: HashMap<String, RequestBody>): Observable<Response<PutClockingTransactionResponse>>

    @Multipart
    @POST(put_clocking_transaction)
    fun callput_clocking_transactionWithoutImage(@PartMap partMap: HashMap<String, RequestBody>): Observable<Response<PutClockingTransactionResponse>>

    /**
     * The VMS calls from here on send JSON models, except put_vms_ipass, which carries the
     * visitor's photo as a part.
     */
    @POST(get_vms_qrcode_info)
    fun callget_vms_qrcode_info(@Body getCmsQrcodeInfoRequest: GetCmsQrcodeInfoRequest): Observable<Response<GetCmsQrcodeInfoResponse>>

    @POST(get_vms_purpose_list)
    fun callget_vms_purpose_list(@Body getVmsPurposeListRequest: GetVmsPurposeListRequest): Observable<Response<GetVmsPurposeListResponse>>

    @Multipart
    @POST(put_vms_ipass)
    fun callput_vms_ipass(@Part visitorPhoto: MultipartBody.Part, @PartMap partMap: HashMap<String, RequestBody>): Observable<Response<PutVmsIpassRequestResponse>>

    @POST(get_vms_visitor_pass)
    fun callget_vms_visitor_pass(@Body getVmsVisitorPassRequest: GetVmsVisitorPassRequest): Observable<Response<GetVmsVisitorPassResponse>>

    @POST(put_vms_so_check)
    fun callput_vms_so_check(@Body putVmsSoCheckRequest: PutVmsSoCheckRequest): Observable<Response<PutVmsSoChecResponse>>

    @POST(put_vms_display)
    fun callPutVmsDisplayData(@Body putVmsDisplayRequest: PutVmsDisplayRequest): Observable<Response<PutVmsDisplayResponse>>

    @POST(put_vms_retpass)
    fun callPutVmsRetpass(@Body putVmsRetpassRequest: PutVmsRetpassRequest): Observable<Response<PutVmsRetpassResponse>>
}
