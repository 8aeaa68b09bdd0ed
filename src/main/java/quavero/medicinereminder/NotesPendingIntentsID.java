/*
 * Fixed request-code ids for alarm-related PendingIntents.
 */
package quavero.medicinereminder;

class NotesPendingIntentsID {
    final static int alarm_sound_service_pending_intent_id = 3;
    final static int alarm_clock_pending_intent_id = 2;
}
