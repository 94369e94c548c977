/*
 * When its a hook fires, it moves the given button horizontally by the value appBar.D returns for
 * the stored offset. It then registers a second callback through fab.o, passing true, whose b hook
 * passes the bar to BottomAppBar.w.
 */
package app.ui.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabTranslationListener extends FloatingActionButton.a_2 {
    public final BottomAppBar appBar;
    public final int offset;

    public FabTranslationListener(BottomAppBar appBar, int offset) {
        this.appBar = appBar;
        this.offset = offset;
    }

    @Override
    public void a(FloatingActionButton fab) {
        fab.setTranslationX(this.appBar.D(this.offset));
        fab.o(new FloatingActionButton.a_2() {
            @Override
            public void b(FloatingActionButton fab) {
                BottomAppBar.w(appBar);
            }
        }, true);
    }
}
