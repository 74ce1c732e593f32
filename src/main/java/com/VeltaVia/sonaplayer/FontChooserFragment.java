/*
 * Builds a list dialog whose row positions equal the font indices the host expects, and hands the
 * tapped row's position straight to the host activity.
 */
package com.VeltaVia.sonaplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Lists the system font, the app's fonts (ApplicationContextProvider.fontNames) and "Random". A
 * pick goes to the host activity's selectFont: 0 system, 1 to 10 a font, 11 random.
 */
public class FontChooserFragment extends DialogFragment {

    public interface ActionListener {
        void selectFont(int fontIndex);
    }

    /**
     * The title travels in the arguments so it survives the fragment being re-created.
     */
    public static FontChooserFragment newInstance(String title) {
        FontChooserFragment fragment = new FontChooserFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] fontNames = ApplicationContextProvider.fontNames;
        // One row more than fontNames, for Random: 11 names give 12 rows, 0 to 11.
        String[] items = new String[fontNames.length + 1];
        items[0] = "System Font";
        // Copies names 1 to 10 into rows 1 to 10, so each row's position stays its fontNames
        // index; row 0 gets its own label instead of "Default".
        System.arraycopy(fontNames, 1, items, 1, fontNames.length - 1);
        items[fontNames.length] = "Random";
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString("title"))
                .setItems(items, new DialogInterface.OnClickListener() {
                    // The host activity must implement ActionListener, or the cast throws
                    // ClassCastException on a tap.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActionListener) requireActivity()).selectFont(which);
                    }
                })
                .create();
    }
}
