// Stand-in for AndroidX's androidx.fragment.app.Fragment: the members this app calls (onCreateView, getActivity, getContext, isRemoving, isDetached) are the platform Fragment's.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment
{
}
