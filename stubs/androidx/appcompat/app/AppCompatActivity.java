// Stand-in for AndroidX's androidx.appcompat.app.AppCompatActivity: the app only extends it, so it is a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity
{
}
