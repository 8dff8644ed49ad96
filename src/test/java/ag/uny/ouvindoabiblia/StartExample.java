/*
 * Reads the book count from the grid's adapter and prints every row through Host, then taps the
 * first book. It then blocks until MediaService's static state reaches PLAYING before reading the
 * large player fields from the same activity.
 */
package ag.uny.ouvindoabiblia;

import static ag.uny.ouvindoabiblia.Host.text;
import static ag.uny.ouvindoabiblia.Host.visible;

import ag.uny.ouvindoabiblia.activity.MainActivity;
import ag.uny.ouvindoabiblia.service.MediaService;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not part of the test suite: launches the app under Robolectric with
 * the host's part done by Host, then, as a user would, taps the first book and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Rule
    public final Host host = new Host();

    @Test
    public void start() {
        MainActivity activity = host.launch();
        // The count comes from the adapter's data rather than from the views already laid out.
        int rows = ((RecyclerView) activity.findViewById(R.id.recyclerViewLivros)).getAdapter().getItemCount();
        for (int i = 0; i < rows; i++) {
            View row = host.row(i);
            System.out.println("grid: " + text(row, R.id.livroNome) + " - " + text(row, R.id.totalCapitulos));
        }
        host.tap(0);
        // The printout below waits until the state that MediaService shares statically says
        // PLAYING, so the pause-button check describes playback that has started.
        Host.waitUntil(() -> MediaService.state == MediaService.PlayerStates.PLAYING);
        System.out.println("player: " + text(activity, R.id.livroNomeGrande) + " - "
                + text(activity, R.id.livroCapitulosGrande) + " - " + text(activity, R.id.tempo_media_fim)
                + (visible(activity.findViewById(R.id.btn_media_pause)) ? " - playing (pause shows)" : " - not playing"));
    }
}
