/*
 * Callback for a tap or a long press on the item at a given position.
 */
package app.game.ui;

import android.view.View;

public interface PuzzleItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
