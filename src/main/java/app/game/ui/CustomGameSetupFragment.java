/*
 * Shows a square preview of a chosen photo, lets the user pick a grid size from a spinner, and on
 * tapping play builds a new custom level, saves it off the main thread and starts it. onCreateView
 * copies the fragment arguments into the static fields and previewBitmap. onViewCreated wires the
 * preview, spinner and play button only when a preview exists. onSaveClick shows a waiting dialog
 * and queues saveCustomGame on the executor. That task posts back to the main thread to dismiss
 * the dialog and pop this fragment off the back stack.
 */
package app.game.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import game.Level;
import game.LevelImageGenerator;
import game.LevelManager;
import game.Rank;

import app.dialog.WaitingDialog;
import item.LevelItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sk.zallarix.slidepuzzle.R;
import sk.zallarix.slidepuzzle.activity.CustomGameActivity;

public class CustomGameSetupFragment extends Fragment implements FragmentHost {

    /**
     * Static and public, so the last bitmap read from arguments stays readable through the class
     * until the next onCreateView replaces it.
     */
    public static Bitmap originalBitmap;
    public static String photoPath;

    /**
     * Null when there are no arguments or no "bitmap" entry; onViewCreated then wires nothing, so
     * play cannot be tapped.
     */
    private Bitmap previewBitmap;
    private CustomGameActivity activity;

    private LevelManager gameSession;
    /**
     * Written only by the spinner listener; onSaveClick passes whatever it holds at tap time as
     * the new level's size.
     */
    private String selectedSize;
    /**
     * The executor has a single thread, so saves run one after another, off the main thread. It is
     * shut down with the fragment, after the saves already handed to it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so work finished on the executor thread can touch the dialog and
     * fragment manager.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onNavigate(@NonNull String target, @Nullable Bundle args) { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The concrete type is needed because this activity is the Glide and adapter context
            // and is passed to startLevel.
            this.activity = (CustomGameActivity) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must be a CustomGameActivity");
        }
    }

    /**
     * Runs on the main thread. The isAdded check is there because getParentFragmentManager throws
     * once the fragment is detached, which can happen while the save is running.
     */
    private void closeLoadingDialog(WaitingDialog dialog) {
        dialog.dismiss();
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Runs on the executor thread. Images are generated before the level is added and saved. The
     * new level is the last in the list, so size - 1 is its index; with 4 saved levels it starts
     * index 4.
     */
    private void saveCustomGame(Level level, WaitingDialog dialog) {
        new LevelImageGenerator(level).generateImages();
        gameSession.getLevels().add(level);
        gameSession.save("custom_game");
        gameSession.startLevel(activity, gameSession.getLevels().size() - 1);

        mainHandler.post(() -> closeLoadingDialog(dialog));
    }

    private void onSaveClick(View view) {
        ArrayList levels = gameSession.getLevels();
        // The number is one past the current count, so with 4 saved levels the new one is number
        // 5, matching its index 4 after the add. A zero Rank marks it as unplayed.
        Level level = new Level(levels.size() + 1, selectedSize, new Rank(0, 0, 0), false);
        level.setGameType("custom_game");

        WaitingDialog dialog = new WaitingDialog(requireContext(), getString(R.string.messageSaving));
        dialog.show();

        executor.execute(() -> saveCustomGame(level, dialog));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.previewBitmap != null) {
            // gameSession is assigned only here, and onSaveClick is reachable only through the
            // play listener set in this same block, so it is never null when used.
            this.gameSession = LevelManager.forGameType("custom_game");

            ImageView imageView = view.findViewById(R.id.ivImage);
            Glide.with(this.activity)
                    .load(previewBitmap)
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(imageView);

            Spinner comboBox = view.findViewById(R.id.cbLevel);

            ArrayAdapter<LevelItem> adapter = new ArrayAdapter<>(
                    activity,
                    R.layout.combo_item,
                    LevelItem.getItems()
            );
            adapter.setDropDownViewResource(R.layout.combo_item_dropdown);
            comboBox.setAdapter(adapter);
            comboBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    LevelItem levelItem = (LevelItem) parent.getItemAtPosition(position);
                    // The item's value is the size string later handed to the new Level.
                    selectedSize = levelItem.getValue();
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });

            LinearLayout layout = view.findViewById(R.id.llPlay);
            layout.setOnClickListener(this::onSaveClick);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before inflating, so the static fields and previewBitmap are set by
        // the time onViewCreated runs.
        Bundle args = this.getArguments();
        if (args != null) {
            originalBitmap = args.getParcelable("original_bitmap");
            photoPath = args.getString("current_photo_path");
            this.previewBitmap = args.getParcelable("bitmap");
        }

        return inflater.inflate(R.layout.fragment_custom_setup, container, false);
    }
}
