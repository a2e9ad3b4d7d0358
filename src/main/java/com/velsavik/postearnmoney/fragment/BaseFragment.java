/*
 * Base class for the app's screens: it gives subclasses shared helpers for swapping fragments with
 * slide animations, trimming the activity's back stack, showing or hiding the support action bar
 * and its title, and a modal progress dialog. The host activity is taken as the DrawerLockListener
 * when the fragment attaches, and setDrawerLocked forwards to it. Subclasses must be attached to
 * an AppCompatActivity before the action bar helpers run, because those helpers cast getActivity()
 * without a null check.
 */
package com.velsavik.postearnmoney.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velsavik.postearnmoney.R;

public class BaseFragment extends Fragment {

    /**
     * Receives drawer lock changes; assigned from the host context in onAttach, and setListener
     * can replace it afterwards.
     */
    DrawerLockListener listener;

    public void setListener(DrawerLockListener listener) {
        this.listener = listener;
    }

    ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement DrawerLockListener, otherwise attaching
        // throws ClassCastException.
        listener = (DrawerLockListener) context;
    }

    public void setDrawerLocked(boolean locked) {
        // Only an unlock request reaches the listener; passing true makes no call at all.
        if (!locked) {
            listener.onDrawerLockChanged(false);
        }
    }

    public void replaceFragment(int containerId, BaseFragment fragment) {
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The four animations are, in order, enter, exit, pop-enter and pop-exit; the back
            // stack entry is named after the new fragment's class.
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,
                    R.anim.exit_to_right,
                    R.anim.enter_from_right,
                    R.anim.exit_to_left)
                    .replace(containerId, fragment)
                    .addToBackStack(fragment.getClass().getName()).commit();
        }
    }


    public void popBackStack(int count) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            int backStackCount = fragmentManager.getBackStackEntryCount();
            // Pops until count entries remain; with 5 entries and count 1 the loop runs 4 times,
            // count 0 empties the stack, and a count at or above the current size pops nothing.
            for (int i = 0; i < backStackCount - count; i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    public void setActionBarHidden(boolean hidden) {
        if (hidden) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            }

        } else {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            }
        }
    }

    public void setTitle(String title) {
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    public void showProgressDialog(String message) {
        // Each call makes a new dialog and overwrites the field, so hideProgressDialog dismisses
        // only the most recent one.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The custom layout is set after show(), and the message view is then looked up inside it;
        // a layout without that id would make setText throw NullPointerException.
        progressDialog.setContentView(R.layout.dailog_custom_progress_bar);
        TextView progressBarText = progressDialog.findViewById(R.id.text_view_dialog_progress_text);
        progressBarText.setText(message);

    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public interface DrawerLockListener {
        void onDrawerLockChanged(boolean locked);
    }
}
