package com.gallano.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab fragments.
 */
public class FyzbBaseFragment extends Fragment {
}
