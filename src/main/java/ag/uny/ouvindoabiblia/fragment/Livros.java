package ag.uny.ouvindoabiblia.fragment;

import ag.uny.ouvindoabiblia.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class Livros extends Fragment {

    private ProgressBar requestLoading;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // passing true would add it to the container twice.
        View v = inflater.inflate(R.layout.fragment_livros, container, false);

        requestLoading = (ProgressBar) v.findViewById(R.id.requestLoading);

        // Recycler View
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewLivros);
        // Item changes never resize the RecyclerView itself, so it can skip relayout of its own
        // bounds when adapter content changes.
        mRecyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so it fits the field's type.
        mLayoutManager = new GridLayoutManager(getActivity(), 2); //Define 2 colunas
        // Aplica o Layout Manager ao RecyclerView
        mRecyclerView.setLayoutManager(mLayoutManager);

        return v;
    }
}
