/*
 * Hosts the bottom-navigation screen with three top-level tabs. Before the layout is inflated, it
 * forces the resource locale to Traditional Chinese (Taiwan) or Chinese, depending on a country
 * code. It then finds the NavController and picks the starting tab from the "fragment_flag" intent
 * extra. Finally it wires both the action bar and the BottomNavigationView to that controller, so
 * tab taps and the title follow navigation.
 */
package com.free.jcdjb;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.free.jcdjb.ui.util.LanguageUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be switched before setContentView, or the inflated views would already
        // hold strings resolved in the previous locale.
        initI18();
        setContentView(R.layout.activity_main);


        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.first_tab, R.id.second_tab, R.id.third_tab)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // "log" goes to the second tab, "index" to the first and "user" to the third. Any other
        // non-null value navigates nowhere, which leaves the graph's start destination showing.
        String fragmentFlag = getIntent().getStringExtra("fragment_flag");
        if(fragmentFlag!=null){
            if(fragmentFlag.equals("log")){
                navController.navigate(R.id.second_tab);
            }else if(fragmentFlag.equals("index")){
                navController.navigate(R.id.first_tab);
            }else if(fragmentFlag.equals("user")){
                navController.navigate(R.id.third_tab);
            }
        }else{
            // With no extra at all, for example on a plain launch, the screen opens on the third
            // tab.
            navController.navigate(R.id.third_tab);
        }

        // Setup runs after the navigate call above, so the action bar and bottom bar start out
        // matching whichever tab was chosen.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The country code "TW" selects Locale.TAIWAN, and every other code falls back to
     * Locale.CHINESE. The code calls equals on the country, so LanguageUtil must return a non-null
     * value.
     */
    private void initI18(){
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        String country = LanguageUtil.getCountry(getApplicationContext());
        if(country.equals("TW")){
            config.locale= Locale.TAIWAN;
        }else{
            config.locale= Locale.CHINESE;
        }
        // Writes the changed locale back into this context's Resources, which affects the lookups
        // made afterwards.
        resources.updateConfiguration(config, dm);
    }

}
