/*
 * Shows a play/stop screen for one audio stream played by MediaService, with a music-volume slider
 * and a share action. onCreate binds to the service through the application context, and onDestroy
 * unbinds through that same context. The service reference stays null until onServiceConnected
 * runs, so both click handlers check it first. While the activity is resumed, a local receiver
 * listens for "status" broadcasts and refreshes the buttons. The buttons are always drawn from the
 * static MediaService.state, not from the broadcast's own values.
 */
package ag.uny.ouvindoabiblia.activity;

import ag.uny.ouvindoabiblia.AppController;
import ag.uny.ouvindoabiblia.R;
import ag.uny.ouvindoabiblia.service.MediaService;
import ag.uny.ouvindoabiblia.util.OrientacaoUtils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public class PlayListActivity extends AppCompatActivity {

    /**
     * The tag is AppController's simple name, not this activity's, so log lines from here carry
     * that name.
     */
    public static final String TAG = AppController.class.getSimpleName();
    private AppCompatImageButton btnPlay;
    private AppCompatImageButton btnStop;
    private SeekBar volume;
    /**
     * Set in onCreate just before initVolumen, which reads it.
     */
    private AudioManager audioManager = null;
    /**
     * Null until onServiceConnected runs; each use checks for null first.
     */
    private MediaService meuService;
    private ProgressBar progressMedia;
    private ShareActionProvider mShareActionProvider;


    /**
     * Binder que constroi o servico a partir do ServiceConnection
     */
    private ServiceConnection conexao = new ServiceConnection() {
        // The cast expects MediaService's MeuBinderLocal; a binder of any other type throws
        // ClassCastException here. getService then gives the instance the buttons call.
        public void onServiceConnected(ComponentName className, IBinder service) {
            MediaService.MeuBinderLocal myLocalBinder = (MediaService.MeuBinderLocal) service;
            meuService = myLocalBinder.getService();
        }
        public void onServiceDisconnected(ComponentName arg0) {
            Log.i(TAG, "disconectado de serviceo!");
        }
    };

    private BroadcastReceiver statusMediaMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as not playing and reason 1.
            Boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
            String message = intent.getStringExtra("msg");
            int motivo = intent.getIntExtra("motivo", 1);

            // Only three pairs refresh the buttons: playing with reason 1, stopped with reason 30,
            // and playing with reason 31. For example, playing=false with reason 1 changes
            // nothing. A broadcast with playing=true and no reason extra counts as reason 1 and
            // does refresh.
            if (isPlaying && motivo == 1) {
                hideShowMediaIsPlayButtons();
            } else if (!isPlaying && motivo == 30) {
                hideShowMediaIsPlayButtons();
            } else if (isPlaying && motivo == 31) {
                hideShowMediaIsPlayButtons();
            }
        }
    };


    @Override
    public void onResume() {
        // Paired with onPause, so the receiver is registered only while this screen is in front;
        // broadcasts sent while it is paused do not reach it.
        registerReceiver(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        registerReceiver(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Uses the application context because bindService was called on it; unbinding from a
        // context that did not bind the connection throws IllegalArgumentException.
        getApplicationContext().unbindService(conexao);
        super.onDestroy();
    }

    /**
     * true registers the receiver for the "status" action on the app-wide LocalBroadcastManager;
     * false removes it.
     */
    private void registerReceiver(boolean register) {
        if (register) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    statusMediaMessageReceiver,
                    new IntentFilter("status"));
        } else {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(statusMediaMessageReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        OrientacaoUtils.setOrientacaoVertical(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar ran just above with the
        // layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.play_list));

        volume = (SeekBar) findViewById(R.id.volume);
        btnPlay = (AppCompatImageButton) findViewById(R.id.playlistButtonPlay);
        btnStop = (AppCompatImageButton) findViewById(R.id.playlistButtonStop);
        progressMedia = (ProgressBar) findViewById(R.id.progressMedia);

        Intent intent = new Intent(this, MediaService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later
        // and asynchronously, so meuService is still null when onCreate returns.
        getApplicationContext().bindService(intent, conexao, Context.BIND_AUTO_CREATE);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Lets the hardware volume keys change the music stream while this screen is in front; the
        // slider controls the same stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must come after audioManager is assigned above, since initVolumen reads it.
        this.initVolumen();

        this.handleEvents();
        // Draws the buttons from MediaService.state at creation, before any broadcast arrives.
        this.hideShowMediaIsPlayButtons();
    }

    private void handleEvents() {

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play hides itself and shows the progress bar. hideShowMediaIsPlayButtons hides
                // the bar again once the state is PLAYING. Before the binding completes a tap
                // does nothing.
                if (meuService == null) return;
                btnPlay.setVisibility(View.INVISIBLE);
                progressMedia.setVisibility(View.VISIBLE);
                meuService.play("http://radio.example:8235");
            }
        });


        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meuService == null) return;
                // The direct refresh after stop shows Play only if MediaService.state is already
                // STOPPED when stop returns.
                meuService.stop();
                hideShowMediaIsPlayButtons();
            }
        });

    }


    private void initVolumen() {
        try {
            // The slider's range equals the stream's volume steps. For example, with a maximum of
            // 15, positions 0 to 15 map one to one onto volume indexes.
            volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // The listener is attached after setProgress, so setting the starting position does
            // not write the volume back.
            volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    // Flags 0 sets the volume without showing the system volume panel. Each step
                    // of a drag applies at once.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back; the item still goes on to super, whose result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only STOPPED and PLAYING change anything, and any other state leaves all three views as they
     * are. So the progress bar that Play shows stays visible until the state becomes PLAYING.
     */
    private void hideShowMediaIsPlayButtons() {
        // inicial - botao play
        if (MediaService.state == MediaService.PlayerStates.STOPPED) {
            btnPlay.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.INVISIBLE);
        }
        // tocando - botao stop
        else if (MediaService.state == MediaService.PlayerStates.PLAYING) {
            btnPlay.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.VISIBLE);
            progressMedia.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // The provider is null when the menu item carries no ShareActionProvider; sharing is then
        // left unset.
        if (mShareActionProvider != null) {
            // create intent to perform
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shara_app_url));
            shareIntent.setType("text/plain");
            mShareActionProvider.setShareIntent(shareIntent);
        }
        return super.onCreateOptionsMenu(menu);
    }


    // Call to update the share intent
    private void setShareIntent(Intent shareIntent) {
        // Fills the given intent in place with the same action, text and type used in
        // onCreateOptionsMenu. It does nothing until the menu has been created and the provider
        // stored.
        if (mShareActionProvider != null) {
            // create intent to perform
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shara_app_url));
            shareIntent.setType("text/plain");
            // update
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

}
