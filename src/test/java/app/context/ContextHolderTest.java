/*
 * Checks ContextHolder's listeners under Robolectric. Listeners added before a context is set are
 * called when it is set, and a repeated add of the same listener adds no second call. A listener
 * added while a context is held is called at once, and after clear a newly added listener is not
 * called.
 */
package app.context;

import static org.junit.Assert.*;

import android.content.Context;
import androidx.activity.contextaware.OnContextAvailableListener;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextHolderTest {
  @Test
  public void toldOnSetAndLateListenerAtOnce() {
    Context app = RuntimeEnvironment.getApplication();
    ContextHolder holder = new ContextHolder();
    List<Context> seen = new ArrayList<>();
    OnContextAvailableListener early = seen::add;
    holder.addListener(early);
    holder.addListener(early);
    assertTrue(seen.isEmpty());
    holder.setContext(app);
    assertEquals(List.of(app), seen); // added twice, told once
    holder.addListener(seen::add);
    assertEquals(List.of(app, app), seen);
    holder.clear();
    holder.addListener(seen::add);
    assertEquals(2, seen.size());
  }
}
