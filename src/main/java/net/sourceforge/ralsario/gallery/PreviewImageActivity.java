/*
 * Shows a swipeable full-screen preview of images, and of video or audio entries, taken either
 * from a list of paths passed in the launching intent or from the jpg and webp files of a folder,
 * and lets the user check pages up to an optional limit. onCreate reads the extras, records which
 * pages start checked, and builds one view per page whose tag holds its path; the adapter loads
 * each bitmap only when its page is instantiated. Page changes refresh the "n/total" title and the
 * check marks, all from selectedImageMap, which is keyed by pager position. Closing, the home item
 * and the OK button finish the screen; all three return the checked paths under "urls" except OK
 * in folder mode, which sets no result. settingActionBar must run before setItemStatus, and btnOk
 * must be found before initPagerView, because both later steps use the views these assign.
 */
package net.sourceforge.ralsario.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarara.core.LabaActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.phrase.Phrase;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.ralsario.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Preview screen whose pages, selection and result all depend on pager positions matching indexes
 * into listViews and, without a save folder, into preImages.
 */
public class PreviewImageActivity extends LabaActivity {
    private DisplayImageOptions options;
    private ArrayList<String> selectedItems;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Page views shared with the adapter; each tag holds the page's file path or URL.
     */
    private List<ImageView> listViews;
    private boolean isVideo;
    private boolean onlineUrl;
    /**
     * When set, pages come from this folder instead of from pre_images.
     */
    private String imageSaveFolder;
    private int imagePosition;
    private ArrayList<String> preImages;
    /**
     * Selection limit; -1, the default, means no limit.
     */
    private int maxNum;
    private TextView checkOnTextView;
    private TextView checkOffTextView;
    private TextView titleTextView;
    private Button btnOk;
    /**
     * Used as a set of checked pager positions; key and value are always the same index.
     */
    private HashMap<Integer, Integer> selectedImageMap;
    /**
     * Screen size in pixels, used as the decode target so large photos are subsampled before
     * display.
     */
    private ImageSize targetSize;
    private RelativeLayout docker;
    private boolean imageGallery;
    private int total;
    /**
     * Zero, the default, hides files ending in _album.jpg or _album.webp in folder mode.
     */
    private int showAlbumImageFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is set up right after the layout, as it assigns titleTextView and the
        // check views that later steps write to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        settingActionBar();
        mPager = (HackyViewPager) findViewById(R.id.view_pager);
        imageSaveFolder = getIntent().getStringExtra("imageSaveFolder");
        maxNum = getIntent().getIntExtra("maxNum", -1);
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        showAlbumImageFlag = getIntent().getIntExtra("showAlbumImageFlag", 0);
        onlineUrl = getIntent().getBooleanExtra("onlineUrl", false);
        imageGallery = getIntent().getBooleanExtra("imageGallery", false);


        listViews = new ArrayList<ImageView>();
        selectedImageMap = new HashMap<Integer, Integer>();

        btnOk = (Button) findViewById(R.id.btn_ok);
        docker = findViewById(R.id.docker);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        targetSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Shared by every page: a placeholder for empty or failed sources, memory and disk
        // caching, EXIF rotation, power-of-two subsampling and RGB_565, which takes 2 bytes per
        // pixel instead of 4; the Handler is made here on the UI thread for the loader's
        // callbacks.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.share_photo_placeholder)
                .showImageOnFail(R.drawable.share_photo_placeholder).resetViewBeforeLoading(true)
                .delayBeforeLoading(0).cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();

        preImages = getIntent().getStringArrayListExtra("pre_images");
        imagePosition = getIntent().getIntExtra("position_images", 0);
        selectedItems = getIntent().getStringArrayListExtra("urls");
        // Marks the starting checks by position: with pre_images [a, b, c] and urls [c, a],
        // positions 0 and 2 become checked; without both extras nothing starts checked.
        if (preImages != null && selectedItems != null) {
            for (int i = 0; i < preImages.size(); i++) {
                String path = preImages.get(i);
                if (selectedItems.contains(path)) {
                    selectedImageMap.put(i, i);
                }
            }
        }
        setItemStatus();

        // Only the list mode shows the count, e.g. "(2)" with two pages checked; folder mode shows
        // the bare label.
        if (StringUtils.isEmpty(imageSaveFolder)) {
            int num = selectedImageMap.size();
            String okTextString = this.getResources().getString(R.string.button_confirm_preview) + "(" + num + ")";
            btnOk.setText(okTextString);
        } else {
            btnOk.setText(getResources().getString(R.string.button_confirm_preview));
        }
        // The gallery mode hides the bottom bar holding the OK button.
        if (imageGallery) {
            docker.setVisibility(View.GONE);
        }
        initPagerView();
        // Read after initPagerView, since the adapter only exists from then on; page titles use
        // this count.
        total = mPagerAdapter.getCount();

        mPager.setCurrentItem(imagePosition);
        // Titles are one-based: position 0 of 5 pages shows "1/5".
        titleTextView.setText((imagePosition + 1) + "/" + total);

    }

    /**
     * Builds one page view per entry; in folder mode the list of files is filtered first,
     * otherwise every pre_images path becomes a page.
     */
    private void initPagerView() {
        if (StringUtils.isNotEmpty(imageSaveFolder)) {
            // Lists only direct children with a jpg or webp extension, then reverses the order
            // that listFiles gave.
            List<File> files = new ArrayList<File>
                    (FileUtils.listFiles(new File(imageSaveFolder), new String[]{"jpg", "webp"}, false));
            Collections.reverse(files);
            for (File file : files) {
                String filePathString = file.getAbsolutePath();
                Log.wtf("preImages isNotEmpty", filePathString);
                // A file is skipped if it is a .thumbnail.jpg, an album file while
                // showAlbumImageFlag is 0, or a webp whose same-named jpg exists; with a.jpg and
                // a.webp present, only a.jpg becomes a page.
                if (!(filePathString.endsWith(".thumbnail.jpg")
                        || ((filePathString.endsWith("_album.jpg") || filePathString.endsWith("_album.webp")) && showAlbumImageFlag == 0)
                        || (filePathString.endsWith("webp") && new File(FilenameUtils.removeExtension(filePathString) + ".jpg").exists()))) {
                    ImageView primaryImageView = new ImageViewTouch(this);
                    primaryImageView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT));
                    primaryImageView.setTag(filePathString);
                    listViews.add(primaryImageView);
                }

            }

        } else {
            // In this mode pre_images must be present, as it is iterated without a null check.
            for (String path : preImages) {
                Log.wtf("preImages", path);
                ImageView primaryImageView;
                // Video and audio pages get a plain ImageView, so they don't zoom and clicks reach
                // the viewer listener.
                if (path.endsWith(".mp4") || path.endsWith(".mp3")) {
                    primaryImageView = new ImageView(this);
                } else {
                    primaryImageView = new ImageViewTouch(this);
                }
                // A missing local file is retried as webp by swapping its last four characters:
                // "/x/p.jpg" becomes "/x/p.webp"; this only fits three-letter extensions.
                if (!new File(path).exists() && !onlineUrl) {
                    path = path.substring(0, path.length() - 4) + ".webp";
                }
                primaryImageView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT));
                primaryImageView.setTag(path);
                listViews.add(primaryImageView);
            }
        }
        mPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter holds this same list, so the indexes used by getCheckedItems match the
        // pages.
        mPagerAdapter = new ImagePagerAdapter(listViews);
        mPager.setAdapter(mPagerAdapter);
        btnOk.setOnClickListener(btnOkOnClickListener());
        mPager.setOnPageChangeListener(getPagerChangeListener());
    }


    /**
     * Only page selection matters; scrolling callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener getPagerChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                /* 页面选中时，根据页面位置改变上方按钮的状态 */
                titleTextView.setText((position + 1) + "/" + total);

                // Each page has its own check state, so the marks are redrawn for the newly
                // selected page.
                setItemStatus();
            }


            @Override
            public void onPageScrolled(int position, float percent, int prePixelSpan) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
    }


    /**
     * Replaces the action bar with a custom view holding close, title and check controls, and
     * keeps references to the title and both check views for the rest of the activity.
     */
    @Override
    protected void settingActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(this.getResources().getString(R.string.my_photo));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.preview_actionbar_custom_view, null);
        View checkWrapperView = mCustomView.findViewById(R.id.check_wrapper_framelayout);
        ImageButton closeButton = (ImageButton) mCustomView.findViewById(R.id.close_imagebutton);
        // Closing returns the checked paths without the "finish" extra that the OK button adds.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("urls", getCheckedItems());
                PreviewImageActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        titleTextView = (TextView) mCustomView
                .findViewById(R.id.title_textview);
        checkOnTextView = (TextView) mCustomView
                .findViewById(R.id.check_on_textview);
        checkOffTextView = (TextView) mCustomView
                .findViewById(R.id.check_off_textview);

        View closeWrapperView = mCustomView.findViewById(R.id.close_wrapper_framelayout);
        closeWrapperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("urls", getCheckedItems());
                PreviewImageActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        // Tapping the check area toggles the current page through changeItemStatus.
        checkWrapperView.setOnClickListener(checkTextViewClick());

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(mCustomView, layout);
    }

    private android.view.View.OnClickListener checkTextViewClick() {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeItemStatus();
            }
        };
    }


    /**
     * Only the list mode returns a result, adding "finish" set to true; in folder mode the screen
     * just closes.
     */
    private android.view.View.OnClickListener btnOkOnClickListener() {
        return view -> {
            if (StringUtils.isEmpty(imageSaveFolder)) {
                Intent intent = new Intent();
                intent.putExtra("urls", getCheckedItems());
                intent.putExtra("finish", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                finish();
            }

        };
    }

    /**
     * Toggles the current page's check, unless the limit is reached and the page is not yet
     * checked: with maxNum 3 and three pages checked, unchecking any of them works, while checking
     * a fourth only shows the limit toast.
     */
    private void changeItemStatus() {
        int selectedNum = selectedImageMap.size();
        int pagerNo = mPager.getCurrentItem();
        boolean isSelected = selectedImageMap.containsKey(pagerNo);
        if (!((maxNum != -1 && selectedImageMap.size() >= maxNum) && !isSelected)) {
            if (isSelected) {
                checkOnTextView.setVisibility(View.GONE);
                checkOffTextView.setVisibility(View.VISIBLE);
                selectedImageMap.remove(pagerNo);
            } else {
                checkOnTextView.setVisibility(View.VISIBLE);
                checkOffTextView.setVisibility(View.GONE);
                selectedImageMap.put(pagerNo, pagerNo);
            }
            // The label drops the count when nothing is checked and shows "(n)" otherwise.
            int num = selectedImageMap.size();
            if (num == 0) {
                btnOk.setText(getResources().getString(R.string.button_confirm_preview));
            } else {
                String okTextString = getResources().getString(R.string.button_confirm_preview) + "(" + num + ")";
                btnOk.setText(okTextString);
            }

            // In gallery mode the marks stay hidden even though the selection still changes.
            if (imageGallery) {
                checkOnTextView.setVisibility(View.GONE);
                checkOffTextView.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(this, Phrase.from(this, R.string.msg_selected_photo_limit)
                    .put("maxnum", maxNum).format().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the checked or unchecked mark for whatever page the pager reports as current, then
     * hides both in gallery mode.
     */
    private void setItemStatus() {
        int pagerNo = mPager.getCurrentItem();
        boolean isSelected = selectedImageMap.containsKey(pagerNo);
        if (isSelected) {
            checkOnTextView.setVisibility(View.VISIBLE);
            checkOffTextView.setVisibility(View.GONE);
        } else {
            checkOnTextView.setVisibility(View.GONE);
            checkOffTextView.setVisibility(View.VISIBLE);
        }

        if (imageGallery) {
            checkOnTextView.setVisibility(View.GONE);
            checkOffTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The order of the returned paths follows HashMap key iteration, not the order in which pages
     * were checked.
     */
    public ArrayList<String> getCheckedItems() {
        ArrayList<String> urlList = new ArrayList<String>();
        // Keys are pager positions. Without a save folder they index preImages; in folder mode they
        // index the pages, whose tags hold the file paths.
        for (int no : selectedImageMap.keySet()) {
            urlList.add(StringUtils.isEmpty(imageSaveFolder) ? preImages.get(no) : listViews.get(no).getTag().toString());
        }
        return urlList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("urls", getCheckedItems());
            PreviewImageActivity.this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
        // Returns true for every item, consuming it even when it is not home.
        return true;
    }


    /**
     * Opens a page's video or audio in another app. A local file goes through the app's
     * FileProvider, as no file:// URI may be handed to another app; with no app for it, nothing
     * opens.
     */
    private void startViewer(Intent intent) {
        // The intent must carry data; its file path is rewrapped below as a content URI.
        Uri uri = intent.getData();
        if ("file".equals(uri.getScheme())) {
            // The authority is the package name plus ".provider", which must match a provider
            // declared by the app, or FileProvider throws.
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(uri.getPath())), intent.getType());
            // Without the read grant the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the prebuilt page views; the object returned for each page is the view itself.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<ImageView> listViews; // 内容数组
        public ImagePagerAdapter(List<ImageView> listViews) { // 构造方法，参数是页面的内容
            this.listViews = listViews;
        }

        @Override
        public int getCount() { // 获得size
            return listViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
            ImageView primaryImageView = listViews.get(position);
            String path, clickPath;
            if (!URLUtil.isHttpsUrl(primaryImageView.getTag().toString()) && !URLUtil.isHttpUrl(primaryImageView.getTag().toString())) {
                path = "file://" + primaryImageView.getTag();
            } else {
                path = primaryImageView.getTag().toString();
            }
            // Audio pages show a fixed drawable at its own size instead of loading the file.
            if (path.endsWith(".mp3")) {
                primaryImageView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                primaryImageView.setImageResource(R.drawable.bg_audio);
            } else {
                // The loader decodes toward the screen-sized target and applies the shared
                // options; no progress or completion listeners are used.
                ImageLoader.getInstance().displayImage(path,
                        new ImageViewAware(primaryImageView), options,
                        targetSize, null, null);
            }
            clickPath = path;
            // Clicks open mp4 files as video and mp3 files as audio in another app; clicks on
            // images do nothing.
            primaryImageView.setOnClickListener(view -> {
                if (clickPath.endsWith(".mp4")) {
                    Uri uri = Uri.parse(clickPath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    startViewer(intent);
                } else if (clickPath.endsWith(".mp3")) {
                    Uri uri = Uri.parse(clickPath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "audio/mp3");
                    startViewer(intent);

                }
            });
            ((ViewPager) container).addView(primaryImageView, 0);//添加页卡
            return primaryImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The position is checked against the list size before the view is looked up and
            // removed.
            if (position < listViews.size()) {
                ((ViewPager) container).removeView(listViews.get(position));
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page after a data change rather
         * than keep them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
