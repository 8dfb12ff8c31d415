// Stand-in for Flutter's embedding class io.flutter.embedding.android.FlutterView (no renderer): only the members this app calls.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Shows the page of the attached engine as a placeholder text "Flutter page: <route>".
 */
public class FlutterView extends FrameLayout
{
	private final FlutterSurfaceView surfaceView;

	public FlutterView(Context context)
	{
		this(context, new FlutterSurfaceView(context, false));
	}

	public FlutterView(Context context, FlutterSurfaceView surfaceView)
	{
		super(context);
		this.surfaceView = surfaceView;
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void attachToFlutterEngine(FlutterEngine engine)
	{
		surfaceView.setText("Flutter page: " + engine.getNavigationChannel().getInitialRoute());
	}

	public void detachFromFlutterEngine()
	{
		surfaceView.setText("");
	}
}
