/*
 * Opens the radio and settings screens the way the menu does: a click on the item in the main
 * activity's options menu, then the captured Intent is started. The tests check what each screen
 * does with MediaService, the music stream, the share action and the stored profile preferences.
 * They also check that both screens unbind when destroyed, and that the declared Firebase
 * instance-ID service stores the refreshed token.
 */
package ag.uny.ouvindoabiblia;

import static ag.uny.ouvindoabiblia.Host.text;
import static ag.uny.ouvindoabiblia.Host.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ag.uny.ouvindoabiblia.activity.PlayListActivity;
import ag.uny.ouvindoabiblia.activity.SettingsActivity;
import ag.uny.ouvindoabiblia.service.MediaService;
import ag.uny.ouvindoabiblia.service.MediaService.PlayerStates;
import ag.uny.ouvindoabiblia.util.SharedPreferencesUtil;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The radio and settings screens, opened from the main screen's menu, and the push token. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public final Host host = new Host();

    /** Opens the screen that the main screen's menu item starts. */
    private <T extends Activity> T fromMenu(int item, Class<T> screen) {
        host.launch();
        assertNotNull(shadowOf(host.main).getOptionsMenu().findItem(item));
        shadowOf(host.main).clickMenuItem(item);
        // Robolectric only records the started Intent and does not launch it, so the test opens
        // the screen itself with that Intent.
        Intent started = shadowOf(host.main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T opened = host.open(screen, started);
        Host.waitUntil(() -> true);
        return opened;
    }

    @Test
    public void radioScreenPlaysStopsSetsVolumeAndShares() throws Exception {
        PlayListActivity radio = fromMenu(R.id.action_play_list, PlayListActivity.class);
        assertTrue(visible(radio.findViewById(R.id.playlistButtonPlay)));

        radio.findViewById(R.id.playlistButtonPlay).performClick();
        // The progress spinner shows between the tap and the end of preparation; after that, the
        // stop button replaces it.
        assertTrue(visible(radio.findViewById(R.id.progressMedia)));
        Host.waitUntil(() -> visible(radio.findViewById(R.id.playlistButtonStop)));
        assertFalse(visible(radio.findViewById(R.id.progressMedia)));
        host.assertPlaying(Host.RADIO);

        // Stop takes effect at once: state is STOPPED without idling the looper.
        radio.findViewById(R.id.playlistButtonStop).performClick();
        assertEquals(PlayerStates.STOPPED, MediaService.state);
        assertTrue(visible(radio.findViewById(R.id.playlistButtonPlay)));

        ((SeekBar) radio.findViewById(R.id.volume)).setProgress(5);
        AudioManager audio = (AudioManager) radio.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Toolbar toolbar = radio.findViewById(R.id.toolbar);
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(
                toolbar.getMenu().findItem(R.id.menu_item_share));
        assertNotNull(share);
        // ShareActionProvider keeps its intent in the support library's package-private model.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        Method getIntent = model.getDeclaredMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        // The model is looked up by the default history file name, which the provider uses unless
        // it is given another.
        Intent intent = (Intent) getIntent.invoke(get.invoke(null, radio, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(radio.getString(R.string.shara_app_url), intent.getStringExtra(Intent.EXTRA_TEXT));

        // The toolbar's up button finishes the screen.
        shadowOf(radio).clickMenuItem(android.R.id.home);
        assertTrue(radio.isFinishing());
    }

    @Test
    public void closedScreensLetGoOfTheService() {
        host.launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counts the connections the main screen already holds; each screen that binds in setup
        // must unbind on destroy for the count to match.
        int before = app.getBoundServiceConnections().size();
        Robolectric.buildActivity(PlayListActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
        assertEquals(before, app.getBoundServiceConnections().size());
    }

    @Test
    public void settingsScreenShowsTheProfileKeepsTheSwitchAndSignsOut() {
        SettingsActivity settings = fromMenu(R.id.action_settings, SettingsActivity.class);
        // With no stored profile, default text is shown and the image is a GradientDrawable
        // placeholder.
        assertEquals("Ouvindo a Bíblia", text(settings, R.id.perfilNome));
        assertEquals("contato@empresa.example", text(settings, R.id.perfilEmail));
        assertTrue(((ImageView) settings.findViewById(R.id.profile_image)).getDrawable() instanceof GradientDrawable);
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switch1)).isChecked());
        settings.findViewById(R.id.switch1).performClick();
        // Turning the switch on stores "S" under the notification key.
        assertEquals("S", SharedPreferencesUtil.readPreferences(settings, "ag.uny.ouvindoabiblia.util.NOTIFICACAO_RECEBER", null));

        SharedPreferencesUtil.savePreferences(settings, "ag.uny.ouvindoabiblia.util.NOME", "Maria");
        SharedPreferencesUtil.savePreferences(settings, "ag.uny.ouvindoabiblia.util.EMAIL", "maria@exemplo.example");
        SharedPreferencesUtil.savePreferences(settings, "ag.uny.ouvindoabiblia.util.FOTO", Host.BACKEND + "capa.png");
        // A new instance reads the saved name, e-mail, photo address and switch state. The photo
        // loads asynchronously, so the test waits for the drawable to change.
        final SettingsActivity again = host.open(SettingsActivity.class, null);
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch1)).isChecked());
        assertEquals("Maria", text(again, R.id.perfilNome));
        assertEquals("maria@exemplo.example", text(again, R.id.perfilEmail));
        Host.waitUntil(() -> !(((ImageView) again.findViewById(R.id.profile_image)).getDrawable() instanceof GradientDrawable));

        // Plays through the service directly, so that sign-out can be seen to stop playback.
        host.service.play(Host.RADIO);
        Host.waitUntil(() -> MediaService.state == PlayerStates.PLAYING);
        // Signing out stops playback and finishes the screen.
        again.findViewById(R.id.btnsair).performClick();
        assertEquals(PlayerStates.STOPPED, MediaService.state);
        assertTrue(again.isFinishing());
    }

    @Test
    public void tokenRefreshStoresTheToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The service is found by the intent action it declares in the manifest, not by its class
        // name.
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> declared = app.getPackageManager().queryIntentServices(refresh, 0);
        assertEquals(1, declared.size());
        Class<? extends Service> service = Class.forName(declared.get(0).serviceInfo.name).asSubclass(Service.class);
        // startCommand runs onStartCommand; the token must be saved by the end of create or that
        // call.
        Robolectric.buildService(service, refresh).create().startCommand(0, 1);

        String token = SharedPreferencesUtil.readPreferences(app, "ag.uny.ouvindoabiblia.util.REFRESHED_TOKEN", null);
        assertNotNull(token);
        // The stored token must equal what FirebaseInstanceId reports in this environment.
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), token);
    }
}
