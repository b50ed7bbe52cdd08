/*
 * Filterable adapter for station rows shown in the listrowd layout. Each row is a map with a
 * "name", one text per line key from "a" to "o", and an optional "live" flag. The adapter keeps
 * the full list and a current filtered list, and getCount, getItem and getView all read the
 * filtered one. The Filter replaces the filtered list with the rows whose names contain the query,
 * or with the full list for an empty query, and then refreshes the view.
 */
package com.norlarix.saopaulometro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpLineAdapter extends SimpleAdapter implements Filterable {

    private Context myContext;
    /**
     * Both fields start as the same list passed in. Filtering swaps FilteredList for a new list or
     * for OriginalList and never edits either list.
     */
    private ArrayList<HashMap<String, String>> OriginalList = null;
    private ArrayList<HashMap<String, String>> FilteredList;
    private LayoutInflater mInflater;
    ColorStateList textCols;
    // One Filter for the adapter, so a new query cancels a pending one and results arrive in order.
    private Filter mFilter;

    public SpLineAdapter(Context context, ArrayList<HashMap<String, String>> items, int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        myContext = context;
        OriginalList = items;
        FilteredList = items;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return FilteredList.size();
    }

    public Object getItem(int position) {
        return FilteredList.get(position);
    }

    /**
     * Ids are positions in the current filtered list, so the same station can get a different id
     * after filtering.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.listrowd, null);
        }

        TextView TV0 = v.findViewById(R.id.nam);

        TextView TV1 = v.findViewById(R.id.a1);
        TextView TV2 = v.findViewById(R.id.b1);
        TextView TV3 = v.findViewById(R.id.c1);
        TextView TV4 = v.findViewById(R.id.d1);
        TextView TV5 = v.findViewById(R.id.e1);
        TextView TV7 = v.findViewById(R.id.g1);
        TextView TV8 = v.findViewById(R.id.h1);
        TextView TV9 = v.findViewById(R.id.i1);
        TextView TV10 = v.findViewById(R.id.j1);
        TextView TV11 = v.findViewById(R.id.k1);
        TextView TV12 = v.findViewById(R.id.l1);
        TextView TV13 = v.findViewById(R.id.m1);
        TextView TV14 = v.findViewById(R.id.o1);

        // Captured once from the first row, then used to restore the name colour on every row.
        if (textCols == null) textCols = TV0.getTextColors();

        HashMap<String, String> spitem = FilteredList.get(position);

        TV0.setText(spitem.get("name"));
        TV1.setText(spitem.get("a"));
        TV2.setText(spitem.get("b"));
        TV3.setText(spitem.get("c"));
        TV4.setText(spitem.get("d"));
        TV5.setText(spitem.get("e"));
        TV7.setText(spitem.get("g"));
        TV8.setText(spitem.get("h"));
        TV9.setText(spitem.get("i"));
        TV10.setText(spitem.get("j"));
        TV11.setText(spitem.get("k"));
        TV12.setText(spitem.get("l"));
        TV13.setText(spitem.get("m"));
        TV14.setText(spitem.get("o"));

        // Reset on every call so that a recycled row that was greyed does not stay grey.
        TV0.setTextColor(textCols);

        String livecheck = spitem.get("live");
        // Only "N" greys the name; a missing "live" key keeps the default colour.
        if (livecheck != null && livecheck.equals("N")) TV0.setTextColor(Color.LTGRAY);

        return v;
    }

    public Filter getFilter() {
        if (mFilter == null) mFilter = new Filter() {
            // Runs on the Filter's worker thread and only reads OriginalList, building a separate
            // result list.
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                ArrayList<HashMap<String, String>> ResultItems = new ArrayList<>();

                // A null or empty query returns the full list itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    oReturn.values = OriginalList;
                    oReturn.count = OriginalList.size();
                } else {
                    int myCount = OriginalList.size();

                    for (int i = 0; i < myCount; i++) {
                        HashMap<String, String> p = OriginalList.get(i);
                        // Every row needs a "name", because toLowerCase is called on it for any
                        // non-empty query.
                        String sname = p.get("name");

                        // Name and query are both lower-cased, so "sé" and "Sé" both match "Sé".
                        if (sname.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            ResultItems.add(p);
                        }
                    }

                    oReturn.values = ResultItems;
                    oReturn.count = ResultItems.size();
                }
                return oReturn;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so swapping the list and notifying here keeps getCount
                // and getView in step with each other.
                FilteredList = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
        return mFilter;
    }
}
