package dhq.cameraftp.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dhq.cameraftp.customview.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date and time ("yyyy-MM-dd HH:mm", up to now) and hands it back to the caller with
 * result code 2 and the extra "time".
 */
public class TimePicker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale.US keeps the digits ASCII, so the string matches the "yyyy-MM-dd HH:mm" form the
        // picker is given as its end.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        CustomDatePicker picker = new CustomDatePicker("", this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                Intent data = new Intent();
                data.putExtra("time", time);
                setResult(2, data);
                finish();
            }

            @Override
            public void handleWith(String time, int onlyCurrent) {
                // onlyCurrent is ignored; both callbacks hand back the same result.
                handle(time);
            }
        }, "2000-01-01 00:00", now);
        picker.showSpecificTime(true);
        picker.show(now);
    }
}
