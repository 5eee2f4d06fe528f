/*
 * Shared string keys for the registration-complete and registration-generating states.
 */
package com.valmerel.test2019.GCM;

/**
 * Application Preferences
 */
public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_GENERATING = "registrationGenerating";
}
