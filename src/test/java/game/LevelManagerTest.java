/*
 * Tests LevelManager, Level, Stage and SizeGroup against the store backed by SharedPreferences,
 * and resets the saved levels before each case through TestSupport. It covers the default classic
 * set and how stages and size groups derive their open, complete and score figures from their
 * levels. It also covers recovery from stored level data that cannot be read, removal of a custom
 * level together with its tile files, and JSON round trips of a single level and of a custom
 * manager. Several cases save and then load again through forGameType, so they check what was
 * stored and not only the list in memory.
 */
package game;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import common.PreferenceStore;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sk.zallarix.slidepuzzle.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LevelManagerTest {
    /**
     * Reads the private "complete" field of whichever class is passed; getDeclaredField throws
     * NoSuchFieldException if that class declares no such field.
     */
    private static Object complete(Object stageOrGroup) throws Exception {
        Field f = stageOrGroup.getClass().getDeclaredField("complete");
        f.setAccessible(true);
        return f.get(stageOrGroup);
    }

    /**
     * The list's elements are not typed as Level, so each one is cast.
     */
    private static Level level(LevelManager m, int i) {
        return (Level) m.getLevels().get(i);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLevels();
    }

    @Test
    public void defaultsHold120ClassicLevelsWithOnlyTheFirstOpenAndNoCustomLevels() {
        Context ctx = RuntimeEnvironment.getApplication();
        LevelManager m = LevelManager.forGameType("classic_game");
        assertEquals(120, m.getLevels().size());
        for (int i = 0; i < 120; i++) {
            Level l = level(m, i);
            // Every level must be open only at index 0, incomplete and unranked (score 0), and
            // must name an existing raw resource, since getIdentifier returns 0 for a missing one.
            assertEquals("level " + i, asList(i == 0, false, 0L), asList(l.isOpen(), l.isComplete(), l.getRank().getScore()));
            assertNotEquals(l.getOriginalImageName(), 0,
                    ctx.getResources().getIdentifier(l.getOriginalImageName(), "raw", ctx.getPackageName()));
        }
        // With 8 levels per size, three sizes per stage and five stages (8 x 3 x 5 = 120), index 8
        // is the first 4x4 level of stage_1, and its numbering starts again at 1.
        Level l = level(m, 8);
        assertEquals(asList(1, "stage_1", 4, "stage_1_size_4_image_1"),
                asList(l.getLevel(), l.getStage(), l.getGridSize(), l.getOriginalImageName()));
        assertTrue(LevelManager.forGameType("custom_game").getLevels().isEmpty());
    }

    @Test
    public void stagesAndGroupsTakeOpenCompleteAndScoresFromTheirLevels() throws Exception {
        LevelManager m = LevelManager.forGameType("classic_game");
        int[] seconds = {60, 90, 120, 121}; // 3, 2, 1 and 0 stars on 3x3
        for (int i = 0; i < 8; i++) level(m, i).setComplete(true); // stage_1 3x3
        // The 3x3 target is 120 s: 60 s is 50% (score 51, 3 stars), 90 s is 75% (score 76, 2
        // stars), 120 s is 100% (score 101, 1 star), and 121 s rounds up to 101% (score 102, no
        // stars), so the group earns 3 + 2 + 1 + 0 = 6 points.
        for (int i = 0; i < 4; i++)
            level(m, i).setRank(new Rank(seconds[i], 9, Rank.calculateScore("3x3", seconds[i])));
        for (int i = 16; i < 23; i++) level(m, i).setComplete(true); // stage_1 5x5 but one
        for (int i = 24; i < 48; i++) level(m, i).setComplete(true); // all of stage_2
        // Index 64 is the first 5x5 level of stage_3 (indices 48 to 71). The expectations treat a
        // stage as open when one of its levels is open, which is why stage_2 counts as complete
        // but not open.
        level(m, 64).setOpen(true); // stage_3 5x5
        // Saving and then reloading through forGameType checks that the flags and ranks were
        // stored.
        m.save("classic_game");

        ArrayList stages = LevelManager.forGameType("classic_game").getStages();
        for (int s = 0; s < 5; s++) {
            assertEquals("open " + s, s == 0 || s == 2, ((Stage) stages.get(s)).isOpen());
            assertEquals("complete " + s, s == 1, complete(stages.get(s)));
        }
        Stage s1 = (Stage) stages.get(0);
        // Stage_1 has 24 levels worth at most 3 points each, so 72 is its maximum, and only the
        // four ranked 3x3 levels contribute 6 points.
        assertEquals("6/72", s1.getScoreText());
        SizeGroup g3 = (SizeGroup) s1.getGroups().get(0), g5 = (SizeGroup) s1.getGroups().get(2);
        assertEquals(asList("3x3", "8/8", "6/24", true, true),
                asList(g3.getKey(), g3.getCompletedText(), g3.getScoreText(), g3.isOpen(), complete(g3)));
        // Seven of the eight 5x5 levels are complete, so the group is not complete, and none of
        // its levels is open, so the group is closed.
        assertEquals(asList("7/8", "0/24", false, false),
                asList(g5.getCompletedText(), g5.getScoreText(), g5.isOpen(), complete(g5)));
    }

    @Test
    public void unreadableLevelsGiveAnEmptyListOfThatTypeAndAreReadAgain() throws Exception {
        assertEquals(120, LevelManager.forGameType("classic_game").getLevels().size());
        // Stored data that cannot be read as a level list is expected to give an empty list rather
        // than throw.
        PreferenceStore.getInstance().putJson("custom_game", new JSONObject());
        assertTrue(LevelManager.forGameType("custom_game").getLevels().isEmpty());

        Level level = new Level(1, new ArrayList(), null, "3x3", new Rank(0, 0, 0), true, false, "img");
        // A valid list written afterwards shows up on the next forGameType call, so the earlier
        // failed read was not kept.
        PreferenceStore.getInstance().putJson("custom_game", new LevelManager(new ArrayList(asList(level))).toJson());
        assertEquals(1, LevelManager.forGameType("custom_game").getLevels().size());
    }

    @Test
    public void removeLevelDeletesItsTilesRenumbersAndSavesCustomGame() throws Exception {
        LevelManager m = LevelManager.forGameType("custom_game");
        File[] files = new File[8]; // two tiles per level
        for (int i = 0; i < 8; i++) {
            files[i] = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tile_" + i);
            assertTrue(files[i].createNewFile());
        }
        for (int i = 0; i < 4; i++) {
            ArrayList images = new ArrayList(asList(new LevelImage(files[2 * i].getPath()), new LevelImage(files[2 * i + 1].getPath())));
            m.getLevels().add(new Level(i + 1, images, null, "3x3", new Rank(0, 0, 0), true, false, "img" + i));
        }
        // Removing the second level must delete tile_2 and tile_3, renumber the remaining levels 1
        // to 3 and save the custom type.
        m.removeLevel(level(m, 1));

        // i / 2 gives the index of the level that owns each file, so only the two files of index 1
        // are gone.
        for (int i = 0; i < 8; i++) assertEquals(files[i].getName(), i / 2 != 1, files[i].exists());
        LevelManager saved = LevelManager.forGameType("custom_game");
        assertEquals(3, saved.getLevels().size());
        String[] names = {"img0", "img2", "img3"};
        for (int i = 0; i < 3; i++)
            assertEquals(asList(i + 1, names[i]), asList(level(saved, i).getLevel(), level(saved, i).getOriginalImageName()));
        // The former third level is now second and still points at its own second tile, tile_5.
        assertEquals(files[5].getPath(), ((LevelImage) level(saved, 1).getImages().get(1)).getPath());
    }

    @Test
    public void levelJsonKeepsStageAndOpenStateOnlyForClassicLevels() throws Exception {
        ArrayList images = new ArrayList(asList(new LevelImage("/a/0"), new LevelImage("/a/1")));
        Rank rank = new Rank(100, 42, 43);
        Level level = new Level(3, images, "stage_3", "4x4", rank, false, true, "orig");
        // Level.fromJson on its own keeps every field, including the stage and the closed state.
        Level l = Level.fromJson(level.toJson());
        assertEquals(asList(3, "stage_3", "4x4", false, true, "orig"),
                asList(l.getLevel(), l.getStage(), l.getSize(), l.isOpen(), l.isComplete(), l.getOriginalImageName()));
        assertEquals(rank.toJson().toString(), l.getRank().toJson().toString());
        assertEquals("/a/1", ((LevelImage) l.getImages().get(1)).getPath());

        LevelManager.gameType = "custom_game"; // custom levels are always open and have no stage
        // LevelManager.fromJson reads the static gameType, which is set beforehand; the custom
        // reading forces the level open and drops its stage, while size, completion and score are
        // kept.
        l = level(LevelManager.fromJson(new LevelManager(new ArrayList(asList(level))).toJson()), 0);
        assertEquals(asList(true, null, "custom_game", "4x4", true, 43L),
                asList(l.isOpen(), l.getStage(), l.getGameType(), l.getSize(), l.isComplete(), l.getRank().getScore()));
    }
}
