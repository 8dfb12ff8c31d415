// Stand-in for the maker's Android framework class com.eva.android.ApplicationRoot: only the members this app calls.
package com.eva.android;

import android.app.Application;

/**
 * The app's Application base (the app calls only what Application has).
 */
public class ApplicationRoot extends Application
{
}
