/*
 * Fills the llStages container in code once the layout is inflated: each stage of the classic game
 * type becomes a large header row, followed by smaller rows for its size groups. Rows of closed
 * stages or groups are drawn at 40% opacity. Only open group rows get a click handler, which puts
 * the stage and group keys into a Bundle and asks the host to open the level-selection screen.
 * onAttach must have stored the host before any click arrives.
 */
package app.game.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import game.LevelManager;
import game.SizeGroup;
import game.Stage;

import sk.zallarix.slidepuzzle.R;

/**
 * The classic game's stages, each with its three board-size groups. An open group opens its level
 * list through the host; locked stages and groups are dimmed and do nothing.
 */
public class NewGameFragment extends Fragment {

    /**
     * Set in onAttach by casting the context, so an Activity that does not implement FragmentHost
     * fails there with ClassCastException.
     */
    private FragmentHost listener;

    /**
     * Rows are appended in call order, so headers and group rows form one flat list; setTextSize
     * with a bare float takes sp units.
     */
    private TextView addRow(LinearLayout parent, String text, boolean open, float textSize) {
        TextView row = new TextView(requireContext());
        row.setText(text);
        row.setTextSize(textSize);
        row.setPadding(32, 16, 32, 16);
        row.setAlpha(open ? 1.0f : 0.4f);
        parent.addView(row);
        return row;
    }

    private void onGroupClick(Stage stage, SizeGroup group) {
        Bundle args = new Bundle();
        args.putString("difficulty", stage.getKey());
        args.putString("size", group.getKey());
        // The host receives the stage key under "difficulty" and the group key under "size".
        listener.onNavigate("fragment_select_level", args);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout stages = view.findViewById(R.id.llStages);
        for (Object s : LevelManager.forGameType("classic_game").getStages()) {
            Stage stage = (Stage) s;
            addRow(stages, stage.getTitle() + "   " + stage.getScoreText(), stage.isOpen(), 22);

            for (Object g : stage.getGroups()) {
                SizeGroup group = (SizeGroup) g;
                TextView row = addRow(stages, group.getKey() + "   " + group.getCompletedText() + "   "
                        + group.getScoreText(), group.isOpen(), 18);
                if (group.isOpen()) {
                    // The lambda captures this iteration's stage and group, so each row opens its
                    // own group.
                    row.setOnClickListener(v -> onGroupClick(stage, group));
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (FragmentHost) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_game, container, false);
    }
}
