/*
 * Read-only record of one syllabus entry. Its eight private fields each have a getter, with no
 * setter or constructor, so values come only from reflective filling such as JSON parsing or Java
 * deserialization.
 */
package com.renrira.ssms.model;

import java.io.Serializable;

/**
 * A class's syllabus of one subject, with an optional attachment (url, original_file_name, ctype).
 */
public class Syllabus implements Serializable {
    private long pk;
    private String class_name;
    private String subject_name;
    private String title;
    private String description;
    /**
     * original_file_name and ctype describe the file named by attachment; the getters return all
     * three as stored, with no check that they agree.
     */
    private String attachment;
    private String original_file_name;
    private String ctype;

    public long getPk() {
        return pk;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getOriginal_file_name() {
        return original_file_name;
    }

    public String getCtype() {
        return ctype;
    }
}
