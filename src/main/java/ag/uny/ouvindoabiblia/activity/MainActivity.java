/*
 * Hosts the book-list fragment and the player fragment. A book chosen in the list arrives through
 * onLivroSelecionado, is handed to the player with setLivro, and the player panel is made visible.
 * The player fragment in turn calls showPanel and hidePanel through its OnStatePanel callback, and
 * both volume keys are forwarded to it. The fragment and panel are looked up once in onCreate, so
 * the key, selection and panel handlers rely on onCreate having run.
 */
package ag.uny.ouvindoabiblia.activity;

import ag.uny.ouvindoabiblia.R;
import ag.uny.ouvindoabiblia.fragment.Livros;
import ag.uny.ouvindoabiblia.fragment.PlayerFragment;
import ag.uny.ouvindoabiblia.model.Livro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Launcher screen: the book grid, with the player panel below it once a book is playing.
 */
public class MainActivity extends AppCompatActivity implements
        PlayerFragment.OnMediaIsPlaying,
        PlayerFragment.OnStatePanel,
        Livros.OnLivroSelecionado {

    private PlayerFragment playerFragment;
    private View painelPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentPlayer);
        painelPlayer = findViewById(R.id.painelPlayer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player moves the music stream and its slider together.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            playerFragment.myOnKeyDown(keyCode, event);
            // Returning true consumes the key, so the framework's own volume handling does not
            // also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.principal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true so the event goes no further; other items go to the
        // superclass.
        if (item.getItemId() == R.id.action_play_list) {
            startActivity(new Intent(this, PlayListActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLivroSelecionado(Livro livro) {
        playerFragment.setLivro(livro);
        showPanel();
    }

    @Override
    public void showPanel() {
        painelPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePanel() {
        painelPlayer.setVisibility(View.GONE);
    }

    /**
     * Does nothing; this screen reacts only to book selection and panel visibility.
     */
    @Override
    public void mediaIsPlaying() {
    }

    @Override
    public void mediaIsStoped() {
    }
}
