/*
 * Lists the levels of one game type in a two-column grid, and for custom games also adds new
 * puzzles from the camera or gallery. onCreateView reads the game type, difficulty and size.
 * onViewCreated builds the classic or custom header, then fills PuzzleAdapter with the session's
 * selected levels. Tapping an open level starts it, or opens a game-over dialog when it is
 * complete. Game-over and delete dialogs hide the shared overlay while shown. Images are
 * square-cropped, oriented by EXIF, scaled to screen width and sent to the host as
 * "fragment_create_custom".
 */
package app.game.ui;

import app.dialog.ConfirmDialog;
import app.dialog.GameOverDialog;
import app.dialog.MenuDialog;
import game.Level;
import game.LevelManager;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import sk.zallarix.slidepuzzle.R;

public class GameFragment extends Fragment implements FragmentHost, PuzzleItemClickListener {

    private String gameType;
    private String difficulty;
    private String size;

    private LevelManager gameSession;
    /**
     * Replaced in onViewCreated by the session's selected levels; the adapter is given that same
     * list, so a clicked position indexes both.
     */
    private ArrayList items = new ArrayList<>();

    private ImageView previewImage;
    private TextView customLabel;
    private TextView sizeLabel;
    private TextView progressLabel;

    private PuzzleAdapter adapter;
    /**
     * Together with totalCount, decides the progress row: a total of 0 hides it, and solved equal
     * to total shows a gold star.
     */
    private int solvedCount;
    private int totalCount;
    /**
     * Created only in setupCustomGame, which is also the only place the add-picture, camera and
     * gallery handlers are wired.
     */
    private MenuDialog menuDialog;
    /**
     * Looked up in the activity's layout rather than this fragment's view, and toggled around
     * every dialog.
     */
    private FrameLayout overlay;

    private FragmentHost listener;
    private AppCompatActivity hostActivity;

    /**
     * Set when the camera permission is granted; onCameraResult reads the photo from it, and
     * deliverCustomBitmap forwards it as "current_photo_path".
     */
    private String photoPath;
    /**
     * Launchers are created as field initializers because registerForActivityResult must be called
     * during fragment initialization, before it is created.
     */
    private final ActivityResultLauncher pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), result -> onGalleryResult((Uri) result));
    /**
     * TakePicture writes the photo to the Uri passed to launch and reports success as a Boolean.
     */
    private final ActivityResultLauncher cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), result -> onCameraResult((Boolean) result));
    private final BasePermissionListener permissionListener = new BasePermissionListener() {
        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            // Indefinite, so it stays until the user taps OK, which only dismisses it.
            Snackbar snackbar = Snackbar.make(hostActivity.findViewById(R.id.coordinatorLayout), R.string.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(android.R.string.ok, view -> {});
            snackbar.show();
        }

        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            // photoFile stays null if the file cannot be created, and then the camera is not
            // launched.
            File photoFile = null;
            try {
                photoFile = createImageFile();
                photoPath = photoFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                photoFile.deleteOnExit();
                // FileProvider builds a content Uri under the authority formed from the package
                // name plus ".fileprovider", so the camera app can write to the app's own file.
                Uri photoURI = FileProvider.getUriForFile(hostActivity, hostActivity.getPackageName() + ".fileprovider", photoFile);
                cameraLauncher.launch(photoURI);
            }
        }
    };

    private void onAddPictureClick(View view) {
        menuDialog.show();
    }

    private void onCameraClick(View view) {
        // The menu closes before the permission check, which may show a system prompt.
        menuDialog.dismiss();
        Dexter.withContext(hostActivity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(this.permissionListener)
                .check();
    }

    private void onGalleryClick(View view) {
        // The MIME filter limits the picker to images of any format.
        this.pickImageLauncher.launch("image/*");
        menuDialog.dismiss();
    }

    /**
     * An inner class, so it reads the fragment's gameType to choose titles, images and whether
     * long-press is wired.
     */
    public class PuzzleAdapter extends RecyclerView.Adapter {

        private final Context context;
        private final LayoutInflater inflater;
        private final ArrayList items;
        private final Resources resources;
        private final String packageName;
        private PuzzleItemClickListener listener;

        public class PuzzleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            TextView titleText;
            ImageView previewImage;
            View root;
            ArrayList starViews;

            PuzzleViewHolder(View itemView) {
                super(itemView);

                this.root = itemView;
                this.titleText = itemView.findViewById(R.id.tvGridSize);
                this.previewImage = itemView.findViewById(R.id.ivItem);
                this.starViews = new ArrayList<>();

                // Finds the three star views by the ids "star_1" to "star_3", looked up by name at
                // runtime.
                for (int i = 1; i <= 3; i++) {
                    String viewId = "star_" + i;
                    int resId = resources.getIdentifier(viewId, "id", packageName);
                    ImageView star = itemView.findViewById(resId);

                    this.starViews.add(star);
                }

                itemView.setOnClickListener(this);
                // Long-press, which opens the delete dialog, is wired only for custom games.
                // Classic cells respond to taps alone.
                if (gameType.equals("custom_game")) {
                    itemView.setOnLongClickListener(this);
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, getAdapterPosition());
                }
            }

            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(view, getAdapterPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
                return false;
            }
        }

        PuzzleAdapter(@NonNull Context context, ArrayList items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            // Resources come from the fragment while the package name comes from the context
            // passed in.
            this.resources = GameFragment.this.getResources();
            this.packageName = context.getPackageName();
        }

        @NonNull
        @Override
        public PuzzleAdapter.PuzzleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_items, parent, false);
            return new PuzzleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindPuzzle((PuzzleAdapter.PuzzleViewHolder) holder, position);
        }

        public void bindPuzzle(PuzzleAdapter.PuzzleViewHolder pHolder, int position) {
            final Level item = (Level) items.get(position);

            // Classic cells show the level text; custom cells show the grid size chosen at
            // creation.
            if (gameType.equals("classic_game")) {
                pHolder.titleText.setText(item.getLevelText());
            } else {
                pHolder.titleText.setText(item.getSize());
            }

            // One drawable instance is shared by all stars of this cell.
            Drawable starDrawable = ContextCompat.getDrawable(context, R.drawable.ic_star);
            // A recycled cell may still show the stars of the level it held before.
            for (Object star : pHolder.starViews) {
                ((ImageView) star).setBackground(null);
            }
            if (item.isOpen()) {
                pHolder.previewImage.setAlpha(1.0f);
                // Clears the grey filter a recycled cell may keep from a locked level.
                pHolder.previewImage.clearColorFilter();

                if (gameType.equals("classic_game")) {
                    pHolder.titleText.setBackgroundColor(resources.getColor(R.color.faded));
                } else {
                    pHolder.titleText.setBackgroundColor(resources.getColor(R.color.opaque));
                }

                pHolder.titleText.setTextColor(resources.getColor(android.R.color.white));

                // For example 2 stars: the first two star views get the drawable, the third stays
                // empty, and all three get the gold filter and full alpha.
                final int stars = item.getRank().getStars();
                for (int i = 0; i < pHolder.starViews.size(); i++) {
                    if (i < stars) {
                        ((ImageView) pHolder.starViews.get(i)).setBackground(starDrawable);
                    }

                    ((ImageView) pHolder.starViews.get(i)).setColorFilter(resources.getColor(R.color.gold), PorterDuff.Mode.SRC_IN);
                    ((ImageView) pHolder.starViews.get(i)).setAlpha(1.0f);
                }

            } else {
                // Saturation 0 turns the preview grey for locked levels; alpha and title colours
                // are left as they are.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0f);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                pHolder.previewImage.setColorFilter(filter);
            }

            if (gameType.equals("classic_game")) {
                // Classic images are raw resources found by name, while custom levels store a file
                // path in the same field.
                int resourceId = resources.getIdentifier(item.getOriginalImageName(), "raw", packageName);
                Glide.with(context).load(resourceId)
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                        .into(pHolder.previewImage);
            } else {
                File imgFile = new File(item.getOriginalImageName());
                Glide.with(context).load(imgFile)
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                        .into(pHolder.previewImage);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void setListener(PuzzleItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Called from the game-over dialog's delete button. It closes that dialog and opens the delete
     * dialog for the same position.
     */
    private void onDeleteButtonClick(GameOverDialog gameOverDialog, int position, View view) {
        gameOverDialog.dismiss();
        this.showDeleteDialog((Level) this.items.get(position));
    }

    /**
     * The delete button listener is attached once the dialog is shown, and it captures the same
     * position as the tap.
     */
    private void onGameOverDialogShown(GameOverDialog gameOverDialog, int position, DialogInterface dialog) {
        overlay.setVisibility(View.GONE);

        gameOverDialog.getDeleteButton().setOnClickListener(v -> this.onDeleteButtonClick(gameOverDialog, position, v));
    }

    private void onGameOverDialogDismissed(DialogInterface dialog) {
        overlay.setVisibility(View.VISIBLE);
    }

    private void onDeleteDialogShown(DialogInterface dialog) {
        overlay.setVisibility(View.GONE);
    }

    private void onDeleteDialogDismissed(DialogInterface dialog) {
        overlay.setVisibility(View.VISIBLE);
        // Redraws the whole grid from items, whether or not a level was removed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.previewImage = view.findViewById(R.id.ivPreview);
        this.customLabel = view.findViewById(R.id.tvLabel);
        this.sizeLabel = view.findViewById(R.id.tvSize);
        this.progressLabel = view.findViewById(R.id.tvState);
        this.overlay = requireActivity().findViewById(R.id.overlay);

        // Both branches set gameSession, which the lines after this rely on.
        if (gameType.equals("classic_game")) {
            loadClassicGame();

        } else {
            setupCustomGame(view);
        }

        // For custom games this is every saved level, since setupCustomGame selects them all.
        this.items = this.gameSession.getSelectedLevels();
        // Example: classic group with score 5 of 5 gets the gold star; a custom game with no
        // levels has total 0 and hides the progress row.
        if (totalCount == 0) {
            view.findViewById(R.id.llProgress).setVisibility(View.GONE);

        } else if (solvedCount == totalCount) {
            ImageView state = view.findViewById(R.id.ivState);
            state.setImageResource(R.drawable.ic_star);
            state.setColorFilter(this.getResources().getColor(R.color.gold));
        }

        this.adapter = new PuzzleAdapter(getContext(), items);
        this.adapter.setListener(this);

        RecyclerView list = view.findViewById(R.id.rvPuzzles);
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        list.setAdapter(this.adapter);

        if (gameType.equals("custom_game")) {
            list.setBackground(ContextCompat.getDrawable(this.requireContext(), R.drawable.background_4));
        }
    }

    private void loadClassicGame() {
        // Picks the group for the difficulty and size passed in the arguments.
        this.gameSession = LevelManager.forGameType("classic_game").selectGroup(difficulty, size);
        // The label joins the current stage title with the size string.
        this.sizeLabel.setText(this.getString(R.string.size_label, this.gameSession.getCurrentStage().getTitle(), this.size));

        this.solvedCount = this.gameSession.getCurrentGroup().getScore();
        this.totalCount = this.gameSession.getCurrentGroup().getMaxScore();
        this.progressLabel.setText(this.gameSession.getCurrentGroup().getScoreText());
    }

    private void setupCustomGame(@NonNull View view) {
        gameSession = LevelManager.forGameType("custom_game");
        gameSession.setSelectedLevels(gameSession.getLevels());

        this.previewImage.setImageResource(R.drawable.ic_plus);
        this.previewImage.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.circle_light));

        this.customLabel.setText(this.getResources().getString(R.string.new_game_item_custom));
        this.customLabel.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_purple_small));

        view.findViewById(R.id.llProgress).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_progress));
        this.sizeLabel.setVisibility(View.GONE);

        // Each custom level is worth 3 stars; with 4 levels rated 3, 2, 0 and 1 the label reads
        // "6/12".
        totalCount = (gameSession.getLevels().size() * 3);
        solvedCount = 0;
        for (Level level : (ArrayList<Level>)gameSession.getLevels()) {
            solvedCount = solvedCount + level.getRank().getStars();
        }
        progressLabel.setText(solvedCount + "/" + totalCount);

        ImageView takeImage = view.findViewById(R.id.ivPlus);
        takeImage.setVisibility(View.VISIBLE);

        // Built with the host activity, and its camera and gallery rows are wired right after.
        menuDialog = new MenuDialog(hostActivity);

        takeImage.setOnClickListener(this::onAddPictureClick);
        this.menuDialog.findViewById(R.id.llCamera).setOnClickListener(this::onCameraClick);
        this.menuDialog.findViewById(R.id.llGallery).setOnClickListener(this::onGalleryClick);

        // A one-second fade that repeats forever and reverses each time, so the view pulses out
        // and back in.
        Animation fadeOut = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out);
        fadeOut.setDuration(1000);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setRepeatCount(Animation.INFINITE);
        fadeOut.setRepeatMode(Animation.REVERSE);

        ImageView animate = view.findViewById(R.id.ivAnimate);
        animate.setVisibility(View.VISIBLE);
        animate.setAnimation(fadeOut);
    }

    private static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The last argument turns on filtering; for 90 and 270 degrees the output swaps width and
        // height, which for the square input here keeps its size.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on an axis mirrors the image along it.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Any orientation not listed, including normal, returns the source unchanged.
     */
    private static Bitmap rotateByExif(Bitmap source, ExifInterface exif) {
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(source, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(source, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(source, 270);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flipBitmap(source, true, false);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flipBitmap(source, false, true);
            default:
        }
        return source;
    }

    private void deliverCustomBitmap(Bitmap sourceBitmap, ExifInterface exif) {
        // If either the bitmap or the EXIF data is missing, nothing is delivered and no navigation
        // happens.
        if (sourceBitmap != null && exif != null) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int x = 0;
            int y = 0;
            int size;

            // Crop the centred square
            if (width > height) {
                // Example: a 4000 x 3000 landscape gives size 3000, x = 500 and y = 0; a 3000 x
                // 4000 portrait gives y = 500.
                size = height;
                x = (width - height) / 2;
            } else {
                size = width;
                y = (height - width) / 2;
            }

            sourceBitmap = Bitmap.createBitmap(sourceBitmap, x, y, size, size);
            // Rotation comes after the crop; since the crop is square and centred, rotating it
            // keeps the same area of the picture.
            sourceBitmap = rotateByExif(sourceBitmap, exif);

            DisplayMetrics metrics = new DisplayMetrics();
            hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Scaled to a square as wide as the screen, so a 1080-pixel-wide display gives 1080 x
            // 1080 without filtering.
            Bitmap resultBitmap = Bitmap.createScaledBitmap(sourceBitmap, metrics.widthPixels, metrics.widthPixels, false);
            Bundle fragmentData = new Bundle();
            // The keys match those CustomGameSetupFragment reads; "original_bitmap" is cropped and
            // oriented but not scaled, while photoPath keeps whatever the last camera use set.
            fragmentData.putParcelable("original_bitmap", sourceBitmap);
            fragmentData.putParcelable("bitmap", resultBitmap);
            fragmentData.putString("current_photo_path", this.photoPath);
            this.listener.onNavigate("fragment_create_custom", fragmentData);
        }
    }

    private void onGalleryResult(Uri uri) {
        if (uri != null) {
            // The stream is closed by try-with-resources; EXIF is read from it while the bitmap is
            // decoded separately from the same Uri.
            try (InputStream stream = hostActivity.getContentResolver().openInputStream(uri)) {
                if (stream != null) {
                    ExifInterface exif = new ExifInterface(stream);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(hostActivity.getContentResolver(), uri);
                    deliverCustomBitmap(bitmap, exif);
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * False means no photo was taken. photoPath is the file prepared when the permission was
     * granted. A photo that cannot be read is reported in a toast.
     */
    private void onCameraResult(Boolean result) {
        if (result) {
            File imgFile = new File(photoPath);
            if (imgFile.exists()) {
                try {
                    ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    deliverCustomBitmap(bitmap, exif);
                } catch (IOException e) {
                    Toast.makeText(hostActivity, "The photo could not be read.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showDeleteDialog(Level item) {
        ConfirmDialog deleteDialog = new ConfirmDialog(hostActivity, item, gameSession);
        deleteDialog.applyWindowLayout();
        deleteDialog.setOnShowListener(this::onDeleteDialogShown);
        deleteDialog.setOnDismissListener(this::onDeleteDialogDismissed);
        deleteDialog.show();
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        // Taps on locked levels do nothing.
        Level item = (Level) items.get(position);
        if (item.isOpen()) {
            if (item.isComplete()) {
                GameOverDialog gameOverDialog = new GameOverDialog(hostActivity, item, gameSession);
                gameOverDialog.applyWindowLayout();
                gameOverDialog.setOnShowListener(d -> onGameOverDialogShown(gameOverDialog, position, d));
                gameOverDialog.setOnDismissListener(this::onGameOverDialogDismissed);
                gameOverDialog.show();

            } else {
                gameSession.startLevel(hostActivity, position);
            }
        }
    }

    @Override
    public void onItemLongClick(@NonNull View view, int position) {
        this.showDeleteDialog((Level) this.items.get(position));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must hold; the host is used for navigation and as the activity for
            // dialogs, snackbars and screen metrics.
            this.listener = (FragmentHost) context;
            this.hostActivity = (AppCompatActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FragmentHost");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if (args != null) {
            // Missing keys fall back to "classic_game" for the type and null for difficulty and
            // size.
            this.gameType = args.getString("game_type", "classic_game");
            this.difficulty = args.getString("difficulty", null);
            this.size = args.getString("size", null);
        }

        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onNavigate(@NonNull String target, @Nullable Bundle args) { }

    private File createImageFile() throws IOException {
        File storageDir = hostActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The timestamp prefixes the name, and createTempFile adds its own unique part, so two
        // photos in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // getExternalFilesDir can return null, and createTempFile then uses the default temporary
        // directory.
        return File.createTempFile("JPEG_" + timeStamp, ".jpg", storageDir);
    }
}
