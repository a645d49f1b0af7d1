package com.renrira.ssms;

/**
 * Every communication of the school, read only (menu School Communication).
 */
public class SchoolCommunicationActivity extends CommunicationActivity {
    @Override
    protected boolean showAllCommunications() {
        return true;
    }
}
