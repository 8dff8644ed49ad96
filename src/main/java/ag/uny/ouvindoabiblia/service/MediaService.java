/*
 * Streams chapter audio through one MediaPlayer. It either walks a chapter list with a 1-based
 * index (setListaCapitulos, play, proximo, anterior and onCompletion) or plays a single URL with
 * play(String). Clients reach the running instance through MeuBinderLocal and call its methods
 * directly, and the player's callbacks come back to the same object. isPlaying reports each change
 * as a local broadcast with action "status", carrying isPlaying, msg, a motivo code, the current
 * index and the list size. initMediaPlayer must run before a data source is set, and stop releases
 * the player, the Wi-Fi lock and audio focus.
 */
package ag.uny.ouvindoabiblia.service;

import ag.uny.ouvindoabiblia.AppController;
import ag.uny.ouvindoabiblia.model.Capitulos;
import ag.uny.ouvindoabiblia.model.Livro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

public class MediaService extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener,
        AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Static, so every instance shares it; pause, start, stop and onPrepared write it through
     * this.state, and the broadcast does not carry it.
     */
    public static PlayerStates state; // Último estado do player.
    private final IBinder meuBinder = new MeuBinderLocal();

    private MediaPlayer player = null;
    private WifiManager.WifiLock wifiLock ;
    private Context context;
    /**
     * Read once when the class loads; only onPrepared compares it.
     */
    private static final int currentapiVersion = Build.VERSION.SDK_INT;


    private Capitulos capituloAtualPojo;
    private Livro livro;
    private List<Capitulos> mCapitulos;
    /**
     * Chapter n sits at list index n-1, e.g. capituloAtual 3 reads mCapitulos.get(2).
     */
    private int capituloAtual = 1; //O índice começa em 1;
    /**
     * Written only by isPlaying, so it holds the flag of the last broadcast rather than the
     * player's own state.
     */
    private static boolean serviceStreamingIsRunning = false;

    // Indica que a reprodução foi iniciada por play(String).
    public static boolean PLAYLIST_START = false;

    public Livro getLivro() {
        return livro;
    }

    public void setLivro(Livro livro) {
        this.livro = livro;
    }

    /**
     * Requires setLivro first; with livro null this throws NullPointerException.
     */
    public void setCapitulosInLivro(List<Capitulos> capitulos){
        livro.setCapitulos(capitulos);
    }

    public List<Capitulos> getCapitulosInLivro(Capitulos capitulos) {
        return livro.getCapitulos();
    }

    /**
     * Set by play, proximo, anterior, onCompletion or external callers. getAtualCapitulo instead reads
     * the list at the current index.
     */
    public Capitulos getCapituloAtualPojo(){
        return  capituloAtualPojo;
    }
    /**
     * Null when no list was set; otherwise the entry at capituloAtual - 1, which can differ from
     * capituloAtualPojo after setCapituloAtual.
     */
    public Capitulos getAtualCapitulo(){
        return mCapitulos!=null ? mCapitulos.get(capituloAtual-1):null;
    }

    public void setCapituloAtualPojo(Capitulos capituloAtualPojo) {
        this.capituloAtualPojo = capituloAtualPojo;
    }

    /**
     * Retorna o total de capitulos preenchidos.
     * @return total de capitulos, 0 quando não preenchida.
     */
    public int getTotalCapitulos() {
        return mCapitulos != null ? mCapitulos.size() : 0;
    }

    public int getCapituloAtual() {
        return capituloAtual;
    }

    /**
     * No range check; the value takes effect on the next play() and must lie between 1 and the
     * list size, or play() takes its error path.
     */
    public void setCapituloAtual(int capituloAtual){
        this.capituloAtual = capituloAtual;
    }

    /**
     * Null after stop, a failed play or AUDIOFOCUS_LOSS.
     */
    public MediaPlayer getMediaPlay(){
        return player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus is requested in onPrepared, so these callbacks arrive once a stream has been
        // prepared.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (player == null) initMediaPlayer();
                else if (!player.isPlaying()) player.start();
                player.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (player.isPlaying()) player.stop();
                player.release();
                player = null;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (player.isPlaying()) player.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (player.isPlaying()) player.setVolume(0.1f, 0.1f);
                break;
        }
    }
    /**
     * Leaves player idle with no data source, its listeners bound to this service and the Wi-Fi
     * lock held; callers that play then set a data source and call prepareAsync.
     */
    private void initMediaPlayer(){


        if (player == null) {
            player = new MediaPlayer();
        } else {
            // A player that has a source takes a new one only once reset to idle.
            player.reset();
        }
        // A partial wake lock keeps the CPU running while the screen is off during playback; it
        // needs the WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            // One hold however often init runs, so the single release in stop() lets it go.
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
        player.setVolume(1.0f, 1.0f);
        // All five listeners point at this service, so preparation, errors, info and completion
        // come back to the methods below.
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
    }

    /**
     * The index resets only when a list was already set, so the first call keeps a chapter chosen
     * with setCapituloAtual: setCapituloAtual(5) then setListaCapitulos(list) starts at chapter 5,
     * while a later call restarts at 1. Playback starts at once.
     */
    public void setListaCapitulos(List<Capitulos> mCapitulos) {
        if(this.mCapitulos != null){
            //reseta o índice e muda playlist.
            capituloAtual = 1;
        }
        this.mCapitulos = mCapitulos;
        play();
    }

    /**
     * Any failure, including an empty list or an index outside 1..size, lands in the catch: stop()
     * broadcasts motivo 1, then motivo 2 carries the exception text.
     */
    public void play(){
        try {
            // Cleared so onPrepared does not send the 300 broadcast used for single streams.
            PLAYLIST_START = false;
            initMediaPlayer();
            String song = mCapitulos.get(capituloAtual - 1).getStreamingURL();
            setCapituloAtualPojo(mCapitulos.get(capituloAtual - 1));
            // List URLs are stored without an extension, so ".mp3" is appended here, as in proximo
            // and anterior.
            Uri myUri = Uri.parse(song+".mp3"); // initialize Uri here
            player.setDataSource(this, myUri);
            player.prepareAsync(); //Executa o play asincrono.
        }catch (Throwable t){
            Log.d(TAG, "play() - " + t.toString());
            stop();
            isPlaying(false, t.toString(),2);
        }

        Log.d(TAG, "play() - capituloAtual: " + capituloAtual);
    }

    /**
     * Streams the URL as given, with no ".mp3" added. An empty string, or a null that fails at
     * isEmpty, goes to the catch like any other failure.
     */
    public void play(String song){
        try {
            PLAYLIST_START = false;
            if(song.isEmpty())throw new Exception("live vazio");
            stop();
            initMediaPlayer();
            Uri myUri = Uri.parse(song); // initialize Uri here
            player.setDataSource(this, myUri);
            player.prepareAsync(); //Executa o play asincrono.
            // Set only after prepareAsync has returned, so onPrepared sends motivo 300 only for a
            // single stream that got this far.
            PLAYLIST_START = true;
        }catch (Throwable t){
            Log.d(TAG, t.toString());
            stop();
            isPlaying(false, t.toString(),2);
        }
    }

    public void pause(){
        // Does nothing when no player exists or it is not playing, and sends no broadcast.
        if (player != null && player.isPlaying()){
            player.pause();
            this.state = PlayerStates.PAUSED;
        }
    }

    public void start(){
        // With no player left (stop, an error or a lost audio focus released it) the current
        // chapter plays again from its start.
        if (player == null) {
            play();
            return;
        }
        player.start();
        // Sets state but, like pause, sends no broadcast.
        this.state = PlayerStates.PLAYING;
    }

    public void stop(){
        if(player != null){
            // stop and reset run only on a playing player; release runs either way, and the field
            // is nulled so the next init builds a new player.
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }
            player.release();
            player = null;
        }
        if (wifiLock != null) {
            wifiLock.release();
        }
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        this.state = PlayerStates.STOPPED;
        // Always broadcasts motivo 1 with isPlaying false, also when it runs as the first step of
        // proximo, anterior or onCompletion.
        isPlaying(false, null,1);
    }

    /**
     * Needs a list set first, since the bound check is outside the try. At the last chapter, e.g.
     * 10 of 10, nothing is stopped and motivo 103 goes out with the running flag unchanged.
     */
    public void proximo(){
        if(capituloAtual < mCapitulos.size()){
            try {
                stop();
                initMediaPlayer();
                // Incremented after stop and init, so a failure in setDataSource leaves the index
                // on the new chapter, while capituloAtualPojo, set only after prepareAsync, still
                // names the old one.
                capituloAtual++;
                String song = mCapitulos.get(capituloAtual - 1).getStreamingURL();
                Uri myUri = Uri.parse(song+".mp3"); // initialize Uri here
                player.setDataSource(this, myUri);
                player.prepareAsync(); //Executa o play asincrono.
                setCapituloAtualPojo(mCapitulos.get(capituloAtual - 1));
            }catch (Throwable t){
                Log.d(TAG, "proximo() - " + t.toString());
                stop();
                isPlaying(false, t.toString(),2);
            }
            Log.d(TAG, "proximo() - capituloAtual: " + capituloAtual);
        }else{
            //escreve no broadcast que a playlist acabou
            isPlaying(serviceStreamingIsRunning, "fimLista",103);
        }
    }

    public void anterior(){
        // Mirrors proximo: at chapter 1 nothing stops and motivo 104 is sent.
        if(capituloAtual > 1){
            try {
                stop();
                initMediaPlayer();
                capituloAtual--;
                String song = mCapitulos.get(capituloAtual - 1).getStreamingURL();
                Uri myUri = Uri.parse(song+".mp3"); // initialize Uri here
                player.setDataSource(this, myUri);
                player.prepareAsync(); //Executa o play asincrono.
                setCapituloAtualPojo(mCapitulos.get(capituloAtual - 1));
            }catch (Throwable t){
                Log.d(TAG, "anterior() - " + t.toString());
                stop();
                isPlaying(false, t.toString(),2);
            }
            Log.d(TAG, "anterior() - capituloAtual: " + capituloAtual);
        }else{
            //escreve no broadcast que está no início da playlist
            isPlaying(serviceStreamingIsRunning, "InioLista",104);
        }
    }


    /**
     * Static, so callers can ask without binding; it returns the flag of the last broadcast.
     */
    public static boolean MPIsPlaying(){
        return serviceStreamingIsRunning;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder hands back this instance, which works only for clients in the same process.
        return meuBinder;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        if (wifiLock != null) {
            wifiLock.release();
        }
        super.onDestroy();
        // Clears the running flag and tells listeners that playback has ended.
        isPlaying(false, null,1);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
    }

    /**
     * The index advances before the check; after the last chapter, or a single stream with no list,
     * it goes back to 1. stop() broadcasts motivo 1 before the 101 or 102 broadcast.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // verificar se é o ultimo capitulo.
        capituloAtual++;
        // stop() runs after the increment, so its motivo 1 broadcast already carries the next
        // index. With 3 chapters, the end of chapter 2 makes the index 3 and play() starts chapter
        // 3, followed by motivo 101. The end of chapter 3 makes it 4, past the size, so it returns
        // to 1 and motivo 102 is sent.
        stop();
        if(mCapitulos != null && capituloAtual <= mCapitulos.size()) {

            setCapituloAtualPojo(mCapitulos.get(capituloAtual - 1));
            // Cleared before play, so motivo 101 reports not playing while preparation runs;
            // onPrepared later sends motivo 1 with true.
            serviceStreamingIsRunning = false;
            play();
            isPlaying(serviceStreamingIsRunning, "onCompletion",101);
        }else{
            //fim da playlist.
            capituloAtual = 1;
            isPlaying(serviceStreamingIsRunning, "onCompletion",102);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The names for what and extra are joined with no separator, e.g. MEDIA_ERROR_UNKNOWN then
        // MEDIA_ERROR_IO gives "MEDIA_ERROR_UNKNOWNMEDIA_ERROR_IO", which is sent as msg with
        // motivo 2.
        StringBuilder sb = new StringBuilder();

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                sb.append("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                sb.append("MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                sb.append("MEDIA_ERROR_UNKNOWN");
                break;
            default:
                sb.append("DESCONHECIDO");
                break;
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                sb.append("MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                sb.append("MEDIA_ERROR_MALFORMEDd");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                sb.append("MEDIA_ERROR_UNSUPPORTED");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                sb.append("MEDIA_ERROR_TIMED_OUT");
                break;
            default:
                sb.append("ERROR_DESCONHECIDO");
                break;
        }
        stop();
        isPlaying(false, sb.toString(),2);
        Log.e(TAG, sb.toString());
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback begins here and not in play(), because prepareAsync finishes in this later
        // callback.
        mediaPlayer.start();
        this.state = PlayerStates.PLAYING;
        ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Sent before the motivo 1 below, so it carries the flag of the previous broadcast rather
        // than true.
        if(PLAYLIST_START){
            isPlaying(serviceStreamingIsRunning, "playlistStart",300);
        }

        if(currentapiVersion == Build.VERSION_CODES.GINGERBREAD_MR1){
        }
        isPlaying(true, null,1);
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Only buffering start and end are broadcast, as motivo 30 with false and 31 with true.
        // Their msg is just the "Media Player onInfo: " prefix, because those cases append
        // nothing; every other code is only logged.
        StringBuilder sb = new StringBuilder();

        sb.append("Media Player onInfo: ");
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                sb.append("MEDIA_INFO_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                sb.append("MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                sb.append("MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.i(TAG, "***** MEDIA_INFO_BUFFERING_START ****");
                isPlaying(false, sb.toString(),30);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.i(TAG, "***** MEDIA_INFO_BUFFERING_END ****");
                isPlaying(true, sb.toString(),31);
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                sb.append("MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                sb.append("MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                sb.append("MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                sb.append("MEDIA_INFO_UNSUPPORTED_SUBTITLE");
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                sb.append("MEDIA_INFO_SUBTITLE_TIMED_OUT");
                break;
            default:
                sb.append("onInfo_DESCONHECIDO");
                break;
        }
        Log.e(TAG, sb.toString());
        // Returning true reports the info as handled.
        return true;
    }

    /**
     * Motivo codes sent in this class: 1 for a plain state change, 2 for a failure with its text
     * in msg, 30 and 31 for buffering, 101 when completion moves to the next chapter, 102 at the
     * end of the list, 103 and 104 when proximo or anterior reach an end, 300 when a single stream
     * is prepared. capituloFim is -1 with no list.
     */
    private void isPlaying(boolean b, String msg, int motivo){
        //manda msg que o media está em reprodução.
        Intent intent = new Intent("status");
        serviceStreamingIsRunning = b;
        intent.putExtra("isPlaying", b);
        intent.putExtra("msg", msg);
        intent.putExtra("motivo", motivo);
        intent.putExtra("capituloAtual", capituloAtual);
        int capituloFim = -1;
        if(mCapitulos != null) capituloFim = mCapitulos.size();
        intent.putExtra("capituloFim",capituloFim);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public class MeuBinderLocal extends Binder {
        public MediaService getService(){
            return MediaService.this;
        }
    }

    /** Constantes de estados de execução **/
    public enum PlayerStates {
        PAUSED, STOPPED, PLAYING;
    }


}
