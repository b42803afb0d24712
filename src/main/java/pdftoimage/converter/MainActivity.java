/*
 * Hosts a two-tab pager (all files at position 0, generated files at position 1) with search,
 * sort, refresh and open-file actions, and sends a picked PDF through ConverterActivity before
 * showing the result tab. A chooser result arrives under request code 100 and is forwarded to
 * ConverterActivity under code 200. That activity's targetPath is then handed to the
 * generated-files fragment. Launching with the SHOW_RESULT action takes the same result path at
 * startup. Each shown result may load an interstitial behind a blocking progress dialog, and the
 * ad listener keeps the dialog up until at least three seconds after the request.
 */
package pdftoimage.converter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabsAdapter;
import app.viewer.AllFilesFragment;
import app.viewer.GenFilesFragment;
import app.viewer.SortOptionListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    /**
     * Time of the last back press that reached the exit check; a second such press within 1000 ms
     * exits the app.
     */
    public long lastBackPressTime;
    public InterstitialAd interstitialAd;
    /**
     * Created only when an ad show is delayed; onDestroy clears its pending callbacks.
     */
    public Handler handler;
    /**
     * Built lazily in showResultMessage and reused; every ad listener outcome dismisses it,
     * because it cannot be cancelled by the user.
     */
    public ProgressDialog loadingDialog;
    /**
     * Set just before each interstitial load so onAdLoaded can measure how long loading took; zero
     * until the first request.
     */
    public long adRequestTime;
    public boolean listMode = true;
    
    
    public ViewPager viewPager;
    public TabsAdapter pagerAdapter;
    
    public AllFilesFragment allFilesFragment;
    public GenFilesFragment generatedFilesFragment;
    
    public SearchView searchView;
    public AlertDialog sortDialog;
    /**
     * Index into the sort_items array, read from the "sorting" preference (default 3) and used as
     * the dialog's initially checked item.
     */
    public int sortOrder;
    public SharedPreferences preferences;
    
    public MainActivity(){
        this.adRequestTime = 0;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the chooser started by openFileChooser; the picked URI is passed on, and the
        // conversion result comes back under code 200.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            //open ConverterActivity with file data
            Uri fileUri = data.getData();
            Intent intent = new Intent(this, ConverterActivity.class);
            intent.setData(fileUri);
            intent.putExtra("fromMain", true);
            startActivityForResult(intent, 200);
        }
        
        // Setting currentPath before refreshList makes the generated tab list the converter's
        // output folder; page 1 is that tab.
        if(requestCode == 200 && resultCode == Activity.RESULT_OK){
            String targetPath = data.getStringExtra("targetPath");
            
            this.generatedFilesFragment.currentPath = targetPath;
            this.viewPager.setCurrentItem(1);
            this.generatedFilesFragment.refreshList();
            showResultMessage();
        }
    }
    
    @Override
    public void onBackPressed(){
        int page = this.viewPager.getCurrentItem();
        // The current page's handleBackPressed result gates the exit logic; only true reaches the
        // double-press check.
        boolean exit = this.pagerAdapter.getPage(page).handleBackPressed();
        if(exit){
            // Example: a press at t=5000 shows the toast and stores 5000; a press at 5800 passes
            // 5000+1000 > 5800 and exits, while one at 6200 only shows the toast again.
            if(this.lastBackPressTime + 1000 > System.currentTimeMillis()){
                AppExit.exit();
            }else{
                Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT).show();
            }
            // Updated on every exit-eligible press, so each toast restarts the one-second window.
            this.lastBackPressTime = System.currentTimeMillis();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.sortOrder = this.preferences.getInt("sorting", 3);
        String[] sortingItems = getResources().getStringArray(R.array.sort_items);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.dialog_title_sort_by);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, R.layout.dialog_sorting, sortingItems);
        int selected = this.sortOrder;
        DialogInterface.OnClickListener listener = new SortOptionListener(this);
        dialogBuilder.setSingleChoiceItems(listAdapter, selected, listener);
        this.sortDialog = dialogBuilder.create();
        
        Intent intent = getIntent();
        String action = intent.getAction();
        // Stays null unless launched with SHOW_RESULT, and is passed to the generated fragment as
        // initialPath either way.
        String initialPath = null;
        if(action != null){
            if("SHOW_RESULT".equals(action)){
                initialPath = intent.getStringExtra("targetPath");
            }
        }
        
        // On recreation the fragment manager brings back the old fragments; removing them leaves
        // the two new instances below as the ones the fields and adapter use.
        if(savedInstanceState != null){
            //remove all the fragments
            androidx.fragment.app.FragmentManager fragmentSupportManager = getSupportFragmentManager();
            List<Fragment> managedFragments = fragmentSupportManager.getFragments();
            if(managedFragments.size() > 0){
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentSupportManager.beginTransaction();
                
                for(Fragment f : managedFragments){
                    fragmentTransaction.remove(f);
                }
                fragmentTransaction.commit();
            }
        }
        
        TabLayout tabs = (TabLayout)findViewById(R.id.tabs);
        this.viewPager = (ViewPager)findViewById(R.id.view_pager);
        // With only two pages, a limit of 2 keeps both fragments alive, so the fields stay usable
        // whichever tab is shown.
        this.viewPager.setOffscreenPageLimit(2);//does not destroy the view
        
        this.allFilesFragment = new AllFilesFragment();
        this.generatedFilesFragment = new GenFilesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("initialPath", initialPath);
        this.generatedFilesFragment.setArguments(arguments);
        
        this.pagerAdapter = new TabsAdapter(getSupportFragmentManager());
        this.pagerAdapter.addPage(this.allFilesFragment, getString(R.string.title_all_files));
        // The order of addPage sets the positions; the page numbers 0 and 1 used throughout this
        // class depend on it.
        this.pagerAdapter.addPage(this.generatedFilesFragment, getString(R.string.title_generated_files));
        
        this.viewPager.setAdapter(this.pagerAdapter);
        tabs.setupWithViewPager(this.viewPager);
        
        //setup the listener for when tab is changed
        //used to close the action mode
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab){
                if(tab != null){
                    int p = tab.getPosition();
                    //end action mode on parent fragment
                    MainActivity.this.pagerAdapter.getPage(p).finishActionMode();
                }
            }
            
            @Override
            public void onTabUnselected(TabLayout.Tab tab){}
            @Override
            public void onTabReselected(TabLayout.Tab tab){}
        };
        
        tabs.addOnTabSelectedListener(tabSelectedListener);
        
        // Configured once here but loaded only from showResultMessage.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdListener adListener = new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError error){
                // Dismissing on failure and on close keeps the non-cancelable dialog from staying
                // on screen.
                MainActivity.this.loadingDialog.dismiss();
            }
            
            @Override
            public void onAdClosed(){
                MainActivity.this.loadingDialog.dismiss();
            }
            
            @Override
            public void onAdLoaded(){
                //find out the passed time from request
                long current = System.currentTimeMillis();
                long diff = current - MainActivity.this.adRequestTime;
                long diffSec = TimeUnit.MILLISECONDS.toSeconds(diff);
                // Example: a load 1400 ms after the request gives diffSec 1 (truncated), so the
                // show is delayed (3-1)*1000 = 2000 ms, about 3.4 s after the request; truncation
                // can push the wait past 3 s by under a second.
                if(diffSec < 3){//has not been 3 seconds
                    // Each delayed show replaces the field, so onDestroy only clears the latest
                    // handler.
                    MainActivity.this.handler = new Handler();
                    MainActivity.this.handler.postDelayed(new Runnable(){
                        public void run(){
                            MainActivity.this.loadingDialog.dismiss();
                            MainActivity.this.interstitialAd.show();
                        }
                    }, (3 - diffSec) * 1000);//this is time from now in milliseconds
                }else{//has been more than 3 seconds
                    //show ad, do not delay
                    MainActivity.this.loadingDialog.dismiss();
                    MainActivity.this.interstitialAd.show();
                }
            }
        };
        this.interstitialAd.setAdListener(adListener);
        
        AdView adView = (AdView)findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads on its own, separately from the interstitial.
        adView.loadAd(adRequest);
        
        // This runs after the interstitial and its listener exist, because showResultMessage may
        // start loading it.
        if(action != null){
            if("SHOW_RESULT".equals(action)){
                this.viewPager.setCurrentItem(1);
                showResultMessage();
            }
        }
    }
    
    public final void showResultMessage(){
        Toast.makeText(this, R.string.result_message_success, Toast.LENGTH_SHORT).show();
        Random random = new Random();
        // nextInt(3)+1 gives 1, 2 or 3 with equal chance, so about one result in three triggers an
        // ad.
        int roll = random.nextInt(3) + 1;
        if(roll == 3){//show ad
            if(this.loadingDialog == null){
                this.loadingDialog = new ProgressDialog(this);
                this.loadingDialog.setMessage(getString(R.string.message_loading_ad));
                this.loadingDialog.setCancelable(false);
                this.loadingDialog.setIndeterminate(true);
            }
            this.loadingDialog.show();
            // The timestamp is taken before loadAd so onAdLoaded measures from the request itself.
            this.adRequestTime = System.currentTimeMillis();
            AdRequest adRequest = new AdRequest.Builder().build();
            this.interstitialAd.loadAd(adRequest);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        
        //setup the search view
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Kept in a field so a submit on the generated tab can collapse it.
        this.searchView = (SearchView) searchItem.getActionView();
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                int page = MainActivity.this.viewPager.getCurrentItem();
                if(page == 0){//in the all files section
                    MainActivity.this.allFilesFragment.searchQuery(query);
                }
                
                // The generated tab has no search handling here, so a submit there only closes the
                // search view.
                if(page == 1){
                    //close the search view
                    MainActivity.this.searchView.onActionViewCollapsed();
                }
                
                return true;
            }
            
            @Override
            public boolean onQueryTextChange(String newText) {
                int page = MainActivity.this.viewPager.getCurrentItem();
                if(page == 0){//in the all files section
                    MainActivity.this.allFilesFragment.searchQuery(newText);
                }
                // On the all-files tab, filtering runs on every text change, not only on submit.
                return false;
            }
        });
        
        return true;
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(this.handler != null){
            // A null token removes all callbacks and messages, so a pending ad show cannot run
            // after destroy.
            this.handler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.item_open_file:{
                openFileChooser();
                break;
            }
            
            case R.id.item_refresh:{
                int page = this.viewPager.getCurrentItem();
                if(page == 0){
                    this.allFilesFragment.loadFiles();
                }else{
                    if(page == 1){
                        this.generatedFilesFragment.refreshList();
                    }
                }
                break;
            }
            
            case R.id.item_sort:{
                this.sortDialog.show();
                break;
            }
            
            case R.id.exit:{
                finish();
                break;
            }
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // An empty result array, as when the request is interrupted, counts as a denial and closes
        // the activity; a grant reloads both lists.
        if(requestCode == 150){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //Permission granted, reload the file lists
                this.allFilesFragment.loadFiles();
                this.generatedFilesFragment.refreshList();
            }else{
                finish();
            }
        }
    }
    
    public void openFileChooser(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        
        int v = android.os.Build.VERSION.SDK_INT;
        // Both branches filter to application/pdf; from API 19 the MIME type list is also given as
        // EXTRA_MIME_TYPES.
        if(v < android.os.Build.VERSION_CODES.KITKAT){
            intent.setType("application/pdf");
        }else{//19 or above api
            intent.setType("application/pdf");
            String[] mimeTypes = {"application/pdf"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        // The picked document returns to onActivityResult under code 100.
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), 100);
    }
    
}
