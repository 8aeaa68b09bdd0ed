/*
 * Holds the display values of one reminder record, set once by the constructor and read directly
 * as fields by my_adapter to fill a row.
 */
package quavero.medicinereminder;

/* The patient item that store patients
 * information
 */
class patient
{
    String patient_nameString;
    String medicine_nameString;
    String doseString;
    int number_of_doses_per_day;
    /**
     * Calendar day-of-week digits, e.g. "246" for Monday, Wednesday and Friday.
     */
    String daysString;
    String how_takeString;
    String notesString;
    String timesString;

    //Constructor
    patient(String patient_nameString, String medicine_nameString, String doseString, int number_of_doses_per_day, String timesString, String daysString, String how_takeString, String notesString)
    {
        this.patient_nameString = patient_nameString;
        this.medicine_nameString = medicine_nameString;
        this.doseString = doseString;
        // Stored as given; nothing here derives it from or checks it against timesString.
        this.number_of_doses_per_day = number_of_doses_per_day;
        this.daysString = daysString;
        this.how_takeString = how_takeString;
        this.notesString = notesString;
        this.timesString = timesString;
    }

}
