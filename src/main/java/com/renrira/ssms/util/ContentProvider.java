/*
 * Builds the app's menus from the app settings and maps menu ids and notification types to
 * screens. getActionMenus sorts the settings' menus into top and grid lists, and getScreen picks
 * an activity for each; some ids give a different screen to a student than to other users.
 * getNotificationMetaData chains notification type, menu id, the user's menu and screen, and ends
 * in a colour. Every lookup reads the settings through Util.getAppSetting, so nothing is cached
 * here.
 */
package com.renrira.ssms.util;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.renrira.ssms.AlbumListActivity;
import com.renrira.ssms.AllDownloadsActivity;
import com.renrira.ssms.FacebookActivity;
import com.renrira.ssms.InstagramActivity;
import com.renrira.ssms.MyProfileActivity;
import com.renrira.ssms.PaySlipActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.SchoolFeeReceiptActivity;
import com.renrira.ssms.SearchAccountActivity;
import com.renrira.ssms.StaffBirthdayActivity;
import com.renrira.ssms.StaffListActivity;
import com.renrira.ssms.StaffListForAttendanceActivity;
import com.renrira.ssms.StaffOnLeaveActivity;
import com.renrira.ssms.StaffTimeTableActivity;
import com.renrira.ssms.VideoGalleryActivity;
import com.renrira.ssms.WebsiteActivity;
import com.renrira.ssms.common.PayFeeOnline;
import com.renrira.ssms.common.VehicleTrackerActivity;
import com.renrira.ssms.common.model.ActionMenu;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.model.Menu;
import com.renrira.ssms.model.Notification;
import com.renrira.ssms.model.NotificationMetaData;
import com.renrira.ssms.student.FeeReceiptActivity;
import com.renrira.ssms.student.TransportActivity;
import com.renrira.ssms.util.Constants.MenuIdentifier;
import com.renrira.ssms.util.Constants.NotificationType;

import java.util.ArrayList;
import java.util.List;

/**
 * The menus of the current user's school (app settings), each joined to the screen that its
 * Constants.MenuIdentifier names, and what each notification type opens.
 */
public class ContentProvider {

    /**
     * Key 0: the menus of the top slider; key 1: those of the grid. New lists on every call.
     */
    public static SparseArray<ArrayList<ActionMenu>> getActionMenus(Context context) {
        // Both keys get a list first, so callers find two lists even when there are no settings.
        SparseArray<ArrayList<ActionMenu>> actionMenus = new SparseArray<>();
        actionMenus.put(0, new ArrayList<>());
        actionMenus.put(1, new ArrayList<>());
        AppSetting setting = Util.getAppSetting(context);
        if (setting != null && setting.getMenus() != null) {
            // A student user picks the student screens where getScreen distinguishes between
            // users.
            boolean student = Util.getUser(context) instanceof Student;
            for (Menu menu : setting.getMenus()) {
                // Menus keep their order from the settings within each list. A menu with no screen
                // still gets an entry, with a null screen.
                actionMenus.get(menu.isTop() ? 0 : 1).add(new ActionMenu(menu.getName(), menu.getIcon(),
                        getScreen(student, menu.getId()), menu.getOptions(), menu.getMessage()));
            }
        }
        return actionMenus;
    }

    /**
     * The screen of a menu for a student or another user; null where the app has none (the menu
     * then shows its message).
     */
    private static Class<?> getScreen(boolean student, int menuId) {
        // Ids not listed here reach default and give null.
        switch (menuId) {
            case MenuIdentifier.MY_PROFILE:
                // The student and non-student profiles are two different classes that share the
                // simple name MyProfileActivity.
                return student ? com.renrira.ssms.student.MyProfileActivity.class : MyProfileActivity.class;
            case MenuIdentifier.WEBSITE:
                return WebsiteActivity.class;
            case MenuIdentifier.FACEBOOK:
                return FacebookActivity.class;
            case MenuIdentifier.INSTAGRAM:
                return InstagramActivity.class;
            case MenuIdentifier.BUS_TRACKING:
                return VehicleTrackerActivity.class;
            case MenuIdentifier.TRANSPORT:
                return TransportActivity.class;
            case MenuIdentifier.FEE_DUE:
                return PayFeeOnline.class;

            // communication, circulars, SMS
            case MenuIdentifier.COMMUNICATION:
                return com.renrira.ssms.CommunicationActivity.class;
            case MenuIdentifier.SCHOOL_COMMUNICATION:
                return com.renrira.ssms.SchoolCommunicationActivity.class;
            case MenuIdentifier.CIRCULAR:
                return com.renrira.ssms.CircularListActivity.class;
            case MenuIdentifier.SMS:
                return com.renrira.ssms.SmsActivity.class;
            case MenuIdentifier.SMS_INBOX:
                return com.renrira.ssms.SmsInboxActivity.class;

            // gallery, videos, downloads
            case MenuIdentifier.GALLERY:
                return AlbumListActivity.class;
            case MenuIdentifier.VIDEO_GALLERY:
                return VideoGalleryActivity.class;
            case MenuIdentifier.ALL_DOWNLOADS:
                return AllDownloadsActivity.class;

            // staff
            case MenuIdentifier.STAFF_LIST:
                return StaffListActivity.class;
            case MenuIdentifier.STAFF_ATTENDANCE_MENU:
                return StaffListForAttendanceActivity.class;
            case MenuIdentifier.STAFF_ON_LEAVE:
                return StaffOnLeaveActivity.class;
            case MenuIdentifier.STAFF_BIRTHDAY:
                return StaffBirthdayActivity.class;
            case MenuIdentifier.STAFF_TIME_TABLE:
                return StaffTimeTableActivity.class;

            // students and classes
            case MenuIdentifier.MY_ATTENDANCE:
                return com.renrira.ssms.student.StudentAttendanceActivity.class;
            case MenuIdentifier.STUDENT_SUMMARY:
                return com.renrira.ssms.student.StudentAttendanceSummaryActivity.class;
            case MenuIdentifier.STUDENT_LIST:
                // A student sees classmates; other users see the list used for the student
                // overview.
                return student ? com.renrira.ssms.ClassmatesActivity.class : com.renrira.ssms.StudentListFor360ViewActivity.class;
            case MenuIdentifier.STUDENT_ATTENDANCE:
                return com.renrira.ssms.StudentListForAttendanceActivity.class;
            case MenuIdentifier.CLASS_ATTENDANCE:
                return com.renrira.ssms.ClassAttendanceActivity.class;
            case MenuIdentifier.STUDENT_BIRTHDAYS:
                return com.renrira.ssms.StudentBirthdayActivity.class;
            case MenuIdentifier.CLASS_TIME_TABLE:
                return com.renrira.ssms.TimeTableActivity.class;

            // teachers' academic work
            case MenuIdentifier.HOMEWORK:
                // Students view homework; other users get the upload screen. CLASSWORK and
                // EXAM_RESULT below split the same way.
                return student ? com.renrira.ssms.student.HomeworkActivity.class : com.renrira.ssms.UploadHomeworkActivity.class;
            case MenuIdentifier.CLASSWORK:
                return student ? com.renrira.ssms.student.ClassWorkActivity.class : com.renrira.ssms.UploadClassworkActivity.class;
            case MenuIdentifier.CLASS_TEST:
                return com.renrira.ssms.ClassTestsActivity.class;
            case MenuIdentifier.EXAM_RESULT:
                return student ? com.renrira.ssms.student.ExamResultActivity.class : com.renrira.ssms.ExamListActivity.class;
            case MenuIdentifier.SYLLABUS:
                return com.renrira.ssms.StudentsSyllabusActivity.class;

            // a student's own screens
            case MenuIdentifier.MY_LEAVE_REQUESTS:
                // For a non-student this menu has no screen, so it shows its message instead.
                return student ? com.renrira.ssms.student.StudentLeaveActivity.class : null;

            // fees and finance
            case MenuIdentifier.STUDENT_FEE:
                return FeeReceiptActivity.class;
            case MenuIdentifier.SCHOOL_FEE:
                return SchoolFeeReceiptActivity.class;
            case MenuIdentifier.PAY_SLIP:
                return PaySlipActivity.class;
            case MenuIdentifier.ACCOUNT_LEDGER:
                return SearchAccountActivity.class;

            default:
                // Any unlisted id, including -1 from getMenuId, has no screen.
                return null;
        }
    }

    /**
     * The user's menu with that Constants.MenuIdentifier, or null.
     */
    public static Menu findMenu(Context context, int menuId) {
        // The settings are read again on each call.
        AppSetting setting = Util.getAppSetting(context);
        if (setting != null && setting.getMenus() != null) {
            for (Menu menu : setting.getMenus()) {
                // A linear search where the first menu with the id wins; with no settings or no
                // match the result is null.
                if (menu.getId() == menuId) {
                    return menu;
                }
            }
        }
        return null;
    }

    /**
     * Maps a notification type to the id of the menu that owns it; -1 for any type not listed.
     */
    private static int getMenuId(String notificationType) {
        switch (notificationType) {
            case NotificationType.HOMEWORK:
                return MenuIdentifier.HOMEWORK;
            case NotificationType.CLASSWORK:
                return MenuIdentifier.CLASSWORK;
            case NotificationType.CIRCULAR:
                return MenuIdentifier.CIRCULAR;
            case NotificationType.COMMUNICATION:
                return MenuIdentifier.COMMUNICATION;
            case NotificationType.SMS:
                return MenuIdentifier.SMS;
            case NotificationType.SMS_INBOX:
                return MenuIdentifier.SMS_INBOX;
            case NotificationType.NEW_GALLERY:
                return MenuIdentifier.GALLERY;
            case NotificationType.VIDEO_GALLERY:
                return MenuIdentifier.VIDEO_GALLERY;
            case NotificationType.ALL_DOWNLOADS:
            // Both download types open the same menu, just as FEE and FEE_REMINDER below do.
            case NotificationType.DOWNLOADS:
                return MenuIdentifier.ALL_DOWNLOADS;
            case NotificationType.ATTENDANCE:
                return MenuIdentifier.MY_ATTENDANCE;
            case NotificationType.EXAM_RESULT:
                return MenuIdentifier.EXAM_RESULT;
            case NotificationType.TIMETABLE:
                return MenuIdentifier.CLASS_TIME_TABLE;
            case NotificationType.CLASSSYLLABUS:
                return MenuIdentifier.SYLLABUS;
            case NotificationType.LEAVE_REQUEST:
                return MenuIdentifier.MY_LEAVE_REQUESTS;
            case NotificationType.FEE:
            case NotificationType.FEE_REMINDER:
                return MenuIdentifier.FEE_DUE;
            default:
                // -1 normally matches no menu, so findMenu then returns null.
                return -1;
        }
    }

    /**
     * Returns a colour resource id, not a colour value; the caller must resolve it.
     */
    private static int getColor(String notificationType) {
        switch (notificationType) {
            case NotificationType.HOMEWORK:
            case NotificationType.CLASSWORK:
                return R.color.material_green_500;
            case NotificationType.CIRCULAR:
                return R.color.material_orange_700;
            case NotificationType.FEE:
            case NotificationType.FEE_REMINDER:
                return R.color.material_red_500;
            default:
                // Every type not listed gets the app's primary colour.
                return R.color.colorPrimary;
        }
    }

    /**
     * The screen that a notification of this type opens, with the user's menu for it; null when the
     * user has no such menu or the app no such screen.
     */
    public static NotificationMetaData getNotificationMetaData(Context context, String notificationType) {
        // A switch on a null String throws NullPointerException, so null is caught here.
        if (notificationType == null) {
            return null;
        }
        // Example: FEE_REMINDER gives FEE_DUE, and if the user's settings hold that menu, the
        // screen is PayFeeOnline and the colour is red.
        Menu menu = findMenu(context, getMenuId(notificationType));
        // When the menu is missing, the screen is null and no screen is looked up.
        Class<?> screen = menu == null ? null : getScreen(Util.getUser(context) instanceof Student, menu.getId());
        // asSubclass would throw for a class that is not an Activity, so such a class gives null
        // instead.
        if (screen == null || !Activity.class.isAssignableFrom(screen)) {
            return null;
        }
        return new NotificationMetaData(screen.asSubclass(Activity.class), menu, getColor(notificationType));
    }

    public static String getYoutubeApiKey(Context context) {
        AppSetting setting = Util.getAppSetting(context);
        // Null both when there are no settings and when they hold no key.
        return setting == null ? null : setting.getYoutube_api_key();
    }

    /**
     * Turns the birthday entries into greetings for their person.
     */
    public static void updateBirthdayFrames(List<Notification> notifications) {
        // Changes the given entries in place and overwrites the title and message of every one,
        // whatever it held, so only birthday entries should be passed.
        for (Notification notification : notifications) {
            notification.setTitle("Happy Birthday");
            notification.setMessage("Wishing you a very happy birthday, " + notification.getName() + "!");
        }
    }
}
