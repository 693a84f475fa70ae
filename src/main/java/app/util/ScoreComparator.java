/*
 * Bundles several orderings in one Comparator, with kind choosing how source is read: as a Scorer,
 * as a MaterialButtonToggleGroup, or as a CompareFunction handed to one of two adapter helpers.
 */
package app.util;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.allalin.articlelibrary.ui.collection.downloads.adapter.TWXDownloadCollectionsViewLayoutAdapter;
import com.allalin.articlelibrary.ui.collection.library.adapter.TWXFreeCollectionsViewLayoutAdapter;

import content.CompareFunction;

import java.util.Comparator;

public final class ScoreComparator implements Comparator {
  public final int kind;
  public final Object source;

  public ScoreComparator(int kind, Object source) {
    this.kind = kind;
    this.source = source;
  }

  @Override
  public final int compare(Object a, Object b) {
    switch (kind) {
      case 0:
        Scorer ref0 = (Scorer) source;
        // Sorts descending by score. For example, scores 3 for a and 7 for b give 7 - 3 = 4, so b
        // sorts first.
        return ref0.score(b) - ref0.score(a);
      case 1:
        ViewGroup ref1 = (MaterialButtonToggleGroup) source;
        MaterialButton button1 = (MaterialButton) a;
        MaterialButton button2 = (MaterialButton) b;
        // Buttons order by field l, false before true, then by pressed state, then by their
        // position among the group's children.
        int firstResult = Boolean.valueOf(button1.l).compareTo(button2.l);
        if (firstResult == 0) {
          firstResult = Boolean.valueOf(button1.isPressed()).compareTo(button2.isPressed());
          if (firstResult == 0) {
            return Integer.compare(ref1.indexOfChild(button1), ref1.indexOfChild(button2));
          }
        }
        return firstResult;
      case 2:
        return TWXDownloadCollectionsViewLayoutAdapter.invokeComparator((CompareFunction) source, a, b);
      default:
        return TWXFreeCollectionsViewLayoutAdapter.compareUsingFunction((CompareFunction) source, a, b);
    }
  }
}
