/*
 * Turns a tapped ActionMenu into an action. It may start the activity class the menu names,
 * passing its title and options as extras, call a static helper for payment, website or social
 * links, or show a toast when the menu has no class or the student has no bus. handleMenuClick is
 * the only entry point. The executing flag it shares with a delayed Handler callback drops repeat
 * taps for 1200 ms after each handled one.
 */
package com.renrira.ssms.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.renrira.ssms.FacebookActivity;
import com.renrira.ssms.InstagramActivity;
import com.renrira.ssms.WebsiteActivity;
import com.renrira.ssms.common.PayFeeOnline;
import com.renrira.ssms.common.VehicleTrackerActivity;
import com.renrira.ssms.common.model.ActionMenu;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.student.TransportActivity;

public class MenuClickHelper {

    private Context context;
    private User user;
    /**
     * Set on entry and cleared 1200 ms later by a posted callback, and every click is ignored
     * while it is true. Two taps 500 ms apart therefore open one screen, while a tap at 1300 ms is
     * handled.
     */
    private boolean executing;

    public MenuClickHelper(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    public void handleMenuClick(ActionMenu actionMenu) {
        if(executing) return;
        executing = true;
        try {
            if(actionMenu.getClazz() != null) {
                if (actionMenu.getClazz() == VehicleTrackerActivity.class) {
                    // Tracker and transport menus act only for a Student; any other User type
                    // passes through both branches and nothing is shown.
                    if(user instanceof Student) {
                        Student student = (Student) user;
                        // A bus name with no tracking URL gives Coming Soon, and no bus name at
                        // all gives the not-availed toast. The tracker opens only when both the
                        // name and the URL are set.
                        if (student.getVehicle_name() != null && student.getTracking_url() == null) {
                            Toast.makeText(context, "Coming Soon", Toast.LENGTH_SHORT).show();
                        } else {
                            if (student.getVehicle_name() == null) {
                                Toast.makeText(context, "School Bus facility not availed.", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(context, actionMenu.getClazz());
                                intent.putExtra("menu_name", actionMenu.getTitle());
                                if (actionMenu.getOptions() != null) {
                                    // Options travel as their toString text, so the receiving
                                    // activity has to parse that string.
                                    intent.putExtra("options", actionMenu.getOptions().toString());
                                }
                                context.startActivity(intent);
                            }
                        }
                    }
                } else if (actionMenu.getClazz() == TransportActivity.class) {
                    if(user instanceof Student) {
                        Student student = (Student) user;
                        // Reads getTransport() without a null check. A null or empty name is
                        // treated as having no bus.
                        String name = student.getTransport().getName();
                        if (name == null || name.length() <= 0) {
                            Toast.makeText(context, "School Bus facility not availed.", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, actionMenu.getClazz());
                            intent.putExtra("menu_name", actionMenu.getTitle());
                            if (actionMenu.getOptions() != null) {
                                intent.putExtra("options", actionMenu.getOptions().toString());
                            }
                            context.startActivity(intent);
                        }
                    }
                } else if (actionMenu.getClazz() == PayFeeOnline.class) {
                    PayFeeOnline.makePayment(context);
                } else if (actionMenu.getClazz() == WebsiteActivity.class) {
                    WebsiteActivity.openWebsite(context);
                } else if (actionMenu.getClazz() == FacebookActivity.class) {
                    FacebookActivity.openFacebookLink(context);
                } else if (actionMenu.getClazz() == InstagramActivity.class) {
                    InstagramActivity.openLink(context);
                } else {
                    Intent intent = new Intent(context, actionMenu.getClazz());
                    intent.putExtra("menu_name", actionMenu.getTitle());
                    if (actionMenu.getOptions() != null) {
                        intent.putExtra("options", actionMenu.getOptions().toString());
                    }
                    context.startActivity(intent);
                }
            } else {
                String message = "Coming Soon";
                // A null, empty or whitespace-only message falls back to Coming Soon.
                if (actionMenu.getMessage() != null && actionMenu.getMessage().trim().length() > 0) {
                    message = actionMenu.getMessage();
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        } finally {
            // This runs even when a branch throws, so the lock is always released. new Handler()
            // binds to the calling thread's Looper, so this method must run on a thread that has
            // one.
            final Handler handler = new Handler();
            handler.postDelayed(() -> executing = false, 1200);
        }
    }
}
