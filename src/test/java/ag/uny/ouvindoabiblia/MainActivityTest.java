/*
 * Runs the launcher screen against the local backend. The tests cover the grid built from the
 * catalog, a failed catalog request, picking a book, and a second MainActivity bound to a service
 * that is already playing. A new Host rule runs before each test, so the backend, the registered
 * audio and the bound service are ready before the test body.
 */
package ag.uny.ouvindoabiblia;

import static ag.uny.ouvindoabiblia.Host.text;
import static ag.uny.ouvindoabiblia.Host.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.uny.ouvindoabiblia.activity.MainActivity;
import ag.uny.ouvindoabiblia.service.MediaService;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Opening the app, picking a book, and coming back to a playing app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void gridIsFilledFromTheCatalog() {
        MainActivity activity = host.launch();
        // Four catalog entries. Row 3 is the live stream, whose labels come from string resources
        // instead of catalog text.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerViewLivros)).getAdapter().getItemCount());
        assertFalse(visible(activity.findViewById(R.id.requestLoading)));
        assertFalse(visible(activity.findViewById(R.id.painelPlayer)));
        assertEquals("Jonas", text(host.row(1), R.id.livroNome));
        assertEquals("CAPITULOS: 4", text(host.row(1), R.id.totalCapitulos));
        assertEquals(activity.getString(R.string.play_list_livro_nome), text(host.row(3), R.id.livroNome));
        assertEquals(activity.getString(R.string.play_list_livro_capitulos), text(host.row(3), R.id.totalCapitulos));
    }

    @Test
    public void failedCatalogRequestHidesTheLoadingBar() throws Exception {
        // Stops the server that before() started, before the activity sends its first request, so
        // that request fails. The next test's before() finds nothing answering and starts a new
        // server.
        Host.stopBackend();
        MainActivity activity = host.open(MainActivity.class, null);
        Host.waitUntil(() -> !ShadowLog.getLogsForTag(AppController.TAG).isEmpty());
        // Only the first log line under the tag is checked, and it must come from the error path.
        assertTrue(ShadowLog.getLogsForTag(AppController.TAG).get(0).msg.startsWith("onErrorResponse"));
        assertFalse(visible(activity.findViewById(R.id.requestLoading)));
        // When the catalog never arrives, no adapter is ever set.
        assertEquals(null, ((RecyclerView) activity.findViewById(R.id.recyclerViewLivros)).getAdapter());
    }

    @Test
    public void pickingABookPlaysItsFirstChapter() {
        final MainActivity activity = host.launch();
        host.tap(0);
        assertTrue(visible(activity.findViewById(R.id.painelPlayer)));
        Host.waitUntil(() -> MediaService.state == MediaService.PlayerStates.PLAYING);

        // The chapter address from the catalog with ".mp3" added, matching what Host registered.
        host.assertPlaying(Host.BACKEND + "audio/rute/1.mp3");
        assertEquals("Rute", text(activity, R.id.livroNomeGrande));
        assertEquals("Capítulo 1 de 4", text(activity, R.id.livroCapitulos));
        // The chapter's 312 s length shown as m:ss.
        assertEquals("5:12", text(activity, R.id.tempo_media_fim));
        assertTrue(visible(activity.findViewById(R.id.btn_media_pause)));

        // Moving the looper's clock on by 5 s advances the shadow player's position; the elapsed
        // label follows once the panel updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.waitUntil(() -> text(activity, R.id.tempo_media_inicio).equals("0:05"));
    }

    @Test
    public void aNewActivityRebuildsThePanelFromThePlayingService() {
        host.launch();
        host.tap(1);
        Host.waitUntil(() -> MediaService.state == MediaService.PlayerStates.PLAYING);

        // A new activity instance binds to the same service, so its panel has to be rebuilt from
        // the service's state and not from a tap.
        MainActivity again = host.open(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(again.findViewById(R.id.painelPlayer)));
        assertEquals("Jonas", text(again, R.id.livroNome));
        assertEquals("Capítulo 1 de 4", text(again, R.id.livroCapitulosGrande));
        // 201 s shown as 3:21.
        assertEquals("3:21", text(again, R.id.tempo_media_fim));
        assertTrue(visible(again.findViewById(R.id.btn_media_pause_topo)));
    }
}
