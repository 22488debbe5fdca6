/*
 * Runs one sliding puzzle round. onCreate loads the chosen level from its game type's LevelManager
 * and waits for layout; then buildBoard shuffles until the parity check passes and places one view
 * per cell. Swipes and taps pass through onBoardTouch into slideTouchedTile, which moves a tile
 * into the empty cell, animates its view and checks for a solve. A solve stops the timer, updates
 * the rank, unlocks the next level and saves. It then shows the result dialog, and dismissing it
 * returns to the menu.
 */
package sk.zallarix.slidepuzzle.activity;

import app.dialog.PersistentResultDialog;

import common.CountdownTimer;

import game.Level;
import game.LevelImage;
import game.LevelManager;
import game.Rank;
import game.Tile;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import sk.zallarix.slidepuzzle.R;

public class GameActivity extends AppCompatActivity {
    /**
     * Tiles in the order their views were added to boardLayout, so list index, child index and
     * touch listener index agree; moves change only each tile's position, never its index.
     */
    private final ArrayList<Tile> tiles = new ArrayList<>();
    /**
     * LevelImage entries, one per tile in cell order; buildBoard needs at least boardSize squared
     * of them or it runs past the end of tiles.
     */
    private ArrayList tileSlots = new ArrayList<>();
    private boolean finished = false;
    private int moves = 0;
    private final List<TextView> tileViews = new ArrayList<>();
    /**
     * boardSize is the number of cells per row; tileSize is the pixel side of one cell, set in
     * onBoardMeasured.
     */
    private int boardSize, tileSize = 0;
    /**
     * emptyPosition is the current board position of the empty slot. touchedIndex is the list
     * index of the touched tile.
     */
    private int touchedIndex, emptyPosition, downX, downY;
    /**
     * -1 until a move passes the 20 px threshold, then 0 up, 1 down, 2 left, 3 right.
     */
    private int swipeDirection;
    /**
     * touchActive is set on ACTION_DOWN and cleared only when a slide starts, so one gesture moves
     * at most one tile.
     */
    boolean touchActive, solved;
    /**
     * Set from the start of a slide until shortly after its animation; MOVE and UP do not start
     * slides meanwhile.
     */
    private boolean animating;
    private View touchedView;
    private String gameType;
    private LinearLayout restartButton;
    private ImageView hintButton;
    private TextView movesView, statusView, titleView;
    private RelativeLayout boardLayout;
    private CountdownTimer countdownTimer;
    private Level currentLevel;
    private LevelManager levelRepository;
    private float cameraDistance;
    private boolean hintsVisible = false;

    /**
     * solved ends up true only when every tile, the hidden one included, sits at its target; the
     * first mismatch ends the scan.
     */
    private void checkSolved() {
        solved = true;

        for (Tile tile : tiles) {
            if (!tile.getPosition().equals(tile.getTarget())) {
                solved = false;
                break;
            }
        }
    }

    /**
     * Positions are small non-negative cell numbers, so the subtraction cannot overflow.
     */
    private static int compareByPosition(Tile a, Tile b) {
        return a.getPosition() - b.getPosition();
    }

    /**
     * @return true, pokial je stav hry vyriesitelny, inak false
     */
    private boolean shuffleTiles() {
        // Deals the first n - 1 cells at random to the first n - 1 tiles, where n is the slot
        // count, and leaves the last cell empty; on a 3x3 board cells 0 to 7 are shuffled and cell
        // 8 starts empty.
        tiles.clear();

        emptyPosition = tileSlots.size() - 1;
        ArrayList<Integer> positions = new ArrayList();
        for (int j = 0; j < emptyPosition; j++) {
            positions.add(j);
        }

        Collections.shuffle(positions);

        for (int i = 0; i < emptyPosition; i++) {
            Tile tile = new Tile(i, positions.get(i), (i + 1), ((LevelImage) tileSlots.get(i)).getPath());
            tiles.add(tile);
        }

        // The last tile gets emptyPosition for both of its first two arguments; buildBoard hides
        // its view and gives it no touch listener, so it never moves.
        Tile lastTile = new Tile(emptyPosition, emptyPosition, tileSlots.size(), ((LevelImage) tileSlots.get(tileSlots.size() - 1)).getPath());
        tiles.add(lastTile);

        // Sorting by position lines the list up with the cell order in which buildBoard lays out
        // views.
        Collections.sort(tiles, GameActivity::compareByPosition);

        return isSolvable();
    }

    private void onLevelCompleted() {
        finished = true;
        countdownTimer.pause();

        int secondsSpent = countdownTimer.getElapsedSeconds();
        Rank userRank = new Rank(secondsSpent, moves, Rank.calculateScore(currentLevel.getSize(), secondsSpent));

        currentLevel.setComplete(true);
        Rank previousRank = currentLevel.getRank();

        // A stored score of 0 is always replaced; otherwise a lower score wins, so a previous 120
        // gives way to 95 but not to 140.
        boolean isNewRecord = previousRank.getScore() == 0L || previousRank.getScore() > userRank.getScore();

        if (isNewRecord) {
            currentLevel.setRank(userRank);
        }

        ArrayList allLevels = levelRepository.getLevels();
        // The level after this one in list order is unlocked; after the last one, nothing is
        // opened.
        int nextLevelIndex = allLevels.indexOf(currentLevel) + 1;

        if (nextLevelIndex < allLevels.size()) {
            ((Level)allLevels.get(nextLevelIndex)).setOpen(true);
        }

        levelRepository.save(gameType);
        findViewById(R.id.level_image_cover).animate().alpha(0);

        PersistentResultDialog resultDialog = new PersistentResultDialog(this, currentLevel, levelRepository);

        resultDialog.setAnimated(isNewRecord);
        resultDialog.applyWindowLayout();
        resultDialog.setOnDismissListener(this::onWinDialogDismissed);
        resultDialog.show();
    }

    private void buildBoard() {
        tileViews.clear();
        boardLayout.removeAllViews();

        moves = 0;
        boolean isSolvable;

        // Reshuffles until isSolvable accepts the layout, so the board shown has always passed the
        // parity check.
        do {
            isSolvable = shuffleTiles();
        } while (!isSolvable);

        int currentY = 0;
        int tileIndex = 0;

        // Cells are filled row by row, so the view at list index k sits at column k % boardSize
        // and row k / boardSize, offset by multiples of tileSize.
        for (int row = 0; row < boardSize; row++) {
            int currentX = 0;

            for (int column = 0; column < boardSize; column++) {
                Tile tile = tiles.get(tileIndex++);

                View tileView = View.inflate(this, R.layout.activity_gamefragment_grid_item, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tileSize, tileSize);

                tileView.setLayoutParams(params);
                tileView.setX(currentX);
                tileView.setY(currentY);

                TextView textView = tileView.findViewById(R.id.text_tile_value);
                textView.setText(tile.getText());
                textView.setVisibility(View.GONE);

                tileViews.add(textView);

                File tileFile = new File(tile.getImagePath());

                if (tileFile.exists()) {
                    ImageView imageView = tileView.findViewById(R.id.image_tile);
                    Glide.with(this).load(tileFile).into(imageView);
                }

                // tileIndex has already been incremented, so this is false only for the last cell;
                // on a 3x3 board it reaches 9 there while emptyPosition is 8.
                if (tileIndex <= emptyPosition) {
                    // The listener is bound to the tile's starting position, which equals its list
                    // index and child index.
                    tileView.setOnTouchListener(createTouchListener(tile.getPosition()));
                } else {
                    tileView.setVisibility(View.GONE);
                }

                boardLayout.addView(tileView);
                currentX += tileSize;
            }

            currentY += tileSize;
        }

        Drawable cornerBackground;
        Drawable bottomBackground;
        Drawable rightBackground;
        Drawable innerBackground;

        if (gameType.equals("custom_game")) {
            innerBackground = ContextCompat.getDrawable(this, R.drawable.tile_background_5);
            rightBackground = ContextCompat.getDrawable(this, R.drawable.tile_background_6);
            bottomBackground = ContextCompat.getDrawable(this, R.drawable.tile_background_4);
            cornerBackground = ContextCompat.getDrawable(this, R.drawable.tile_background_3);
        } else {
            innerBackground = ContextCompat.getDrawable(this, R.drawable.tile_background_1);
            rightBackground = ContextCompat.getDrawable(this, R.drawable.tile_background_2);
            bottomBackground = ContextCompat.getDrawable(this, R.drawable.tile_background_cloud);
            cornerBackground = ContextCompat.getDrawable(this, R.drawable.ic_sky);
        }

        // Backgrounds follow each view's child index, which is the cell it starts in; for
        // boardSize 3, index 8 gets the corner, 6 and 7 the bottom, 2 and 5 the right edge, and
        // the rest the inner background.
        for (int tilePos = 0; tilePos < boardLayout.getChildCount(); tilePos++) {
            View tileView = boardLayout.getChildAt(tilePos);

            View frontView = tileView.findViewById(R.id.front_side);
            View backView = tileView.findViewById(R.id.back_side);

            if (tilePos == Math.pow(boardSize, 2) - 1.0D) {
                frontView.setBackground(cornerBackground);
            } else if (tilePos >= Math.pow(boardSize, 2) - boardSize) {
                frontView.setBackground(bottomBackground);
            } else if ((tilePos + 1) % boardSize == 0) {
                frontView.setBackground(rightBackground);
            } else {
                frontView.setBackground(innerBackground);
            }

            backView.setAlpha(0);

            frontView.setCameraDistance(cameraDistance);
            backView.setCameraDistance(cameraDistance);

            AnimatorSet frontAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(this, R.animator.front_animator);
            AnimatorSet backAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(this, R.animator.back_animator);

            Random random = new Random();
            // A start delay of 100 to 674 ms is shared by both faces of a tile so they flip
            // together, while different tiles start at different times.
            long animDelay = random.nextInt(575) + 100L;

            frontAnimator.setStartDelay(animDelay);
            backAnimator.setStartDelay(animDelay);

            frontAnimator.setTarget(frontView);
            backAnimator.setTarget(backView);

            frontAnimator.start();
            backAnimator.start();
        }

        movesView.setText(String.valueOf(moves));
        titleView.setText(currentLevel.getLevelText());
        statusView.setText(R.string.timer_text);
    }

    /**
     * Counts pairs in board order where the later tile has the greater value, and accepts the
     * layout when the count is even; values 2, 1, 3 give the pairs (2,3) and (1,3), a count of 2,
     * so that layout is accepted.
     */
    private boolean isSolvable() {
        int inversions = 0;

        for (int i = 0; i < tiles.size(); i++) {
            
            for (int j = i + 1; j < tiles.size(); j++) {
                
                if (tiles.get(j).getValue() > tiles.get(i).getValue()) {
                    inversions++;
                }
            }
        }

        
        return inversions % 2 != 1;
    }

    private void onWinDialogDismissed(DialogInterface dialog) {
        openMenu();
    }

    private void onBoardMeasured() {
        // Runs after layout, so the board width is known; integer division drops the remainder, so
        // a 1000 px board of size 3 gives 333 px tiles.
        tileSize = boardLayout.getWidth() / boardSize;
        buildBoard();
    }

    private void onRestartClicked(View view) {
        // buildBoard reshuffles and redraws; the restart and hint buttons stay hidden until the
        // next round's first move shows them.
        buildBoard();
        countdownTimer.reset();
        
        moves = 0;
        movesView.setText("0");
        statusView.setText(R.string.timer_text);
        restartButton.setVisibility(View.INVISIBLE);
        hintButton.setVisibility(View.INVISIBLE);
        // buildBoard hid the number labels, so the hint toggle starts from off again.
        hintsVisible = false;
        hintButton.setImageResource(R.drawable.material_ic_light_off);
    }

    private void onHintToggled(View view) {
        hintsVisible = !hintsVisible;
        int visibility;

        if (hintsVisible) {
            hintButton.setImageResource(R.drawable.material_ic_light_on);
            visibility = View.VISIBLE;
        } else {
            hintButton.setImageResource(R.drawable.material_ic_light_off);
            visibility = View.GONE;
        }

        for (TextView tv : tileViews) {
            tv.setVisibility(visibility);
        }
    }

    private boolean onBoardTouch(int index, View view, MotionEvent event) {
        // Touches are ignored once the level is finished.
        if (!finished) {
            int touchX = (int)event.getX();
            int touchY = (int)event.getY();
            int action = event.getActionMasked();
            int deltaX, deltaY;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = touchX;
                    downY = touchY;
                    // The index from createTouchListener is both the tile's list index and its
                    // view's child index.
                    touchedIndex = index;
                    touchedView = boardLayout.getChildAt(index);
                    touchActive = true;
                    swipeDirection = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!animating && touchActive) {
                        deltaX = touchX - downX;
                        deltaY = touchY - downY;

                        // A move counts as a swipe once either axis passes 20 px, and the larger
                        // axis picks the direction; for example, dx -30 and dy 10 gives 2 (left).
                        if (Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) {
                            // Ak je posun horizontálny (doľava alebo doprava)
                            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                                if (deltaX > 0) {
                                    swipeDirection = 3;
                                } else {
                                    swipeDirection = 2;
                                }
                            } else {
                                if (deltaY > 0) {
                                    swipeDirection = 1;
                                } else {
                                    swipeDirection = 0;
                                }
                            }
                            // Akonáhle sa zistí smer, okamžite sa spustí animácia
                            slideTouchedTile();
                            return true;
                        }
                    }
                    break;
                // If no swipe started a slide, lifting the finger tries one with direction -1,
                // which passes every direction check, so a tap moves a tile that is next to the
                // empty cell.
                case MotionEvent.ACTION_UP:
                    if (!animating && touchActive) {
                        slideTouchedTile();
                    }
                    return true;
                default:
                    return false;
            }

            return false;
        } else {
            return false;
        }
    }

    private void openMenu() {
        Intent parentIntent = new Intent();
        // Classic levels return to MainActivity with change_fragment naming the screen: level 8
        // goes to the new game screen, and other levels go to the level list with their difficulty
        // and size. Custom levels return to CustomGameActivity.
        if (currentLevel.getGameType().equals("classic_game")) {
            parentIntent.setClass(this, MainActivity.class);

            if (currentLevel.getLevel() == 8) {
                parentIntent.putExtra("change_fragment", "fragment_new_game");
            } else {
                parentIntent.putExtra("change_fragment", "fragment_select_level");
                parentIntent.putExtra("difficulty", currentLevel.getStage());
                parentIntent.putExtra("size", currentLevel.getSize());
            }
        } else {
            parentIntent.setClass(this, CustomGameActivity.class);
        }
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of the target
        // in this task, this one included.
        parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(parentIntent);
    }

    private View.OnTouchListener createTouchListener(int position) {
        return (v, event) -> onBoardTouch(position, v, event);
    }

    private void slideTouchedTile() {
        if (touchedView != null) {
            // Positions are cells numbered row by row from 0; each branch below accepts the tile
            // only when it is next to the empty cell in the same row or column, and only for a
            // matching or unset swipe direction.
            int tilePosition = tiles.get(touchedIndex).getPosition();
            int emptyIndex = emptyPosition;
            int slidedDistanceX = 0;
            int slidedDistanceY = 0;

            // Swipe hore
            if (tilePosition == emptyPosition + boardSize && tilePosition >= boardSize) {
                // Pokračuje sa len bez zisteného smeru alebo pri smere "Hore"
                if(!(swipeDirection == -1 || swipeDirection == 0)) {
                    return;
                }
                emptyPosition += boardSize;
                slidedDistanceY = -tileSize;
            }
            // Swipe doprava
            else if (tilePosition == emptyPosition - 1 && (tilePosition + 1) % boardSize != 0) {
                // This branch needs the tile to be left of the empty cell and not to end a row;
                // with boardSize 3 and the empty cell at 3, tile 2 is at 3 - 1 but (2 + 1) % 3 is
                // 0, so it cannot slide across rows.
                if(!(swipeDirection == -1 || swipeDirection == 3)) {
                    return;
                }
                emptyPosition--;
                slidedDistanceX = tileSize;
             }
            // Swipe dole
            else if (tilePosition == emptyPosition - boardSize && tilePosition < Math.pow(boardSize, 2) - boardSize) {
                if(!(swipeDirection == -1 || swipeDirection == 1)) {
                    return;
                }
                emptyPosition -= boardSize;
                slidedDistanceY = tileSize;
            }
            // Swipe dolava
            else if (tilePosition == emptyPosition + 1 && tilePosition % boardSize != 0) {
                if(!(swipeDirection == -1 || swipeDirection == 2)) {
                    return;
                }
                // For example, with boardSize 3, the empty cell at 4 and the tile at 5: 5 is 4 + 1
                // and 5 % 3 is 2, so the tile slides left, the empty cell becomes 5 and the tile's
                // position becomes 4.
                emptyPosition++;
                slidedDistanceX = -tileSize;
            }
            else {
                return;
            }

            if (emptyPosition == emptyIndex) {
                return;
            }

            // Set before the animation so further touches are ignored until the slide ends. After a
            // solve it stays set.
            animating = true;
            touchActive = false;
            // Dlaždica sa presunie na miesto, ktoré bolo doteraz prázdne
            tiles.get(touchedIndex).setPosition(emptyIndex);

            // The first move of a round starts the timer and reveals the restart and hint buttons.
            if (moves == 0) {
                countdownTimer.start();
                restartButton.setVisibility(View.VISIBLE);
                hintButton.setVisibility(View.VISIBLE);
            }

            movesView.setText(String.valueOf(++moves));
            touchedView.animate().setDuration(75L).translationXBy(slidedDistanceX).translationYBy(slidedDistanceY)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Positions are already updated, so the solve check can run as the
                            // animation starts.
                            checkSolved();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After a solve, the win flow starts 100 ms after the animation;
                            // otherwise slides are allowed again 25 ms after it.
                            if (solved) {
                                new Handler().postDelayed(GameActivity.this::onLevelCompleted, 100L);
                            } else {
                                new Handler().postDelayed(() -> animating = false, 25L);
                            }
                        }
                    });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        
        // The level extra indexes getSelectedLevels of this game type's LevelManager and defaults
        // to the first entry.
        int levelNumber = getIntent().getIntExtra("level", 0);
        gameType = getIntent().getStringExtra("game_type");
        levelRepository = LevelManager.forGameType(gameType);
        currentLevel = (Level) levelRepository.getSelectedLevels().get(levelNumber);

        if (gameType.equals("custom_game")) {
            findViewById(R.id.bg_sky).setBackground(ContextCompat.getDrawable(this, R.drawable.hills_bg));
            findViewById(R.id.bg_right).setBackground(ContextCompat.getDrawable(this, R.drawable.right_bg));
        }

        boardSize = currentLevel.getGridSize();
        tileSlots = currentLevel.getImages();

        restartButton = findViewById(R.id.button_restart);
        hintButton = findViewById(R.id.hint_button);
        movesView = findViewById(R.id.text_moves);
        statusView = findViewById(R.id.game_status_text);
        titleView = findViewById(R.id.level_title);
        boardLayout = findViewById(R.id.grid_layout);

        // The camera distance scales with screen density and is used by the tile flips in
        // buildBoard.
        cameraDistance = getResources().getDisplayMetrics().density * 8000.0F;

        ImageView levelImageView = findViewById(R.id.level_image);

        if (gameType.equals("classic_game")) {
            // Classic levels name a raw resource; custom levels hold a file path, and a missing
            // file leaves the image unset.
            int imageResId = getResources().getIdentifier(currentLevel.getOriginalImageName(), "raw", getPackageName());
            levelImageView.setImageResource(imageResId);
        } else {
            File localImageFile = new File(currentLevel.getOriginalImageName());

            if (localImageFile.exists()) {
                Bitmap image = BitmapFactory.decodeFile(localImageFile.getAbsolutePath());
                levelImageView.setImageBitmap(image);
            }
        }

        // Posting defers onBoardMeasured until after layout, when boardLayout's width is known.
        boardLayout.post(this::onBoardMeasured);
        countdownTimer = new CountdownTimer(86400000L, statusView);

        restartButton.setOnClickListener(this::onRestartClicked);
        hintButton.setOnClickListener(this::onHintToggled);
    }

    @Override
    protected void onPause() {
        // The timer is paused while the activity is in the background and resumed on return.
        if (countdownTimer != null && !countdownTimer.isPaused()) {
            countdownTimer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (countdownTimer != null && countdownTimer.isPaused()) {
            countdownTimer.resume();
        }
        super.onResume();
    }

}
