/*
 * Loads one native ad from an ad server, builds its Android views, shows and hides them over the
 * app's root layout, and reports clicks through tracking URLs. fetchAd is the entry point: it
 * posts device parameters, parses the "nativeAd" JSON, stores the beacon URLs and ad-choice link,
 * starts a background download of icon and image files for the listener, and calls buildView to
 * inflate the views. buildView must run before displayAd or setBounds, which only act on the
 * adView, container and ctaButton fields it fills. Clicks open the action URL, fire click beacons
 * once per instance and notify AdManager; onHidden detaches the view again.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSideNativeAd extends NativeAd {

    /**
     * Static, so every instance shares these two files; the latest download thread overwrites
     * them.
     */
    public static File imageFile;
    public static File iconFile;
    public RelativeLayout adView;
    public RelativeLayout container;
    public Button ctaButton;
    /**
     * Full-screen size read once at construction; setBounds reuses this same object for adView
     * each time.
     */
    public final android.widget.RelativeLayout.LayoutParams defaultLayoutParams = new android.widget.RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    /**
     * Stays empty unless the server response holds both "adChoiceIcon" and "adChoiceLink".
     */
    public String adChoiceLink = "";
    public String[] impressionBeacons = null;
    public String[] clickBeacons = null;

    /**
     * Returns the value just assigned, so a call can store and use the file in one expression.
     */
    public static File setImageFile(File imageFile) {
        return ServerSideNativeAd.imageFile = imageFile;
    }

    public static File getImageFile() {
        return imageFile;
    }

    public static File setIconFile(File iconFile) {
        return ServerSideNativeAd.iconFile = iconFile;
    }

    public static File getIconFile() {
        return iconFile;
    }

    public static void init() {
        log("ServerSide Native ad init");
    }

    /**
     * No readiness check is made: this ad type always reports it can be shown.
     */
    @Override
    public boolean canShow() {
        return true;
    }

    @Override
    public void displayAd(float gap_x, float gap_y, float button_x, float button_y, DictionaryKeyValue data, boolean showCTA) {
        // Width is taken from gap_y and height from gap_x; the result sizes the container further
        // down.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) gap_y, (int) gap_x);

        if (ctaButton != null) {
            // The value must be an Integer; any other boxed type throws ClassCastException on this
            // cast.
            if (data.containsKey("buttonFontSize")) {
                ctaButton.setTextSize((Integer) data.get("buttonFontSize"));
            }

            // Without both size keys, the standalone button is not sized and showCTA is forced
            // false, so it is not added below.
            if (data.containsKey("buttonWidth") && data.containsKey("buttonHeight")) {
                // Casting Object to float requires a boxed Float; an Integer here throws
                // ClassCastException.
                float buttonWidth = (float) data.get("buttonWidth");
                float buttonHeight = (float) data.get("buttonHeight");

                RelativeLayout.LayoutParams ctaButtonParams = new RelativeLayout.LayoutParams((int) buttonWidth, (int) buttonHeight);
                ctaButton.setLayoutParams(ctaButtonParams);
                ctaButton.setIncludeFontPadding(false);
                ctaButton.setPadding(0, 0, 0, 0);
                ctaButton.setGravity(Gravity.CENTER);
                String btnText = ctaButton.getText().toString();
                float bounds=0;
                float scale=1;
                ctaButton.setText(btnText.toUpperCase());
                // Shrink the text horizontally until it fits the button width
                do{
                    Rect bounds_ = new Rect();
                    ctaButton.getPaint().getTextBounds(btnText, 0, btnText.length(), bounds_);
                    bounds = bounds_.width();
                    if (bounds > buttonWidth) {
                        scale-=0.1f;
                        ctaButton.setTextScaleX(scale);
                    }else{
                        ctaButton.setSingleLine();
                    }
                }while (bounds>buttonWidth);

            } else showCTA = false;

            // Replaces the red background set in buildView with a transparent one.
            ctaButton.setBackground(new ColorDrawable(Color.TRANSPARENT));

            if (data.containsKey("buttonFontColor")) {
                ctaButton.setTextColor((int) data.get("buttonFontColor"));
            } else {
                ctaButton.setTextColor(Color.WHITE);
            }
        }

        if (container != null) {
            container.setLayoutParams(params);
            // Clearing first keeps repeated calls from adding the same children twice; addView
            // throws if a child still has a parent.
            adView.removeAllViews();
            if (showCTA && ctaButton != null) {

                // When the standalone button is shown, the button inside the inflated layout is
                // removed so only one call-to-action is visible.
                Button actualCTAButton = (Button)container.findViewById(R.id.server_ad_call_to_action);
                if(actualCTAButton!=null)
                if(actualCTAButton.getParent() != null) {
                    ((ViewGroup) actualCTAButton.getParent()).removeView(actualCTAButton);
                }
                adView.addView(ctaButton);
            }

            adView.addView(container);

            // First display attaches adView to the root layout; later calls only make it visible
            // again, unless onHidden has detached it.
            if (adView.getParent() == null) {
                ((RelativeLayout) ExtensionManager.rootLayout).addView(adView);
            } else {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setBounds(float container_x, float container_y, float ctaButton_x, float ctaButton_y) {
        // Positions are applied as view translations, so they move the views without changing
        // their layout parameters.
        if (container != null) {
            container.setX(container_x);
            container.setY(container_y);
        }
        if (ctaButton != null) {
            ctaButton.setX(ctaButton_x);
            ctaButton.setY(ctaButton_y);
        }
        if(adView!=null){
            adView.setLayoutParams(defaultLayoutParams);
        }
    }

    @Override
    public void onHidden() {
        // View changes are posted to the UI thread, so this may be called from any thread.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null && ExtensionManager.rootLayout != null) {
                    adView.removeAllViews();
                    ((RelativeLayout) ExtensionManager.rootLayout).removeView(adView);
                }
            }
        });
    }

    /**
     * Only forwards to AdManager when a listener is set; otherwise the return is dropped silently.
     */
    public void onReturn() {
        log("calling on return from native ads Serverside ");
        if (AdManager.eventListener != null) {
            log("on Return from native ads called by ServerSide");
            AdManager.onReturnFromNativeAd();
        }
    }

    /**
     * Called from the download thread in downloadImages, so the listener runs off the UI thread.
     */
    public void notifyListener(DictionaryKeyValue dictionaryKeyValue) {
        if (AdManager.eventListener != null) {
            Debug.log("called native ad listener by serverside");
            AdManager.eventListener.onNativeAdLoaded(dictionaryKeyValue);
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onEvent(String event) {

    }

    /**
     * A null array returns early and leaves the previous beacons in place; a JSON error while
     * reading is rethrown unchecked.
     */
    public final void readImpressionBeacons(JSONArray beaconArray){
        try {
            if(beaconArray==null) return;
            impressionBeacons = new String[beaconArray.length()];

            for(int i=0;i<impressionBeacons.length;i++){
                impressionBeacons[i] = beaconArray.getString(i);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Same rules as readImpressionBeacons, for the URLs hit on a click.
     */
    public final void readClickBeacons(JSONArray beaconArray){
        try {
            if(beaconArray==null) return;
            clickBeacons = new String[beaconArray.length()];

            for(int i=0;i<clickBeacons.length;i++){
                clickBeacons[i] = beaconArray.getString(i);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }


    /**
     * Set on the first click and never cleared here, so each instance fires its click beacons at
     * most once.
     */
    public boolean beaconsFired = false;
    public final void fireClickBeacons(){
        if(clickBeacons==null) return;

        if(!beaconsFired){
            beaconsFired = true;
            log("Hit click beacon");
            log("Click Beacons length = "+clickBeacons.length);
            // Each URL is hit in order on the calling thread, which is the UI thread when reached
            // from a click listener.
            for(String beacon:clickBeacons){
                log("Hitting beacon : "+beacon);
                Utility.hitUrl(beacon);
            }
        }
    }

    public static void fireClickBeaconsFor(ServerSideNativeAd instance){
        instance.fireClickBeacons();
    }


    @Override
    public boolean fetchAd(final String response, final String networkName) {

        try {
            // The network request blocks the calling thread until the server answers.
            DictionaryKeyValue params = Utility.getDeviceParams(false);
            params.put("networkName", networkName);
            String params_string = Utility.encodeParams(params);
            String resp = Utility.sendRequest("https://ads-server.example/adManager/serverside/nativeAd/nativeAd.php", params_string, "POST");
            // A null response is the only case that returns false; a parse error or a missing
            // required field is rethrown.
            if (resp == null) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(resp);
            // The five fields read next are required: getString throws when any is absent.
            jsonObject = jsonObject.getJSONObject("nativeAd");
            String icon_url = jsonObject.getString("iconUrl");
            String image_url = jsonObject.getString("imageUrl");
            String title = jsonObject.getString("title");
            String call_to_action = jsonObject.getString("callToAction");
            String action_url = jsonObject.getString("actionUrl");
            String adChoice_icon = "";
            JSONArray impressionBeaconArray=null;
            JSONArray clickBeaconArray=null;
            // Beacon arrays are optional; on an error here both arrays may stay null and the ad
            // still loads without beacons.
            try{
                if(jsonObject.has("impressionBeacons")){
                    impressionBeaconArray = jsonObject.getJSONArray("impressionBeacons");
                }if(jsonObject.has("clickBeacons")){
                    clickBeaconArray = jsonObject.getJSONArray("clickBeacons");
                }
            }catch (Exception e){
                e.printStackTrace();
                log("Response does not contains Beacon array !!!");
            }

            readImpressionBeacons(impressionBeaconArray);
            readClickBeacons(clickBeaconArray);


            if (jsonObject.has("adChoiceIcon") && jsonObject.has("adChoiceLink")) {
                adChoice_icon = jsonObject.getString("adChoiceIcon");
                adChoiceLink = jsonObject.getString("adChoiceLink");
            }

            // Runs on its own thread and notifies the listener later, while buildView below
            // downloads the image again synchronously.
            downloadImages(icon_url, image_url, title, call_to_action, this);

            buildView(title, call_to_action, action_url, Utility.downloadBitmap(image_url), adChoice_icon != null ? Utility.downloadBitmap(adChoice_icon) : null);

            return true;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final void downloadImages(final String icon_url, final String image_url, String title, String cta, final NativeAd ad) {
        final DictionaryKeyValue data = new DictionaryKeyValue();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Both files go to fixed names in one folder, so each download replaces the
                // previous ad's files.
                setIconFile(new File(PromoAnimationManager.getFolderPath("serverNativeAd")+"/icon.png"));
                Utility.downloadFile(icon_url,PromoAnimationManager.getFolderPath("serverNativeAd")+"/icon.png");
                data.put("icon",getIconFile());
                setImageFile(new File(PromoAnimationManager.getFolderPath("serverNativeAd")+"/image.png"));
                Utility.downloadFile(image_url, PromoAnimationManager.getFolderPath("serverNativeAd")+"/image.png");
                data.put("image",getImageFile());
                // The listener receives the two files plus this ad under "AdClass", so it can call
                // back into the same instance.
                data.put("AdClass", ad);
                notifyListener(data);
            }
        }).start();
    }

    public final void buildView(String title, String call_to_action, final String action_url, Bitmap bitmapImage, Bitmap bitmapIcon) {

        // Requires ExtensionManager.activityContext to be a Context; the cast throws otherwise.
        LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.activityContext);

        adView = new RelativeLayout((Context) ExtensionManager.activityContext);

        //Inflate the ad view
        adView = (RelativeLayout) inflater.inflate(R.layout.serverside_adview_final, null);
        container = (RelativeLayout)adView.findViewById(R.id.serverside_ad_container);

        // attachToRoot is false so the layout gets container's layout parameters, then it is added
        // by hand.
        RelativeLayout actualAdView = (RelativeLayout) inflater.inflate(R.layout.adview_serverside, container,false);
        container.addView(actualAdView);
        //Create the standalone CTA button
        ctaButton = new Button((Context) ExtensionManager.activityContext);
        ctaButton = (Button) Button.inflate((Context) ExtensionManager.activityContext, R.layout.layout_button, null);
        // This red background is replaced with a transparent one whenever displayAd runs.
        ctaButton.setBackground(new ColorDrawable(Color.RED));

        ctaButton.setText(call_to_action);


        //Initialize UI Components
        TextView textViewTitle = (TextView) actualAdView.findViewById(R.id.server_ad_title);
        ImageView imageViewImage = (ImageView) actualAdView.findViewById(R.id.server_ad_image);
        Button buttonCallToAction = (Button) actualAdView.findViewById(R.id.server_ad_call_to_action);
        final ImageView imageViewIcon = (ImageView) actualAdView.findViewById(R.id.server_ad_icon);
        final TextView textAdChoice = (TextView)actualAdView.findViewById(R.id.server_ad_text);

        // Listeners are set before content, so the views are clickable as soon as they are
        // attached.
        setClickListeners(action_url, imageViewImage, buttonCallToAction, imageViewIcon, textAdChoice, ctaButton);

        //Render the results

        textViewTitle.setText(title);

        imageViewImage.setImageBitmap(bitmapImage);


        // With no bitmap, the icon keeps whatever the layout defines.
        if (bitmapIcon != null) {
            imageViewIcon.setImageBitmap(bitmapIcon);
        }


        buttonCallToAction.setText(call_to_action);

        //Set custom font
        Typeface typeface = Typeface.createFromAsset(((Context) ExtensionManager.activityContext).getAssets(), "fonts/Berlin_Sans_FB_Demi_Bold.ttf");
        textViewTitle.setTypeface(typeface);
        buttonCallToAction.setTypeface(typeface);
        textAdChoice.setTypeface(typeface);
        ctaButton.setTypeface(typeface);
    }

    public final void setClickListeners(final String action_url, ImageView imageViewImage, Button buttonCallToAction, ImageView imageViewIcon, TextView textAdChoiceLink, Button ctaButton) {

        // The inner button, the standalone button and the main image share one path: open the
        // action URL, fire click beacons, then report the return to AdManager.
        buttonCallToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openUrl(action_url);
                fireClickBeaconsFor(ServerSideNativeAd.this);
                onReturn();
            }

        });
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openUrl(action_url);
                fireClickBeaconsFor(ServerSideNativeAd.this);
                onReturn();
            }
        });
        imageViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openUrl((action_url));
                fireClickBeaconsFor(ServerSideNativeAd.this);
                onReturn();
            }
        });
        // Icon and ad-choice text open adChoiceLink instead, with no beacons and no return
        // callback; the link is an empty string when the response had none.
        imageViewIcon.setClickable(true);
        imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Debug.log("ad icon Clicked !!!! ");
               Utility.openUrl(getAdChoiceLink(ServerSideNativeAd.this));
            }
        });

        textAdChoiceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.log("ad Text Clicked !!!! ");
                Utility.openUrl(getAdChoiceLink(ServerSideNativeAd.this));
            }
        });

    }

    /**
     * Static form of the field read, used by the click listeners in setClickListeners.
     */
    public static String getAdChoiceLink(ServerSideNativeAd instance){
        return instance.adChoiceLink;
    }

    /**
     * Prefixes each message so this class's lines can be picked out of the shared debug log.
     */
    public static void log(String message) {
        Debug.log("<<ServerSideNativeAd>> " + message);
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass through
        // without a throws clause; callers write throw rethrow(...) so the compiler sees the
        // method end there.
        throw (T) thrown;
    }
}
