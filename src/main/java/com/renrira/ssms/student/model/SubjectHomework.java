package com.renrira.ssms.student.model;

/**
 * One subject's homework of a day; the same fields as a day's classwork.
 */
public class SubjectHomework extends ClassWork {
}
