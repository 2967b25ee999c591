/*
 * Names of preference keys, collected so that every reader and writer of a call's saved state uses
 * the same strings.
 */
package com.selsavik.dollartune.constants;

// Keys under which PhoneStateReceiverNew keeps the state of the current call.
public class SharedPreferenceConstants {

    /**
     * Renaming any value here orphans data already saved under the old name, since preferences are
     * looked up by exact key.
     */
    public static final String LAST_PHONE_STATE = "lastPhoneState";
    public static final String SECOND_LAST_PHONE_STATE = "secondLastPhoneState";
    public static final String IS_ONLY_INCOMING_CALL = "isOnlyIncomingCall";
    public static final String RING_VOLUME_AT_RINGING = "ringVolumeAtRinging";
    public static final String RING_VOLUME = "ringVolume";
    public static final String TIME_WHEN_PHONE_RINGING = "timeWhenPhoneRinging";
    public static final String TIME_WHEN_PHONE_RECEIVED = "timeWhenPhoneReceived";
    public static final String TIME_WHEN_PHONE_CUT = "timeWhenPhoneCut";
    public static final String TOTAL_RING_DURATION = "totalRingDuration";
    public static final String TOTAL_CALL_DURATION = "totalCallDuration";
}
