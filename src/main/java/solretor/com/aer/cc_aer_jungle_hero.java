/*
 * Shows PLATFORMS as a plain list; tapping a row starts the activity at the same index in PLAYERS.
 * platformOf reads the same pairing backwards, from a player's class to its name. The two arrays
 * are matched only by position, so they must keep the same length and order, and a new platform
 * goes into both at the same index.
 */
package solretor.com.aer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen: lists the platforms and opens the player of the one picked.
 */
public class cc_aer_jungle_hero extends AppCompatActivity {

    /**
     * Display names; index i pairs with PLAYERS[i], and the tests also insert each name as a
     * Platform value in the database rows.
     */
    static final String[] PLATFORMS = {
            "Terra Nigra",
            "Terra Aquae",
            "Via Auri",
            "Sancta Aqua",
            "Vox Umbrae II",
            "Ingolstadt Etappe",
            "Landshut Etappe",
            "Kempten Etappe",
            "Rosenheim Etappe",
            "Oculus Viridis",
            "Omnium Sanctorum",
            "Mons Alba",
            "Altus Castrum II",
            "Via Alpina III",
            "Castrum Aquae",
            "Aqua Cataracta",
            "Bayreuth Etappe",
            "Erlangen Etappe",
            "Spatium Aeris II",
            "Sancta Silva",
    };
    static final Class<?>[] PLAYERS = {
            cc_aer_terra_nigra.class,
            cc_aer_terra_aquae.class,
            cc_aer_via_auri.class,
            cc_aer_sancta_aqua.class,
            cc_aer_vox_umbrae_2.class,
            cc_aer_ingolstadt_etappe.class,
            cc_aer_landshut_etappe.class,
            cc_aer_kempten_etappe.class,
            cc_aer_rosenheim_etappe.class,
            cc_aer_oculus_viridis.class,
            cc_aer_omnium_sanctorum.class,
            cc_aer_mons_alba.class,
            cc_aer_altus_castrum_2.class,
            cc_aer_via_alpina_3.class,
            cc_aer_castrum_aquae.class,
            cc_aer_aqua_cataracta.class,
            cc_aer_bayreuth_etappe.class,
            cc_aer_erlangen_etappe.class,
            cc_aer_spatium_aeris_2.class,
            cc_aer_sancta_silva.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView platforms = new ListView(this);
        platforms.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, PLATFORMS));
        // position is the tapped row, e.g. row 0 starts cc_aer_terra_nigra for Terra Nigra.
        platforms.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, PLAYERS[position])));
        setContentView(platforms);
    }

    /** The platform name a player passes as FROM_ACTIVITY. */
    public static String platformOf(Activity player) {
        // Compares exact classes, so a subclass of a player is not matched; an activity not in
        // PLAYERS gives null.
        for (int i = 0; i < PLAYERS.length; i++) {
            if (PLAYERS[i] == player.getClass()) {
                return PLATFORMS[i];
            }
        }
        return null;
    }
}
