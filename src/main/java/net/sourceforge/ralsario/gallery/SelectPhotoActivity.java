/*
 * Shows a three-column grid of media files and lets the user pick some of them, handing the picked
 * paths back as the "urls" extra of the result. Paths come either from folder listings named in
 * the intent or from MediaStore queries, and all land in the shared imageUrls list, which the
 * adapter reads by position. The selection lives in selectedImageMap, keyed by grid position with
 * the selection number as value. Each cell's holder toggles that map, and getCheckedItems reads it
 * back in selection order. Preview, album-list and folder choices return through onActivityResult,
 * which either finishes or rebuilds the list and the selection.
 */
package net.sourceforge.ralsario.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.LabaActivity;
import com.brarara.mundo.common.MundoConstants;
import com.brarara.service.service.MediaService;
import com.brarara.service.utils.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.ralsario.OfflineUtil;
import net.sourceforge.ralsario.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class SelectPhotoActivity extends LabaActivity {

    // 禁止选中
    private static final int CHECK_FORBID = 2;
    // 选中
    private static final int CHECK_ON = 1;
    // 未选中
    private static final int CHECK_OFF = 0;

    /**
     * Values of mediaType. They only take effect in imageGallery mode, where searchImage lists one
     * or more folders for each value.
     */
    public static final int MEDIA_TYPE_PHOTO = 0;//图片

    public static final int MEDIA_TYPE_VIDEO = 1;//视频

    public static final int MEDIA_TYPE_PHOTO_AND_VIDEO = 2;//图片和视频

    public static final int MEDIA_TYPE_AUDIO = 3;//音频

    public static final int MEDIA_TYPE_PHOTO_AND_AUDIO = 4;//图片和音频

    public static final int MEDIA_TYPE_VIDEO_AND_AUDIO = 5;//视频和音频

    public static final int MEDIA_TYPE_ALL = 6;//所有类型



    /**
     * Largest number of items that may be selected. -1, the default when the extra is missing,
     * means no limit, and 1 makes a tap on a cell return at once.
     */
    private int maxNum;

    /**
     * When true, each selected cell shows its selection number, and freed numbers are reused
     * through deletedImagePositions.
     */
    private boolean isOrder;

    /**
     * Row cap for the image MediaStore query, appended to its sort order. -1 means no cap.
     */
    private int limit;

    /**
     * Together with a non-empty absFolderPath, makes the activity list files from that folder
     * instead of MediaStore, and makes back simply finish.
     */
    private boolean selectFromSavePath;

    private String absFolderPath;

    private String assignmentId;

    private String folderName;

    /**
     * ImageAdapter holds this same list object. Positions in it are the keys of selectedImageMap,
     * so refilling it must go together with clearing the selection.
     */
    private ArrayList<String> imageUrls;

    /**
     * Target decode size for grid thumbnails, handed to the image loader.
     */
    private ImageSize targetSize;

    private DisplayImageOptions options;

    private TextView titleTextView;

    private View docker;

    private Button btnPreview;

    private Button btnOk;

    private ImageAdapter imageAdapter;

    /**
     * Picks videos instead of images when not in imageGallery mode.
     */
    private boolean isVideo;

    /**
     * 0 hides files ending in _album.jpg or _album.webp from folder listings; any other value
     * shows them.
     */
    private int showAlbumImageFlag = 0;

    /**
     * Images whose recorded blur degree is below this value become unselectable. With the default
     * 0, only a negative recorded degree qualifies.
     */
    private double blurThreshold;

    /**
     * Browsing mode: the listing follows mediaType, and the bottom bar and the check marks are
     * hidden.
     */
    private boolean imageGallery;

    private int mediaType;

    private String absVideoFolderPath;

    private String absAudioFolderPath;

    /**
     * Only created when isOrder. Holds freed selection numbers in ascending order.
     */
    private List<Integer> deletedImagePositions;

    // 选中的照片按照<位置, 选中序号>存储
    private HashMap<Integer, Integer> selectedImageMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        init();

    }

    @Override
    protected void settingActionBar() {
        // 重新设置标题栏
        LayoutInflater inflater = getLayoutInflater();
        // The inflated text view becomes the centered custom view of the action bar and later
        // shows the folder name.
        titleTextView = (TextView) inflater.inflate(R.layout.actionbar_title_textview, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // In save-path mode the bar reads as a back link, because back only finishes there.
        if(selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
            actionBar.setTitle(this.getResources().getString(R.string.back));
        } else {
            actionBar.setTitle(R.string.albumlist_activity_label);
        }
        actionBar.setCustomView(titleTextView, new ActionBar.LayoutParams(Gravity.CENTER));
    }

    private void init() {
        // The order matters. settingActionBar reads the save-path flags that getExtraData sets,
        // blurImageImageMap must exist before searchImage fills it, and the adapter is built over
        // imageUrls only after the search has filled it.
        initGlobalVar();
        initView();
        getExtraData();
        settingActionBar();
        processDockerView();
        searchImage();
        initGridView();
        disablePreviewAndOkBtn();
    }

    private void initGlobalVar() {
        imageUrls = new ArrayList<String>();
        targetSize = new ImageSize(200, 200);
        // Missing or failed loads fall back to the placeholder. Decoding uses power-of-two
        // subsampling and RGB_565, which takes two bytes per pixel, and results are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.share_photo_placeholder)
                .showImageOnFail(R.drawable.share_photo_placeholder).resetViewBeforeLoading(true)
                .delayBeforeLoading(0).cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();
    }

    private void getExtraData() {
        Intent intent = getIntent();
        isOrder = intent.getBooleanExtra("isOrder", false);
        // -1 when absent, which checkItem treats as no limit.
        maxNum = intent.getIntExtra("maxNum", -1);

        absFolderPath = intent.getStringExtra("selectedPhotoFolderPath");
        absVideoFolderPath = intent.getStringExtra("selectedVideoFolderPath");
        absAudioFolderPath = intent.getStringExtra("selectedAudioFolderPath");
        blurThreshold = intent.getDoubleExtra("photoBlurThreshold", 0);
        assignmentId = intent.getStringExtra("assignmentId");
        folderName = intent.getStringExtra("selectedPhotoFolder");
        limit = intent.getIntExtra("selectedPhotoLimit", -1);
        selectFromSavePath = intent.getBooleanExtra("selectFromSavePath", false);
        isVideo = intent.getBooleanExtra("isVideo", false);
        showAlbumImageFlag =  intent.getIntExtra("showAlbumImageFlag", 0);
        imageGallery = intent.getBooleanExtra("imageGallery", false);
        mediaType = intent.getIntExtra("mediaType", 0);

        // Without a folder name from the caller, the title falls back to the recent-photos string.
        if(StringUtils.isEmpty(folderName)) {
            folderName = ResourceReader.readString(this, R.string.my_recnet_photo);
        }
        titleTextView.setText(folderName);

        selectedImageMap = new HashMap<Integer, Integer>();
        blurImageImageMap = new HashMap<>();

        // The free-number list is only needed, and only exists, in numbered mode. Every later use
        // of it is guarded by isOrder.
        if (isOrder) {
            deletedImagePositions = new ArrayList<Integer>();
        }
    }

    private void processDockerView() {
        // A single pick returns on tap and gallery mode picks nothing, so the preview/confirm bar
        // is hidden in both cases.
        if (maxNum == 1 || imageGallery) {
            docker.setVisibility(View.GONE);
        } else {
            docker.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        docker = findViewById(R.id.docker);
        btnPreview = (Button) findViewById(R.id.btn_preview);
        btnOk = (Button) findViewById(R.id.btn_ok);

        btnPreview.setOnClickListener(view-> {

            // Preview receives only the checked paths, in selection order, both as its selection
            // and as its pages, and opens on the first one.
            ArrayList<String> selectedItems = imageAdapter.getCheckedItems();

            Intent intent = new Intent(SelectPhotoActivity.this, PreviewImageActivity.class);
            intent.putExtra("urls", selectedItems);
            intent.putExtra("pre_images", selectedItems);
            intent.putExtra("position_images", 0);
            intent.putExtra("maxNum", maxNum);
            intent.putExtra("isVideo", isVideo);
            startActivityForResult(intent, MundoConstants.REQUEST_CODE_PREVIEW_IMAGE);
        });

        btnOk.setOnClickListener(view-> {
            // Returns the checked paths. changeItemStatus keeps this button disabled while nothing
            // is selected.
            setResultAndFinish(imageAdapter.getCheckedItems());
        });
    }

    private void disablePreviewAndOkBtn() {
        btnPreview.setEnabled(false);
        btnOk.setEnabled(false);
        btnOk.setText(R.string.button_confirm_preview);
    }

    private void enablePreviewAndOkBtn(int count) {
        btnPreview.setEnabled(true);
        btnOk.setEnabled(true);

        // The count placeholder in the confirm label is filled with the number of selected items,
        // so three selected items put 3 into the label.
        CharSequence text = Phrase.from(this, R.string.button_ok_with_photo_count)
                .put("count", count)
                .format();
        btnOk.setText(text);
    }

    private void setResultAndFinish(ArrayList<String> selectedItems) {
        // A null list means cancellation. The list from getCheckedItems is never null, so the
        // confirm paths always return RESULT_OK.
        if (selectedItems != null) {
            Intent data = new Intent();
            data.putExtra("urls", selectedItems);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void initGridView() {
        imageAdapter = new ImageAdapter(this, imageUrls);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(imageAdapter);
        // The column width equals the square cell size the holders use, which gives three columns.
        gridview.setColumnWidth(getWidth());
    }

    private void searchImage() {
        // Gallery mode may merge several folder listings into imageUrls, always in the order
        // image, video, audio, and an unknown mediaType adds nothing. The other modes use a folder
        // listing only when a save path was given, and MediaStore otherwise.
        if(imageGallery) {
            switch (mediaType) {
                case MEDIA_TYPE_PHOTO:
                    searchImagePathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_VIDEO:
                    searchMoviePathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_PHOTO_AND_VIDEO:
                    searchImagePathFromAbsolutePath();
                    searchMoviePathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_AUDIO:
                    searchAudioPathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_PHOTO_AND_AUDIO:
                    searchImagePathFromAbsolutePath();
                    searchAudioPathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_VIDEO_AND_AUDIO:
                    searchMoviePathFromAbsolutePath();
                    searchAudioPathFromAbsolutePath();
                    break;
                case MEDIA_TYPE_ALL:
                    searchImagePathFromAbsolutePath();
                    searchMoviePathFromAbsolutePath();
                    searchAudioPathFromAbsolutePath();
                    break;
            }
        } else if (isVideo) {
            if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
                searchMoviePathFromAbsolutePath();
            } else {
                searchMoviePathFromMediaStore();
            }
        } else {
            if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
                searchImagePathFromAbsolutePath();
            } else {
                searchImagePathFromMediaStore();
            }
        }
    }

    private ArrayList<String> blurImagePathList;

    private ArrayList<Double> blurImageThresholdList;

    private HashMap<String, Double> blurImageImageMap;

    private void searchImagePathFromAbsolutePath() {
        // Non-recursive listing of .jpg and .webp files. The match is on the name suffix, so
        // .thumbnail.jpg and _album files are included here and filtered out below.
        Collection<File> files = FileUtils.listFiles(
                new File(absFolderPath),
                new String[]{"jpg", "webp"},
                false);

        List<File> fileList = new ArrayList<>(files);
        // Ascending by the part of the name before the first underscore, compared as text. The
        // loop below walks the list backwards, so the largest prefix is shown first; for example
        // "9_a.jpg" comes before "10_a.jpg".
        Collections.sort(fileList, new ComparatorByLastModified());
        // The JSON for the assignment holds objects with imagePath and blurDegree. Both values are
        // read into parallel lists, so index j of one belongs to index j of the other.
        File blurDescFile = MediaService.getInstance().getIsSaveBlurPhotoDir(assignmentId, "isSaveBlurPhoto.json");
        if (blurDescFile.exists()) {
            blurImagePathList = new ArrayList<>();
            blurImageThresholdList = new ArrayList<>();
            String metaJson = OfflineUtil.readJson(blurDescFile.getAbsolutePath());
            JsonArray metaJsons = JsonUtils.parseToJsonArray(metaJson);
            if (metaJsons.size() > 0) {
                for (JsonElement blurJsonElement : metaJsons) {
                    JsonObject blurJsonObject = JsonUtils.jsonElementToJsonObject(blurJsonElement);
                    String blurImageFileName = JsonUtils.jsonElementToString(blurJsonObject.get("imagePath"));
                    blurImagePathList.add(blurImageFileName);
                    double blurDegree = JsonUtils.jsonElementToDouble(blurJsonObject.get("blurDegree"));
                    blurImageThresholdList.add(blurDegree);
                }
            }
        }

        for (int i = fileList.size() - 1; i >= 0; i--) {
            String absolutePath = fileList.get(i).getAbsolutePath();
            if (blurImagePathList != null && blurImageThresholdList != null
                    && blurImagePathList.size() > 0 && blurImageThresholdList.size() > 0) {
                // A file matches a recorded entry when both paths agree once the extension is
                // dropped, so /x/a.webp matches a recorded /x/a.jpg. With a degree of 0.3 and a
                // threshold of 0.5, the file lands in blurImageImageMap and its cell becomes
                // unselectable.
                for (int j = 0; j < blurImagePathList.size(); j++) {
                    if (FilenameUtils.removeExtension(blurImagePathList.get(j)).equals(FilenameUtils.removeExtension(absolutePath)) &&
                            blurImageThresholdList.get(j) < blurThreshold) {
                        blurImageImageMap.put(absolutePath,blurImageThresholdList.get(j));
                    }
                }
            }
            // 缩略图不显示
            // _album 照片默认不显示
            if (absolutePath.endsWith(".thumbnail.jpg") ||
                    ((absolutePath.endsWith("_album.jpg") || absolutePath.endsWith("_album.webp"))
                            && showAlbumImageFlag == 0)) {
                // 不显示对应原图的webp
            } else if (absolutePath.endsWith("webp") &&
                    new File(FilenameUtils.removeExtension(absolutePath) + ".jpg").exists()) {

            } else {
                // Reached only for files that are not a thumbnail, not a hidden _album file and
                // not a .webp whose same-name .jpg exists. Each photo is therefore listed once,
                // and its .jpg is preferred.
                imageUrls.add(absolutePath);
            }
        }
    }

    private void searchMoviePathFromAbsolutePath() {
        // Gallery mode has its own video folder. Otherwise the photo folder path is also used for
        // videos.
        Collection<File> files = FileUtils.listFiles(
                imageGallery ? new File(absVideoFolderPath) : new File(absFolderPath),
                new String[]{"mp4"},
                false
        );

        List<File> fileList = new ArrayList<>(files);
        // Unlike photos, videos stay in ascending name-prefix order.
        Collections.sort(fileList, new ComparatorByLastModified());
        for (File file : fileList) {
            String absolutePath = file.getAbsolutePath();
            // 不显示对应原图的 Thumbnail
            if (absolutePath.endsWith(".thumbnail.jpg")) {

            } else if (absolutePath.endsWith("webp") &&
                    new File(FilenameUtils.removeExtension(absolutePath) + ".jpg").exists()) { // 不显示对应原图的 webp

            } else {
                imageUrls.add(absolutePath);
            }
        }
    }

    private void searchAudioPathFromAbsolutePath() {
        // Only reached in gallery mode, and only .mp3 files are listed.
        Collection<File> files = FileUtils.listFiles(
                new File(absAudioFolderPath),
                new String[]{"mp3"},
                false
        );

        List<File> fileList = new ArrayList<>(files);
        Collections.sort(fileList, new ComparatorByLastModified());
        for (File file : fileList) {
            String absolutePath = file.getAbsolutePath();
            if (absolutePath.endsWith(".mp3")) {
                imageUrls.add(absolutePath);
            }
        }
    }

    private void searchImagePathFromMediaStore() {
        String str;
        Cursor mCursor;
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID};
        // The cap rides on the sort-order clause. For example, limit 50 gives "datetaken DESC
        // limit 50", newest first.
        if (limit != -1) {
            str = "datetaken DESC limit " + limit;
        } else {
            str = "datetaken DESC";
        }

        //先查出保存在SD卡上的照片
        if (StringUtils.isEmpty(absFolderPath)) {
            mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, str);
        } else {
            // The LIKE pattern matches any path that contains the folder path, so files in its
            // subfolders match too.
            String[] selectionArgs = new String[]{"%" + absFolderPath + "%"};
            mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.DATA + " LIKE ? ", selectionArgs, str);
        }

        if (mCursor != null) {
            int columnIndexPath = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Each row's file path goes into imageUrls in query order, and the cursor is closed
            // afterwards.
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToPosition(i);
                String imgPath = mCursor.getString(columnIndexPath);
                imageUrls.add(imgPath);
            }

            mCursor.close();
        }
    }

    private void searchMoviePathFromMediaStore() {
        Cursor cursor;
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID};
        //先查出所有的视频
        if (StringUtils.isEmpty(absFolderPath)) {
            // Videos ignore limit and are always sorted newest first.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    "datetaken DESC");
        } else {
            String[] selectionArgs = new String[]{"%" + absFolderPath + "%"};
            // The Images DATA constant names the same path column that Video uses, since both come
            // from MediaColumns.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Images.Media.DATA + " LIKE ? ", selectionArgs,
                    "datetaken DESC");
        }

        if (cursor != null) {
            int columnIndexId = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String imageId = cursor.getString(columnIndexId);
                imageUrls.add(imageId);
            }
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. In save-path mode it finishes; otherwise it opens the
        // folder list.
        gotoAlbumList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancle, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 切换专辑
     */
    private void gotoAlbumList() {
        // 切换文件夹
        if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
            // Finishing without setResult leaves the default RESULT_CANCELED.
            finish();
        } else {
            Intent intent = new Intent(SelectPhotoActivity.this, AlbumListActivity.class);
            intent.putExtra("maxNum", maxNum);
            intent.putExtra("isVideo", isVideo);
            // The chosen folder, or a cancellation, comes back in onActivityResult under
            // REQUEST_CODE_SELECT_IMAGE_FOLDER.
            startActivityForResult(intent, MundoConstants.REQUEST_CODE_SELECT_IMAGE_FOLDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == MundoConstants.REQUEST_CODE_SELECT_IMAGE) {
                // Returns the current selection unchanged.
                setResultAndFinish(imageAdapter.getCheckedItems());
            } else if (requestCode == MundoConstants.REQUEST_CODE_PREVIEW_IMAGE) {
                ArrayList<String> selectedItems = data.getStringArrayListExtra("urls");
                final boolean finish = data.getBooleanExtra("finish", false);

                // The preview may end the whole pick and hand back its own list.
                if (finish) {
                    setResultAndFinish(selectedItems);
                } else {
                    if (selectedItems != null) {
                        // The rebuilt selection uses the grid position as its number, so selection
                        // order becomes grid order. For example, items at positions 4 and 1 get
                        // the values 4 and 1 and are returned as position 1, then position 4.
                        selectedImageMap.clear();
                        for (int i = 0; i < imageUrls.size(); i++) {
                            if (selectedItems.contains(imageUrls.get(i))) {
                                selectedImageMap.put(i, i);
                            }
                        }
                    }
                    // Redraws the grid so each cell reads the new map. Binding also refreshes the
                    // buttons.
                    imageAdapter.notifyDataSetChanged();
                }

            } else if (requestCode == MundoConstants.REQUEST_CODE_SELECT_IMAGE_FOLDER) {
                // A new folder replaces the list, so every position-keyed selection and every
                // freed number is cleared first.
                maxNum = data.getIntExtra("maxNum", -1);
                imageUrls.clear();
                selectedImageMap.clear();
                if (isOrder) {
                    deletedImagePositions.clear();
                }
                disablePreviewAndOkBtn();
                absFolderPath = data.getStringExtra("selectedPhotoFolderPath");
                folderName = data.getStringExtra("selectedPhotoFolder");
                if(StringUtils.isEmpty(folderName)) {
                    folderName = ResourceReader.readString(this, R.string.my_recnet_photo);
                }
                titleTextView.setText(folderName);
                limit = data.getIntExtra("selectedPhotoLimit", -1);
                // The new folder path feeds the same search branch that ran at start.
                searchImage();
                imageAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == MundoConstants.REQUEST_CODE_SELECT_IMAGE_FOLDER) {
                // Leaving the folder list without a choice cancels this picker as well.
                setResultAndFinish(null);
            }
        }
    }

    /**
     * Per-cell view holder, kept in the cell's tag and rebound for whatever position the cell
     * shows. The position travels in currentCheckTextView's tag and the state in iconImageView's
     * tag, and the click handler reads both back.
     */
    private class ImageJsonHolder {

        private ImageAdapter imageAdapter;

        private ImageView iconImageView;

        private TextView checkFrobinTextView;

        private TextView checkOnTextView;

        private TextView checkOffTextView;

        private TextView orderMaskTextView;

        /**
         * Points to orderMaskTextView in numbered mode and to checkOnTextView otherwise. It is set
         * again on every bind.
         */
        private TextView currentCheckTextView;

        // 视频/音频标识
        private TextView videoTextView;

        /**
         * The original badge background, kept so a recycled cell that showed the audio icon gets
         * it back for a non-audio file.
         */
        private Drawable videoTextViewBackground;

        //视频背景
        private LinearLayout videoLinearLayout;

        private View checkWrapperFragment;

        public ImageJsonHolder(View convertView, ImageAdapter imageAdapter) {
            this.imageAdapter = imageAdapter;
            iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
            int width = getWidth();
            // A square of the same width as the grid column.
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
            iconImageView.setLayoutParams(layoutParams);
            checkFrobinTextView = (TextView) convertView.findViewById(R.id.check_forbin_textview);
            checkOnTextView = (TextView) convertView.findViewById(R.id.check_on_textview);
            checkOffTextView = (TextView) convertView.findViewById(R.id.check_off_textview);
            orderMaskTextView = (TextView) convertView.findViewById(R.id.order_check_mask_textview);
            videoTextView = (TextView) convertView.findViewById(R.id.video_textview);
            videoTextViewBackground = videoTextView.getBackground();
            videoLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_video_textview);
            checkWrapperFragment = convertView.findViewById(R.id.check_wrapper_framelayout);
        }

        public void resetViewHolder() {
            // Clears the previous picture so a recycled cell does not show the old item while the
            // new one loads.
            iconImageView.setImageDrawable(null);
        }

        public void populateFrom(final String url, final int position) {
            // Audio gets fixed artwork and a badge. Every other file is loaded from its path by
            // the image loader.
            if (url.endsWith(".mp3")) {
                iconImageView.setImageResource(R.drawable.bg_audio);
                videoTextView.setVisibility(View.VISIBLE);
                videoTextView.setBackgroundResource(R.drawable.icon_audio);
                videoLinearLayout.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.getInstance().displayImage("file://" + url, new ImageViewAware(iconImageView), options, targetSize, null, null);
                videoTextView.setBackground(videoTextViewBackground);
                videoTextView.setVisibility(View.GONE);
                videoLinearLayout.setVisibility(View.GONE);
            }
            // The icon tag is set from the map first. changeItemStatus below sets it again,
            // possibly to forbidden.
            int currentMaskStatus = isChecked(position);
            setIconImageViewStatus(position, currentMaskStatus);
            setCurrentMaskTextView();
            currentCheckTextView.setTag(position);
            // In numbered mode, the mask shows the stored selection number.
            if (isOrder && selectedImageMap.containsKey(position)) {
                currentCheckTextView.setText("" + selectedImageMap.get(position));
            }

            // Video files keep the loader's picture and show the badge that the branch above hid.
            if (url.endsWith(".mp4")) {
                videoTextView.setVisibility(View.VISIBLE);
                videoLinearLayout.setVisibility(View.VISIBLE);
            }

            // A blurred image is shown as forbidden whatever the map holds.
            if (blurImageImageMap.containsKey(url)) {
                changeItemStatus(CHECK_FORBID, position);
            }else {
                changeItemStatus(currentMaskStatus, position);
            }

            // Tapping the check marks or their wrapper toggles the selection. Tapping the picture
            // opens the preview at this position over all items.
            checkOnTextView.setOnClickListener(getIconImageViewClickListener());
            checkOffTextView.setOnClickListener(getIconImageViewClickListener());
            checkWrapperFragment.setOnClickListener(getIconImageViewClickListener());

            iconImageView.setOnClickListener(view -> {
                Intent intent = new Intent(SelectPhotoActivity.this, PreviewImageActivity.class);

                intent.putExtra("urls", imageAdapter.getCheckedItems());
                intent.putExtra("pre_images", imageUrls);
                intent.putExtra("position_images", position);
                intent.putExtra("maxNum", maxNum);
                intent.putExtra("isVideo",isVideo);
                intent.putExtra("imageGallery", imageGallery);
                intent.putExtra("showAlbumImageFlag", showAlbumImageFlag);

                startActivityForResult(intent, MundoConstants.REQUEST_CODE_PREVIEW_IMAGE);
            });
        }

        private void setCurrentMaskTextView() {
            if (isOrder) {
                currentCheckTextView = orderMaskTextView;
            } else {
                currentCheckTextView = checkOnTextView;
            }
        }

        private int setIconImageViewStatus(int position, int currentMaskStatus) {
            if (currentMaskStatus == CHECK_ON) {
                iconImageView.setTag(CHECK_ON);
            } else if (currentMaskStatus == CHECK_OFF) {
                iconImageView.setTag(CHECK_OFF);
            } else if (currentMaskStatus == CHECK_FORBID) {
                iconImageView.setTag(CHECK_FORBID);
            }
            return currentMaskStatus;
        }

        /**
         * 判断是否已经显示选中图标
         */
        private int isChecked(int position) {
            // Returns only CHECK_ON or CHECK_OFF. The forbidden state comes from blurImageImageMap
            // instead.
            return selectedImageMap.containsKey(position) ? CHECK_ON : CHECK_OFF;
        }

        private View.OnClickListener getIconImageViewClickListener() {
            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleImageViewClickListener();
                }
            };
        }

        private void handleImageViewClickListener() {
            // The position of the item this recycled cell currently shows, as set in populateFrom.
            int position = (int) currentCheckTextView.getTag();
            // In single-pick mode a tap on a selectable item returns at once. The stored value 1 is
            // just the selection number of that only item.
            if (maxNum == 1 && (Integer) iconImageView.getTag() != CHECK_FORBID) {
                //单选
                selectedImageMap.put(position, CHECK_ON);
                setResultAndFinish(imageAdapter.getCheckedItems());
            } else {
                // A forbidden item only explains itself with a toast. Otherwise the tap flips the
                // state held in the icon tag.
                int iconImageViewStatus = (Integer) iconImageView.getTag();
                if (iconImageViewStatus == CHECK_FORBID) {
                    Toast.makeText(SelectPhotoActivity.this, getResources().getString(R.string.picture_blur_hint), Toast.LENGTH_SHORT).show();
                }else if (iconImageViewStatus == CHECK_ON) {
                    uncheckItem(position);
                } else {
                    checkItem(position);
                }
            }
        }

        // 选中当前图片
        private void checkItem(int position) {
            // With maxNum 9 and 9 items already chosen, the tap is refused with a toast. -1 skips
            // the check.
            int selectedCount = selectedImageMap.size();
            if (maxNum != -1 && selectedCount >= maxNum) {
                CharSequence text = Phrase.from(SelectPhotoActivity.this, R.string.msg_selected_photo_limit)
                        .put("maxnum", maxNum)
                        .format();
                Toast.makeText(SelectPhotoActivity.this, text.toString(), Toast.LENGTH_SHORT).show();
            } else {
                // In numbered mode this takes the smallest freed number; otherwise it takes the
                // count plus one.
                int imageNo = getSelectedImageNo();
                selectedImageMap.put(position, imageNo);
                if (isOrder) {
                    currentCheckTextView.setText("" + imageNo);
                }
                changeItemStatus(CHECK_ON, position);
            }
        }

        // 取消选中当前图片
        private void uncheckItem(int position) {
            if (isOrder) {
                // Numbered mode frees this item's number for the next pick. The list is kept
                // ascending so the smallest free number is reused first.
                deletedImagePositions.add(selectedImageMap.get(position));
                Collections.sort(deletedImagePositions);
            }

            if (selectedImageMap.containsKey(position)) {
                selectedImageMap.remove(position);
            }

            changeItemStatus(CHECK_OFF, position);
        }

        /**
         * Shows one of the three indicators and dims the picture for selected or forbidden items.
         * It records the state in the icon tag, then enables or disables the bottom buttons from
         * the total selection count.
         */
        private void changeItemStatus(int checked, int position) {
            // 选中图标
            if (checked == CHECK_ON) {
                checkFrobinTextView.setVisibility(View.GONE);
                checkOnTextView.setVisibility(View.VISIBLE);
                checkOffTextView.setVisibility(View.GONE);
                setIconImageViewAlpha(150);
                iconImageView.setTag(CHECK_ON);
            } // 取消选中图标
            else if (checked == CHECK_OFF) {
                checkFrobinTextView.setVisibility(View.GONE);
                checkOnTextView.setVisibility(View.GONE);
                checkOffTextView.setVisibility(View.VISIBLE);
                setIconImageViewAlpha(255);
                iconImageView.setTag(CHECK_OFF);
            } // 不可选
            else if (checked == CHECK_FORBID) {
                checkFrobinTextView.setVisibility(View.VISIBLE);
                checkOnTextView.setVisibility(View.GONE);
                checkOffTextView.setVisibility(View.GONE);
                setIconImageViewAlpha(150);
                iconImageView.setTag(CHECK_FORBID);
            }

            // Gallery mode only browses, so the check marks are hidden after any state change.
            if (imageGallery) {
                checkOnTextView.setVisibility(View.GONE);
                checkOffTextView.setVisibility(View.GONE);
                orderMaskTextView.setVisibility(View.GONE);
            }

            // This also runs on every bind, so the buttons follow the map after list changes.
            int selectedCount = selectedImageMap.size();
            if (selectedCount == 0) {
                disablePreviewAndOkBtn();
            } else {
                enablePreviewAndOkBtn(selectedCount);
                enablePreviewAndOkBtn(selectedCount);
            }
        }

        private void setIconImageViewAlpha(int value) {
            // Both calls take a value from 0 to 255. setImageAlpha exists from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iconImageView.setImageAlpha(value);
            } else {
                iconImageView.setAlpha(value);
            }
        }
    }

    /**
     * Reads items straight from imageUrls. mList is the same list object, so getCheckedItems maps
     * positions against the current contents.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;

        private ArrayList<String> mList;

        public ImageAdapter(Context context, ArrayList<String> list) {
            this.mContext = context;
            mList = new ArrayList<String>();
            this.mList = list;
        }

        public ArrayList<String> getCheckedItems() {
            ArrayList<String> selectedArr = new ArrayList<String>();

            // Positions come out ordered by selection number. For example, {7:2, 3:1, 12:3} yields
            // positions 3, 7 and 12, and their paths in that order.
            for (int pos : sortByValue(selectedImageMap).keySet()) {
                selectedArr.add(mList.get(pos));
            }
            return selectedArr;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int index) {
            // There are no item objects; cells read imageUrls by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in a recycled view and rebinds it fully, because a recycled
            // cell may carry another item's state.
            ImageJsonHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.multiphoto_item, parent, false);
                holder = new ImageJsonHolder(convertView, this);
                convertView.setTag(holder);
            } else {
                holder = (ImageJsonHolder) convertView.getTag();
            }
            holder.resetViewHolder();
            holder.populateFrom(imageUrls.get(position), position);
            return convertView;
        }
    }

    /**
     * 获取选中序号
     */
    private int getSelectedImageNo() {
        // Example in numbered mode: picks get 1, 2 and 3. Unchecking number 2 frees it, so the
        // next pick gets 2 again and the one after that gets 4.
        int no = 0;
        if (isOrder) {
            if (!deletedImagePositions.isEmpty()) {
                no = deletedImagePositions.get(0);
                deletedImagePositions.remove(0);
                return no;
            } else {
                no = selectedImageMap.size();
            }
        } else {
            no = selectedImageMap.size();
        }
        return no + 1;
    }

    /**
     * The TreeMap orders keys by their values in the unsorted map. Because the comparator never
     * returns 0, keys with equal values don't merge.
     */
    private Map<Integer, Integer> sortByValue(Map<Integer, Integer> unSortedMap) {
        ValueComparator comparedByV = new ValueComparator(unSortedMap);
        Map<Integer, Integer> sortedMap1 = new TreeMap<Integer, Integer>(comparedByV);
        sortedMap1.putAll(unSortedMap);
        return sortedMap1;
    }

    private class ValueComparator implements Comparator<Integer> {

        Map<Integer, Integer> map;

        public ValueComparator(Map<Integer, Integer> base) {
            this.map = base;
        }

        public int compare(Integer a, Integer b) {
            // Returns -1 for equal values as well, so no two keys compare equal. The sorted map is
            // only iterated, never searched by key.
            if (map.get(a) <= map.get(b)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel returns RESULT_CANCELED directly, and the up arrow behaves like back.
        int id = item.getItemId();
        if (id == R.id.action_cancle) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == android.R.id.home) {
            gotoAlbumList();
        }
        // Every item is reported as handled.
        return true;
    }

    private int getWidth() {
        // Screen width minus four spacings, split into three columns. For example, 1080 px wide
        // with 6 px spacing gives (1080 - 24) / 3 = 352.
        int spacing = DensityUtils.dipTopx(this, 2);
        int width;
        // API 13 and up reads the display size; older versions use the display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        }
        width = width - spacing * 4;
        return width / 3;
    }

    /**
     * 文件排序
     */
    private static class ComparatorByLastModified implements Comparator<File> {

        @Override
        public int compare(File o1, File o2) {
            // Orders by the part of the file name before the first underscore, compared as text,
            // not by modification time. "10_a.jpg" sorts before "9_b.jpg".
            return compareTime(o1).compareTo(compareTime(o2));
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }

        private String compareTime(File fileName) {
            // Takes the last path segment and cuts it at the first underscore. A name without an
            // underscore is used whole, extension included.
            return fileName.getAbsolutePath().
                    split("/")[fileName.getAbsolutePath().split("/").length - 1].
                    split("_")[0];
        }
    }
}
