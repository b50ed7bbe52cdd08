/*
 * Lists one switch row per line from Global.lineinclusion and, when Save is pressed, writes the
 * changes through DBOps and closes the screen.
 */
package com.norlarix.saopaulometro;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;

/**
 * Switches lines on and off for searches. SpAdapter applies a switch to Global.linesExcluded at
 * once; Save stores the changed lines.
 */
public class FilterLines extends AppCompatActivity {

    DBOps db = new DBOps(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filterlines);

        // Set before the adapter is made; RouteList writes its own values into this shared field,
        // so each screen marks itself as the caller.
        Global.SpAdapterCallingActivity = "FilterLines";
        ListView filterList = findViewById(R.id.filterList);
        filterList.setAdapter(new SpAdapter(this, Global.lineinclusion, R.layout.listrow,
                new String[] {"linename", "line", "branch", "include"}, new int[] {R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext}));
    }

    public void saveFilter(View view) {
        try {
            db.openDataBase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Writing comes after opening and before close, and finish follows, so the screen leaves
        // only once the changes are stored.
        db.updateLineInclusion();
        db.close();
        finish();
    }
}
