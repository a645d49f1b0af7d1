/*
 * Gathers the app's shared constant values: keys for stored or passed data, request codes, menu
 * identifiers, tracker keys, date patterns, and fee and notification type strings. Fields of an
 * interface are implicitly public, static and final, and nested interfaces are implicitly static.
 * Callers reach the values as Constants.X or Constants.Requests.Y, or without qualification in a
 * class that implements the interface. Because these are compile-time constants, Java inlines them
 * into every class that uses them, so changing a value needs every user to be recompiled.
 */
package com.renrira.ssms.util;

public interface Constants {
    String INSTITUTE_SETTINGS = "inst_settings";
    String ALBUM_IMAGES = "album_images";
    String BADGE_COUNT = "renrira_notification_badge_id";
    String URL = "__base_url__";
    String PLATFORM = "__platform__";
    String DEFAULT_PLATFORM = "mobile";
    String FEE_TYPE = "fee_type";
    String FEE_DUE_MONTH = "fee_due_month";
    String ASSESSMENT_PK = "assessment_pk";
    String TERM_PK = "term_pk";
    String SECTION_PK = "section_pk";
    String SUBJECT_PK = "subject_pk";
    String SUBJECT_NAME = "subject_name";
    String CURRENT_SESSION_NAME = "current_session_name";
    String DOWNLOAD_DATA = "download_data";

    /**
     * A negative int sentinel; it differs from every other int declared at this top level (0, 1,
     * 2, 100 and 5675).
     */
    int PK_NULL = -4;

    /**
     * Several cache values don't mirror their constant names, for example LEDGER_FEE_CACHE holds
     * session_wise_ledger_fee_cache, so search by value when tracing where a cache is stored.
     */
    String LETTER_CACHE = "letter_cache";
    String SMS_CACHE = "sms_cache";
    String FEE_STRUCTURE_CACHE = "fee_structure_cache";
    String FEE_RECEIPT_CACHE = "fee_receipt_cache";
    String FEE_OVERVIEW_CACHE = "fee_overview_cache";
    String LEDGER_FEE_CACHE = "session_wise_ledger_fee_cache";
    String CIRCULAR_CACHE = "circular_cache";
    String STUDENT_360_VIEW = "student_360_view";

    String GALLERY_DATA = "gallery_data";
    String NEWS_DATA = "news_data";
    String MEDIA_DATA = "media_data";
    String TIME_TABLE = "time_table_data";
    String ACHIEVEMENT_DATA = "achievement_data";
    String VEHICLE_LIST_DATA = "vehicle_list_data";

    String USER_PK_BY_NOT = "user_pk_by_notification";
    String NOTIFICATION_USER_PK = "notification_user_pk";
    /**
     * The three tab flags run consecutively from zero.
     */
    int FLAG_LEAVES_TAB = 0;
    int FLAG_HISTORY_TAB = 1;
    int FLAG_LEAVES_HISTORY_TAB = 2;
    /**
     * This request code sits outside Requests but doesn't collide with any value declared there.
     */
    int EXAM_RESULT_REQUEST_CODE = 5675;
    int THUMBNAIL_SIZE = 100;
    // Request type
    interface Requests {
        /**
         * All request codes are non-negative and below 65536, which androidx activities require
         * because they reject codes that use more than the lower 16 bits. Values are distinct
         * within this interface, so a new code must avoid 100 to 102, 201 to 224 and 291.
         */
        int LOCATION_PERMISSION_REQUEST_CODE = 101;
        int READ_PHONE_STATE_WRITE_EXTERNAL_STORAGE = 100;
        int ATOM_PAYMENT_GATEWAY_RESPONSE = 102;
        int CONTACT_LIST =201;
        int SEARCH_STUDENT =202;
        int EDIT_ADDRESS = 203;
        int STUDENT_PROFILE = 204;
        int ADD_NEW_THOUGHT = 205;
        int EDIT_THOUGHT=206;
        int EDIT_IMAGE=207;
        int COMPOSE_SMS=208;
        int PIC_CROP=209;
        int ADD_GALLERY_IMAGES=210;
        int ADD_NEW_CIRCULAR = 211;
        int CLASSES_LIST = 212;
        int EDIT_CIRCULAR = 213;
        int ADD_NEW_EVENT = 214;
        int DEPARTMENTS_LIST = 215;
        int EVENT_DETAIL = 216;
        int SUBMIT_ATTENDANCE = 217;
        int FEE_DUE_FILTERS = 218;
        int ACCOUNTS = 219;
        int SELECT_ACCOUNT = 220;
        int SECTION_LIST = 221;
        int STUDENT_LIST = 222;
        int DEPARTMENT_CATEGORIES_LIST = 223;
        int ATTACHMENTS = 224;

        int REQUEST_PERMISSIONS = 291;
    }

    /**
     * Identifiers are distinct within this interface. Sections start at multiples of ten, though
     * the 51 to 61 run spills past 60, and ADD_USER and MANAGE_USER are negative. Declaration
     * order doesn't follow numeric order (STAFF_ATTENDANCE_MENU 22 precedes STAFF_LIST 21), so
     * check the whole interface before picking a value.
     */
    interface MenuIdentifier {
        int ADD_USER = -3;
        int MANAGE_USER = -2;

        int DASHBOARD = 1;
        int MY_PROFILE = 2;
        int MY_ATTENDANCE = 3;
        int MY_LEAVE_REQUESTS =4;
        int THOUGHTS_OF_THE_DAY = 5;
        int COMMUNICATION = 6;
        int MY_TIME_TABLE = 7;

        int STUDENT_LIST = 11;
        int STUDENT_ATTENDANCE = 12;
        int CLASS_ATTENDANCE = 13;
        int STUDENT_LEAVES = 14;
        int STUDENT_BIRTHDAYS = 15;
        int CLASS_TIME_TABLE = 16;
        int STUDENT_SUMMARY = 17;

        int STAFF_ATTENDANCE_MENU = 22;
        int STAFF_LIST = 21;
        int STAFF_DAILY_ATTENDANCE = 23;
        int STAFF_ON_LEAVE = 24;
        int STAFF_BIRTHDAY = 25;
        int STAFF_LEAVE_REQUESTS = 26;
        int STAFF_TIME_TABLE = 27;

        int HOMEWORK = 31;
        int CLASSWORK = 32;
        int CLASS_TEST = 33;
        int DOWNLOADS = 34;
        int SYLLABUS = 35;

        int FEE = 41;
        int SCHOOL_FEE = 42;
        int STUDENT_FEE = 43;
        int FEE_COLLECTION = 44;
        int FEE_DUE = 45;
        int FEE_CONCESSION = 46;
        int FEE_DISCOUNT = 47;
        int ACTIVE_FEE_SUMMARY = 48;
        int CLASS_FEE_SUMMARY = 49;

        int SCHOOL_COMMUNICATION = 52;
        int THOUGHTS = 51;
        int GALLERY = 53;
        int VIDEO_GALLERY = 54;
        int MEDIA_GALLERY = 55;
        int NEWS = 56;
        int ACHIEVEMENTS = 57;
        int SMS = 58;
        int CIRCULAR = 59;
        int EVENT_CALENDAR = 60;
        int BUS_TRACKING = 61;

        int ABOUT_US = 71;
        int FACEBOOK = 72;
        int WEBSITE = 73;
        int RATE_US = 74;
        int CHANGE_PASSWORD = 75;
        int ABOUT = 76;
        int LOGOUT = 77;

        /**
         * This block uses 101 to 118 but is declared out of order. The next free value is 119.
         */
        int CASH_BOOK = 105;
        int BANK_BOOK = 106;
        int DAY_BOOK = 107;
        int DAY_SUMMARY = 108;
        int ACCOUNT_LEDGER = 109;

        int SMS_INBOX = 110;
        int TRIAL_BALANCE = 113;

        int INCOME_BOOK = 103;
        int EXPENSE_BOOK = 104;

        int PAYMENT_REGISTER = 102;
        int RECEIPT_REGISTER = 101;

        int LETTER_DIARY = 111;
        int DISPATCH_REGISTER = 112;

        int ALL_DOWNLOADS = 114;
        int EXAM_RESULT = 115;
        int TRANSPORT = 116;
        int INSTAGRAM = 117;
        int PAY_SLIP = 118;

        /**
         * Stands apart from the 101 to 118 block; the same number 201 also appears in Requests,
         * which is a separate namespace.
         */
        int LEAD_LIST = 201;
    }

    /**
     * Tracker keys are lowercase snake_case strings, and all of them are distinct. Several values
     * are shorter than their constant names, so match on the value when tracing a key.
     */
    interface Tracker {
        String FLEET_HUNT_GPS_TRACKER = "fleet_hunt_gps_tracker";
        String V_CONNECT_TRACKER = "v_connect_tracker";
        String ADVANCE_VTS_TRACKER = "advance_vts_tracker";
        String MILLITRACK_TRACKER = "millitrack_tracker";
        String GLOBE_TRACKER = "globe_tracker";
        String SMARTTRACK_TRACKER = "smarttrack_tracker";
        String SPEED_TRACK_INDIA = "speed_track_india";
        String ONE_QLIK = "one_qlik";
        String GOLDEN_GPS_TRACKER = "golden_gps_tracker";
        String SECURE_TECH_GPS_TRACKER = "secure_tech_gps_tracker";
        String ROAD_POINT_TRACKER = "roadpoint_tracker";
        String ARYAN_VEHICLE_TRACKING = "aryan_tracker";
        String LETS_TRACK = "lets_track";
        String DIG_MY_POSITION_TRACKING = "dmp_tracker";
        String EYELINE_TRACKER = "eyeline_tracker";
        String APEX_TRACKER = "apex_gps_tracker";
        String VEHICLE_GPS_TRACKER = "vehicle_gps_tracker";
    }

    /**
     * Cache keys mix lowercase, upper-case and capitalised styles, and SELECTED_USER_PK holds
     * selected_user_list, so lookups must use the exact string.
     */
    interface Cache {
        String SELECTED_USER_PK = "selected_user_list";
        String USER_LIST = "user_list";
        String STUDENTS = "students";
        String SELECTED_STUDENT_USER_PK = "SELECTED_STUDENT_USER_PK";
        String FCM_TOKEN = "FCM_TOKEN";
        /**
         * Uses the same double-underscore form as URL and PLATFORM at the top level.
         */
        String TOKEN = "__token__";
        String HOMEWORK = "Homework";
        String ATTENDANCE = "Attendance";
        String EVENT_CALENDAR = "EventCalendar";
        String DASHBOARD = "dashboard_data";
        String EXAM_RESULT = "exam_result";
        String STUDENT_PERFORMANCE = "student_performance";
        String TERM_RESULT = "term_result";
    }

    interface Contact {
        String Name = "name";
        String Mobile = "mobile";
    }

    /**
     * The patterns follow SimpleDateFormat syntax: hh with a is a 12-hour clock with an AM/PM
     * marker, HH is a 24-hour clock, MM is a numeric month, MMM is a short month name, and text in
     * single quotes is literal.
     */
    interface DateFormat {
        String LOCAL_DEFAULT = "dd MM yyyy";
        String LOCAL_DEFAULT_2 = "d MMM yyyy";
        String SERVER_DEFAULT = "yyyy-MM-dd";
        String TRACKER_LOCAL_FORMAT = "d MMM yyyy, hh:mm a";
        /**
         * The unquoted Z reads a numeric offset such as +0530; the quoted 'Z' in the last server
         * pattern matches only the literal letter and sets no zone by itself.
         */
        String TRACKER_MILLITRACK_SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        /**
         * This pattern has no zone field, so parsed text falls back to the formatter's default
         * time zone.
         */
        String TRACKER_SMARTTRACK_SERVER = "yyyy-MM-dd'T'HH:mm:ss";
        String TRACKER_ONEQLICK_LOCAL = "d MMM yyyy 'at' hh:mm a";
        String TRACKER_ONEQLICK_SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    }

    /**
     * FEE_STRUCTURE holds the same string as TOTAL_FEE, so the two cannot be told apart by value;
     * FEE_DUE's value is next_installment rather than a form of its name.
     */
    interface FeeType {
        String TOTAL_FEE = "total_fee";
        String FEE_PAID = "paid_fee";
        String DISCOUNT = "discount";
        String BALANCE_FEE = "balance_fee";
        String FEE_DUE = "next_installment";
        String FEE_STRUCTURE = "total_fee";
        String TOTAL_STUDENT_FEE = "total_student_fee";
        String OPENING_BALANCE_FEE = "opening_balance_fee";
    }

    interface Notification {
        String SENDER_ID = "YOUR_FCM_SENDER_ID";
    }

    /**
     * String.equals comparisons against these values are case- and space-sensitive, and the values
     * mix CamelCase, spaced words and one upper-case form, STAFF_LEAVE. All values here are
     * distinct.
     */
    interface NotificationType {

        String ACHIEVEMENTS = "Achievements";
        String THOUGHT = "Thought";
        String Birthdaywish = "Birthday wish";
        String ATTENDANCE = "Attendance";
        String NEW_GALLERY = "NewGallery";
        String HOMEWORK = "Homework";
        String CIRCULAR = "Circular";
        String FEE = "Fee";
        String NEW_EVENT = "NewEvent";
        String NEWS = "News";
        String WEEKLY_TEST_RESULT = "WeeklyTestResult";
        String NEW_GATE_PASS = "NewGatePass";
        String COMPETITION_TEST = "CompetitionTest";
        String FEE_REMINDER = "Fee Reminder";
        String STAFF_LEAVES = "STAFF_LEAVE";
        String NEW_LETTER_RECEIVED = "NewLetterReceived";
        String WEEKLY_UPCOMING_TEST = "WeeklyUpcomingTest";
        String WEEKLY_TESTS = "WeeklyTests";
        String VIDEO_GALLERY = "NewVideoGallery";
        String ALL_DOWNLOADS = "All Downloads";
        String STUDENTDMC = "Student Dmc";
        String MOTHER_BIRTHDAY_WISH = "Mother Birthday wish";
        String FATHER_BIRTHDAY_WISH = "Father Birthday wish";
        String TODAY_HOMEWORK_NOT_UPLOADED = "TodayHomeworkNotUploaded";
        String TODAY_ATTENDANCE_NOT_UPLOADED = "TodayAttendanceNotUploaded";
        String TODAY_STAFF_BIRTHDAY = "TodayStaffBirthday";
        String ROUTE_ATTENDANCE = "RouteAttendance";
        String STUDENT_LEAVE_REQUEST = "StudentLeaveRequest";
        String TODAY_STUDENT_BIRTHDAY = "TodayStudentBirthday";
        String MEDIA_GALLERY = "NewMediaGallery";
        String TIMETABLE = "Timetable";
        String SMS = "SMS";
        String CLASSWORK = "Classwork";
        String EXAM_RESULT = "ExamResult";
        String ASSESSMENT_RESULT = "AssessmentResult";
        String STAFF_ATTENDANCE_UPDATE = "StaffAttendanceUpdate";
        String LIBRARY_BOOK_ISSUE ="Library Book Issue";
        String LIBRARY_BOOKS_HISTORY ="Library Books History";
        String SEND_STUCKOFF_NOTIFICATION = "SendStuckOffNotification";

        /**
         * The two nested interfaces sit in the middle of the fields and are reached as
         * NotificationType.Fee.X and NotificationType.StaffLeave.X.
         */
        interface Fee{
            String FEE_COLLECTED = "FeeCollected";
            String FEE_DUE = "FeeDue";
        }

        interface StaffLeave{
            String STAFF_LEAVE_REQUEST = "StaffLeaveRequest";
            String STAFF_LEAVE_CANCELLED = "StaffLeaveRequestCancelled";
        }

        /**
         * More type strings follow the nested interfaces, so check both halves before adding one;
         * a repeated value would still compile but would match two constants at runtime.
         */
        String SMS_INBOX = "SMSInbox";
        String CLASSSYLLABUS = "ClassSyllabus";
        String DOWNLOADS = "Downloads";
        String TEACHERBIRTHDAYWISH = "Teacher Birthday Wish";
        String PARENT_ANNIVERSARY_WISH = "Parent Anniversary wish";
        String LETTER_DIARY = "Letter Diary";
        String COMMUNICATION = "Communication";
        String LEAVE_REQUEST = "LeaveRequest";
        String STAFF_LEAVE_UPDATE = "StaffLeaveUpdate";
    }
}
