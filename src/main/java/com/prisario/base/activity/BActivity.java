package com.prisario.base.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The activity every BaseFragment and bottom sheet dialog is hosted by.
 */
public abstract class BActivity extends AppCompatActivity {

    public FragmentManager getBaseFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Called by a hosted fragment once its view is created and registered.
     */
    public void onFragmentViewCreated() {
    }
}
