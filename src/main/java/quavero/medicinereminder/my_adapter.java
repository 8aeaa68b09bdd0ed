/*
 * Fills one ListView row per patient record, inflating the given layout only when no recycled row
 * is offered and then copying the record's fields into that row's text views. The days field is a
 * string of Calendar day-of-week digits, which getView turns into localized day names from Monday
 * to Sunday, joined by ", ". The constructor passes its list to ArrayAdapter and also keeps the
 * same reference, so getView reads each position from the list the adapter counts. The compare
 * helper is separate from row building and checks whether the first character of one string
 * appears anywhere in another.
 */
package quavero.medicinereminder;

import ah_apps.medicinereminder.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/* Adapter
 * Used to show data in ListView
 */
class my_adapter extends ArrayAdapter<patient>
{
    /**
     * Used both to get the layout inflater and to look up the localized day-name strings.
     */
    Context context;
    /**
     * Layout id inflated for each new row; it must contain every text view id looked up in
     * getView.
     */
    int resource;
    List<patient> patientsList;

    //constructor
    my_adapter(Context context, int resource, List<patient> objects)
    {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.patientsList= objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //if the convertView in null then inflate it to layout
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false so the row is returned unattached and the ListView adds it
            // itself.
            convertView = inflater.inflate(resource, parent, false);
        }

        //The current patient
        patient currentPatient = patientsList.get(position);

        //get the views from the convertView
        TextView patient_name_textView = convertView.findViewById(R.id.patient_name_textView2);
        TextView medicine_name_textView = convertView.findViewById(R.id.medicine_name_textView3);
        TextView dose_textView = convertView.findViewById(R.id.dose_textView4);
        TextView number_doses_day_textView = convertView.findViewById(R.id.number_doses_day_textView5);
        TextView take_times_textView = convertView.findViewById(R.id.take_times_textView6);
        TextView days_textView = convertView.findViewById(R.id.days_textView7);
        TextView how_take_textView = convertView.findViewById(R.id.how_take_textView8);
        TextView notes_textView = convertView.findViewById(R.id.notes_textView1);

        //set the properties to this view from the patient
        patient_name_textView.setText(currentPatient.patient_nameString);

        medicine_name_textView.setText(currentPatient.medicine_nameString);

        dose_textView.setText(currentPatient.doseString);

        //set the number of doses
        number_doses_day_textView.setText(Integer.toString(currentPatient.number_of_doses_per_day));
        take_times_textView.setText(currentPatient.timesString);
        how_take_textView.setText(currentPatient.how_takeString);
        notes_textView.setText(currentPatient.notesString);
        //build the names of the selected days
        StringBuilder days_sb = new StringBuilder();
        // Calendar numbers Sunday as 1 and Monday to Saturday as 2 to 7, so "27" yields "Monday,
        // Saturday, " before trimming; each day is checked with contains, so order and repeats in
        // the string do not matter.
        if(currentPatient.daysString.contains(Integer.toString(Calendar.MONDAY)))
            days_sb.append(context.getResources().getString(R.string.monday)).append(", ");
        if(currentPatient.daysString.contains(Integer.toString(Calendar.TUESDAY)))
            days_sb.append(context.getResources().getString(R.string.tuethday)).append(", ");
        if(currentPatient.daysString.contains(Integer.toString(Calendar.WEDNESDAY)))
            days_sb.append(context.getResources().getString(R.string.wedensday)).append(", ");
        if(currentPatient.daysString.contains(Integer.toString(Calendar.THURSDAY)))
            days_sb.append(context.getResources().getString(R.string.thu)).append(", ");
        if(currentPatient.daysString.contains(Integer.toString(Calendar.FRIDAY)))
            days_sb.append(context.getResources().getString(R.string.fri)).append(", ");
        if(currentPatient.daysString.contains(Integer.toString(Calendar.SATURDAY)))
            days_sb.append(context.getResources().getString(R.string.sat)).append(", ");
        if(currentPatient.daysString.contains(Integer.toString(Calendar.SUNDAY)))
            days_sb.append(context.getResources().getString(R.string.sun));

        // Sunday is appended without a separator, so only a list lacking Sunday ends in ", "; an
        // empty days string gives an empty label.
        String days = days_sb.toString();
        //remove last "," from days
        if(days.endsWith(", "))
            days = days.substring(0, days.length() - 2);

        days_textView.setText(days);


        //return the view to ListView to add it
        return convertView;

    }

    /**
     * Returns true when the first character of txt occurs anywhere in requester, e.g. ("2357",
     * "5") gives true; an empty txt makes charAt throw, and the loop keeps scanning after a match.
     */
    public boolean compare(String requester, String txt)
    {
        boolean result = false;
        char[] char1 = requester.toCharArray();
        char c = txt.charAt(0);
        for(int i = 0; i < char1.length; i++)
        {
            if(char1[i] == c)
                result = true;
        }

        return result;
    }



}
