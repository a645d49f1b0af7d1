/*
 * Retrofit interface in which each method maps one server endpoint. Calling a method only builds a
 * Call, which sends nothing until execute or enqueue. GET methods put their arguments in the query
 * string, @FormUrlEncoded POSTs send them as form fields and @Multipart POSTs send them as parts,
 * and Retrofit leaves out any query or field whose value is null. The return type sets how far the
 * body is parsed: ZResponse is the envelope, JsonObject a bare object, and ResponseBody the raw
 * body, which the caller must read and close.
 */
package com.renrira.ssms.service;

import com.google.gson.JsonObject;
import com.renrira.ssms.model.ZResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The school server's REST API, rest/<module>/<action>. Every call carries the platform
 * ("mobile") and the user's token as __platform__ and __token__.
 */
public interface AppService {

    // auth: sign-in, accounts, notifications

    @FormUrlEncoded
    @POST("rest/auth/login")
    Call<JsonObject> login(@Field("__platform__") String platform, @Field("username") String username,
                           @Field("password") String password);

    /**
     * Form POST of the typed code with the token; the reply is a bare JsonObject, not the
     * envelope.
     */
    @FormUrlEncoded
    @POST("rest/auth/verify_otp")
    Call<JsonObject> verifyOTP(@Field("__platform__") String platform, @Field("__token__") String token,
                               @Field("otp") String otp);

    /**
     * Form POST carrying only platform and token, as __platform__=mobile&__token__=...
     */
    @FormUrlEncoded
    @POST("rest/auth/resend_otp")
    Call<JsonObject> resendOtp(@Field("__platform__") String platform, @Field("__token__") String token);

    /**
     * GET with the token in the query string; the profile comes back as a bare JsonObject.
     */
    @GET("rest/auth/profile")
    Call<JsonObject> profile(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Form POST of platform and token only; the reply is a bare JsonObject.
     */
    @FormUrlEncoded
    @POST("rest/auth/logout")
    Call<JsonObject> logout(@Field("__platform__") String platform, @Field("__token__") String token);

    /**
     * device_id, fcm_token, model and os_version go as form fields, and any null one is left out
     * of the body.
     */
    @FormUrlEncoded
    @POST("rest/auth/update_device_info")
    Call<JsonObject> updateDeviceInfo(@Field("__platform__") String platform, @Field("__token__") String token,
                                      @Field("device_id") String deviceId, @Field("fcm_token") String fcmToken,
                                      @Field("model") String model, @Field("os_version") String osVersion);

    /**
     * Form POST with no arguments besides platform and token.
     */
    @FormUrlEncoded
    @POST("rest/auth/clear_badge_count")
    Call<JsonObject> clearBadgeCount(@Field("__platform__") String platform, @Field("__token__") String token);

    /**
     * type goes as a form field, and a null type drops that field entirely.
     */
    @FormUrlEncoded
    @POST("rest/auth/update_notification_status")
    Call<JsonObject> updateNotificationStatus(@Field("__platform__") String platform, @Field("__token__") String token,
                                              @Field("type") String type);

    /**
     * Paged list in the envelope; offset and limit are ints, so they are always in the query, for
     * example offset=0&limit=20.
     */
    @GET("rest/auth/notifications")
    Call<ZResponse> notifications(@Query("__platform__") String platform, @Query("__token__") String token,
                                  @Query("offset") int offset, @Query("limit") int limit);

    // communication: threads, circulars, SMS

    @GET("rest/communication/communications")
    Call<ZResponse> communications(@Query("__platform__") String platform, @Query("__token__") String token,
                                   @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Same paging parameters as communications, under a different path.
     */
    @GET("rest/communication/school_communications")
    Call<ZResponse> schoolCommunications(@Query("__platform__") String platform, @Query("__token__") String token,
                                         @Query("offset") int offset, @Query("limit") int limit);

    /**
     * communication_pk is a primitive long, so it is always sent in the query.
     */
    @GET("rest/communication/communication_detail")
    Call<ZResponse> communicationDetail(@Query("__platform__") String platform, @Query("__token__") String token,
                                        @Query("communication_pk") long communicationPk);

    /**
     * Same query shape as communicationDetail, for the school endpoint.
     */
    @GET("rest/communication/school_communication_detail")
    Call<ZResponse> schoolCommunicationDetail(@Query("__platform__") String platform, @Query("__token__") String token,
                                              @Query("communication_pk") long communicationPk);

    /**
     * Each data entry becomes a part named by its map key; file parts are sent as built, so each
     * must carry its own name.
     */
    @Multipart
    @POST("rest/communication/reply_communication")
    Call<ZResponse> replyCommunication(@Part("__platform__") String platform, @Part("__token__") String token,
                                       @PartMap Map<String, RequestBody> data, @Part List<MultipartBody.Part> files);

    /**
     * circular_pk is a query value; the circular comes back in the envelope.
     */
    @GET("rest/communication/circular")
    Call<ZResponse> circular(@Query("__platform__") String platform, @Query("__token__") String token,
                             @Query("circular_pk") long circularPk);

    /**
     * Raw body: the caller parses the SMS list itself and must close the body.
     */
    @GET("rest/communication/fetch_sms")
    Call<ResponseBody> fetchSms(@Query("__platform__") String platform, @Query("__token__") String token,
                                @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Raw body with no parameters besides platform and token.
     */
    @GET("rest/communication/sms_balance")
    Call<ResponseBody> getSmsBalance(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Multipart with one file part; a null attachment part is left out while the text parts are
     * still sent.
     */
    @Multipart
    @POST("rest/communication/compose_communication")
    Call<ZResponse> composeCommunication(@Part("__platform__") String platform, @Part("__token__") String token,
                                         @Part("staff_pk") long staffPk, @Part("subject") String subject,
                                         @Part("message") String message, @Part MultipartBody.Part attachment);

    /**
     * The whole list in one envelope, with no offset or limit sent.
     */
    @GET("rest/communication/circulars")
    Call<ZResponse> circulars(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Form POST; public goes as the text true or false, and publish_date as the string given.
     */
    @FormUrlEncoded
    @POST("rest/communication/save_circular")
    Call<ZResponse> saveCircular(@Field("__platform__") String platform, @Field("__token__") String token,
                                 @Field("circular_pk") long circularPk, @Field("title") String title,
                                 @Field("publish_date") String publishDate, @Field("public") boolean isPublic,
                                 @Field("description") String description);

    /**
     * Each list repeats its field name once per element, for example student_pks=3&student_pks=7;
     * a null list is left out.
     */
    @FormUrlEncoded
    @POST("rest/communication/send_sms")
    Call<JsonObject> sendSms(@Field("__platform__") String platform, @Field("__token__") String token,
                             @Field("message") String message, @Field("student_pks") List<Long> studentPks,
                             @Field("section_pks") List<Long> sectionPks, @Field("department_pks") List<Long> departmentPks,
                             @Field("category_pks") List<Long> categoryPks);

    /**
     * Raw paged inbox, with the same offset and limit query values as the other paged calls.
     */
    @GET("rest/communication/sms_inbox")
    Call<ResponseBody> smsInbox(@Query("__platform__") String platform, @Query("__token__") String token,
                                @Query("offset") int offset, @Query("limit") int limit);

    /**
     * One inbox message chosen by sms_pk, wrapped in the envelope.
     */
    @GET("rest/communication/sms_inbox_detail")
    Call<ZResponse> smsInboxDetail(@Query("__platform__") String platform, @Query("__token__") String token,
                                   @Query("sms_pk") long smsPk);

    // media: gallery, videos, downloads

    @GET("rest/media/albums")
    Call<ZResponse> albums(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * album_pk is a long query value; the images come back in the envelope.
     */
    @GET("rest/media/album_images")
    Call<ZResponse> albumImages(@Query("__platform__") String platform, @Query("__token__") String token,
                                @Query("album_pk") long albumPk);

    /**
     * Each images entry becomes a part named by its map key, next to one data part holding the
     * body given.
     */
    @Multipart
    @POST("rest/media/save_album")
    Call<JsonObject> saveAlbum(@Part("__platform__") String platform, @Part("__token__") String token,
                               @PartMap Map<String, RequestBody> images, @Part("data") RequestBody data);

    /**
     * All galleries in one envelope, with no paging parameters.
     */
    @GET("rest/media/video_galleries")
    Call<ZResponse> videoGalleries(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Raw body for one gallery's videos, chosen by video_gallery_pk.
     */
    @GET("rest/media/videos")
    Call<ResponseBody> videos(@Query("__platform__") String platform, @Query("__token__") String token,
                              @Query("video_gallery_pk") long videoGalleryPk);

    /**
     * Envelope reply filtered by category_pk, a long that is always present in the query.
     */
    @GET("rest/media/all_downloads")
    Call<ZResponse> allDownloads(@Query("__platform__") String platform, @Query("__token__") String token,
                                 @Query("category_pk") long categoryPk);

    /**
     * Paged like communications, with category_pk added after offset and limit.
     */
    @GET("rest/media/downloads_by_category")
    Call<ZResponse> downloadsByCategory(@Query("__platform__") String platform, @Query("__token__") String token,
                                        @Query("offset") int offset, @Query("limit") int limit,
                                        @Query("category_pk") long categoryPk);

    // staff

    @GET("rest/staff/departments")
    Call<ResponseBody> fetchDepartments(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Raw body; the caller parses the categories and closes the body.
     */
    @GET("rest/staff/staff_categories")
    Call<ResponseBody> fetchStaffCategories(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * search is a String, so a null search is left out of the query, while department_pk, offset
     * and limit are always sent.
     */
    @GET("rest/staff/all_staffs")
    Call<ResponseBody> allStaffs(@Query("__platform__") String platform, @Query("__token__") String token,
                                 @Query("department_pk") long departmentPk, @Query("offset") int offset,
                                 @Query("limit") int limit, @Query("search") String search);

    /**
     * Both dates go as the strings given; no format is applied here, so the caller must send the
     * form the server reads.
     */
    @GET("rest/staff/all_staff_attendance")
    Call<ResponseBody> allStaffAttendance(@Query("__platform__") String platform, @Query("__token__") String token,
                                          @Query("staff_pk") long staffPk, @Query("start_date") String startDate,
                                          @Query("end_date") String endDate);

    /**
     * One date plus paging, with a raw body reply.
     */
    @GET("rest/staff/staff_on_leave")
    Call<ResponseBody> staffOnLeave(@Query("__platform__") String platform, @Query("__token__") String token,
                                    @Query("date") String date, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Raw list with no filters.
     */
    @GET("rest/staff/teaching_staffs")
    Call<ResponseBody> teachingStaffs(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Raw timetable for one staff_pk.
     */
    @GET("rest/staff/staff_timetable")
    Call<ResponseBody> staffTimetable(@Query("__platform__") String platform, @Query("__token__") String token,
                                      @Query("staff_pk") long staffPk);

    /**
     * Envelope reply, with no parameters beyond platform and token.
     */
    @GET("rest/staff/staff_birthdays")
    Call<ZResponse> staffBirthdays(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Raw profile body for one staff_pk.
     */
    @GET("rest/staff/staff_profile")
    Call<ResponseBody> staffProfile(@Query("__platform__") String platform, @Query("__token__") String token,
                                    @Query("staff_pk") long staffPk);

    // students and classes

    @GET("rest/students/class_sections")
    Call<ResponseBody> classSections(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Raw body from class_sections_only, a separate path from class_sections that takes the same
     * parameters.
     */
    @GET("rest/students/class_sections_only")
    Call<ResponseBody> classSectionsOnly(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Raw class list; the caller parses the body and closes it.
     */
    @GET("rest/students/classes")
    Call<ResponseBody> classes(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Same query shape as allStaffs, keyed by class_section_pk in place of department_pk.
     */
    @GET("rest/students/students")
    Call<ResponseBody> students(@Query("__platform__") String platform, @Query("__token__") String token,
                                @Query("class_section_pk") long classSectionPk, @Query("offset") int offset,
                                @Query("limit") int limit, @Query("search") String search);

    /**
     * One date string in the query, with a raw body reply.
     */
    @GET("rest/students/attendance")
    Call<ResponseBody> attendance(@Query("__platform__") String platform, @Query("__token__") String token,
                                  @Query("date") String date);

    /**
     * Envelope reply for one student between start_date and end_date, both sent as the strings
     * given.
     */
    @GET("rest/students/all_student_attendance")
    Call<ZResponse> allStudentAttendance(@Query("__platform__") String platform, @Query("__token__") String token,
                                         @Query("student_pk") long studentPk, @Query("start_date") String startDate,
                                         @Query("end_date") String endDate);

    /**
     * Only student_pk besides the token, with no date range.
     */
    @GET("rest/students/student_session_attendance")
    Call<ZResponse> studentSessionAttendance(@Query("__platform__") String platform, @Query("__token__") String token,
                                             @Query("student_pk") long studentPk);

    /**
     * No parameters beyond platform and token; envelope reply.
     */
    @GET("rest/students/attendance_subject_month_wise")
    Call<ZResponse> attendanceSubjectMonthWise(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Paged by offset and limit; envelope reply.
     */
    @GET("rest/students/my_classmates")
    Call<ZResponse> myClassmates(@Query("__platform__") String platform, @Query("__token__") String token,
                                 @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Same shape as staffBirthdays, on the students path.
     */
    @GET("rest/students/student_birthdays")
    Call<ZResponse> studentBirthdays(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Raw timetable body for one class_section_pk.
     */
    @GET("rest/students/timetable")
    Call<ResponseBody> timetable(@Query("__platform__") String platform, @Query("__token__") String token,
                                 @Query("class_section_pk") long classSectionPk);

    /**
     * class_section_pk and date go as query values; envelope reply.
     */
    @GET("rest/students/section_attendance")
    Call<ZResponse> sectionAttendance(@Query("__platform__") String platform, @Query("__token__") String token,
                                      @Query("class_section_pk") long classSectionPk, @Query("date") String date);

    /**
     * attendance is a single string field, so the caller must serialise any structure into it;
     * send_sms and send_notification go as true or false.
     */
    @FormUrlEncoded
    @POST("rest/students/submit_attendance")
    Call<ZResponse> submitAttendance(@Field("__platform__") String platform, @Field("__token__") String token,
                                     @Field("class_section_pk") long classSectionPk, @Field("date") String date,
                                     @Field("attendance") String attendance, @Field("send_sms") boolean sendSms,
                                     @Field("send_notification") boolean sendNotification);

    /**
     * One student's profile by student_pk, wrapped in the envelope.
     */
    @GET("rest/students/student_profile")
    Call<ZResponse> studentProfile(@Query("__platform__") String platform, @Query("__token__") String token,
                                   @Query("student_pk") long studentPk);

    /**
     * Two text parts, then the image part as built; a null image part is left out.
     */
    @Multipart
    @POST("rest/students/update_student_image")
    Call<ZResponse> updateStudentImage(@Part("__platform__") String platform, @Part("__token__") String token,
                                       @Part("student_profile_pk") String studentProfilePk,
                                       @Part("image_type") String imageType, @Part MultipartBody.Part image);

    // academics: homework, classwork, marks, syllabus, a student's own results

    @GET("rest/academics/homework_classes")
    Call<ResponseBody> homeworkClasses(@Query("__platform__") String platform, @Query("__token__") String token,
                                       @Query("date") String date);

    /**
     * section_pk is an int here, while most keys in this interface are long.
     */
    @GET("rest/academics/homework")
    Call<ZResponse> homework(@Query("__platform__") String platform, @Query("__token__") String token,
                             @Query("section_pk") int sectionPk, @Query("date") String date);

    /**
     * Each files entry becomes a part named by its map key, next to one data part.
     */
    @Multipart
    @POST("rest/academics/new_upload_homework")
    Call<JsonObject> newUploadHomework(@Part("__platform__") String platform, @Part("__token__") String token,
                                       @PartMap Map<String, RequestBody> files, @Part("data") RequestBody data);

    /**
     * Raw body of classes for the date string given.
     */
    @GET("rest/academics/classwork_classes")
    Call<ResponseBody> classworkClasses(@Query("__platform__") String platform, @Query("__token__") String token,
                                        @Query("date") String date);

    /**
     * Two methods are named classwork; this one takes section_pk and date and returns the raw
     * body.
     */
    @GET("rest/academics/classwork")
    Call<ResponseBody> classwork(@Query("__platform__") String platform, @Query("__token__") String token,
                                 @Query("section_pk") int sectionPk, @Query("date") String date);

    /**
     * classwork is a single form string, so the caller serialises it before the call.
     */
    @FormUrlEncoded
    @POST("rest/academics/upload_classwork")
    Call<JsonObject> uploadClasswork(@Field("__platform__") String platform, @Field("__token__") String token,
                                     @Field("section_pk") int sectionPk, @Field("date") String date,
                                     @Field("classwork") String classwork);

    /**
     * All results travel as text in the single data field.
     */
    @FormUrlEncoded
    @POST("rest/academics/upload_exam_result")
    Call<JsonObject> uploadExamResult(@Field("__platform__") String platform, @Field("__token__") String token,
                                      @Field("data") String data);

    /**
     * Raw exam list with no filters.
     */
    @GET("rest/academics/exams")
    Call<ResponseBody> exams(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Raw student list of one exam, chosen by exam_pk.
     */
    @GET("rest/academics/exam_students")
    Call<ResponseBody> examStudents(@Query("__platform__") String platform, @Query("__token__") String token,
                                    @Query("exam_pk") long examPk);

    /**
     * Raw class test list with no filters.
     */
    @GET("rest/academics/class_tests")
    Call<ResponseBody> classTests(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * test_pk is an int; the reply is a raw body.
     */
    @GET("rest/academics/weekly_test_result")
    Call<ResponseBody> weeklyTestResult(@Query("__platform__") String platform, @Query("__token__") String token,
                                        @Query("test_pk") int testPk);

    /**
     * Same single data field as uploadExamResult, at a different path.
     */
    @FormUrlEncoded
    @POST("rest/academics/upload_weekly_test_result")
    Call<JsonObject> uploadWeeklyTestResult(@Field("__platform__") String platform, @Field("__token__") String token,
                                            @Field("data") String data);

    /**
     * Paged raw body, for example offset=10&limit=10 in the query.
     */
    @GET("rest/academics/syllabus")
    Call<ResponseBody> syllabus(@Query("__platform__") String platform, @Query("__token__") String token,
                                @Query("offset") int offset, @Query("limit") int limit);

    /**
     * with_count goes as true or false next to offset and limit; envelope reply.
     */
    @GET("rest/academics/student_homework")
    Call<ZResponse> studentHomework(@Query("__platform__") String platform, @Query("__token__") String token,
                                    @Query("offset") int offset, @Query("limit") int limit,
                                    @Query("with_count") boolean withCount);

    /**
     * Overload of classwork with offset, limit and with_count, no section or date, an envelope
     * reply and a different path.
     */
    @GET("rest/academics/student_classwork")
    Call<ZResponse> classwork(@Query("__platform__") String platform, @Query("__token__") String token,
                              @Query("offset") int offset, @Query("limit") int limit,
                              @Query("with_count") boolean withCount);

    /**
     * Envelope reply, with no parameters beyond platform and token.
     */
    @GET("rest/academics/exam_result")
    Call<ZResponse> examResult(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Envelope reply from the students path, with no filters.
     */
    @GET("rest/students/leave_requests")
    Call<ZResponse> leaveRequests(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Form POST; from_date and to_date go as the strings given, and reason as free text.
     */
    @FormUrlEncoded
    @POST("rest/students/apply_leave")
    Call<ZResponse> applyLeave(@Field("__platform__") String platform, @Field("__token__") String token,
                               @Field("from_date") String fromDate, @Field("to_date") String toDate,
                               @Field("reason") String reason);

    // finance: fees, receipts, pay slips, accounts

    @GET("rest/finance/student_fee_detail")
    Call<ZResponse> studentFeeDetail(@Query("__platform__") String platform, @Query("__token__") String token,
                                     @Query("student_pk") long studentPk, @Query("fee_type") String feeType);

    /**
     * RazorpayPaymentHandler calls this with the amount as formatted text and, when no installment
     * is chosen, a null due_date, which is then dropped from the body, and installment_no -1.
     */
    @FormUrlEncoded
    @POST("rest/finance/start_fee_transaction")
    Call<ZResponse> startFeeTransaction(@Field("__platform__") String platform, @Field("__token__") String token,
                                        @Field("gateway") String gateway, @Field("amount") String amount,
                                        @Field("customer_id") String customerId, @Field("customer_name") String customerName,
                                        @Field("due_date") String dueDate, @Field("installment_no") int installmentNo,
                                        @Field("fee_type") String feeType);

    /**
     * Form POST of the gateway id, its txn_id and fee_type; envelope reply.
     */
    @FormUrlEncoded
    @POST("rest/finance/verify_transaction")
    Call<ZResponse> verifyTransaction(@Field("__platform__") String platform, @Field("__token__") String token,
                                      @Field("gateway") String gateway, @Field("txn_id") String txnId,
                                      @Field("fee_type") String feeType);

    /**
     * Same query shape as allStaffs, with group_pk in the first slot; a null search is left out.
     */
    @GET("rest/accounts/account_list")
    Call<ZResponse> AccountList(@Query("__platform__") String platform, @Query("__token__") String token,
                                @Query("group_pk") long groupPk, @Query("offset") int offset,
                                @Query("limit") int limit, @Query("search") String search);

    /**
     * Receipts of one student_pk, in the envelope.
     */
    @GET("rest/finance/fee_receipts")
    Call<ZResponse> feeReceipts(@Query("__platform__") String platform, @Query("__token__") String token,
                                @Query("student_pk") long studentPk);

    /**
     * Envelope reply with no student key, only platform and token.
     */
    @GET("rest/finance/school_fee_receipts")
    Call<ZResponse> schoolFeeReceipts(@Query("__platform__") String platform, @Query("__token__") String token);

    /**
     * Paged by offset and limit after staff_pk; envelope reply.
     */
    @GET("rest/payroll/pay_slips")
    Call<ZResponse> paySlips(@Query("__platform__") String platform, @Query("__token__") String token,
                             @Query("staff_pk") long staffPk, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * One account's ledger by account_pk, in the envelope.
     */
    @GET("rest/accounts/account_ledger")
    Call<ZResponse> accountLedger(@Query("__platform__") String platform, @Query("__token__") String token,
                                  @Query("account_pk") long accountPk);
}
