package com.renrira.ssms.model;

/**
 * One student's marks in a class test: the same members as an exam's.
 */
public class WeeklyTestResult extends ExamResult {
}
