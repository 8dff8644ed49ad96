/*
 * Drives the player panel in MainActivity together with the shared MediaService. Each test
 * launches the grid, picks a row and waits until the static MediaService.state reads PLAYING.
 * Buttons are clicked through their views. Time is moved with advance, which runs the looper's
 * clock forward so that the shadow player reaches completion at its registered length. Assertions
 * read both the panel's views and the service's player, whose data source, Wi-Fi locks and audio
 * focus are exposed by Robolectric shadows.
 */
package ag.uny.ouvindoabiblia;

import static ag.uny.ouvindoabiblia.Host.text;
import static ag.uny.ouvindoabiblia.Host.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.uny.ouvindoabiblia.activity.MainActivity;
import ag.uny.ouvindoabiblia.model.Capitulos;
import ag.uny.ouvindoabiblia.service.MediaService;
import ag.uny.ouvindoabiblia.service.MediaService.PlayerStates;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The player panel and the service behind it, with a book picked in the main activity. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Rule
    public final Host host = new Host();
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = host.launch();
    }

    /** Picks the grid's book at the given row and waits for its first chapter to play. */
    private void pick(int row) {
        host.tap(row);
        // Also waiting for getMediaPlay to be non-null means later calls on it in the test do not
        // hit null.
        Host.waitUntil(() -> MediaService.state == PlayerStates.PLAYING && host.service.getMediaPlay() != null);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // An always-true condition only idles the main looper once, so work posted by the click
        // runs before the assertions.
        Host.waitUntil(() -> true);
    }

    private void advance(double seconds) {
        // Runs the main looper forward by that much fake time. The shadow player measures playback
        // against this clock, so a chapter finishes once its registered length has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    @Test
    public void playPauseResumeAndLongPressStop() {
        pick(0);
        click(R.id.btn_media_pause);
        assertEquals(PlayerStates.PAUSED, MediaService.state);
        assertTrue(visible(activity.findViewById(R.id.btn_media_play)));

        click(R.id.btn_media_play_topo);
        assertEquals(PlayerStates.PLAYING, MediaService.state);
        assertTrue(host.service.getMediaPlay().isPlaying());
        assertTrue(visible(activity.findViewById(R.id.btn_media_pause_topo)));

        // A long press on pause stops playback and releases the player entirely, unlike a plain
        // click, which only pauses.
        activity.findViewById(R.id.btn_media_pause).performLongClick();
        assertEquals(PlayerStates.STOPPED, MediaService.state);
        assertNull(host.service.getMediaPlay());
        assertTrue(visible(activity.findViewById(R.id.btn_media_play)));
        // the Wi-Fi lock is given up with the player
        WifiManager wifi = (WifiManager) host.service.getSystemService(Context.WIFI_SERVICE);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());

        // From STOPPED, play has to build a new player, so the loading overlay shows until
        // preparation completes.
        activity.findViewById(R.id.btn_media_play).performClick();
        assertTrue(visible(activity.findViewById(R.id.loadingMediaBg)));
        Host.waitUntil(() -> visible(activity.findViewById(R.id.btn_media_pause)));
        assertEquals(PlayerStates.PLAYING, MediaService.state);
        assertFalse(visible(activity.findViewById(R.id.loadingMediaBg)));
        // Exactly one lock is held again once playing.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void aNewListWhilePlayingStartsAtItsFirstChapter() {
        pick(0);
        // as on a device, a call out of the player's state throws
        shadowOf(host.service.getMediaPlay()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Replacing the list while a chapter plays must restart at chapter 1 of the new list. With
        // EMULATE set, any call made to the player in the wrong state throws, so the test fails if
        // the service sets the new source without first returning the player to a state that
        // accepts it.
        host.service.setListaCapitulos(Arrays.asList(
                new Capitulos("Jonas", 201.0, 1, "", Host.BACKEND + "audio/jonas/1"),
                new Capitulos("Jonas", 180.0, 2, "", Host.BACKEND + "audio/jonas/2")));
        Host.waitUntil(() -> MediaService.state == PlayerStates.PLAYING && host.service.getMediaPlay().isPlaying());
        host.assertPlaying(Host.BACKEND + "audio/jonas/1.mp3");
        // Chapter numbers start at 1.
        assertEquals(1, host.service.getCapituloAtual());
    }

    @Test
    public void withoutNetworkADialogShowsAndNothingChanges() {
        pick(0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the pause click only shows a dialog; state and playback stay as
        // they were.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        click(R.id.btn_media_pause);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.erro_conexao_indisponivel), message.getText().toString());
        assertEquals(PlayerStates.PLAYING, MediaService.state);
        assertTrue(host.service.getMediaPlay().isPlaying());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheList() {
        pick(1);
        // Previous is disabled on chapter 1, and next is disabled on the last chapter.
        assertFalse(activity.findViewById(R.id.btn_media_voltar).isEnabled());
        click(R.id.btn_media_proximo);
        assertEquals("Capítulo 2 de 4", text(activity, R.id.livroCapitulos));
        host.assertPlaying(Host.BACKEND + "audio/jonas/2.mp3");
        assertTrue(activity.findViewById(R.id.btn_media_voltar).isEnabled());
        click(R.id.btn_media_proximo);
        click(R.id.btn_media_proximo);
        assertEquals("Capítulo 4 de 4", text(activity, R.id.livroCapitulosGrande));
        assertFalse(activity.findViewById(R.id.btn_media_proximo).isEnabled());

        // the service itself refuses to go past the last chapter
        host.service.proximo();
        assertEquals(4, host.service.getCapituloAtual());

        // Two steps back from chapter 4 land on chapter 2.
        click(R.id.btn_media_voltar);
        click(R.id.btn_media_voltar);
        assertEquals("Capítulo 2 de 4", text(activity, R.id.livroCapitulos));
        host.assertPlaying(Host.BACKEND + "audio/jonas/2.mp3");
        assertTrue(activity.findViewById(R.id.btn_media_proximo).isEnabled());
    }

    @Test
    public void finishedChaptersMoveOnAndTheListEndsStoppedAtChapterOne() {
        // Row 2 has two chapters, of 203 s (3:23) and 256 s (4:16). Advancing 203 s ends the first
        // chapter and starts the second.
        pick(2);
        advance(203);
        Host.waitUntil(() -> MediaService.state == PlayerStates.PLAYING);
        assertEquals("Capítulo 2 de 2", text(activity, R.id.livroCapitulos));
        assertEquals("4:16", text(activity, R.id.tempo_media_fim));

        // Advancing 256 s ends the last chapter. The service then stops and rewinds to chapter 1
        // instead of playing on.
        advance(256);
        Host.waitUntil(() -> true);
        assertEquals(PlayerStates.STOPPED, MediaService.state);
        assertEquals(1, host.service.getCapituloAtual());
        assertTrue(visible(activity.findViewById(R.id.btn_media_play)));
        assertFalse(activity.findViewById(R.id.btn_media_voltar).isEnabled());

        // Play after the list has ended starts chapter 1 again.
        click(R.id.btn_media_play);
        assertEquals("Capítulo 1 de 2", text(activity, R.id.livroCapitulos));
        assertEquals("3:23", text(activity, R.id.tempo_media_fim));
        host.assertPlaying(Host.BACKEND + "audio/ageu/1.mp3");

        // the list also ends at chapter 1 while the screen is off and hears no broadcast
        advance(203);
        Host.waitUntil(() -> MediaService.state == PlayerStates.PLAYING);
        // The screen is stopped during this second completion, so only the service handles it.
        // After resuming, state is STOPPED, and a click on the pause button's id plays chapter 1
        // again.
        host.whilePaused(() -> advance(256));
        assertEquals(PlayerStates.STOPPED, MediaService.state);
        click(R.id.btn_media_pause);
        Host.waitUntil(() -> MediaService.state == PlayerStates.PLAYING);
        host.assertPlaying(Host.BACKEND + "audio/ageu/1.mp3");
    }

    @Test
    public void sliderAndVolumeKeysMoveTheMusicStream() {
        pick(0);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.volume);
        // The slider's range is the music stream's maximum, so one step of progress is one volume
        // step.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());

        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each key press moves the slider and the stream by one step together.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, volume.getProgress());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(3, volume.getProgress());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theLiveStreamPlaysItsAddressWithNoTimer() {
        // Row 3 is the live stream; the player's source must be Host.RADIO.
        pick(3);
        host.assertPlaying(Host.RADIO);
        assertEquals(activity.getString(R.string.play_list_livro_nome), text(activity, R.id.livroNomeGrande));
        assertEquals(activity.getString(R.string.play_list_livro_capitulos), text(activity, R.id.livroCapitulos));
        advance(5);
        Host.waitUntil(() -> true);
        // The elapsed and total labels stay empty for the stream, even after 5 s.
        assertEquals("", text(activity, R.id.tempo_media_inicio));
        assertEquals("", text(activity, R.id.tempo_media_fim));

        // the stream ends: playback stops
        shadowOf(host.service.getMediaPlay()).invokeCompletionListener();
        Host.waitUntil(() -> true);
        assertEquals(PlayerStates.STOPPED, MediaService.state);
        assertTrue(visible(activity.findViewById(R.id.btn_media_play)));
    }

    @Test
    public void bufferingFocusAndErrorsReachThePanelAndTheService() {
        pick(0);
        // Buffering info events show and then hide the panel's loading overlay.
        shadowOf(host.service.getMediaPlay()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        Host.waitUntil(() -> true);
        assertTrue(visible(activity.findViewById(R.id.loadingMediaBg)));
        shadowOf(host.service.getMediaPlay()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        Host.waitUntil(() -> true);
        assertFalse(visible(activity.findViewById(R.id.loadingMediaBg)));

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The service itself is the focus listener, so focus changes reach it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertSame(host.service, focus);
        // A transient loss pauses the same player, and a gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(host.service.getMediaPlay().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(host.service.getMediaPlay().isPlaying());

        // paused, then the focus is lost for good: play starts the chapter again
        click(R.id.btn_media_pause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss while paused releases the player, so play must prepare the chapter from
        // scratch.
        assertNull(host.service.getMediaPlay());
        click(R.id.btn_media_play);
        Host.waitUntil(() -> MediaService.state == PlayerStates.PLAYING && host.service.getMediaPlay().isPlaying());
        host.assertPlaying(Host.BACKEND + "audio/rute/1.mp3");

        // A player error stops playback, releases the player and gives up audio focus.
        shadowOf(host.service.getMediaPlay()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(PlayerStates.STOPPED, MediaService.state);
        assertNull(host.service.getMediaPlay());
        assertSame(host.service, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
