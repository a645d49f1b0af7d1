/*
 * Holds app-wide settings that Gson parses from JSON: URLs for vehicle tracking, online payment
 * and tokens, gateway names, fee options, menus, leave defaults, display toggles, GPS credentials
 * and API keys. Each field has a plain getter and setter with no checks, so a key missing from the
 * JSON leaves its field null, false or 0.
 */
package com.renrira.ssms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppSetting {

    /**
     * Fields without SerializedName bind to the JSON key that matches their own name unless a Gson
     * naming policy is configured, so renaming one of these fields changes which key it reads.
     */
    private String vehicle_tracking_url;
    private String online_payment_url;
    private String[] leave_application_instruction;
    /**
     * A missing key leaves this list null rather than empty, so callers must check it before
     * iterating.
     */
    private List<String> payment_gateways;
    /**
     * SerializedName ties this field to max_message_length, so the Java name can change without
     * affecting parsing. As an int it reads 0 when the key is absent.
     */
    @SerializedName("max_message_length")
    private int maxMessageLength;
    @SerializedName("token_url")
    private String tokenUrl;
    /**
     * The array getters return the stored array itself, so a caller that writes into one changes
     * the settings everyone else sees.
     */
    private FeeSegmentRow[] fee_options;
    /**
     * These boolean flags read false unless the JSON sets them to true.
     */
    private boolean send_comm_attachment;
    private boolean show_affiliation_no_main_page;
    private String default_leave_status;
    private boolean hide_teacher_in_subjects;
    private boolean hide_leave_status;
    private Menu[] menus;
    private String gps_user;
    private String gps_pass;

    /**
     * tracker, vehicle_tracking_token and youtube_api_key have no SerializedName and bind by field
     * name, like the snake_case fields above.
     */
    private String tracker;
    private String vehicle_tracking_token;
    private String youtube_api_key;

    public String getYoutube_api_key() {
        return youtube_api_key;
    }

    public void setYoutube_api_key(String youtube_api_key) {
        this.youtube_api_key = youtube_api_key;
    }

    public String getVehicle_tracking_token() {
        return vehicle_tracking_token;
    }

    public void setVehicle_tracking_token(String vehicle_tracking_token) {
        this.vehicle_tracking_token = vehicle_tracking_token;
    }

    public String getTracker() {
        return tracker;
    }

    public void setTracker(String tracker) {
        this.tracker = tracker;
    }

    public String getGps_user() {
        return gps_user;
    }

    public void setGps_user(String gps_user) {
        this.gps_user = gps_user;
    }

    public String getGps_pass() {
        return gps_pass;
    }

    public void setGps_pass(String gps_pass) {
        this.gps_pass = gps_pass;
    }

    public Menu[] getMenus() {
        return menus;
    }

    public void setMenus(Menu[] menus) {
        this.menus = menus;
    }

    public boolean isHide_leave_status() {
        return hide_leave_status;
    }

    public void setHide_leave_status(boolean hide_leave_status) {
        this.hide_leave_status = hide_leave_status;
    }

    public boolean isHide_teacher_in_subjects() {
        return hide_teacher_in_subjects;
    }

    public void setHide_teacher_in_subjects(boolean hide_teacher_in_subjects) {
        this.hide_teacher_in_subjects = hide_teacher_in_subjects;
    }

    public String getDefault_leave_status() {
        return default_leave_status;
    }

    public void setDefault_leave_status(String default_leave_status) {
        this.default_leave_status = default_leave_status;
    }

    public boolean isShow_affiliation_no_main_page() {
        return show_affiliation_no_main_page;
    }

    public void setShow_affiliation_no_main_page(boolean show_affiliation_no_main_page) {
        this.show_affiliation_no_main_page = show_affiliation_no_main_page;
    }

    public FeeSegmentRow[] getFee_options() {
        return fee_options;
    }

    public void setFee_options(FeeSegmentRow[] fee_options) {
        this.fee_options = fee_options;
    }

    public String getVehicle_tracking_url() {
        return vehicle_tracking_url;
    }

    public void setVehicle_tracking_url(String vehicle_tracking_url) {
        this.vehicle_tracking_url = vehicle_tracking_url;
    }

    public String getOnline_payment_url() {
        return online_payment_url;
    }

    public void setOnline_payment_url(String online_payment_url) {
        this.online_payment_url = online_payment_url;
    }

    public String[] getLeave_application_instruction() {
        return leave_application_instruction;
    }

    public void setLeave_application_instruction(String[] leave_application_instruction) {
        this.leave_application_instruction = leave_application_instruction;
    }

    public List<String> getPayment_gateways() {
        return payment_gateways;
    }

    public void setPayment_gateways(List<String> payment_gateways) {
        this.payment_gateways = payment_gateways;
    }

    public int getMaxMessageLength() {
        return maxMessageLength;
    }

    public void setMaxMessageLength(int maxMessageLength) {
        this.maxMessageLength = maxMessageLength;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public boolean isSend_comm_attachment() {
        return send_comm_attachment;
    }

    public void setSend_comm_attachment(boolean send_comm_attachment) {
        this.send_comm_attachment = send_comm_attachment;
    }
}
