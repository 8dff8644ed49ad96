/*
 * Shows the book catalogue in a two-column grid. Creating the view shows a progress bar and queues
 * a Volley GET for the catalogue URL on the AppController queue. The response, a JSON array, is
 * turned into a Livro list that backs a LivroAdapter. Each bound item passes a tap to the host
 * activity through OnLivroSelecionado, so the activity hosting this fragment must implement that
 * interface, or the cast in the click listener throws ClassCastException. Both listeners hide the
 * progress bar, and failures are only logged.
 */
package ag.uny.ouvindoabiblia.fragment;

import ag.uny.ouvindoabiblia.AppController;
import ag.uny.ouvindoabiblia.R;
import ag.uny.ouvindoabiblia.adapter.LivroAdapter;
import ag.uny.ouvindoabiblia.model.Livro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Livros extends Fragment {
    /**
     * Built from AppController's simple name, so these log lines share one tag with MediaService,
     * which builds its TAG the same way.
     */
    public static final String TAG = AppController.class.getSimpleName();

    private ProgressBar requestLoading;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    // The host activity receives the book a user taps.
    public interface OnLivroSelecionado {
        void onLivroSelecionado(Livro livro);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_livros, container, false);

        requestLoading = (ProgressBar) v.findViewById(R.id.requestLoading);

        // Recycler View
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewLivros);
        mRecyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, which is why the field type accepts it;
        // the 2 is the span count.
        mLayoutManager = new GridLayoutManager(getActivity(), 2); //Define 2 colunas
        // Aplica o Layout Manager ao RecyclerView
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Runs on every onCreateView, so a recreated view sends a new request; "getLivros" is the
        // tag the request is queued under.
        httpRequestGetLivros(getString(R.string.url_catalogo), "getLivros");

        return v;
    }

    private void httpRequestGetLivros(String url, String tag_json_obj) {
        requestLoading.setVisibility(View.VISIBLE);
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the spinner also goes away when the JSON turns
                        // out to be invalid.
                        requestLoading.setVisibility(View.GONE);
                        try {
                            final List<Livro> livros = new ArrayList<>();
                            JSONArray itens = new JSONArray(response);
                            for (int i = 0; i < itens.length(); i++) {
                                JSONObject item = itens.getJSONObject(i);
                                // All five keys are required, with "traks" spelled as read here. A
                                // missing key or a non-integer totalCapitulo throws JSONException,
                                // which drops the whole list, so no adapter is set and the grid
                                // stays empty.
                                livros.add(new Livro(item.getString("nome"), item.getInt("totalCapitulo"),
                                        item.getString("capa"), item.getString("traks"), item.getString("tipo")));
                            }
                            mRecyclerView.setAdapter(new LivroAdapter(getActivity(), livros) {
                                @Override
                                public void onBindViewHolder(VH holder, final int pos) {
                                    // Holders are recycled, so the listener is replaced on each
                                    // bind and pos always points at the item just bound in the
                                    // same final list the adapter was built with.
                                    super.onBindViewHolder(holder, pos);
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ((OnLivroSelecionado) getActivity()).onLivroSelecionado(livros.get(pos));
                                        }
                                    });
                                }
                            });
                        } catch (JSONException e) {
                            // Parse errors are only logged; the user sees an empty grid with the
                            // bar already hidden.
                            Log.d(TAG, "onResponse: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestLoading.setVisibility(View.GONE);
                // Only logged, with no retry, so the grid stays empty.
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(getRequest, tag_json_obj);
    }
}
