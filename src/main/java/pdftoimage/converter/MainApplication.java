/*
 * Sets process-wide options before any activity runs. A static block turns on vector drawables
 * from resources, and onCreate applies a Mobile Ads request configuration with an empty
 * test-device list, then initializes the ads SDK with a listener that ignores the completion
 * status.
 */
package pdftoimage.converter;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
    //static code here
    static{
        // The static block runs when the class loads, before onCreate and before any activity
        // inflates vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    
    public MainApplication(){
        super();
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        List<String> testDevices = new ArrayList<>();
        // The configuration is applied before initialize so that it covers the first ad requests.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDevices)
                .build();
        //set the request configuration
        MobileAds.setRequestConfiguration(configuration);
        
        //init listener
        OnInitializationCompleteListener onInit = new OnInitializationCompleteListener(){
            // Nothing waits on this callback; ads are requested without checking the
            // initialization status.
            @Override
            public void onInitializationComplete(InitializationStatus p){
            }
        };
        
        //initialize the sdk
        MobileAds.initialize(this, onInit);
    }
}
