package com.brarara.core;

import androidx.fragment.app.Fragment;

/**
 * Root of the app's fragments (BaseFragment, AdFragment).
 */
public class LabaFragment extends Fragment {
}
