// Stand-in for Flutter's embedding class io.flutter.embedding.android.FlutterSurfaceView (no renderer): only the members this app calls.
package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Where the Flutter page would be drawn; here it shows a plain text naming the page's route.
 */
public class FlutterSurfaceView extends TextView
{
	public FlutterSurfaceView(Context context, boolean renderTransparently)
	{
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(renderTransparently ? Color.TRANSPARENT : Color.WHITE);
	}
}
