package com.renrira.ssms.model;

/**
 * A class's homework on a date (rest/academics/homework): the text per subject and the attachments.
 */
public class SubjectsHomeworkData {
    private HomeworkSubject[] homework_subjects;
    private AttachmentData[] attachments;

    public HomeworkSubject[] getHomeworkSubjects() {
        return homework_subjects;
    }

    public AttachmentData[] getHomeworkAttachments() {
        return attachments;
    }
}
