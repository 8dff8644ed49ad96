/*
 * Drives a media-player panel that shows the chosen book and chapter and passes user actions to a
 * bound MediaService. The host activity must implement OnMediaIsPlaying and OnStatePanel, which
 * onAttach checks. onCreateView finds the views and wires the buttons; onActivityCreated then
 * binds the service and sets up the volume bar, so the service reference stays null until the
 * connection callback fires. Playback status arrives as local broadcasts on the "status" action;
 * these switch the loading overlay, the play/pause buttons and a one-second timer that copies the
 * player position into both progress bars. Choosing a book either downloads its chapter list as
 * JSON through Volley and hands it to the service, or starts a playlist stream directly, and the
 * static TIPO_STREAM string records which mode is active.
 */
package ag.uny.ouvindoabiblia.fragment;

import ag.uny.ouvindoabiblia.AppController;
import ag.uny.ouvindoabiblia.R;
import ag.uny.ouvindoabiblia.model.Capitulos;
import ag.uny.ouvindoabiblia.model.Livro;
import ag.uny.ouvindoabiblia.service.MediaService;
import ag.uny.ouvindoabiblia.util.AndroidUtils;
import ag.uny.ouvindoabiblia.util.AudioUtils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerFragment extends Fragment {
    public static final String TAG = AppController.class
            .getSimpleName();

    private final boolean debug = false;

    /**
     * Reused buffer of parsed chapters. It is cleared and refilled on each successful chapter-list
     * response, and the same list instance is passed to both setListaCapitulos and
     * setCapitulosInLivro.
     */
    private List<Capitulos> mCapitulos = new ArrayList();

    //pojo do livro atual
    private Livro livroAtualPojo;

    //pojo do capitulo atual
    private Capitulos capituloAtualPojo;

    /**
     * Set to 1 each time a new chapter list or playlist is handed to the service.
     */
    public int capituloIsPlaying = 0;

    /**
     * Passed to milliSecondsToTimer, so it is treated as milliseconds. It is also the max of both
     * progress bars, so that max and the player position share one unit.
     */
    public int duracaoCapitulo = 0;

    /**
     * Created with the looper of the thread that builds the fragment, normally the main thread.
     * Runnables posted from the Timer thread therefore update views there.
     */
    final Handler handlerProgres = new Handler();
    /**
     * Null whenever no progress timer runs; startTimer replaces it and stoptimertask cancels it
     * and sets it back to null.
     */
    Timer timer;
    TimerTask timerTask;

    //Componentes das views
    private AudioManager audioManager = null;
    private ProgressBar progressBarHorizontalTop;
    private ProgressBar progressBarHorizontalGrande;
    private ProgressBar loadingMediaprogressBar;
    private View loadingMediaBg;
    private ImageView capaTopo;
    private ImageView capaGrande;
    private TextView livroNome;
    private TextView tempoMediaInicio;
    private TextView tempoMediaFim;
    private TextView livroCapitulos;
    private TextView livroNomeGrande;
    private TextView livroCapitulosGrande;
    private RelativeLayout containeTopo;
    private SeekBar volume;
    private AppCompatImageButton btnMediaPlay;
    private AppCompatImageButton btnMediaPause;
    private AppCompatImageButton btnMediaPlayTopo;
    private AppCompatImageButton btnMediaPauseTopo;
    private AppCompatImageButton btnMediaProximo;
    private AppCompatImageButton btnMediaVoltar;

    //Tipos de stream aceito
    public static String TIPO_STREAM = "vod";

    /**
     * Null until onServiceConnected runs. The click handlers and the timer task call it without a
     * null check, so they rely on the binding having completed.
     */
    private MediaService meuService;

    /**
     * Both stay -1 until the service or a status broadcast supplies them. With -1 and -1,
     * hideShowMediaIsPlaying disables Back because -1 <= 1, and disables Next because -1 >= -1.
     */
    private int capituloAtual = -1;
    private int capituloFim = -1;

    // interface para enviar tela
    OnMediaIsPlaying mediaIsPlayingCallback;
    OnStatePanel    onStatePanel;

    public interface OnMediaIsPlaying{
        void mediaIsPlaying();
        void mediaIsStoped();
    }

    public interface OnStatePanel{
        void showPanel();
        void hidePanel();
    }

    /**
     * On connection it takes the service from the local binder and reads the book and chapter the
     * service already holds. If a chapter is set, it refreshes the chapter label. If a book is
     * set, it rebuilds the whole panel and asks the host to show it.
     */
    private ServiceConnection conexao = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //conecta com servi
            MediaService.MeuBinderLocal myLocalBinder = (MediaService.MeuBinderLocal) service;
            meuService = myLocalBinder.getService();

            livroAtualPojo = meuService.getLivro();
            capituloAtualPojo = meuService.getAtualCapitulo();

            if(capituloAtualPojo != null){ setCapituloAtual(capituloAtualPojo); }

            if( livroAtualPojo != null){
                updatePainelPlay(livroAtualPojo);
                onStatePanel.showPanel();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Not a Fragment override, so the host activity must forward key events here. It also needs
     * audioManager, which is set in onActivityCreated. Each key press moves the system music
     * volume one step and moves the seek bar by one; setProgress clamps to 0..max and fires the
     * bar's listener, which writes that value back to the stream.
     */
    public void myOnKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);


            volume.setProgress(volume.getProgress() + 1);
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_VIBRATE);

            volume.setProgress(volume.getProgress() - 1);
        }
    }

    @Override
    public void onResume() {
        // Status broadcasts are missed while the receivers are unregistered in onPause. After
        // registering again, the chapter label is re-read from the service so that a chapter
        // change made in the meantime is shown.
        registerReceiver(true);
        super.onResume();

        if(meuService != null){
            capituloAtualPojo = meuService.getCapituloAtualPojo();
            if(capituloAtualPojo != null){ setCapituloAtual(capituloAtualPojo); }
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // makes Context.unregisterReceiver throw IllegalArgumentException, so the two calls must
        // stay balanced.
        registerReceiver(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so its task does not keep posting view updates after the fragment is
        // destroyed.
        stoptimertask();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //recupera a activity pai
        try {
            // Both casts are inside the try, so if the context lacks either interface, the
            // rethrown exception carries the message naming both.
            mediaIsPlayingCallback = (OnMediaIsPlaying) context;
            onStatePanel           = (OnStatePanel) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement mediaIsPlayingCallback and OnStatePanel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_player, container, false);

        loadingMediaBg = v.findViewById(R.id.loadingMediaBg);
        containeTopo           = (RelativeLayout) v.findViewById(R.id.containeTopo);
        progressBarHorizontalTop = (ProgressBar) v.findViewById(R.id.progressBarHorizontalTop);
        progressBarHorizontalGrande = (ProgressBar) v.findViewById(R.id.progressBarHorizontalGrande);
        loadingMediaprogressBar = (ProgressBar) v.findViewById(R.id.loadingMediaprogressBar);
        capaGrande             = (ImageView) v.findViewById(R.id.capaGrande);
        capaTopo               = (ImageView) v.findViewById(R.id.capaTopo);
        livroNome              = (TextView) v.findViewById(R.id.livroNome);
        tempoMediaInicio       = (TextView) v.findViewById(R.id.tempo_media_inicio);
        tempoMediaFim          = (TextView) v.findViewById(R.id.tempo_media_fim);
        livroCapitulos         = (TextView) v.findViewById(R.id.livroCapitulos);
        livroNomeGrande        = (TextView) v.findViewById(R.id.livroNomeGrande);
        livroCapitulosGrande   = (TextView) v.findViewById(R.id.livroCapitulosGrande);

        btnMediaPlay           = (AppCompatImageButton) v.findViewById(R.id.btn_media_play);
        btnMediaPause          = (AppCompatImageButton) v.findViewById(R.id.btn_media_pause);
        btnMediaPlayTopo       = (AppCompatImageButton) v.findViewById(R.id.btn_media_play_topo);
        btnMediaPauseTopo      = (AppCompatImageButton) v.findViewById(R.id.btn_media_pause_topo);
        btnMediaVoltar         = (AppCompatImageButton) v.findViewById(R.id.btn_media_voltar);
        btnMediaProximo        = (AppCompatImageButton) v.findViewById(R.id.btn_media_proximo);
        volume                 = ((SeekBar) v.findViewById(R.id.volume));

        // Must run after every findViewById above, because it calls setOnClickListener on each
        // button.
        handleEvents();

        return v;
    }

    /**
     * Sets the bar's range and position from the STREAM_MUSIC maximum and current level. The
     * listener then writes every change back with flags 0, so no system volume UI appears. Any
     * exception is only printed, which leaves the bar unconfigured.
     */
    private void initVolumen(){
        //Volume
        try {
            volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //inicializa o servico
        Intent intent = new Intent(getActivity(), MediaService.class);
        // Binds through the application context, so the binding is not tied to the activity.
        // BIND_AUTO_CREATE starts the service if needed, and onServiceConnected arrives later on
        // the main thread.
        getActivity().getApplicationContext().bindService(intent, conexao, Context.BIND_AUTO_CREATE);

        audioManager = (AudioManager ) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Makes the hardware volume keys control the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initVolumen();
    }

    /**
     * Returning true consumes the long click, so Android does not also deliver the normal click
     * that would toggle play/pause.
     */
    private boolean handleEventsStop(){
        stoptimertask();
        meuService.stop();
        hideShowMediaIsPlayButtons(false);
        return true;
    }

    /**
     * Does nothing but show a dialog when there is no network. Otherwise it branches on the
     * service's static state: PAUSED resumes and shows the pause buttons; STOPPED starts playback
     * and shows the play buttons plus the loading overlay until a status broadcast clears them;
     * PLAYING pauses. Any other state is ignored.
     */
    private void handleEventsPlayPause(){
        boolean redeOk = AndroidUtils.isNetworkAvailable(getActivity().getApplicationContext());

        if(redeOk) {
            if (MediaService.state == MediaService.PlayerStates.PAUSED) {
                meuService.start();
                hideShowMediaIsPlayButtons(true);
            } else if (MediaService.state == MediaService.PlayerStates.STOPPED) {
                meuService.play();
                hideShowMediaIsPlayButtons(false);
                hideShowMediaIsPlaying(false);
            }else if (MediaService.state == MediaService.PlayerStates.PLAYING) {
                meuService.pause();
                hideShowMediaIsPlayButtons(false);
            }
        }else{
            AndroidUtils.alertDialog(getActivity(), R.string.erro_conexao_indisponivel);
        }
    }

    /**
     * All four play and pause buttons, compact and large, call the same toggle. A long press on
     * either pause button stops playback. Next and Back show the loading overlay before asking the
     * service to change chapter.
     */
    private void handleEvents() {

        //Play na versao reduzida
        btnMediaPlayTopo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleEventsPlayPause();
            }
        });
        //Play na versao grande
        btnMediaPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleEventsPlayPause();
            }
        });

        //Puase na versao reduzida
        btnMediaPauseTopo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleEventsPlayPause();
            }
        });

        //Puase na versao grande
        btnMediaPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleEventsPlayPause();
            }
        });

        btnMediaPauseTopo.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleEventsStop();
            }
        });

        btnMediaPause.setOnLongClickListener( new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleEventsStop();
            }
        });

        btnMediaProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay stays up until the service broadcasts that playback started.
                hideShowMediaIsPlaying(false);
                meuService.proximo();
            }
        });

        btnMediaVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               hideShowMediaIsPlaying(false);
               meuService.anterior();
            }
        });
    }

    /**
     * The status receiver goes through LocalBroadcastManager, so it gets only broadcasts sent
     * inside the app. The connectivity receiver is registered on the application context for the
     * system-wide action.
     */
    private void registerReceiver(boolean register){
        if(register) {
            // registra os eventos do meu servico
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(statusMediaMessageReceiver, new IntentFilter("status"));

            getActivity().getApplicationContext().registerReceiver(NetworkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }else{
            // Unregister since the activity is not visible
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(statusMediaMessageReceiver);
            getActivity().getApplicationContext().unregisterReceiver(NetworkStateReceiver);
        }
    }

    /**
     * Handles status broadcasts from the service. Missing extras default to isPlaying false,
     * motivo 1, capituloAtual 1 and capituloFim -1.
     */
    private BroadcastReceiver statusMediaMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Trata as envents que vierem do media player

            Boolean isPlaying =  intent.getBooleanExtra("isPlaying", false);
            String  msg       =  intent.getStringExtra("msg");

            int motivo = intent.getIntExtra("motivo", 1);
            // Both chapter fields are overwritten before any branch, so each
            // hideShowMediaIsPlaying call below enables Back and Next from the latest values. For
            // example, capituloAtual 3 with capituloFim 3 leaves Back enabled and Next disabled.
            capituloAtual = intent.getIntExtra("capituloAtual", 1);
            capituloFim = intent.getIntExtra("capituloFim", -1);

            // When playing with motivo 1: clears the overlay, shows the pause buttons and
            // refreshes the chapter label. In vod mode it restarts the timer and reads the track
            // duration into the end time and both progress maxima; in playlist mode it blanks the
            // timing UI.
            if(isPlaying == true && motivo == 1){
                hideShowMediaIsPlaying(true);
                hideShowMediaIsPlayButtons(true);

                if(meuService != null) {
                    capituloAtualPojo = meuService.getCapituloAtualPojo();
                    if(capituloAtualPojo != null){
                        setCapituloAtual(capituloAtualPojo);
                    }
                }

                if(TIPO_STREAM.equals("vod")) {
                    startTimer();
                    // The player is dereferenced here without the null check that the timer task
                    // makes, so this branch relies on the service already having a player.
                    duracaoCapitulo = meuService.getMediaPlay().getDuration();
                    progressBarHorizontalTop.setMax(duracaoCapitulo);
                    progressBarHorizontalGrande.setMax(duracaoCapitulo);
                    tempoMediaFim.setText(AudioUtils.milliSecondsToTimer(duracaoCapitulo));
                }else if(TIPO_STREAM.equals("playlist")){
                    changeUIStream();
                }
            }else if(isPlaying == false && motivo == 30){
                hideShowMediaIsPlaying(false);
            }else if(isPlaying == true && motivo == 31){
                hideShowMediaIsPlaying(true);
            }else if(isPlaying == false  && motivo == 101){
                hideShowMediaIsPlaying(false);
                if(meuService != null) {
                    capituloAtualPojo = meuService.getCapituloAtualPojo();
                    setCapituloAtual(capituloAtualPojo);
                }
                stoptimertask();
                resetUI();
            }else if(isPlaying == false  && motivo == 102){
                capituloAtual = 1;
                if(meuService != null) {
                   meuService.setCapituloAtual(capituloAtual);
                }
                hideShowMediaIsPlaying(true);
                stoptimertask();
                resetUI();
            }else if(isPlaying == false  && motivo == 200) {
                stoptimertask();
                onStatePanel.hidePanel();
            }
        }
    };

    /**
     * Any running timer is cancelled first, so only one ever ticks. A cancelled Timer cannot be
     * reused, so a new one is built each time. The first tick comes after 1 ms, then one every
     * 1000 ms.
     */
    private void startTimer() {
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, 1, 1000);
    }

    /**
     * Safe to call repeatedly, because it acts only when a timer exists.
     */
    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A TimerTask can be scheduled only once, so startTimer calls this to build a fresh task for
     * every new Timer.
     */
    private void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                //atualiza o tempo e o progresso na thread da ui
                handlerProgres.post(new Runnable() {
                    public void run() {
                        // Skips the tick when the service has no player yet.
                        if( meuService.getMediaPlay() != null){
                            int progress = meuService.getMediaPlay().getCurrentPosition();
                            tempoMediaInicio.setText(AudioUtils.milliSecondsToTimer(progress));
                            progressBarHorizontalTop.setProgress(progress);
                            progressBarHorizontalGrande.setProgress(progress);
                        }
                    }
                });
            }
        };
    }

    /**
     * Rebuilds the whole panel from the book and the service's state. It hides the loading overlay
     * and reads the current chapter, the total chapters and the duration from the service. In vod
     * mode it fills the labels and starts the timer; otherwise it shows playlist labels and stops
     * the timer. It then loads the covers and sets the buttons from MPIsPlaying.
     */
    public void updatePainelPlay(Livro livro){
        String nomeLivro;
        String capituloLivro;

        loadingMediaprogressBar.setVisibility(View.INVISIBLE);
        loadingMediaBg.setVisibility(View.INVISIBLE);

        // Any failure here is swallowed, so values that cannot be read keep their previous
        // contents, such as -1 or an earlier duration.
        try{
            capituloAtual = meuService.getCapituloAtual();
            capituloFim   = meuService.getTotalCapitulos();
            duracaoCapitulo = meuService.getMediaPlay().getDuration();
        }catch (Exception e){

        }

        if(TIPO_STREAM.equals("vod")) {
            nomeLivro     = livro.getNome();
            // Outside the try above, so the service's current chapter must be set. For a current
            // chapter 3 of a book with 50 chapters, the label reads "Capítulo 3 de 50".
            capituloLivro = "Capítulo " + meuService.getAtualCapitulo().getCapitulo() + " de " + livro.getTotalCapitulo();

            livroNome.setText(nomeLivro);
            livroNomeGrande.setText(nomeLivro);
            livroCapitulos.setText(capituloLivro);
            livroCapitulosGrande.setText(capituloLivro);
            tempoMediaFim.setText(AudioUtils.milliSecondsToTimer(duracaoCapitulo));
            startTimer();
        }else{
            livroNome.setText(R.string.play_list_livro_nome);
            livroNomeGrande.setText(R.string.play_list_livro_nome);
            livroCapitulos.setText(R.string.play_list_livro_capitulos);
            livroCapitulosGrande.setText(R.string.play_list_livro_capitulos);
            stoptimertask();
        }

        Glide.with(getContext()).load(livro.getCapa()).into(capaTopo);
        Glide.with(getContext()).load(livro.getCapa()).into(capaGrande);

        // Runs after the chapter fields were refreshed above, so the Back and Next states match
        // the service.
        hideShowMediaIsPlaying(true);

        if(MediaService.MPIsPlaying()){
            hideShowMediaIsPlayButtons(true);
        }else{
            hideShowMediaIsPlayButtons(false);
        }

        // The timer's first update is posted to the main thread. When this method runs on that
        // thread, the update cannot run before these maxima are set.
        progressBarHorizontalTop.setMax(duracaoCapitulo);
        progressBarHorizontalGrande.setMax(duracaoCapitulo);
    }

    /**
     * true hides the spinner (INVISIBLE) and its background (GONE); false shows both. Back is
     * disabled at chapter 1 or below, and Next is disabled once the current chapter reaches the
     * last one. A disabled button is drawn at half opacity. For example, chapter 1 of 50 disables
     * Back and enables Next.
     */
    public void hideShowMediaIsPlaying(boolean isPlay){

        loadingMediaprogressBar.setVisibility((isPlay) ? View.INVISIBLE : View.VISIBLE);
        loadingMediaBg.setVisibility((isPlay) ? View.GONE : View.VISIBLE);

        if(capituloAtual <= 1){
            btnMediaVoltar.setEnabled(false);
            btnMediaVoltar.setAlpha( 0.5f );
        }else{
            btnMediaVoltar.setEnabled(true);
            btnMediaVoltar.setAlpha( 1.0f );
        }

        if(capituloAtual >=  capituloFim){
            btnMediaProximo.setEnabled(false);
            btnMediaProximo.setAlpha( 0.5f );
        }else{
            btnMediaProximo.setEnabled(true);
            btnMediaProximo.setAlpha( 1.0f);
        }
    }

    /**
     * Playlist streams show no times. Both maxima become 0 and the timer stops, so the bars stay
     * empty.
     */
    public void changeUIStream(){
        tempoMediaInicio.setText("");
        tempoMediaFim.setText("");
        livroCapitulos.setText(R.string.play_list_livro_capitulos);
        livroCapitulosGrande.setText(R.string.play_list_livro_capitulos);
        progressBarHorizontalTop.setMax(0);
        progressBarHorizontalGrande.setMax(0);
        stoptimertask();
    }

    /**
     * Resets times and progress but leaves the progress maxima as they were; the play buttons are
     * shown again.
     */
    public void resetUI() {
        tempoMediaInicio.setText("0:00");
        tempoMediaFim.setText("0:00");
        progressBarHorizontalTop.setProgress(0);
        progressBarHorizontalGrande.setProgress(0);
        hideShowMediaIsPlayButtons(false);
    }

    /**
     * true means playing: pause buttons visible and play buttons gone. The compact and large bars
     * are always switched together.
     */
    public void hideShowMediaIsPlayButtons(boolean show){
        btnMediaPlayTopo.setVisibility(    (show) ? View.GONE : View.VISIBLE);
        btnMediaPauseTopo.setVisibility(   (show) ? View.VISIBLE : View.GONE);
        btnMediaPlay.setVisibility(        (show) ? View.GONE : View.VISIBLE);
        btnMediaPause.setVisibility(       (show) ? View.VISIBLE : View.GONE);
     }

    /**
     * INVISIBLE rather than GONE, so the compact bar keeps its space in the layout.
     */
    public void hideShowPlayTop(boolean show){
        containeTopo.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
        progressBarHorizontalTop.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
    }

    //atualiza os dados pojo e ui com o livro escolhido
    public void setLivro(Livro livro){
        // The book is always stored locally but reaches the service only if it is bound. getTipo
        // must be non-null, since equals is called on it. A type other than "vod" or "playlist"
        // updates only the covers.
        livroAtualPojo = livro;

        if( meuService != null){
            meuService.setLivro(livroAtualPojo);
        }

        Glide.with(getContext()).load(livro.getCapa()).into(capaTopo);
        Glide.with(getContext()).load(livro.getCapa()).into(capaGrande);

        // The labels start at chapter 1. Playback is not started here; the chapter-list response
        // stops the service and hands it the new chapters.
        if(livro.getTipo().equals("vod")) {
            TIPO_STREAM = "vod";

            livroNome.setText(livro.getNome());
            livroCapitulos.setText("Capítulo 1 de " + livro.getTotalCapitulo());

            livroNomeGrande.setText(livro.getNome());
            livroCapitulosGrande.setText("Capítulo 1 de " + livro.getTotalCapitulo());

            httpRequestGetCapitulos(livro.getTraks(), "getTraks");

        }else if(livro.getTipo().equals("playlist")){
            //http transmite
            if( meuService != null){
                // The mode switch, the stop and the direct play of the book's stream URL happen
                // only when the service is bound; the label changes below happen either way.
                TIPO_STREAM = "playlist";
                meuService.stop();
                capituloIsPlaying = 1;
                // Clears both chapter lists so that the service holds no vod chapters while the
                // playlist plays.
                meuService.setListaCapitulos(null);
                meuService.setCapitulosInLivro(null);
                meuService.play(livro.getTraks());
            }
            stoptimertask();

            livroNome.setText(R.string.play_list_livro_nome);
            livroNomeGrande.setText(R.string.play_list_livro_nome);
            livroCapitulos.setText(R.string.play_list_livro_capitulos);
            livroCapitulosGrande.setText(R.string.play_list_livro_capitulos);
        }
    }

    //atualiza os dados pojo e ui com o capitulo atual
    public void setCapituloAtual(Capitulos capitulo){
        // Does nothing until a book is known. In vod mode, chapter 3 of a 50-chapter book gives
        // "Capítulo 3 de 50"; in playlist mode it stops the timer and shows the fixed playlist
        // labels.
        if(this.livroAtualPojo != null) {
            if (TIPO_STREAM.equals("vod")) {
                CharSequence text = TextUtils.concat("Capítulo ", String.valueOf(capitulo.getCapitulo()), " de " + livroAtualPojo.getTotalCapitulo());
                livroCapitulos.setText(text);
                livroCapitulosGrande.setText(text);
            }else if(TIPO_STREAM.equals("playlist")){
                stoptimertask();
                livroCapitulos.setText(R.string.play_list_livro_capitulos);
                livroCapitulosGrande.setText(R.string.play_list_livro_capitulos);
            }
        }
    }

    // SERVICOS HTTP
    private BroadcastReceiver NetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Connectivity broadcasts that carry no extras are ignored.
            if (intent.getExtras() == null)
                return;
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = manager.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            }
        }
    };

    /**
     * Fetches the chapter list for a vod book with a Volley GET; Volley delivers both callbacks on
     * the main thread. The response must be a JSON array of objects, each with livro, duracao,
     * capitulo, albumArtwork and streamingURL.
     */
    private void httpRequestGetCapitulos(String url, String tag_json_obj) {
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String livro;
                            Double duracao;
                            int capitulo;
                            String albumArtwork;
                            String streamingURL;

                            // Cleared before parsing. If any item is malformed, JSONException
                            // stops the loop with the list partly filled, and the service is not
                            // updated.
                            mCapitulos.clear();
                            JSONArray itens = new JSONArray(response);

                            for (int i = 0; i < itens.length(); i++) {

                                JSONObject itensDados = itens.getJSONObject(i);

                                livro        = itensDados.getString("livro");
                                duracao      = itensDados.getDouble("duracao");
                                capitulo     = itensDados.getInt("capitulo");
                                albumArtwork = itensDados.getString("albumArtwork");
                                streamingURL = itensDados.getString("streamingURL");

                                mCapitulos.add(new Capitulos(livro, duracao, capitulo, albumArtwork, streamingURL));
                            }

                            // With the service bound, it stops the current playback and hands over
                            // the new list. When the service is not bound, the parsed list is only
                            // kept here and a log line is written.
                            if(meuService != null) {
                                meuService.stop();
                                capituloIsPlaying = 1;
                                meuService.setListaCapitulos(mCapitulos);
                                meuService.setCapitulosInLivro(mCapitulos);
                            }else{
                                Log.i(TAG, "servico nao iniciado!");
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "onResponse: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the HTTP status code does not change any behaviour.
                Log.d(TAG, "onErrorResponse: "+error.getMessage() );

                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        default:
                            break;
                    }
                }
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest, tag_json_obj);
    }
}
