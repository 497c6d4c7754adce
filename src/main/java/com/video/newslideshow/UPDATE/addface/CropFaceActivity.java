/*
 * Shows one face photo, chosen by an index passed in the intent, inside a sized content frame with
 * a semi-transparent mask drawn over it, and lets the user mirror it, tune brightness, contrast or
 * hue, or replace it through a picker and a square crop. Edits run through a shared GPUImage
 * holding the photo, and each slider release renders the filtered bitmap into the SandboxView.
 * Tapping the top-right icon captures the content frame, resizes it, masks it and saves it as a
 * face file. The saved path and bitmap go into GalleryActivityFace's static lists at the same
 * index, and the path is returned as the activity result.
 */
package com.video.newslideshow.UPDATE.addface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ramotion.fluidslider.FluidSlider;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.ReadInfor;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class CropFaceActivity extends Activity{

    //Display
    public static int witdhScreen=0;
    /**
     * Filled in onCreate before any layout is built, because every size and margin below is a
     * fraction of these two values; being static, a newer instance overwrites them.
     */
    public static int heightScreen=0;

    FrameLayout layoutRoot;
    /**
     * Request code that lets onActivityResult tell a picked photo apart from the crop screen's
     * result.
     */
    private static final int SELECT_PHOTO = 100;
    /**
     * Face slot taken from the "key_photo" extra in intiCamera; -1 means none was passed. It
     * indexes both GalleryActivityFace lists and names the per-face overlay file as index+1.
     */
    int currentIndexFace=-1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colouring sits in its own try so that a failure there cannot stop the
        // content view and layers from being built.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#000000"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_menu);

        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The screen size must be read before intiCamera and initBottom, which size everything
        // from it. intiCamera runs first, so the bottom panel and done icon are added to
        // layoutRoot after the image layers and are drawn above them.
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen=display.getWidth();
        heightScreen=display.getHeight();

        layoutRoot=(FrameLayout)findViewById(R.id.layout_root);
        intiCamera();
        initBottom();
    }

    /**
     * Opens any app that returns an image; the chosen item comes back through onActivityResult
     * with SELECT_PHOTO.
     */
    public void pickPhoto()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A picked photo is sent on to the crop screen locked to a 1:1 aspect ratio; the crop
        // screen's own request code brings its output back here.
        switch (requestCode) {
            case SELECT_PHOTO:
                // A cancelled pick gives a non-OK code or a null intent, and nothing happens.
                if (resultCode == RESULT_OK && result!=null)
                {
                    CropImage.activity(result.getData())
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(1, 1)
                            .start(this);
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);

                // When the crop is cancelled, resultCode is not OK, so cropResult is never
                // dereferenced.
                if (resultCode == RESULT_OK) {
                    String link_img=cropResult.getUri().getPath();
                    if(link_img!=null) {
                        Intent intentLine=new Intent(CropFaceActivity.this,CropFaceActivity.class);
                        // The screen restarts in place of this one and hands its result to the
                        // gallery that started this one; the cropped file becomes this face's
                        // photo, passed by index.
                        intentLine.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        // Overwriting the stored path at this index is what makes the restarted
                        // instance decode the cropped file in intiCamera instead of the old photo.
                        GalleryActivityFace.list_photo_link.set(currentIndexFace,link_img);
                        intentLine.putExtra("key_photo",currentIndexFace);
                        startActivity(intentLine);
                        finish();
                    }
                }
                break;

        }
    }
    FrameLayout layoutBottom;
    public void initBottom(){
        // The bottom panel fills whatever height is left below a 540:720 image area. On a
        // 1080x1920 screen, 1080*720/540 = 1440, which leaves 480 px.
        layoutBottom= Util.createLayerBottom(this,0,0,witdhScreen,heightScreen-witdhScreen*720/540);
        layoutRoot.addView(layoutBottom);

        ImageView icon_done=new ImageView(this);
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/icon_menu/icon_ok2.png"))
                .into(icon_done);

        // The icon is 4% of the screen height tall and 400/150 times that wide, matching a 400:150
        // image. For a height of 1920 px this gives 204 x 76 px after truncation.
        FrameLayout.LayoutParams params_icon=new FrameLayout.LayoutParams((int)(heightScreen*0.04*400/150),(int)(heightScreen*0.04));
        params_icon.gravity= Gravity.TOP|Gravity.RIGHT;
        params_icon.topMargin=(int)(heightScreen*0.02);
        params_icon.rightMargin=(int)(heightScreen*0.02);
        icon_done.setLayoutParams(params_icon);
        // The done icon goes into layoutRoot rather than the bottom panel, so it sits at the top
        // right over the image.
        layoutRoot.addView(icon_done);
        icon_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TaskCreateMask().execute();
            }
        });
        name_filter= Util.createTextViewTopCener(getApplicationContext(),0, (int) (heightScreen*0.01),FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(name_filter,this, android.R.style.TextAppearance_Medium);
        name_filter.setTextColor(Color.WHITE);
        name_filter.setText("Crop Face");
        layoutBottom.addView(name_filter);
        // Add order inside layoutBottom decides stacking. The feature strip, and the Cancel/Done
        // row that initListFeature adds, go in before the slider container, so the slider is drawn
        // on top.
        initListFeature();
        initSeeBar();
    }


    FrameLayout layoutbar;
    public void initSeeBar(){
        // Holds the slider for whichever feature is open, 8% of the screen height down from the
        // top of the panel; it stays invisible until a feature button is tapped.
        layoutbar= Util.createFrameCenter(this,0,(int)(heightScreen*0.08),witdhScreen,heightScreen-witdhScreen*720/540);
        layoutBottom.addView(layoutbar);
        layoutbar.setVisibility(View.INVISIBLE);
    }


    //layout feather
    FrameLayout layoutFeature;
    LinearLayout layoutBoder;
    /**
     * Builds a horizontally scrollable row of buttons: mirror first, then brightness, contrast and
     * hue. The row is 80% of the screen wide and 15% high. The Cancel/Done row is created last,
     * because the feature buttons only reference it when tapped.
     */
    public void initListFeature(){
        layoutFeature= Util.createFrameBottom(this,0,(int)(heightScreen*0.0),witdhScreen,heightScreen-witdhScreen*720/540);
        layoutBottom.addView(layoutFeature);

        HorizontalScrollView horizontalScrollView=new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        layoutBoder=new LinearLayout(this);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(witdhScreen*0.8),(int)(heightScreen*0.15));
        params.gravity=Gravity.CENTER;
        layoutBoder.setLayoutParams(params);
        horizontalScrollView.addView(layoutBoder);
        layoutFeature.addView(horizontalScrollView);
        addCrop(layoutBoder);
        addButtonFeatureBrightness(layoutBoder,"icon_bright.png", GPUImageFilterTools.FilterType.BRIGHTNESS);
        addButtonFeatureConstast(layoutBoder,"icon_contrast.png", GPUImageFilterTools.FilterType.CONTRAST);
        addButtonFeatureHue(layoutBoder,"icon_hue.png", GPUImageFilterTools.FilterType.HUE);
        initDoneCanncel();
    }

    /**
     * Icons load from assets with full disk caching and high priority. The tap changes only the
     * view's horizontal scale, so the bitmap held by mGPUImage is never mirrored.
     */
    public void addCrop(final LinearLayout layoutBoder) {
        final FrameLayout frameLayout = Util.createFrameCenter(this, 0, 0, (int) (heightScreen * 0.13), (int) (heightScreen * 0.13));
        final ImageView imageIcon = Util.createImageViewCenter(this, 0, 0, (int) (heightScreen * 0.05), (int) (heightScreen * 0.05));
        frameLayout.addView(imageIcon);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.priority(Priority.HIGH);
        requestOptions.dontAnimate();
        requestOptions.skipMemoryCache(false);

        Glide.with(this)
                .load(Uri.parse("file:///android_asset/icon/icon_flip.png"))
                .apply(requestOptions)
                .into(imageIcon);

        layoutBoder.addView(frameLayout);

        imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mirror the face horizontally (no sandbox without a photo)
                if(sanBox!=null)
                    sanBox.setScaleX(sanBox.getScaleX()*-1);
            }
        });

    }

    FluidSlider seebar;
    TextView name_filter;;
    /**
     * The hue slider runs 0..360 and starts at 0. As with the other features, the drag only
     * updates the bubble and currentValues, and the filter is applied once, when the finger is
     * lifted.
     */
    public void addButtonFeatureHue(LinearLayout layoutBoder, String linkicon, final GPUImageFilterTools.FilterType typeFilter){
        FrameLayout frameLayout=Util.createFrameCenter(this,0,0,(int)(heightScreen*0.13),(int)(heightScreen*0.13));
        final ImageView imageIcon=Util.createImageViewCenter(this,0,0,(int)(heightScreen*0.05),(int)(heightScreen*0.05));
        frameLayout.addView(imageIcon);
        RequestOptions requestOptions  = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.priority(Priority.HIGH);
        requestOptions.dontAnimate();
        requestOptions.skipMemoryCache(false);
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/icon_menu/"+linkicon))
                .apply(requestOptions)
                .into(imageIcon);
        layoutBoder.addView(frameLayout);

        imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new slider is created and added on every tap of this button.
                seebar=new FluidSlider(CropFaceActivity.this);
                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(witdhScreen*0.65),FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity= Gravity.CENTER;
                params.topMargin=-(int)(heightScreen*0.00);
                seebar.setLayoutParams(params);
                layoutbar.addView(seebar);
                layoutText.setVisibility(View.VISIBLE);
                layoutbar.setVisibility(View.VISIBLE);
                layoutFeature.setVisibility(View.INVISIBLE);
                min=0;
                max=360;
                total = max-min;
                currentValues=0;
                seebar.setStartText(String.valueOf(min));
                seebar.setEndText(String.valueOf(max));
                seebar.setPosition(0);
                seebar.setBubbleText("0");
                currentTypeFilter=GPUImageFilterTools.FilterType.HUE;
                seebar.setPositionListener(new Function1<Float, Unit>() {
                    @Override
                    public Unit invoke(Float pos) {
                        // The position 0..1 is mapped onto min..max and truncated. For hue, 0.25
                        // gives 0 + 360*0.25 = 90; for a 0..100 range, 0.999 gives 99.
                        final String value = String.valueOf((int) (min + total * pos));
                        seebar.setBubbleText(value);
                        currentValues=Integer.parseInt(value);
                        return Unit.INSTANCE;
                    }
                });

                seebar.setEndTrackingListener(new Function0<Unit>() {

                    public Unit invoke() {
                        // currentValues is copied into the task when the drag ends, so later drags
                        // do not change the value that task applies.
                        new applyChangeSeebar(CropFaceActivity.this,currentValues).execute();
                        return null;
                    }
                });

                // ApplyEffect installs this feature's filter and its adjuster. applyChangeSeebar
                // depends on that adjuster, so this call is what makes the first slider release
                // take effect.
                new ApplyEffect(currentTypeFilter).execute();
            }
        });
    }

    /**
     * Contrast uses the same flow as hue, but on a 0..100 range that starts at the midpoint, 50.
     */
    public void addButtonFeatureConstast(LinearLayout layoutBoder, String linkicon, final GPUImageFilterTools.FilterType typeFilter){
        FrameLayout frameLayout=Util.createFrameCenter(this,0,0,(int)(heightScreen*0.13),(int)(heightScreen*0.13));
        final ImageView imageIcon=Util.createImageViewCenter(this,0,0,(int)(heightScreen*0.05),(int)(heightScreen*0.05));
        frameLayout.addView(imageIcon);
        RequestOptions requestOptions  = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.priority(Priority.HIGH);
        requestOptions.dontAnimate();
        requestOptions.skipMemoryCache(false);
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/icon_menu/"+linkicon))
                .apply(requestOptions)
                .into(imageIcon);
        layoutBoder.addView(frameLayout);

        imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seebar=new FluidSlider(CropFaceActivity.this);
                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(witdhScreen*0.65),FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity= Gravity.CENTER;
                params.topMargin=-(int)(heightScreen*0.00);
                seebar.setLayoutParams(params);
                layoutbar.addView(seebar);
                layoutText.setVisibility(View.VISIBLE);
                layoutbar.setVisibility(View.VISIBLE);
                layoutFeature.setVisibility(View.INVISIBLE);
                min=0;
                max=100;
                total = max-min;
                currentValues=50;
                seebar.setStartText(String.valueOf(min));
                seebar.setEndText(String.valueOf(max));
                seebar.setPosition((float)50/100);
                seebar.setBubbleText("50");
                currentTypeFilter=GPUImageFilterTools.FilterType.CONTRAST;
                seebar.setPositionListener(new Function1<Float, Unit>() {
                    @Override
                    public Unit invoke(Float pos) {
                        final String value = String.valueOf((int) (min + total * pos));
                        seebar.setBubbleText(value);
                        currentValues=Integer.parseInt(value);
                        return Unit.INSTANCE;
                    }
                });

                seebar.setEndTrackingListener(new Function0<Unit>() {

                    public Unit invoke() {
                        new applyChangeSeebar(CropFaceActivity.this,currentValues).execute();
                        return null;
                    }
                });

                new ApplyEffect(currentTypeFilter).execute();
            }
        });
    }

    /**
     * min and max are shared by all three features. The listeners read them at drag time, so they
     * always reflect the feature opened most recently.
     */
    int min=0;
    int max=100;
    // range of the slider, set when a feature is opened
    int total;

    /**
     * Applies one released slider value to the current filter, renders it, and hands the filtered
     * bitmap to sanBox from the background thread.
     */
    public class applyChangeSeebar extends AsyncTask<Void,Void,Void>{
        int value;
        Bitmap result;
        Context context;
        public applyChangeSeebar(Context context,int value){
            this.value=value;
            this.context=context;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(mFilterAdjuster!=null) {
                if (result != null) {
                    sanBox.updateBitmap(result);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Only mGPUImage is null-checked. mFilterAdjuster exists only after
                // ApplyEffect has switched a filter, and a null one throws here; the catch below
                // hides that.
                if(mGPUImage!=null) {
                    mFilterAdjuster.adjust(value);
                    mGPUImage.requestRender();
                    Bitmap bitmap=mGPUImage.getBitmapWithFilterApplied();
                    sanBox.updateBitmap(bitmap);
                }
            }catch (Exception e){

            }
            return null;
        }
    }

    int currentValues;
    public GPUImageFilterTools.FilterType currentTypeFilter;
    /**
     * The loading dialog is shown in the constructor, on the thread that creates the task, which
     * here is a click handler, and it is closed in onPostExecute.
     */
    public class ApplyEffect extends AsyncTask<Void,Void,Void> {
        GPUImageFilterTools.FilterType typeFilter;
        public ApplyEffect(GPUImageFilterTools.FilterType typeFilter){
            this.typeFilter=typeFilter;
            DialogLoading.getNewIntast(CropFaceActivity.this,"Processing..",false).show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Because of this pause, the dialog stays up for at least half a second before the
                // filter is swapped.
                Thread.sleep(500);
                GPUImageFilter filter = null;
                if (typeFilter == GPUImageFilterTools.FilterType.NONE) {
                    // The pass-through shaders copy each texture pixel unchanged, so NONE shows
                    // the current source image without any effect.
                    filter = new GPUImageFilter("attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            " \n" +
                            "varying vec2 textureCoordinate;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position = position;\n" +
                            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                            "}", "varying highp vec2 textureCoordinate;\n" +
                            " \n" +
                            "uniform sampler2D inputImageTexture;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                            "}");
                } else {
                    // Any exception thrown while the filter is created or adjusted is swallowed by
                    // the catch below. The dialog is still closed, and the previous filter may
                    // stay in place.
                    filter = GPUImageFilterTools.createFilterForType(CropFaceActivity.this, typeFilter);
                }
                switchFilterTo(filter);
                // Brightness and contrast start from the midpoint of the slider and hue starts
                // at 0. These starting values have to stay in step with the initial slider
                // positions set in the feature buttons.
                if(typeFilter== GPUImageFilterTools.FilterType.BRIGHTNESS||typeFilter== GPUImageFilterTools.FilterType.CONTRAST){
                    mFilterAdjuster.adjust(50);
                }else {
                    mFilterAdjuster.adjust(0);
                }
            }catch (Exception e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogLoading.dimissedDialog();
            // Only a render is requested here; sanBox receives a filtered bitmap only from
            // applyChangeSeebar, Cancel, or a later Done.
            if(mGPUImage!=null){
                mGPUImage.requestRender();
            }
        }
    }

    FrameLayout layoutText;
    /**
     * The Cancel/Done row replaces the feature strip while a slider is open. Both buttons hide the
     * slider and bring the strip back.
     */
    public void initDoneCanncel(){
        layoutText=Util.createFrameBottom(this,0,(int)(heightScreen*0.0),witdhScreen,(int)(heightScreen*0.15));
        layoutBottom.addView(layoutText);
        TextView btCancel=Util.createTextViewCENTERLEFT(getApplicationContext(),(int)(witdhScreen*0.05),0,FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(btCancel,this, android.R.style.TextAppearance_Small);
        btCancel.setTextColor(Color.WHITE);
        btCancel.setText("Cancel");
        layoutText.addView(btCancel);

        TextView btDone=Util.createTextViewRight(getApplicationContext(),(int)(witdhScreen*0.02),0,FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(btDone,this, android.R.style.TextAppearance_Small);
        btDone.setTextColor(Color.WHITE);
        btDone.setText("Done");
        layoutText.addView(btDone);
        layoutText.setVisibility(View.INVISIBLE);

        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutText.setVisibility(View.INVISIBLE);
                layoutbar.setVisibility(View.INVISIBLE);
                layoutFeature.setVisibility(View.VISIBLE);
                // Done bakes the current filter into the source image, so later filters build on
                // the adjusted result instead of the original photo (there is none without a photo).
                if(sanBox!=null)
                    mGPUImage.setImage(
                            (mGPUImage.getBitmapWithFilterApplied())
                    );

            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutText.setVisibility(View.INVISIBLE);
                layoutbar.setVisibility(View.INVISIBLE);
                layoutFeature.setVisibility(View.VISIBLE);
                // Cancel swaps in the pass-through filter. It therefore reverts to mGPUImage's
                // current source image, which already includes every earlier Done, and not to the
                // original photo.
                GPUImageFilter filter = new GPUImageFilter("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}", "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
                switchFilterTo(filter);
                mGPUImage.requestRender();
                // The image in the sandbox is refreshed only when a photo was loaded; without one
                // there is no sanBox.
                if(sanBox!=null)
                    sanBox.updateBitmap(mGPUImage.getBitmapWithFilterApplied());
            }
        });
    }

    /**
     * Brightness follows the contrast flow on a 0..100 range starting at 50. Its icon is drawn at
     * 6% of the screen height instead of 5%.
     */
    public void addButtonFeatureBrightness(LinearLayout layoutBoder, String linkicon, final GPUImageFilterTools.FilterType typeFilter){
        FrameLayout frameLayout=Util.createFrameCenter(this,0,0,(int)(heightScreen*0.13),(int)(heightScreen*0.13));
        final ImageView imageIcon=Util.createImageViewCenter(this,0,0,(int)(heightScreen*0.06),(int)(heightScreen*0.06));
        frameLayout.addView(imageIcon);
        RequestOptions requestOptions  = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.priority(Priority.HIGH);
        requestOptions.dontAnimate();
        requestOptions.skipMemoryCache(false);
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/icon_menu/"+linkicon))
                .apply(requestOptions)
                .into(imageIcon);
        layoutBoder.addView(frameLayout);

        imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seebar=new FluidSlider(CropFaceActivity.this);
                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(witdhScreen*0.65),FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity= Gravity.CENTER;
                params.topMargin=-(int)(heightScreen*0.00);
                seebar.setLayoutParams(params);
                layoutbar.addView(seebar);
                layoutText.setVisibility(View.VISIBLE);
                layoutbar.setVisibility(View.VISIBLE);
                layoutFeature.setVisibility(View.INVISIBLE);
                min=0;
                max=100;
                total = max-min;// 0 to 100 => total = 100
                currentValues=50;
                seebar.setStartText(String.valueOf(min));
                seebar.setEndText(String.valueOf(max));
                seebar.setPosition((float)50/100);
                seebar.setBubbleText("50");
                currentTypeFilter=GPUImageFilterTools.FilterType.BRIGHTNESS;
                seebar.setPositionListener(new Function1<Float, Unit>() {
                    @Override
                    public Unit invoke(Float pos) {
                        final String value = String.valueOf((int) (min + total * pos));
                        seebar.setBubbleText(value);
                        currentValues=Integer.parseInt(value);
                        return Unit.INSTANCE;
                    }
                });

                seebar.setEndTrackingListener(new Function0<Unit>() {

                    public Unit invoke() {
                        new applyChangeSeebar(CropFaceActivity.this,currentValues).execute();
                        return null;
                    }
                });

                new ApplyEffect(currentTypeFilter).execute();

            }
        });
    }

    private GPUImageFilter mFilter;
    GPUImage mGPUImage;

    /**
     * The filter is replaced only when none is set yet or the class differs. Going from brightness
     * to contrast swaps both the filter and its adjuster. Reopening brightness while brightness is
     * current keeps the existing objects, and ApplyEffect then resets them to 50.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
            // The adjuster is rebuilt together with the filter, so adjust() always targets the
            // filter currently set on mGPUImage.
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    FrameLayout layoytCamera,layoutContent;
    FrameLayout layoutMark;
    SandboxView sanBox;
    ImageView imageMask_grid;
    /**
     * Reads the frame's aspect ratio from entry 1 of the effect's infor.txt and falls back to
     * 540:720 if either part is 0. The content frame is screen width by width*ratioY/ratioX tall;
     * for example, 1080 wide at 540:720 gives 1440.
     */
    public void intiCamera(){
        int ratioX= ReadInfor.readRatioImageX(1,AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+ "/infor.txt");
        int ratioY=ReadInfor.readRatioImageY(1,AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/infor.txt");
        if(ratioX==0||ratioY==0){
            ratioX=540;
            ratioY=720;
        }
        mGPUImage=new GPUImage(this);
        layoytCamera=Util.createLayerTop(this,0,(int)(heightScreen*0.0),witdhScreen,heightScreen);
        layoutRoot.addView(layoytCamera);
        layoutContent=Util.createLayerTop(this,0,(int)(heightScreen*0.0),witdhScreen,witdhScreen*ratioY/ratioX);
        layoutMark=Util.createLayerTop(this,0,(int)(heightScreen*0.0),witdhScreen,heightScreen);
        layoytCamera.setBackgroundColor(Color.BLACK);
        layoytCamera.addView( layoutContent);
        // layoutMark is added after layoutContent, so the mask overlays are drawn over the photo.
        layoytCamera.addView( layoutMark);

        currentIndexFace=getIntent().getIntExtra("key_photo",-1);
        // A photo is loaded only for an index inside the list. Otherwise sanBox stays null, which
        // the null checks in the mirror, Done and Cancel handlers allow for.
        if(currentIndexFace!=-1) {
            if(currentIndexFace<GalleryActivityFace.list_photo_link.size()) {
                Bitmap bitmap = Util.decodeFile(new File(GalleryActivityFace.list_photo_link.get(currentIndexFace)), witdhScreen);
                sanBox = new SandboxView(this, bitmap);
                layoutContent.addView(sanBox);
                // The same decoded bitmap is given to the view and to GPUImage, so filters start
                // from the photo that is on screen.
                mGPUImage.setImage(bitmap);
            }
        }

        ImageView im_mask_main=new ImageView(this);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(witdhScreen,witdhScreen*ratioY/ratioX);
        params.gravity=Gravity.TOP;
        im_mask_main.setLayoutParams(params);
        // At 85% opacity, the photo stays faintly visible beneath the overlay.
        im_mask_main.setAlpha(.85f);

        RequestOptions requestOptions  = new RequestOptions();
        requestOptions.skipMemoryCache( true );
        // Overlays bypass both Glide caches and are loaded fresh each time.
        requestOptions.diskCacheStrategy( DiskCacheStrategy.NONE );

        // A square ratio picks the 640x640 overlay; any other ratio picks the general one.
        if(ratioX==ratioY) {
            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/mask/top_mask_640_640.png"))
                            .apply( requestOptions )
                            .into(im_mask_main);
        }else{
            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/mask/top_mask3.png"))
                            .apply( requestOptions )
                            .into(im_mask_main);
        }

        layoutMark.addView(im_mask_main);

        //Add sub
        if(Util.checkExitFile(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+ "/data/sub"+(currentIndexFace+1)+".png")){
            ImageView im_mask_sub=new ImageView(this);
            FrameLayout.LayoutParams params1=new FrameLayout.LayoutParams(witdhScreen,witdhScreen*ratioY/ratioX);
            params1.gravity=Gravity.TOP;
            im_mask_sub.setLayoutParams(params1);

            RequestOptions requestOptions1  = new RequestOptions();
            requestOptions1.skipMemoryCache( true );
            requestOptions1.diskCacheStrategy( DiskCacheStrategy.NONE );

            Glide.with(this)
                    .load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+ "/data/sub"+(currentIndexFace+1)+".png")
                            .apply( requestOptions1 )
                            .into(im_mask_sub);

            layoutMark.addView(im_mask_sub);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The loading dialog is opened before the background work starts and closed before the result
     * is set and the screen finishes, or before a failure is shown.
     */
    public class TaskCreateMask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogLoading.getNewIntast(CropFaceActivity.this,"Creating..",false).show();
        }
        /**
         * Holds the saved file's name. It stays null when the task exits early and is reset to
         * null on any exception, which onPostExecute treats as failure.
         */
        String face_mask_string;
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogLoading.dimissedDialog();
            // A face that could not be made is no result: the screen stays for another try or Back.
            if(face_mask_string==null){
                Toast.makeText(CropFaceActivity.this,"Can't create face",Toast.LENGTH_SHORT).show();
                return;
            }
            // The launching intent is reused as the result, so the reply carries its original
            // extras as well as link_new_face.
            Intent intentAddFace=getIntent();
            intentAddFace.putExtra("link_new_face",AppUtil.getFaceSource()+"/"+face_mask_string);
            setResult(Activity.RESULT_OK,intentAddFace);
            CropFaceActivity.this.finish();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // A null capture returns straight away, leaving face_mask_string null, and the
                // toast is shown.
                Bitmap bitmap=Util.getBitmapFromView(layoutContent);
                if(bitmap==null){
                    return null;
                }
                // The ratios come from this face's own entry, index+1, rather than entry 1, and
                // here there is no 540:720 fallback.
                int ratioX=ReadInfor.readRatioImageX(currentIndexFace+1,AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/infor.txt");
                int ratioY=ReadInfor.readRatioImageY(currentIndexFace+1,AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/infor.txt");



                Bitmap mask=null;
                // In integer math ratioX*ratioY/ratioX equals ratioY as long as ratioX is not zero
                // and the product does not overflow. A zero ratioX throws, and the catch below
                // leaves no face.
                bitmap=Util.getResizedBitmap(bitmap,ratioX*ratioY/ratioX,ratioX);
                bitmap=Util.cropBitmapTop(bitmap);
                // The face mask asset is chosen by squareness and decoded at ratioX x ratioY.
                // Glide's blocking get() is only permitted off the main thread, which is why this
                // runs in doInBackground.
                if(ratioX==ratioY){
                    mask= Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(Uri.parse("file:///android_asset/mask/mask_face_640_640.png"))
                            .submit(ratioX,ratioY)
                            .get();
                }else{
                    mask= Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(Uri.parse("file:///android_asset/mask/mask_face.png"))
                            .submit(ratioX,ratioY)
                            .get();
                }

                bitmap=Util.stackMaskingProcess(bitmap,mask);

                face_mask_string= Util.createNameTime()+"face.png";
                // An empty name from the save step is turned into an exception, so the shared
                // lists below are updated only after the file was written.
                if(Util.savePhotoBitmap(bitmap,AppUtil.getFaceSource(),face_mask_string).isEmpty()){
                    throw new IOException("face not saved");
                }
                // Both static lists are updated at the same index, so the gallery sees the new
                // bitmap and its file path together.
                GalleryActivityFace.list_bitmap_photo_link.set(currentIndexFace,bitmap);
                GalleryActivityFace.list_photo_link.set(currentIndexFace,AppUtil.getFaceSource()+"/"+face_mask_string);

            }catch (Exception e){
                face_mask_string=null;
            }
            return null;
        }
    }
}
