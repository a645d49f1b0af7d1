package com.renrira.ssms.model;

/**
 * One of the school's fee options (AppSetting.fee_options); the app reads none of its fields.
 */
public class FeeSegmentRow {
}
