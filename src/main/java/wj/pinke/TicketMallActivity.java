package wj.pinke;

import android.app.Activity;

// SKELETON: to be written (see the issues)
public class TicketMallActivity extends Activity {
}
