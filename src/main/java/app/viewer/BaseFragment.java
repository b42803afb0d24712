package app.viewer;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment
{
    // Returns false if the fragment handled the back press itself, otherwise true
    public abstract boolean handleBackPressed();
    
    /**
     * Ends any selection mode. Fragments without one do nothing.
     */
    public abstract void finishActionMode();
}
