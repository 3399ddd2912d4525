package com.mellelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ua.com.eva_integrator.app.R;

/**
 * Base of the report screens: the host callback, the sort kind, the search box (menu item ac_search) and
 * the filters the host hands back. A search (typed or set) filters, then keeps the current sort.
 */
public abstract class FrgReportBase extends Fragment {
    public enum SortType { NameAZ, NameZA, Index09, Index90 }

    /** The host: onRequest(104, filters) opens the filter screen, whose list comes back to applyFilters. */
    public interface Callback {
        void onRequest(int requestCode, Bundle data);
    }

    protected Callback callback;
    private SortType sortType = SortType.NameAZ;
    private String query = "";
    private SearchView searchView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Callback) callback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("ARG.query", "");
            sortType = (SortType) savedInstanceState.getSerializable("ARG.sort");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ARG.query", query);
        outState.putSerializable("ARG.sort", sortType);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        MenuItem item = menu.findItem(R.id.ac_search);
        searchView = item == null ? null : (SearchView) item.getActionView();
        if (searchView == null) return;
        searchView.setQuery(query, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) { return true; }

            @Override
            public boolean onQueryTextChange(String q) {
                if (!q.equals(query)) search(q);
                return true;
            }
        });
    }

    public SortType getSortType() { return sortType; }

    public void applySort(SortType sortType) { this.sortType = sortType; }

    public String getQuery() { return query; }

    public void filterBySearch(String query) { this.query = query == null ? "" : query; }

    /** Shows the query in the search box; submit runs the search. */
    public void setQuery(String query, boolean submit) {
        if (submit) search(query);
        else this.query = query;
        if (searchView != null && !searchView.getQuery().toString().equals(this.query)) searchView.setQuery(this.query, false);
    }

    private void search(String q) {
        filterBySearch(q);
        applySort(sortType);
    }

    /** The filters the filter screen returned (null keeps the current ones). */
    public abstract void applyFilters(ArrayList filters);
}
