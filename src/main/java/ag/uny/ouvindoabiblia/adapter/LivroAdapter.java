/*
 * Binds a list of Livro items to livro_item rows in a RecyclerView. Rows whose type is "playlist"
 * show fixed string resources instead of a name and chapter count. Every row loads its cover with
 * Glide. The adapter keeps a reference to the caller's list, so changes to it show after the usual
 * notify calls, and a null list counts as empty.
 */
package ag.uny.ouvindoabiblia.adapter;

import ag.uny.ouvindoabiblia.R;
import ag.uny.ouvindoabiblia.model.Livro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class LivroAdapter extends RecyclerView.Adapter<LivroAdapter.VH> {

    private final Context context;
    List<Livro> mlist;

    public LivroAdapter(Context context, List<Livro> itens) {
        this.context = context;
        mlist = itens;
    }

    /**
     * Holds the three views of one row, looked up once when the row is created and reused on each
     * bind.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public TextView livroNome, totalCapitulos;
        public ImageView livroCapa;

        public VH(View itemView) {
            super(itemView);
            livroNome = (TextView) itemView.findViewById(R.id.livroNome);
            totalCapitulos = (TextView) itemView.findViewById(R.id.totalCapitulos);
            livroCapa = (ImageView) itemView.findViewById(R.id.capa);
        }

    }

    @Override
    public LivroAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.livro_item, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int pos) {
        Livro livro = mlist.get(pos);

        // The type is matched exactly and case-sensitively against "playlist".
        if (livro.getTipo().equals("playlist")) {
            holder.livroNome.setText(R.string.play_list_livro_nome);
            holder.totalCapitulos.setText(R.string.play_list_livro_capitulos);
        } else {
            holder.livroNome.setText(livro.getNome());
            // For example, a book with 50 chapters shows "CAPITULOS: 50".
            holder.totalCapitulos.setText("CAPITULOS: " + livro.getTotalCapitulo());
        }

        // Runs for playlist rows too, and replaces whatever cover the recycled holder showed
        // before.
        Glide.with(context)
                .load(livro.getCapa())
                .into(holder.livroCapa);

    }

    @Override
    public int getItemCount() {
        return mlist != null ? mlist.size() : 0;
    }

}
