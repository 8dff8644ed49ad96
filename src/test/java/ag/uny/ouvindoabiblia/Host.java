/*
 * A JUnit rule that prepares each Robolectric test. before() starts a local Python static file
 * server on port 8089, or reuses one already listening. It then reads the catalog and every
 * chapter list, registers each audio address and its length with ShadowMediaPlayer, builds a real
 * MediaService and registers its binder for bindService. Tests open screens through open or
 * launch, which record each controller so that after() can destroy them all. waitUntil drives the
 * main looper while HTTP replies arrive on other threads.
 */
package ag.uny.ouvindoabiblia;

import static org.robolectric.Shadows.shadowOf;

import ag.uny.ouvindoabiblia.activity.MainActivity;
import ag.uny.ouvindoabiblia.service.MediaService;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a run under Robolectric, which the device would otherwise do: the backend
 * stand-in, the audio output (ShadowMediaPlayer plays only the sources it is told of) and the
 * service binding (Robolectric hands a bound activity only a binder that it was given).
 */
public final class Host extends ExternalResource {

    /**
     * The port here must match the one that startBackend serves and answers() probes.
     */
    public static final String BACKEND = "http://localhost:8089/";
    /** The stream that PlayListActivity plays. */
    public static final String RADIO = "http://radio.example:8235";

    /**
     * Static so that one server outlives a single test. It is null when this run reuses a server
     * that is already listening, and after stopBackend, so only a server this JVM started is ever
     * destroyed.
     */
    private static Process server;

    public MediaService service;
    public MainActivity main;
    /**
     * Controllers in the order they were opened; whilePaused treats index 0 as the main screen.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Starts the backend stand-in, tells the player of its sources and binds a real MediaService. */
    @Override
    protected void before() throws Exception {
        startBackend();
        JSONArray catalogo = new JSONArray(get(BACKEND + "catalogo.json"));
        for (int i = 0; i < catalogo.length(); i++) {
            JSONObject livro = catalogo.getJSONObject(i);
            // A vod entry points to a chapter list. Each chapter is registered under its streaming
            // address plus ".mp3", with duracao turned from seconds to milliseconds; for example,
            // 312.0 becomes 312000.
            if (livro.getString("tipo").equals("vod")) {
                JSONArray capitulos = new JSONArray(get(livro.getString("traks")));
                for (int c = 0; c < capitulos.length(); c++) {
                    JSONObject capitulo = capitulos.getJSONObject(c);
                    addSource(capitulo.getString("streamingURL") + ".mp3", (int) (capitulo.getDouble("duracao") * 1000));
                }
            } else {
                // Any other type is the live stream, whose traks is itself the address. It gets a
                // one-hour length, so it does not end unless a test forces completion.
                addSource(livro.getString("traks"), 3600 * 1000);
            }
        }
        addSource(RADIO, 3600 * 1000);

        Application app = RuntimeEnvironment.getApplication();
        // This single instance is handed to every screen that binds, so tests can inspect
        // host.service directly.
        service = Robolectric.buildService(MediaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaService.class), service.onBind(null));
    }

    /** Opens a screen as the system would, resumed. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned screen is
        // resumed and attached.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Launches the main activity and waits for the book grid to fill. */
    public MainActivity launch() {
        main = open(MainActivity.class, null);
        final RecyclerView grid = main.findViewById(R.id.recyclerViewLivros);
        // Children appear only after the catalog reply has been delivered on the main looper.
        waitUntil(() -> grid.getChildCount() > 0);
        return main;
    }

    /** The grid's row at the given position, bound as the grid binds it. */
    public View row(int position) {
        RecyclerView grid = main.findViewById(R.id.recyclerViewLivros);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Binds a fresh holder instead of reading the RecyclerView's children, so rows that are
        // off screen or not yet laid out can still be read and clicked.
        RecyclerView.ViewHolder row = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    public void tap(int position) {
        row(position).performClick();
    }

    /** Runs the step while the main screen is paused, as when the screen is off, then resumes it. */
    public void whilePaused(Runnable step) {
        ActivityController<? extends Activity> controller = opened.get(0);
        controller.pause().stop();
        step.run();
        controller.restart().resume();
        // An always-true condition just idles the main looper once, which runs whatever resuming
        // posted.
        waitUntil(() -> true);
    }

    /** Closes every screen, so that none hears the next test's broadcasts. */
    @Override
    protected void after() {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** A source that prepares at once and plays for the given time. */
    private static void addSource(String url, int duracaoMs) {
        // The second MediaInfo argument is a preparation delay of zero, so preparation completes
        // as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duracaoMs, 0));
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // Ten-second deadline. Each pass idles the looper, checks the condition, then sleeps 20 ms
        // so other threads can deliver their results.
        long fim = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Asserts that the service's player has the given source. */
    public void assertPlaying(String url) {
        Assert.assertEquals(DataSource.toDataSource(url), shadowOf(service.getMediaPlay()).getDataSource());
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** Python's static file server over stubs/backend, unless one already answers. */
    private static void startBackend() throws Exception {
        if (answers()) {
            return;
        }
        // Output is discarded so the child never blocks on a full pipe; the directory path is
        // relative to the working directory of the test run.
        server = new ProcessBuilder("python3", "-m", "http.server", "8089",
                "--bind", "127.0.0.1", "--directory", "stubs/backend")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The hook stops the server when the JVM exits, because after() leaves it running for
        // later tests.
        Runtime.getRuntime().addShutdownHook(new Thread(Host::stopBackend));
        // Polls up to 100 times at 100 ms, about ten seconds, and falls through without error if
        // nothing answers; later requests then fail.
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    /** Stops the backend stand-in that this run started, so that requests to it fail. */
    public static void stopBackend() {
        if (server != null) {
            server.destroy();
            try {
                // Waiting for the process to exit ensures the port is closed before the caller
                // goes on, so the next request fails instead of racing the shutdown.
                server.waitFor();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            server = null;
        }
    }

    private static boolean answers() {
        // A successful TCP connect is taken to mean a server is live; nothing is sent.
        try (Socket socket = new Socket("127.0.0.1", 8089)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
