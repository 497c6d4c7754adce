/*
 * Shows a template editor in which the user's cut-out photo can be positioned between a template
 * background and its overlay images, then returns the posed photo to the caller. onCreate measures
 * the screen, builds a design area over the top 90% of it, then initFrame sizes a frame to the
 * template's aspect ratio and stacks its layers. initButtonFeature adds a bottom bar with apply,
 * close and flip controls. The template is located through the static MANAGER_DATA.name_effect,
 * and photos pass in and out through MANAGER_DATA.list_bitmap_photo_link. Two bitmap helpers, an
 * RGB inversion and a color-dodge blend, are also defined here.
 */
package com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.addface.SandboxView;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.ReadInfor;

import java.nio.IntBuffer;

public class ZoomBody_MULTI_BODY_Activity extends Activity {

    int widthScreen, heightScreen;
    String nameEffect;
    FrameLayout layoutRoot,layoutDesin,layoutBG,layoutBody;
    ImageView imageFont;
    SandboxView sanBoxView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Status bar styling is wrapped in try/catch, so a failure here is only printed and screen
        // setup carries on.
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e){
            e.printStackTrace();
        }


        super.onCreate(savedInstanceState);
        // The orientation request is skipped when the API level is exactly O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Get display with screen

        Display display = getWindowManager().getDefaultDisplay();

        // Every frame and button size below is a fraction of these two screen dimensions.
        widthScreen = display.getWidth();
        heightScreen = display.getHeight();

        setContentView(R.layout.layout_zoom_body);

        layoutRoot = (FrameLayout)findViewById(R.id.layoutRoot);

        // The design area takes the top 90% of the screen, and the button bar created later takes
        // the remaining 10%.
        layoutDesin = Util.createFrameTop(this,0,0,widthScreen,(int)(heightScreen*0.9));

        layoutRoot.addView(layoutDesin);

        // initButtonFeature runs second, so its bar is added to layoutRoot after the design area
        // and is drawn above it.
        initFrame();
        initButtonFeature();
    }


    public void initButtonFeature(){
        FrameLayout layoutMenuButton = Util.createFrameBottom(this,0,0,widthScreen,(int)(heightScreen*0.1));
        layoutRoot.addView(layoutMenuButton);
        layoutMenuButton.setAlpha(0.7f);
        layoutMenuButton.setBackgroundColor(Color.RED);


        ImageView imageViewApply =  Util.createImageViewRight(this,(int)(widthScreen*0.05),0,(int)(heightScreen*0.045),(int)(heightScreen*0.045));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/checked.png")).into(imageViewApply);
        layoutMenuButton.addView(imageViewApply);

        ImageView imageViewClose =  Util.createImageViewLeftCenter(this,(int)(widthScreen*0.02),0,(int)(heightScreen*0.035),(int)(heightScreen*0.035));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_close.png")).into(imageViewClose);
        layoutMenuButton.addView(imageViewClose);


        ImageView imageViewFlip =  Util.createImageViewCenter(this,(int)(widthScreen*0.00),0,(int)(heightScreen*0.05),(int)(heightScreen*0.05));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/flip.png")).into(imageViewFlip);
        layoutMenuButton.addView(imageViewFlip);


        imageViewApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the template size so the captured body can be scaled to the template's
                // pixel dimensions rather than the on-screen frame size.
                int widthBG1_Origin = ReadInfor.readRatioImageX(1,AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/infor.txt");
                int heightBG1_Origin = ReadInfor.readRatioImageY(1,AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/infor.txt");
                // If either dimension is missing (read as 0), the template is treated as 640x640,
                // matching initFrame.
                if(widthBG1_Origin==0|| heightBG1_Origin==0){widthBG1_Origin=640;heightBG1_Origin=640;}

                // Only layoutBody, which holds the sandbox photo, is captured, so the background,
                // matte and top overlay are not part of the result.
                Bitmap bitmapBody = Util.getBitmapFromViewTranparent(layoutBody);
                Bitmap bitmapResized=   Util.getResizedBitmapKeepRation(bitmapBody,heightBG1_Origin,widthBG1_Origin);
                // The list is cleared first, so the caller finds exactly one bitmap in it: the
                // posed and resized body.
                MANAGER_DATA.list_bitmap_photo_link.clear();
                MANAGER_DATA.list_bitmap_photo_link.add(bitmapResized);
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imageViewFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negating scaleX mirrors the sandbox horizontally; a second press restores it.
                sanBoxView.setScaleX(sanBoxView.getScaleX()*-1);
            }
        });

    }

    void initFrame() {

        int widthBG1_Origin = ReadInfor.readRatioImageX(1,AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/infor.txt");
        int heightBG1_Origin = ReadInfor.readRatioImageY(1,AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/infor.txt");
        if(widthBG1_Origin==0|| heightBG1_Origin==0){widthBG1_Origin=640;heightBG1_Origin=640;}
        // Example: a 1280x720 template gives a ratio of about 1.778.
        float ratio_w_h = widthBG1_Origin / (float) heightBG1_Origin;

        int height_max_frame = (int) (heightScreen * 0.9);
        int width_max_frame = widthScreen;
        int w_F,h_F;
        // Landscape or square templates fill the width; for example, on a 1080-pixel-wide screen,
        // 1080/1.778 gives an h_F of 607. Portrait templates fill 90% of the height; for example,
        // 720x1280 on a 1920-pixel-high screen gives h_F 1728 and w_F 972.
        if (ratio_w_h >= 1) {
            h_F= (int) (width_max_frame /ratio_w_h);
            w_F= width_max_frame;
        } else {
            h_F= height_max_frame;
            w_F= (int) (height_max_frame * ratio_w_h);
        }
        // layoutBG only ever receives the matte image. imageViewBG is added directly to
        // layoutDesin, and only in the index 0 case.
        layoutBG = Util.createFrameCenter(this, 0, 0, w_F, h_F);

        ImageView imageViewBG = Util.createImageView(this, 0,0,w_F, h_F);

        if(Util.checkExitFile(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_merge_1.jpg")){
            Glide
                    .with(this)
                    .load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_merge_1.jpg")
                    .into(imageViewBG);
        }

        ImageView imageViewMATT = Util.createImageView(this, 0,0,w_F, h_F);

        if(Util.checkExitFile(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_fix_user.png")){
            Glide
                    .with(this)
                    .load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_fix_user.png")
                    .into(imageViewMATT);
        }
        else if(Util.checkExitFile(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_fix_user.jpg")){
            Glide
                    .with(this)
                    .load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_fix_user.jpg")
                    .into(imageViewMATT);
        }
        layoutBG.addView(imageViewMATT);

        layoutBody = Util.createFrameCenter(this,0,0,w_F, h_F);


        // The first bitmap in the shared list is the photo to place, so the list must hold at
        // least one entry before this activity starts.
        sanBoxView = new SandboxView(this, MANAGER_DATA.list_bitmap_photo_link.get(0));
        layoutBody.addView(sanBoxView);

        imageFont = Util.createImageView(this, 0,0,w_F, h_F);
        // Views added later are drawn above earlier ones, so the addView order below sets the
        // stacking.
        int index_Layer = ReadInfor.readIndexLayer(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/infor.txt");
        if(Util.checkExitFile(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_fix_user_top.png")){
            Glide
                    .with(this)
                    .load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_fix_user_top.png")
                    .into(imageFont);
        }
        // index 0: body under the matte, 1: body over the matte
        if(index_Layer==0){
            layoutDesin.addView(imageViewBG);
            layoutDesin.addView(layoutBody);
            layoutDesin.addView(layoutBG);
            layoutDesin.addView(imageFont);

        }
        // If the index is any value other than 0 or 1, no layers are added and the design area
        // stays empty.
        if(index_Layer==1){
            layoutDesin.addView(layoutBG);
            layoutDesin.addView(layoutBody);
            layoutDesin.addView(imageFont);
        }

    }

    /**
     * Builds a same-size bitmap with each pixel's red, green and blue replaced by 255 minus the
     * value and alpha kept; for example, ARGB (200,10,30,255) becomes (200,245,225,0).
     */
    public static Bitmap createInvertedBitmap(Bitmap src) {
        Bitmap bitmap = Bitmap.createBitmap(
                src.getWidth(),
                src.getHeight(),
                src.getConfig());
        int A, R, G, B;
        int pixelColor;
        int height = src.getHeight();
        int width = src.getWidth();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixelColor = src.getPixel(x, y);
                A = Color.alpha(pixelColor);
                R = 255 - Color.red(pixelColor);
                G = 255 - Color.green(pixelColor);
                B = 255 - Color.blue(pixelColor);
                bitmap.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }
        return bitmap;
    }

    /**
     * Applies a per-channel color dodge of layer onto source and returns a new opaque bitmap. The
     * layer is read for as many pixels as source has, so it must be at least as large as source.
     */
    public Bitmap ColorDodgeBlend(Bitmap source, Bitmap layer) {
        Bitmap base = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap blend = layer.copy(Bitmap.Config.ARGB_8888, false);

        IntBuffer buffBase = IntBuffer.allocate(base.getWidth() * base.getHeight());
        base.copyPixelsToBuffer(buffBase);
        buffBase.rewind();

        IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth() * blend.getHeight());
        blend.copyPixelsToBuffer(buffBlend);
        buffBlend.rewind();

        IntBuffer buffOut = IntBuffer.allocate(base.getWidth() * base.getHeight());
        buffOut.rewind();

        // The loop runs once per pixel of the output buffer, which is sized to base, and advances
        // both input buffers in step.
        while (buffOut.position() < buffOut.limit()) {
            int filterInt = buffBlend.get();
            int srcInt = buffBase.get();

            int redValueFilter = Color.red(filterInt);
            int greenValueFilter = Color.green(filterInt);
            int blueValueFilter = Color.blue(filterInt);

            int redValueSrc = Color.red(srcInt);
            int greenValueSrc = Color.green(srcInt);
            int blueValueSrc = Color.blue(srcInt);

            int redValueFinal = colordodge(redValueFilter, redValueSrc);
            int greenValueFinal = colordodge(greenValueFilter, greenValueSrc);
            int blueValueFinal = colordodge(blueValueFilter, blueValueSrc);

            // Alpha is forced to 255, so transparency in either input is dropped.
            int pixel = Color.argb(255, redValueFinal, greenValueFinal, blueValueFinal);
            buffOut.put(pixel);
        }

        buffOut.rewind();
        base.copyPixelsFromBuffer(buffOut);
        blend.recycle();
        return base;
    }

    /**
     * in1 is the layer channel and in2 the source channel. A source of 255 stays 255; otherwise
     * the result is in1*256/(255-in2), capped at 255. For example, in1 50 with in2 55 gives
     * 12800/200 = 64, and in1 100 with in2 155 gives 256, capped to 255.
     */
    private int colordodge(int in1, int in2) {
        float image = (float) in2;
        return ((int) ((image == 255) ? image : Math.min(255, (((long) in1 << 8) / (255 - image)))));
    }


}
