/*
 * Fragment whose view is just the fragment_continue layout, with no further logic. Passing false
 * for attachToRoot lets the fragment manager attach the inflated view to the container itself.
 */
package com.calleria.user.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calleria.user.R;

public class ContinueFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_continue, container, false);
    }
}
