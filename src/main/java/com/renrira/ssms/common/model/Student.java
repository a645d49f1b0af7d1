/*
 * Holds a student's profile: class, parents, contact, health, extra details, bank details, and the
 * nested subjects, past qualifications and documents. It has getters only. Four is...Empty checks
 * run each group of fields through the private isBlank helper, and they test only the fields each
 * lists.
 */
package com.renrira.ssms.common.model;

import com.renrira.ssms.model.Transport;

/**
 * A signed-in student (or a parent's account for one child), with the profile the server gives.
 */
public class Student extends Person {
    private String class_name;
    private String section_name;
    private String registeration_no;
    private String vehicle_name;
    private String tracking_url;
    private String formatted_dob;
    private String sr_no;
    private String father_phone;
    private String board_reg_no;
    private String mother_phone;
    private String father_name;
    private String father_salutation;
    private String mother_name;
    private String mother_salutation;
    private String address;
    private String roll_no;
    private String classIncharge;
    private String email;
    private String mobile;
    private String category;
    private String cast;
    private String marital_status;
    private String house;
    private Transport transport;
    private long student_profile_pk;
    private String blood_group;
    private String height;
    private String weight;
    private String allergies;
    private String religion;
    private String nationality;
    private String mother_tongue;
    private String admission_date;
    private String bank_name;
    private String bank_account_no;
    private String bank_ifsc;
    private String bank_branch;
    private Subject[] subjects;
    private Qualification[] qualifications;
    private Document[] documents;

    public String getClass_name() {
        return class_name;
    }

    public String getSection_name() {
        return section_name;
    }

    public String getRegisteration_no() {
        return registeration_no;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public String getTracking_url() {
        return tracking_url;
    }

    public String getFormatted_dob() {
        return formatted_dob;
    }

    public String getSr_no() {
        return sr_no;
    }

    public String getFather_phone() {
        return father_phone;
    }

    public String getBoard_reg_no() {
        return board_reg_no;
    }

    public String getMother_phone() {
        return mother_phone;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getFather_salutation() {
        return father_salutation;
    }

    public String getMother_name() {
        return mother_name;
    }

    public String getMother_salutation() {
        return mother_salutation;
    }

    public String getAddress() {
        return address;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public String getClassIncharge() {
        return classIncharge;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCategory() {
        return category;
    }

    public String getCast() {
        return cast;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getHouse() {
        return house;
    }

    public Transport getTransport() {
        return transport;
    }

    public long getStudent_profile_pk() {
        return student_profile_pk;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getAllergies() {
        return allergies;
    }

    public String getReligion() {
        return religion;
    }

    public String getNationality() {
        return nationality;
    }

    public String getMother_tongue() {
        return mother_tongue;
    }

    public String getAdmission_date() {
        return admission_date;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_account_no() {
        return bank_account_no;
    }

    public String getBank_ifsc() {
        return bank_ifsc;
    }

    public String getBank_branch() {
        return bank_branch;
    }

    public Subject[] getSubjects() {
        return subjects;
    }

    public Qualification[] getQualifications() {
        return qualifications;
    }

    public Document[] getDocuments() {
        return documents;
    }

    /**
     * Tests 16 fields, from formatted_dob to house. The salutations, class, section and
     * registration number are not among them, so a profile with only those set still counts as
     * empty here.
     */
    public boolean isProfileDetailEmpty() {
        return isBlank(formatted_dob, sr_no, father_phone, board_reg_no, mother_phone, father_name, mother_name,
                address, roll_no, classIncharge, email, mobile, category, cast, marital_status, house);
    }

    /**
     * Tests the four health fields. For example, blood_group "B+" alone makes this false.
     */
    public boolean isHealthEmpty() {
        return isBlank(blood_group, height, weight, allergies);
    }

    /**
     * Tests religion, nationality, mother_tongue and admission_date only.
     */
    public boolean isAdditionalDetailEmpty() {
        return isBlank(religion, nationality, mother_tongue, admission_date);
    }

    /**
     * Tests the four bank fields; a lone bank_ifsc makes this false.
     */
    public boolean isBankDetailEmpty() {
        return isBlank(bank_name, bank_account_no, bank_ifsc, bank_branch);
    }

    /**
     * True when every value is null or only spaces.
     */
    private static boolean isBlank(String... values) {
        // The loop returns false at the first value with any non-space character. For example,
        // (null, "  ", "A") gives false at "A". An all-null or all-space list, or no values at
        // all, falls through to true.
        for (String value : values) {
            // trim() drops leading and trailing characters up to space, so a value of only tabs or
            // spaces counts as blank.
            if (value != null && value.trim().length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A subject the student studies and its teacher.
     */
    public static class Subject {
        private String subject_name;
        private String teacher;

        public String getSubject_name() {
            return subject_name;
        }

        public String getTeacher() {
            return teacher;
        }
    }

    /**
     * An examination the student passed before: where, when and with what result.
     */
    public static class Qualification {
        private String qualification;
        private String institute;
        private String year;
        private String percentage;

        public String getQualification() {
            return qualification;
        }

        public String getInstitute() {
            return institute;
        }

        public String getYear() {
            return year;
        }

        public String getPercentage() {
            return percentage;
        }
    }

    /**
     * A document the school keeps for the student, downloadable at its url.
     */
    public static class Document {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
