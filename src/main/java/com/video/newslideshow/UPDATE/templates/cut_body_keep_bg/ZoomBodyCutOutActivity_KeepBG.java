/*
 * Lets the user move and scale two effect images that wrap a cut-out body photo, shown over a
 * background photo, and then passes the chosen placement back to the calling screen. onCreate
 * builds the screen in a fixed order. First, initFrame sizes a preview frame from the effect's
 * aspect ratio and stacks the photo and effect layers; then initButtonFeature adds the confirm and
 * close buttons; then initSeekbar adds three bars whose handlers update both effect layers. While
 * editing, the placement is kept in POS_X, POS_Y and SCALE, and confirm copies these into
 * DATA_POS_EFFECT's static fields. Inputs come from MANAGER_DATA's static photo lists and effect
 * name. Two pixel helpers are also included: one inverts a bitmap and one does a color dodge
 * blend.
 */
package com.video.newslideshow.UPDATE.templates.cut_body_keep_bg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.addface.SandboxView;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.ReadInfor;
import com.video.newslideshow.UPDATE.templates.cut_out_body.MainActivity_CutOut_Midle;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.nio.IntBuffer;

public class ZoomBodyCutOutActivity_KeepBG extends Activity {

    /**
     * layoutDesin is the preview area at the top of the screen. layoutContain is the sizeW by
     * sizeH frame centred in it, and it holds all the layers.
     */
    FrameLayout layoutRoot, layoutContain, layoutDesin, layoutContainSeekbar, layout_user_background,
            layout_user_top, layout_under_effect, layout_top_effect;
    ImageView image_body_user, image_background_user, image_under_effect, image_top_effect;
    /**
     * sizeW and sizeH are the preview frame's size in pixels. They are set in initFrame and
     * divided by in the position handlers, so initFrame must run before any bar can be dragged.
     */
    int widthScreen, heightScreen, sizeW, sizeH;
    String nameEffect;
    SandboxView sanBoxView_body_user;
    /**
     * POS_X and POS_Y start at 0, which matches the position bars' starting progress of 50. SCALE
     * starts at 1, which matches the scale bar's start. So confirming without dragging saves a
     * centred, unscaled placement.
     */
    float POS_X, POS_Y, SCALE = 1.0f;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //set status bar and navigation bar colors
        try {
            // Status and navigation bar colors can only be set on Lollipop and later. Any
            // exception here is printed and ignored, so screen setup still goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#071b3a"));
                window.setNavigationBarColor(Color.parseColor("#071b3a"));//set color of navigation bar
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // Only on Android 8.0 (O) is the requested orientation left untouched. Every other version
        // asks for an unspecified orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // The screen width and height read here are the base for every size and margin below. All
        // layout uses fractions of these two values.
        Display display = getWindowManager().getDefaultDisplay();
        widthScreen = display.getWidth();
        heightScreen = display.getHeight();
        setContentView(R.layout.layout_zoom_body);
        layoutRoot = (FrameLayout) findViewById(R.id.layoutRoot);
        // The design area takes the top 90% of the height, which leaves the bottom 10% for the
        // button bar built in initButtonFeature.
        layoutDesin = Util.createFrameTop(this, 0, 0, widthScreen, (int) (heightScreen * 0.9));
        layoutRoot.addView(layoutDesin);
        // This call must come first, because it sets sizeW, sizeH and the effect image views that
        // the bar handlers from initSeekbar use later.
        initFrame();
        initButtonFeature();
        initSeekbar();
    }

    public void initSeekbar() {
        // The panel is 30% of the screen height. It is added to layoutRoot after the design area,
        // so it draws over the lower part of the preview.
        layoutContainSeekbar = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.1), widthScreen, (int) (heightScreen * 0.3));
        layoutRoot.addView(layoutContainSeekbar);
        FrameLayout frame = Util.createFrameBottom(this, 0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 70%-opaque black backdrop is added before the labels and bars, so they draw on top
        // of it.
        frame.setBackgroundColor(Color.BLACK);
        frame.setAlpha(0.7f);
        layoutContainSeekbar.addView(frame);

        TextView txtPosX = new TextView(this);
        FrameLayout.LayoutParams reportPosX = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        reportPosX.gravity = Gravity.TOP | Gravity.LEFT;
        // Label margins come from MainActivity_CutOut_Midle's static screen size, while the bars
        // next to them use this activity's own size.
        reportPosX.leftMargin = (int) (MainActivity_CutOut_Midle.witdhScreen * 0.02);
        reportPosX.topMargin = (int) (MainActivity_CutOut_Midle.heightScreen * 0.035);
        txtPosX.setLayoutParams(reportPosX);
        txtPosX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtPosX.setTextColor(Color.parseColor("#ffffff"));
        txtPosX.setText("Position X");
        layoutContainSeekbar.addView(txtPosX);
        //seekbar
        IndicatorSeekBar seekbarPosX = IndicatorSeekBar.with(this)
                .max(100).min(0).progress(50)
                .showTickMarksType(1)
                .tickMarksColor(Color.WHITE)
                .tickMarksSize(13)
                .showTickTexts(true).tickTextsColor(Color.WHITE).tickTextsSize(13)
                .tickTextsTypeFace(Typeface.MONOSPACE)
                .showIndicatorType(2)
                .indicatorColor(Color.BLUE)
                .indicatorTextColor(Color.parseColor("#ffffff"))
                .indicatorTextSize(13).thumbColor(Color.RED)
                .thumbSize(20).trackProgressColor(Color.GREEN)
                .trackProgressSize(4).trackBackgroundColor(Color.GRAY).trackBackgroundSize(2)
                .onlyThumbDraggable(true)
                .build();

        // Each bar is 75% of the screen wide and starts at 16% from the left, leaving space for
        // its label. The top margins 0.039, 0.105 and 0.162 of the screen height stack the three
        // rows.
        FrameLayout.LayoutParams paramsSeekbarX = new FrameLayout.LayoutParams((int) (widthScreen * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsSeekbarX.gravity = Gravity.LEFT | Gravity.TOP;
        paramsSeekbarX.leftMargin = (int) (widthScreen * 0.16);
        paramsSeekbarX.topMargin = (int) (heightScreen * 0.039);
        seekbarPosX.setLayoutParams(paramsSeekbarX);
        layoutContainSeekbar.addView(seekbarPosX);

        TextView txtPosY = new TextView(this);
        FrameLayout.LayoutParams reportPosY = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        reportPosY.gravity = Gravity.TOP | Gravity.LEFT;
        reportPosY.leftMargin = (int) (MainActivity_CutOut_Midle.witdhScreen * 0.02);
        reportPosY.topMargin = (int) (MainActivity_CutOut_Midle.heightScreen * 0.10);
        txtPosY.setLayoutParams(reportPosY);
        txtPosY.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtPosY.setTextColor(Color.parseColor("#ffffff"));
        txtPosY.setText("Position Y");
        layoutContainSeekbar.addView(txtPosY);
        //seekbar
        IndicatorSeekBar seekbarPosY = IndicatorSeekBar.with(this)
                .max(100).min(0).progress(50)
                .showTickMarksType(1)
                .tickMarksColor(Color.WHITE)
                .tickMarksSize(13)
                .showTickTexts(true).tickTextsColor(Color.WHITE).tickTextsSize(13)
                .tickTextsTypeFace(Typeface.MONOSPACE)
                .showIndicatorType(2)
                .indicatorColor(Color.BLUE)
                .indicatorTextColor(Color.parseColor("#ffffff"))
                .indicatorTextSize(13).thumbColor(Color.RED)
                .thumbSize(20).trackProgressColor(Color.GREEN)
                .trackProgressSize(4).trackBackgroundColor(Color.GRAY).trackBackgroundSize(2)
                .onlyThumbDraggable(true)
                .build();

        FrameLayout.LayoutParams paramsSeekbarY = new FrameLayout.LayoutParams((int) (widthScreen * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsSeekbarY.gravity = Gravity.LEFT | Gravity.TOP;
        paramsSeekbarY.leftMargin = (int) (widthScreen * 0.16);
        paramsSeekbarY.topMargin = (int) (heightScreen * 0.105);
        seekbarPosY.setLayoutParams(paramsSeekbarY);
        layoutContainSeekbar.addView(seekbarPosY);

        TextView txtScale = new TextView(this);
        FrameLayout.LayoutParams reportScale = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        reportScale.gravity = Gravity.TOP | Gravity.LEFT;
        reportScale.leftMargin = (int) (MainActivity_CutOut_Midle.witdhScreen * 0.02);
        reportScale.topMargin = (int) (MainActivity_CutOut_Midle.heightScreen * 0.16);
        txtScale.setLayoutParams(reportScale);
        txtScale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtScale.setTextColor(Color.parseColor("#ffffff"));
        txtScale.setText("Scale");
        layoutContainSeekbar.addView(txtScale);
        //seekbar
        IndicatorSeekBar seekbarScale = IndicatorSeekBar.with(this)
                .max(2).min(0.2f).progress(1)
                .showTickMarksType(1)
                .tickMarksColor(Color.WHITE)
                .tickMarksSize(13)
                .showTickTexts(true).tickTextsColor(Color.WHITE).tickTextsSize(13)
                .tickTextsTypeFace(Typeface.MONOSPACE)
                .showIndicatorType(2)
                .indicatorColor(Color.BLUE)
                .indicatorTextColor(Color.parseColor("#ffffff"))
                .indicatorTextSize(13).thumbColor(Color.RED)
                .thumbSize(20).trackProgressColor(Color.GREEN)
                .trackProgressSize(4).trackBackgroundColor(Color.GRAY).trackBackgroundSize(2)
                .onlyThumbDraggable(true)
                .build();

        FrameLayout.LayoutParams paramsSeekbarScale = new FrameLayout.LayoutParams((int) (widthScreen * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsSeekbarScale.gravity = Gravity.LEFT | Gravity.TOP;
        paramsSeekbarScale.leftMargin = (int) (widthScreen * 0.16);
        paramsSeekbarScale.topMargin = (int) (heightScreen * 0.162);
        seekbarScale.setLayoutParams(paramsSeekbarScale);
        layoutContainSeekbar.addView(seekbarScale);

        seekbarPosX.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onDragging(float seekbar_value) {
                // Progress runs from 0 to 100 with 50 as the centre, so shifting by 50 gives a
                // signed offset from -50 to 50. For example, with sizeW 1080 and progress 75, the
                // offset is 25, the margin is 270 px and POS_X is 270 / 1080 = 0.25. The stored
                // value is a fraction of the frame width from -0.5 to 0.5.
                seekbar_value = seekbar_value - 50;
                POS_X = (sizeW * seekbar_value / 100) / sizeW;
                // The top effect gets the same place as the under effect, so the two layers
                // always move together around the user's body (the video maker places them so).
                DATA_POS_EFFECT.place(image_under_effect, sizeW, sizeH, POS_X, POS_Y, SCALE);
                DATA_POS_EFFECT.place(image_top_effect, sizeW, sizeH, POS_X, POS_Y, SCALE);
            }
        });


        seekbarPosY.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onDragging(float seekbar_value) {
                seekbar_value = seekbar_value - 50;
                // This works like the X handler but uses the frame height. For example, with sizeH
                // 607 and progress 20, the offset is -30, the margin is -182.1 px, and POS_Y is
                // -0.3. POS_X keeps whatever value the other bar last set.
                POS_Y = (sizeH * seekbar_value / 100) / sizeH;
                DATA_POS_EFFECT.place(image_under_effect, sizeW, sizeH, POS_X, POS_Y, SCALE);
                DATA_POS_EFFECT.place(image_top_effect, sizeW, sizeH, POS_X, POS_Y, SCALE);
            }


        });

        seekbarScale.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onDragging(float seekbar_value) {
                // The scale bar runs from 0.2 to 2 and starts at 1. Its value becomes the view
                // scale of both effect images directly, so 1.5 draws each one 50% larger around
                // the view's pivot, which is the centre unless it has been changed. Unlike the
                // position bars, this handler does not call place.
                float value = Math.abs(seekbar_value);

                image_under_effect.setScaleX(value);
                image_under_effect.setScaleY(value);

                image_top_effect.setScaleX(value);
                image_top_effect.setScaleY(value);
                // SCALE is saved so that later place calls from the position bars, and the confirm
                // button, use the latest scale.
                SCALE = value;
            }
        });
    }

    public void initButtonFeature() {
        // The bottom bar is 10% of the screen height. It holds the confirm button on one side and
        // the close button on the other.
        FrameLayout layoutBottom = Util.createFrameBottom(this, 0, 0, widthScreen, (int) (heightScreen * 0.1));
        layoutRoot.addView(layoutBottom);
        layoutBottom.setBackgroundColor(Color.parseColor("#071b3a"));

        ImageView buttonBack = Util.createImageViewRight(this, (int) (widthScreen * 0.07), 0, (int) (heightScreen * 0.04), (int) (heightScreen * 0.04));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/check_w.png")).into(buttonBack);
        layoutBottom.addView(buttonBack);

        ImageView buttonClose = Util.createImageViewLeftCenter(this, (int) (widthScreen * 0.07), 0, (int) (heightScreen * 0.035), (int) (heightScreen * 0.035));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_close_w.png")).into(buttonClose);
        layoutBottom.addView(buttonClose);

        // buttonLock is created and given a listener, but it is never added to a layout.
        ImageView buttonLock = Util.createImageViewCenter(this, (int) (widthScreen * 0.0), 0, (int) (heightScreen * 0.05), (int) (heightScreen * 0.05));

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int RatX = ReadInfor.readRatioImageX(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                int RatY = ReadInfor.readRatioImageY(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");

                // The edited values go into DATA_POS_EFFECT's static fields instead of the result
                // Intent. The caller has to read them from there after it gets RESULT_OK.
                DATA_POS_EFFECT.posX = POS_X;
                DATA_POS_EFFECT.posy = POS_Y;
                DATA_POS_EFFECT.scale = SCALE;
                Intent intent = new Intent();
                // The Intent carries no extras. It only marks that the user confirmed.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing never calls setResult, so the caller gets the Activity default of
                // RESULT_CANCELED. This handler also does not write to DATA_POS_EFFECT.
                finish();
            }
        });

        buttonLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    void initFrame() {
        // The effect's width and height ratio is read from the infor.txt file in the effect's
        // source folder. The same path builder is used below for under_fix.png and top_fix.png.
        int RatX = ReadInfor.readRatioImageX(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
        int RatY = ReadInfor.readRatioImageY(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");

        if (RatX == 0 || RatY == 0) {
            // If either value reads as zero, both are set to 640, which makes the ratio 1, a
            // square frame. This also keeps the division on the next line from using a zero
            // height.
            RatX = RatY = 640;
        }
        float ratio = (float) RatX / RatY;
        int sizeScreen = (int) (heightScreen * 0.9);

        // A landscape or square effect fills the screen width. For example, with a width of 1080
        // and a ratio of 16/9, sizeW is 1080 and sizeH is 607.
        if (ratio >= 1) {
            sizeW = widthScreen;
            sizeH = (int) (sizeW / ratio);
            layoutContain = Util.createFrameCenter(this, 0, 0, sizeW, sizeH);
        } else {
            // A portrait effect is sized from 80% of the design area's height. For example, with
            // heightScreen 1920, sizeScreen is 1728, sizeH is 1382, and with a ratio of 9/16,
            // sizeW is 777.
            sizeH = (int) (sizeScreen * 0.8);
            sizeW = (int) (sizeH * ratio);
            layoutContain = Util.createFrameCenter(this, 0, 0, sizeW, sizeH);
        }
        // This check comes after layoutContain is created but before any image view exists. finish
        // only schedules the close, so onCreate still goes on to call initButtonFeature and
        // initSeekbar.
        if (MANAGER_DATA.list_bitmap_photo_bg.size() == 0) {
            Toast.makeText(this, "No Photo Select", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        layoutContain.setBackgroundColor(Color.parseColor("#ffffff"));
        layoutDesin.setBackgroundColor(Color.parseColor("#030a20"));

        image_background_user = Util.createImageView(this, 0, 0, sizeW, sizeH);
        Glide.with(this).load(MANAGER_DATA.list_bitmap_photo_bg.get(0)).into(image_background_user);

        // Each effect image sits inside its own full-size frame. The bar handlers then move and
        // scale the image views, not their frames.
        layout_under_effect = Util.createFrameCenter(this, 0, 0, sizeW, sizeH);
        image_under_effect = Util.createImageView(this, 0, 0, sizeW, sizeH);
        Glide.with(this).load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/under_fix.png").into(image_under_effect);
        layout_under_effect.addView(image_under_effect);

        image_body_user = Util.createImageView(this, 0, 0, sizeW, sizeH);
        // If there is no body photo, image_body_user stays empty, and the effects are still shown
        // over the background.
        if (MANAGER_DATA.list_bitmap_photo_link.size() > 0) {
            Glide.with(this).load(MANAGER_DATA.list_bitmap_photo_link.get(0)).into(image_body_user);
        }
        layout_top_effect = Util.createFrameCenter(this, 0, 0, sizeW, sizeH);
        image_top_effect = Util.createImageView(this, 0, 0, sizeW, sizeH);
        Glide.with(this).load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/top_fix.png").into(image_top_effect);
        layout_top_effect.addView(image_top_effect);


        // The order in which views are added sets the drawing order: background at the bottom,
        // then the under effect, then the body, with the top effect last. This puts the body
        // between the two effect layers.
        layoutContain.addView(image_background_user);
        layoutContain.addView(layout_under_effect);
        layoutContain.addView(image_body_user);
        layoutContain.addView(layout_top_effect);

        layoutDesin.addView(layoutContain);
    }

    /**
     * Builds a new bitmap of the same size and config with each pixel's red, green and blue
     * flipped to 255 minus their values, while alpha is kept. For example, (a128, 200, 10, 0)
     * becomes (a128, 55, 245, 255).
     */
    public static Bitmap createInvertedBitmap(Bitmap src) {
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        int height = src.getHeight();
        int width = src.getWidth();

        // Here x counts rows up to the height and y counts columns up to the width. That is why
        // getPixel and setPixel take (y, x), not (x, y).
        for (int x = 0; x < height; x++) {
            for (int y = 0; y < width; y++) {
                int color = src.getPixel(y, x);
                int a = Color.alpha(color);
                int r = 255 - Color.red(color);
                int g = 255 - Color.green(color);
                int b = 255 - Color.blue(color);

                bitmap.setPixel(y, x, Color.argb(a, r, g, b));
            }
        }
        return bitmap;
    }

    /**
     * Blends pixel by pixel. Each channel of from is the image value and each channel of to is the
     * mask value passed to colordodge. Neither input bitmap is changed, and the result is the
     * mutable ARGB_8888 copy of from.
     */
    public Bitmap ColorDodgeBlend(Bitmap from, Bitmap to) {
        // color dodge blend of the two bitmaps, written into a copy of the first one

        Bitmap topLayer = from.copy(Bitmap.Config.ARGB_8888, true);
        // The to bitmap must have at least as many pixels as from. The loop reads one value from
        // each buffer per output pixel, and reading past the end of buffBottom throws
        // BufferUnderflowException.
        Bitmap bottomLayer = to.copy(Bitmap.Config.ARGB_8888, false);

        IntBuffer buffTop = IntBuffer.allocate(topLayer.getWidth() * topLayer.getHeight());
        topLayer.copyPixelsToBuffer(buffTop);
        // Rewinding after each copy puts the buffer position back at 0, so the loop reads the
        // pixels from the start.
        buffTop.rewind();

        IntBuffer buffBottom = IntBuffer.allocate(bottomLayer.getWidth() * bottomLayer.getHeight());
        bottomLayer.copyPixelsToBuffer(buffBottom);
        buffBottom.rewind();

        IntBuffer buffOut = IntBuffer.allocate(topLayer.getWidth() * topLayer.getHeight());
        buffOut.rewind();

        // The loop runs once for each pixel of from, because put moves the output position forward
        // by one each time.
        while (buffOut.position() < buffOut.limit()) {
            int filterInt = buffBottom.get();
            int srcInt = buffTop.get();

            int redValueFilter = Color.red(filterInt);
            int greenValueFilter = Color.green(filterInt);
            int blueValueFilter = Color.blue(filterInt);

            int redValueSrc = Color.red(srcInt);
            int greenValueSrc = Color.green(srcInt);
            int blueValueSrc = Color.blue(srcInt);

            int redValueFinal = colordodge(redValueFilter, redValueSrc);
            int greenValueFinal = colordodge(greenValueFilter, greenValueSrc);
            int blueValueFinal = colordodge(blueValueFilter, blueValueSrc);

            // Alpha is always set to 255, so any transparency in either input is dropped from the
            // result.
            int pixel = Color.argb(255, redValueFinal, greenValueFinal, blueValueFinal);

            buffOut.put(pixel);
        }

        buffOut.rewind();

        topLayer.copyPixelsFromBuffer(buffOut);
        // Only the private copy of to is recycled. The caller's bitmaps stay usable.
        bottomLayer.recycle();
        return topLayer;
    }

    /**
     * Returns the color dodge value for one channel, where in1 is the mask and in2 is the image.
     * The result is the mask times 256, divided by the image value's distance from 255, and capped
     * at 255.
     */
    private int colordodge(int in1, int in2) {
        float image = (float) in2;
        float mask = (float) in1;
        // An image value of 255 returns 255, which avoids dividing by zero. For example, mask 64
        // and image 127 give 16384 / 128 = 128. Mask 100 and image 155 give 25600 / 100 = 256,
        // which is capped to 255. A mask of 0 always gives 0.
        return ((int) ((image == 255) ? image : Math.min(255, (((long) mask << 8) / (255 - image)))));
    }
}
