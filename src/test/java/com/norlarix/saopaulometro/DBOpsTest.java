/*
 * Checks that the first createDataBase puts a database file in place and a later start reuses it,
 * so a saved setting survives.
 */
package com.norlarix.saopaulometro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

public class DBOpsTest extends AppTest {

    @Test
    public void firstStartCopiesTheDatabaseAndLaterStartsKeepIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(context.getDatabasePath("saopaulo").exists());

        DBOps db = new DBOps(context);
        db.createDataBase();
        db.openDataBase();
        // Confirms the opened copy holds the bundled data: 13 lines.
        assertEquals(13, db.fetchLines().size());
        Global.langset = "Português";
        db.saveUserSettings();
        db.close();

        // Reset in memory so only the stored value can bring Português back.
        Global.langset = "Default";
        db = new DBOps(context);
        db.createDataBase();
        db.openDataBase();
        db.getUserSettings();
        db.close();
        assertTrue(context.getDatabasePath("saopaulo").exists());
        assertEquals("Português", Global.langset);
    }
}
