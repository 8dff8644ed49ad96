/*
 * Shows the signed-in profile kept in shared preferences, a sign-out button, and a switch for push
 * notifications. Name, email and photo URL are read once in onCreate; name and email have fixed
 * defaults, and the photo is loaded only when a URL is stored. The switch state is kept in
 * preferences as "S" or "N". The activity binds to MediaService through the application context so
 * that sign-out can stop playback, and it unbinds in onDestroy.
 */
package ag.uny.ouvindoabiblia.activity;

import ag.uny.ouvindoabiblia.AppController;
import ag.uny.ouvindoabiblia.R;
import ag.uny.ouvindoabiblia.service.MediaService;
import ag.uny.ouvindoabiblia.util.SharedPreferencesUtil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsActivity extends AppCompatActivity {

    public static final String TAG = AppController.class.getSimpleName();
    private AppCompatTextView nome, email;
    private CircleImageView profileImage;
    private AppCompatButton btnSair;
    private SwitchCompat notificacao;
    /**
     * Null until the binding completes; sign-out only uses it when set.
     */
    private MediaService meuService;

    /**
     * Binder que constroi o servico a partir do ServiceConnection
     */
    private ServiceConnection conexao = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast expects MediaService's MeuBinderLocal; any other binder type throws
            // ClassCastException.
            MediaService.MeuBinderLocal myLocalBinder = (MediaService.MeuBinderLocal) service;
            meuService = myLocalBinder.getService();
        }
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        nome = (AppCompatTextView) findViewById(R.id.perfilNome);
        email = (AppCompatTextView) findViewById(R.id.perfilEmail);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        btnSair = (AppCompatButton) findViewById(R.id.btnsair);
        notificacao = (SwitchCompat) findViewById(R.id.switch1);

        // nome, email e foto
        final String nomeText = SharedPreferencesUtil.readPreferences(this, "ag.uny.ouvindoabiblia.util.NOME", "Ouvindo a Bíblia");
        final String emailText = SharedPreferencesUtil.readPreferences(this, "ag.uny.ouvindoabiblia.util.EMAIL", "contato@empresa.example");
        String fotoUrl = SharedPreferencesUtil.readPreferences(this, "ag.uny.ouvindoabiblia.util.FOTO", null);

        // Without a stored URL, Glide is skipped and the layout's own image stays in place.
        if (fotoUrl != null) {
            // foto do usuario
            Glide.with(this)
                    .load(fotoUrl)
                    .centerCrop()
                    .crossFade()
                    .into(profileImage);
        }

        nome.setText(nomeText);
        email.setText(emailText);

        btnSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out runs on every tap. Playback stops and the screen closes only once the
                // service is bound; before that, the activity stays open after signing out.
                FirebaseAuth.getInstance().signOut();
                if (meuService != null) {
                    meuService.stop();
                    finish();
                }
            }
        });

        // recebe ou nao notificacoes push
        notificacao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                // This listener writes only "S" for on and "N" for off.
                if (bChecked) {
                    SharedPreferencesUtil.savePreferences(SettingsActivity.this, "ag.uny.ouvindoabiblia.util.NOTIFICACAO_RECEBER", "S");
                } else {
                    SharedPreferencesUtil.savePreferences(SettingsActivity.this, "ag.uny.ouvindoabiblia.util.NOTIFICACAO_RECEBER", "N");
                }
            }
        });

        // decide sobre notificacao
        String recebenotificacao = SharedPreferencesUtil.readPreferences(SettingsActivity.this, "ag.uny.ouvindoabiblia.util.NOTIFICACAO_RECEBER", "N");
        // Any value other than "S" counts as off, including the default "N" for a missing key. The
        // listener is already attached, so if setChecked changes the switch, it writes back the
        // same value just read.
        if (recebenotificacao.equals("S")) {
            notificacao.setChecked(true);
        } else {
            notificacao.setChecked(false);
        }

        Intent intent = new Intent(this, MediaService.class);
        // BIND_AUTO_CREATE creates the service if needed; meuService is set later, asynchronously.
        getApplicationContext().bindService(intent, conexao, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Uses the same application context that bindService used; unbinding from another context
        // throws.
        getApplicationContext().unbindService(conexao);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back; the item still goes on to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
