/*
 * Builds the about screen, filling in the app name and the version name read from the package
 * manager.
 */
package ui.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nodemtech.radioperu.R;

/**
 * Shows the app's name and version.
 */
public class AboutFragment extends Fragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the container and inflater arguments play no part.
        View v = View.inflate(this.getActivity(), R.layout.fragment_about, null);

        ((TextView) v.findViewById(R.id.txtAppName)).setText(R.string.app_name);
        // If the package lookup fails, the exception is only printed and the version text keeps
        // whatever the layout gives it.
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) v.findViewById(R.id.txtVersion)).setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return v;
    }
}
