// Stand-in for appcompat-v7's AppCompatActivity (the support library is not on Maven Central): a plain Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
