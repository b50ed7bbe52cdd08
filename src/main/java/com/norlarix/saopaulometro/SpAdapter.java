/*
 * Adapter for lists of line rows that colours each row by the line number found in its line text
 * and, on filter screens, shows an on/off control per line. Global.SpAdapterCallingActivity picks
 * the mode. "FilterLines" shows a ToggleButton tied to Global.lineinclusion and
 * Global.linesExcluded, and "InPlaceFilterLines" shows a CheckBox tied to Global.linefiltration
 * and Global.routesLinesExcl. Any other caller styles row 0 as a heading. Each row's onofftext
 * view carries its include state, which both listeners read and update so that a real change is
 * applied once to the shared Global lists.
 */
package com.norlarix.saopaulometro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

public class SpAdapter extends SimpleAdapter {

    private Context myContext;
    /**
     * Default text colours of the line view, taken from the first row built and reused to undo the
     * white text that may be left on recycled rows.
     */
    ColorStateList textCols;

    public SpAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        myContext = context;
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // SimpleAdapter binds the item map into the views first, so the texts read below belong to
        // this row.
        View thisView = super.getView(position, convertView, parent);

        TextView TV1 = thisView.findViewById(R.id.line);
        TextView TV2 = thisView.findViewById(R.id.fnam);
        TextView TV3 = thisView.findViewById(R.id.tnam);
        TextView TV8 = thisView.findViewById(R.id.onofftext);
        ToggleButton switch1 = thisView.findViewById(R.id.onoff);
        CheckBox checkBox1 = thisView.findViewById(R.id.checkBox);

        if (textCols == null) textCols = TV1.getTextColors();

        // Backgrounds are reset before colouring because a recycled view may still carry the
        // previous row's colour.
        TV1.setBackgroundColor(Color.TRANSPARENT);
        if (position > 0) TV1.setTextColor(myContext.getResources().getColor(R.color.white));
        else TV1.setTextColor(textCols);
        TV2.setBackgroundColor(Color.TRANSPARENT);
        TV3.setBackgroundColor(Color.TRANSPARENT);

        String line = TV1.getText().toString();
        String fn = TV2.getText().toString();
        String tn = TV3.getText().toString();

        if (line.contains("Line 1-") || line.contains("Linha 1-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.a1));
        if (line.contains("Line 2-") || line.contains("Linha 2-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.b1));
        if (line.contains("Line 3-") || line.contains("Linha 3-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.c1));
        if (line.contains("Line 4-") || line.contains("Linha 4-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.d1));
        if (line.contains("Line 5-") || line.contains("Linha 5-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.e1));
        if (line.contains("Line 7-") || line.contains("Linha 7-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.g1));
        if (line.contains("Line 8-") || line.contains("Linha 8-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.h1));
        if (line.contains("Line 9-") || line.contains("Linha 9-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.i1));
        if (line.contains("Line 10-") || line.contains("Linha 10-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.j1));
        if (line.contains("Line 11-") || line.contains("Linha 11-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.k1));
        if (line.contains("Line 12-") || line.contains("Linha 12-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.l1));
        if (line.contains("Line 13-") || line.contains("Linha 13-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.m1));
        if (line.contains("Line 15-") || line.contains("Linha 15-")) TV1.setBackgroundColor(myContext.getResources().getColor(R.color.o1));
        // Row 0 is a heading only outside the two filter screens; on those screens row 0 is styled
        // like any other line.
        if (position == 0 && !Global.SpAdapterCallingActivity.equals("FilterLines") && !Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")){
            TV1.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
            TV1.setTextColor(textCols);
        } else {
            // These three checks do not exclude each other, and the last one that matches sets the
            // text size. Example: line text present with fnam and tnam both empty skips the first
            // check, matches the second (small, white), then the third (medium, white), so the row
            // ends up medium. With line text present and both names filled, only the second check
            // applies and the row is small.
            if (line.equals("") && !fn.equals("")) {
                TV1.setBackgroundColor(myContext.getResources().getColor(R.color.back));
                TV2.setBackgroundColor(myContext.getResources().getColor(R.color.back));
                TV3.setBackgroundColor(myContext.getResources().getColor(R.color.back));

                TV1.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
            }

            if (!line.equals("") && !fn.equals("")) {
                TV1.setTextAppearance(myContext, android.R.style.TextAppearance_Small);
                TV1.setTextColor(myContext.getResources().getColor(R.color.white));
            }

            if (!line.equals("") && tn.equals("")){
                TV1.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
                TV1.setTextColor(myContext.getResources().getColor(R.color.white));
            }
        }

        // onofftext holds the row's include state, "OFF" or anything else meaning on; the listeners
        // below set it on each change. It is the baseline used to tell a real user change from the
        // programmatic setChecked calls.
        String onOffState = TV8.getText().toString();

        // setChecked runs while a recycled view still has its previous listener. That listener
        // reads this row's onofftext, which already matches the new state, so nothing in Global
        // changes.
        if (Global.SpAdapterCallingActivity.equals("FilterLines")) {
            switch1.setVisibility(View.VISIBLE);
            checkBox1.setVisibility(View.GONE);
            if (onOffState.equals("OFF")) switch1.setChecked(false); else switch1.setChecked(true);
        }
        if (Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {
            switch1.setVisibility(View.GONE);
            checkBox1.setVisibility(View.VISIBLE);
            if (onOffState.equals("OFF")) checkBox1.setChecked(false); else checkBox1.setChecked(true);
        }

        // Set in every mode, though only FilterLines shows this toggle. The two fields keep the
        // last values seen, and only the comparison with onofftext decides whether anything is
        // updated.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            String currentonoff = "";
            String wasonoff = "";

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) currentonoff = "ON"; else currentonoff = "OFF";
                View parent = (View)buttonView.getParent();
                // The line key is the fnam text, not the line view. It is compared with the "line"
                // value of each lineinclusion item.
                TextView lcv = parent.findViewById(R.id.fnam);
                String ln = lcv.getText().toString();
                TextView lcv2 = parent.findViewById(R.id.onofftext);
                wasonoff = lcv2.getText().toString();

                // Equal values mean the event came from a setChecked call that matched the stored
                // state, so nothing is updated.
                if (!currentonoff.equals(wasonoff)) {
                    lcv2.setText(currentonoff);

                    // Every item whose "line" matches is updated. The contains checks make sure
                    // linesExcluded gains or loses the name at most once. Example: unchecking a
                    // row whose onofftext is "ON" sets include to "OFF" and changed to "Y", and
                    // adds the name to linesExcluded.
                    if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
                        int len = Global.lineinclusion.size();
                        for (int i = 0; i < len; i++) {
                            HashMap<String, String> lineitems = Global.lineinclusion.get(i);
                            String plinecheck = lineitems.get("line");
                            if (plinecheck.equals(ln)) {
                                lineitems.put("include", currentonoff);
                                lineitems.put("changed", "Y");
                                if (currentonoff.equals("OFF") && !Global.linesExcluded.contains(ln)) {
                                    Global.linesExcluded.add(ln);
                                }
                                if (currentonoff.equals("ON") && Global.linesExcluded.contains(ln)) {
                                    Global.linesExcluded.remove(ln);
                                }
                            }
                        }
                    }

                    // The hint also needs toasts enabled in settings. toastFilterOnce is set only
                    // when the toast is actually shown, so while toasts are off the hint stays
                    // pending.
                    if (Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals("")) {
                        // one-time hint about saving the filter
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.filterToast1) +
                                String.format(myContext.getResources().getString(R.string.filterToast2), myContext.getResources().getString(R.string.filterSave)),
                                Toast.LENGTH_SHORT).show();

                        Global.toastFilterOnce = "done";
                    }
                }
            }
        });

        // Same flow as the toggle listener, but it works on linefiltration and routesLinesExcl and
        // shows no toast.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            String currentonoff = "";
            String wasonoff = "";

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) currentonoff = "ON"; else currentonoff = "OFF";
                View parent = (View)buttonView.getParent();
                TextView lcv = parent.findViewById(R.id.fnam);
                String ln = lcv.getText().toString();
                TextView lcv2 = parent.findViewById(R.id.onofftext);
                wasonoff = lcv2.getText().toString();

                if (!currentonoff.equals(wasonoff)) {
                    lcv2.setText(currentonoff);

                    if (Global.linefiltration != null && Global.linefiltration.size() > 0) {
                        int len = Global.linefiltration.size();

                        for (int i = 0; i < len; i++) {
                            HashMap<String, String> lineitems = Global.linefiltration.get(i);
                            String plinecheck = lineitems.get("line");
                            if (plinecheck.equals(ln)) {
                                lineitems.put("include", currentonoff);
                                lineitems.put("changed","Y");
                                if (currentonoff.equals("OFF") && !Global.routesLinesExcl.contains(ln)) {
                                    Global.routesLinesExcl.add(ln);
                                }
                                if (currentonoff.equals("ON") && Global.routesLinesExcl.contains(ln)) {
                                    Global.routesLinesExcl.remove(ln);
                                }
                            }
                        }
                    }
                }
            }
        });
        return thisView;
    }
}
