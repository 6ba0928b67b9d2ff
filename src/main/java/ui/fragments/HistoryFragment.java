/*
 * Shows the saved reminders from PrefsStore in a vertical list and refreshes the adapter from the
 * store each time the fragment is made visible to the user.
 */
package ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nodemtech.radioperu.R;

import listener.StationListener;
import app.radio.ReminderAdapter;
import app.radio2.PrefsStore;

/**
 * Lists the saved reminders and reloads them whenever the fragment becomes visible.
 */
public class HistoryFragment extends Fragment {

    /**
     * Created in onCreateView and null until then.
     */
    private ReminderAdapter remindersAdapter;

    public static HistoryFragment newInstance(StationListener callback) {
        return new HistoryFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint can arrive before the view exists, so the refresh waits until the
        // adapter has been created.
        if (isVisibleToUser && remindersAdapter != null) {
            remindersAdapter.setReminders(new PrefsStore(getActivity()).getReminders());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = View.inflate(this.getActivity(), R.layout.fragment_history, null);

        RecyclerView recList = v.findViewById(R.id.list_stations);
        recList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each view creation reads the reminders anew, so a recreated view starts from the stored
        // list.
        remindersAdapter = new ReminderAdapter(this.getActivity(), new PrefsStore(getActivity()).getReminders());
        recList.setAdapter(remindersAdapter);

        return v;
    }
}
