/*
 * Base fragment whose subclasses give a layout id: it inflates that layout, keeps the view in
 * layoutView, and adds a liveness check and a toast helper.
 */
package com.cydevex.im.logic.flutter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public abstract class HiBaseFragment extends Fragment {

    protected View layoutView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container; the fragment manager adds it
        // itself.
        return layoutView = inflater.inflate(getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    public boolean isAlive() {
        // Alive means not being removed, not detached and still tied to an activity.
        return !(isRemoving() || isDetached() || null == getActivity());
    }

    public void showToast(String msg) {
        if(!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
