/*
 * Shows a centered XPopup card for a red packet with the sender name and the sum text. Callers
 * chain the setters before the popup is created, because onCreate copies name and desc into their
 * views only once. The close button dismisses the card, the show-more button dismisses it and
 * opens the Flutter envelope detail page for redId, and the open button sends redId to Flutter as
 * a "getRedPkg" event.
 */
package com.cydevex.im.logic.chat_root;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydevex.im.R;
import com.cydevex.im.logic.flutter.HiFlutterBridge;
import com.cydevex.im.logic.flutter.PageRouter;
import com.eva.android.AppManager;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

public class RedPkgDialog extends CenterPopupView {

    private TextView nameTv, descTv;
    private ImageView userImage;
    private String name, desc, icon, redId;

    public RedPkgDialog(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_popup;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Setter values reach the views only here, so a setName or setSum call made after creation
        // is not shown.
        descTv = findViewById(R.id.tv_desc);
        descTv.setText(desc);
        nameTv = findViewById(R.id.user_name);
        nameTv.setText(name);
        // This view is looked up but not loaded with an image here.
        userImage = findViewById(R.id.ev_chatcontent_headicon_forContact);

        findViewById(R.id.icon_close_red_pkg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tv_show_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The popup is already dismissed, so the toast uses the current activity from
                // AppManager as its context.
                if (redId == null) {
                    Toast.makeText(AppManager.getAppManager().currentActivity(), "红包id为空~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: redId "42" routes to "EnvelopeDetailPage?redId=42".
                PageRouter.toFlutter("EnvelopeDetailPage?redId=" + redId);

            }
        });

        findViewById(R.id.ll_open_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open; the Flutter side gets redId as the event payload.
                HiFlutterBridge.getInstance().fire("getRedPkg", redId);
            }
        });
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    public RedPkgDialog setRedId(String redId) {
        this.redId = redId;
        return this;
    }

    public RedPkgDialog setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public RedPkgDialog setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * The sum is stored in desc and shown in tv_desc.
     */
    public RedPkgDialog setSum(String desc) {
        this.desc = desc;
        return this;
    }
}
