/*
 * Shows a Flutter page inside an XPopup popup. The constructor gets a cached engine for the given
 * uri from HiFlutterCacheManager, puts a transparent FlutterView into the popup layout, attaches
 * it and marks the engine resumed. A "HiFlutterBridge" method channel then lets the Dart side read
 * values, open native pages, finish the current activity or close the popup. dismiss() detaches
 * the view and the handler from the engine.
 */
package com.cydevex.im.logic.chat_root;

import android.content.Context;
import android.widget.FrameLayout;

import com.cydevex.im.R;
import com.cydevex.im.logic.flutter.HiFlutterCacheManager;
import com.cydevex.im.logic.flutter.PageRouter;
import com.eva.android.AppManager;
import com.lxj.xpopup.core.BasePopupView;

import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class RedPkgFlutterDialog extends BasePopupView {
    private final FlutterEngine flutterEngine;
    private final FlutterView flutterView;
    private final MethodChannel channel;

    public RedPkgFlutterDialog(Context context, final String uri) {
        super(context);
        flutterEngine = HiFlutterCacheManager.getInstance().initFlutterEngine(context, uri);
        flutterView = new FlutterView(context, new FlutterSurfaceView(context, true));
        // Relies on the popup layout already being inflated when super(context) returns; otherwise
        // this lookup would find no container.
        FrameLayout flRoot = findViewById(R.id.fragment_stub_flutter);
        flRoot.addView(flutterView);
        flutterView.attachToFlutterEngine(flutterEngine);
        // The engine is marked resumed so it keeps producing frames for the new view.
        flutterEngine.getLifecycleChannel().appIsResumed();
        // The channel name must match the one the Dart side uses.
        channel = new MethodChannel(flutterEngine.getDartExecutor(), "HiFlutterBridge");

        channel.setMethodCallHandler((call, result)->{
            switch (call.method) {
                case "getVal":
                    // The result is handed on so PageRouter can reply to the Dart call.
                    PageRouter.getVal((Map) call.arguments, result);
                    break;
                case "onBack":
                    // Finishes the whole current activity, not just this popup.
                    AppManager.getAppManager().currentActivity().finish();
                    break;
                case "goToNative":
                    PageRouter.to((Map) call.arguments);
                    break;
                case "dismiss":
                    // Goes through the dismiss override below, so the engine is released as well.
                    RedPkgFlutterDialog.this.dismiss();
                    break;
                // Other method names fall through without any reply on result.
                default:
                    break;
            }
        });
    }

    @Override
    protected int getPopupLayoutId() {
        return R.layout.dialog_red_pkg_flutter;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The engine is marked detached after dismissal but is not destroyed here; the view and the
        // handler let go of it and of this popup.
        flutterView.detachFromFlutterEngine();
        channel.setMethodCallHandler(null);
        flutterEngine.getLifecycleChannel().appIsDetached();
    }
}
