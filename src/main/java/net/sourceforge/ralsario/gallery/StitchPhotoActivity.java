/*
 * Shows a grid of stitched photo paths passed in by the caller, with each tile labelled by the
 * matching entry of a parallel order list, and lets the user remove the newest group of photos or
 * all of them, deleting their files on disk. init builds the image-loading options, reads the
 * intent, swaps each missing path for its .webp sibling, and then hands the shared imageUrls list
 * to ImageAdapter, whose ImageJsonHolder binds each tile. imageUrls and preImagesOrder must stay
 * the same length and in step, because every tile reads both at its position and deletions trim
 * both from the end. Leaving by back or by the home button returns RESULT_OK with both lists as
 * they stand. Tapping a tile opens PreviewImageActivity, whose result can rebuild the selection
 * map or finish this screen.
 */
package net.sourceforge.ralsario.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.brarara.common.draw.DensityUtils;
import com.brarara.core.LabaActivity;
import com.brarara.mundo.common.MundoConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.ralsario.R;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class StitchPhotoActivity extends LabaActivity {

    private TextView titleTextView;

    private Button btnPreview, btnOk;
    private boolean isOrder;
    private int maxNum,limit;
    private ImageAdapter imageAdapter;
    /**
     * Maps a grid position to its selection number. getCheckedItems orders the positions by that
     * number.
     */
    private HashMap<Integer, Integer> selectedImageMap;
    /**
     * Holds selection numbers freed by deselection, so that getSelectedImageNo can hand them out
     * again. It is only created when isOrder is set, and it must not be touched otherwise.
     */
    private List<Integer> deletedImagePositions;
    private View docker;
    /**
     * Raw paths from the "urls" extra. searchImage turns them into imageUrls, which is the list
     * the grid actually shows.
     */
    private ArrayList<String> getimageUrls;
    /**
     * The list the grid displays. The adapter keeps this same object and getCount reads its size,
     * so any change here followed by notifyDataSetChanged refreshes the grid.
     */
    private ArrayList<String> imageUrls;
    /**
     * Order labels parallel to imageUrls. A label containing "-" carries, after the dash, how many
     * trailing images belong to the last group.
     */
    private ArrayList<String> preImagesOrder;
    private int showAlbumImageFlag;
    private boolean isVideo;
    private DisplayImageOptions options;

    /**
     * Requested decode size for the 200x200 thumbnails; it is passed to every displayImage call.
     */
    private ImageSize targetSize;
    private boolean selectFromSavePath;
    private String absFolderPath,folderName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        init();
    }

    /**
     * create with new customized view
     */
    @Override
    protected void settingActionBar() {
        // Called again by init after onCreate's call: the view that getExtraData titled stays.
        if (titleTextView == null) {
            titleTextView = (TextView)this.getLayoutInflater().inflate(R.layout.actionbar_title_textview, null);
        }

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (selectFromSavePath){
            if(StringUtils.isNotEmpty(absFolderPath)){
                actionBar.setTitle(getResources().getString(R.string.back));
            }else{
                actionBar.setTitle(R.string.albumlist_activity_label);
            }
        }else {
            actionBar.setTitle(R.string.albumlist_activity_label);
        }

        actionBar.setCustomView(titleTextView, new ActionBar.LayoutParams(Gravity.CENTER));
    }

    /**
     * The order matters. Lists must exist before getExtraData appends to imageUrls, and views must
     * be found before processDockerView and disablePreviewAndOkBtn touch docker and btnOk.
     */
    private void init(){
        initGlobalVar();
        initView();
        getExtraData();
        settingActionBar();
        processDockerView();
        initGridView();
        disablePreviewAndOkBtn();

    }

    private void initGlobalVar(){
        getimageUrls =  new ArrayList<>();
        imageUrls =  new ArrayList<>();
        targetSize = new ImageSize(200,200);


        // RGB_565 stores two bytes per pixel and IN_SAMPLE_POWER_OF_2 decodes at a power-of-two
        // subsample, which keeps grid thumbnails light. The no-argument Handler binds to the
        // thread running onCreate, so load callbacks come back on the UI thread.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.share_photo_placeholder) //empty URI
                .showImageOnFail(R.drawable.share_photo_placeholder)       //fail to load
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }

    private void getExtraData(){

        Intent intent = getIntent();
        // The "urls" extra is required, because searchImage iterates over it without a null check.
        getimageUrls = intent.getStringArrayListExtra("urls");
        preImagesOrder = getIntent().getStringArrayListExtra("puzzleOrder");
        // Runs before the flags below are read; it only depends on getimageUrls and imageUrls.
        searchImage();


        isOrder = intent.getBooleanExtra("isOrder", false);
        maxNum = intent.getIntExtra("maxNum", -1);
        isVideo = intent.getBooleanExtra("isVideo", false);

        // titleTextView must already exist here, since init calls settingActionBar only after this
        // method.
        titleTextView.setText(getResources().getString(R.string.stitch_title));
        selectedImageMap = new HashMap<Integer, Integer>();

        if (isOrder) {
            deletedImagePositions = new ArrayList<Integer>();
        }
    }

    private void processDockerView() {
        // A single-pick request (maxNum 1) hides the bottom bar. The default of -1, meaning no
        // "maxNum" extra, keeps it visible.
        if (maxNum == 1) {
            docker.setVisibility(View.GONE);
        }else {
            docker.setVisibility(View.VISIBLE);
        }
    }

    private void initView(){
        docker = findViewById(R.id.docker);

        btnPreview = (Button) findViewById(R.id.btn_preview);
        // Both buttons start hidden. The enable and disable helpers below change only their state
        // and text, not their visibility.
        btnPreview.setVisibility(View.GONE);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setVisibility(View.GONE);
    }

    private void disablePreviewAndOkBtn(){
        btnOk.setEnabled(false);
        btnOk.setText(R.string.confirm);
    }

    private void enablePreviewAndOkBtn(int count){
        btnOk.setEnabled(true);

        // Phrase fills the {count} placeholder of the string resource. For example, a count of 3
        // yields the OK label with 3 in it.
        CharSequence okButtonText = Phrase.from(this, R.string.button_ok_with_photo_count).put("count", count).format();
        btnOk.setText(okButtonText);
    }

    /**
     * A null list means the user backed out, so the caller gets RESULT_CANCELED with no data.
     * Either way the activity finishes.
     */
    private void setResultAndFinish(ArrayList<String> urls){
        if(urls != null){
            Intent data = new Intent();
            data.putExtra("urls", urls);
            setResult(RESULT_OK, data);
        }else{
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void initGridView() {
        // Passes imageUrls itself rather than a copy, so later edits to the field are what the
        // adapter shows.
        this.imageAdapter = new ImageAdapter(this,imageUrls);

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(imageAdapter);

        // Uses the same width that ImageJsonHolder gives each thumbnail, so tiles fill their
        // columns.
        gridView.setColumnWidth(getWidth());
    }
    /**
     * Keeps each path that exists on disk. Otherwise it drops the last four characters and appends
     * ".webp", so a missing "/d/a.jpg" becomes "/d/a.webp". Each path therefore needs at least
     * four characters. The output has one entry per input entry, which keeps it aligned with
     * preImagesOrder.
     */
    private void searchImage(){
        for (int position=0;position<getimageUrls.size();position++){
            String jpgPath = getimageUrls.get(position);
            if (new File(jpgPath).exists()){
                imageUrls.add(jpgPath);
            }else{
                String webPPath = jpgPath.substring(0,jpgPath.length()-4);
                imageUrls.add(webPPath+".webp");
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back never cancels; it reports the possibly trimmed lists as a success through gotoBack.
        gotoBack();
        return;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.puzzle_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns both parallel lists, so the caller sees any deletions made on this screen. After
     * clearImage both lists are empty.
     */
    private void gotoBack(){
        Intent data = new Intent();
        data.putExtra("urls", imageUrls);
        data.putExtra("puzzleOrder", preImagesOrder);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if (requestCode == MundoConstants.REQUEST_CODE_SELECT_IMAGE) {
                // Returns the current selection ordered by selection number.
                setResultAndFinish(imageAdapter.getCheckedItems());
            } else if (requestCode == MundoConstants.REQUEST_CODE_PREVIEW_IMAGE) {//预览
                ArrayList<String> urls = data.getStringArrayListExtra("urls");

                // The preview can finish the whole flow with its own list. Otherwise it only
                // updates which positions count as selected.
                if(data.getBooleanExtra("finish", false)){
                    setResultAndFinish(urls);
                }else{
                    if (urls != null) {
                        selectedImageMap.clear();
                        // Rebuilds the selection by matching paths. Each matched position maps to
                        // itself, so the value order equals grid order; for example, matches at 4
                        // and 1 are returned as 1, 4.
                        for (int i = 0; i < imageUrls.size(); i++) {
                            if (urls.contains(imageUrls.get(i))) {
                                selectedImageMap.put(i, i);
                            }
                        }
                    }
                    // Also runs when urls is null, in which case the previous selection is kept
                    // and only redrawn.
                    imageAdapter.notifyDataSetChanged();
                }
            }else if (requestCode == MundoConstants.REQUEST_CODE_SELECT_IMAGE_FOLDER){
                maxNum =data.getIntExtra("maxNum",-1);
                // Empties the grid for a new folder; the folder fields and limit are stored for
                // later use.
                imageUrls.clear();
                absFolderPath = data.getStringExtra("selectedPhotoFolderPath");
                folderName = data.getStringExtra("selectedPhotoFolder");
                limit = data.getIntExtra("selectedPhotoLimit",-1);

                imageAdapter.notifyDataSetChanged();
            }
        }else if (resultCode == RESULT_CANCELED){
            if (requestCode == MundoConstants.REQUEST_CODE_SELECT_IMAGE_FOLDER){
                // Backing out of the folder picker ends this screen as cancelled.
                setResultAndFinish(null);
            }
        }
    }

    /**
     * With isOrder set, the first freed number is reused before a new one is issued. For example,
     * with 3 selected and 2 freed, this returns 2 and removes it from the free list. Without
     * isOrder, or with nothing freed, it returns size + 1, so 3 selected gives 4.
     */
    private int getSelectedImageNo(){
        if (isOrder) {
            int no;
            if (deletedImagePositions.isEmpty()) {
                no = selectedImageMap.size() + 1;
            } else {
                no = deletedImagePositions.get(0);
                deletedImagePositions.remove(0);
            }
            return no;
        } else {
            return selectedImageMap.size() + 1;
        }
    }

    /**
     * Orders map keys by their mapped values. It never returns 0, so keys with equal values are
     * all kept as distinct entries.
     */
    private class ValueComparator implements Comparator<Integer> {


        Map<Integer, Integer> map;


        public ValueComparator(Map<Integer, Integer> map) {

            this.map = map;

        }


        @Override

        public int compare(Integer a, Integer b) {

            // Ties return -1, so of two keys with equal values, the one passed first sorts first.
            if (map.get(a) <= map.get(b)) {

                return -1;

            } else {

                return 1;

            }

        }

    }

    /**
     * Returns a TreeMap whose key iteration follows ascending values. getCheckedItems only
     * iterates its keySet.
     */
    private Map<Integer, Integer> sortByValue(Map<Integer, Integer> map) {

        ValueComparator bvc = new ValueComparator(map);

        TreeMap<Integer, Integer> sorted_map = new TreeMap<Integer, Integer>(bvc);

        sorted_map.putAll(map);

        return sorted_map;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_clear) {
            clearImage();
        }else if (id == android.R.id.home) {
            gotoBack();
        }
        // Reports every item as handled, including ones matching neither branch.
        return true;
    }

    /**
     * The confirmation dialog cannot be dismissed by tapping outside it, so the user must pick
     * confirm or cancel.
     */
    private void clearImage(){
        String title = getResources().getString(R.string.stitch_delete_allimage);;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title)
                .setMessage(title)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {

                                // A tile's path may have had its extension swapped by searchImage,
                                // so the extension is stripped and the .jpg, .webp and
                                // .thumbnail.jpg siblings are each removed if present. For
                                // example, "/d/a.webp" checks "/d/a.jpg", "/d/a.webp" and
                                // "/d/a.thumbnail.jpg".
                                for (int i = 0; i< imageUrls.size(); i++) {

                                    String imagePath = imageUrls.get(i);
                                    File toFileWebp = new File(FilenameUtils.removeExtension(imagePath)+".webp");
                                    File toFileJpg = new File(FilenameUtils.removeExtension(imagePath)+".jpg");
                                    File toFileThumbnail = new File(FilenameUtils.removeExtension(imagePath)+".thumbnail.jpg");

                                    if(toFileJpg.exists()){
                                        toFileJpg.delete();
                                    }

                                    if(toFileWebp.exists()){
                                        toFileWebp.delete();
                                    }

                                    if(toFileThumbnail.exists()){
                                        toFileThumbnail.delete();
                                    }
                                }

                                // Both parallel lists are cleared together before returning, so
                                // the caller receives two empty lists.
                                imageUrls.clear();
                                preImagesOrder.clear();
                                imageAdapter.notifyDataSetChanged();
                                gotoBack();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Removes the newest group of images. The group size is read from the last order label, so
     * preImagesOrder must be non-empty and imageUrls must hold at least that many entries.
     */
    private void deleteImage(){
        String title = getResources().getString(R.string.stitch_delete_image);;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title)
                .setMessage(title)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                int deleteNum = 1;
                                // A label like "3-5" gives 5, and the trailing five images are
                                // removed. A label without a dash removes one image.
                                String lastOrder =preImagesOrder.get(preImagesOrder.size()-1);
                                if(lastOrder.contains("-")){
                                    String[] order = lastOrder.split("-");
                                    deleteNum = Integer.parseInt(order[1]);
                                }


                               // Walks back from the end. With 7 images and deleteNum 2, it
                               // deletes the files at indexes 6 and 5, along with their
                               // thumbnails.
                               for (int i=0;i<deleteNum;i++){
                                    String imagePath = imageUrls.get(imageUrls.size() - i - 1);
                                    File toFile = new File(imagePath);
                                    File toFileThumbnail = new File(FilenameUtils.removeExtension(imagePath)+".thumbnail.jpg");
                                    if(toFile.exists()){
                                        toFile.delete();
                                    }
                                    if(toFileThumbnail.exists()){
                                        toFileThumbnail.delete();
                                    }

                                }
                                // Trims both lists by the same count so they stay aligned; for
                                // example, subList(5, 7) is cleared on each.
                                imageUrls.subList(imageUrls.size()-deleteNum,imageUrls.size()).clear();
                                preImagesOrder.subList(preImagesOrder.size()-deleteNum,preImagesOrder.size()).clear();
                                imageAdapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Binds tiles from imageUrls and preImagesOrder. Only getCheckedItems uses mList, which is the
     * same list object handed in by initGridView.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> mList = new ArrayList<>();

        public ImageAdapter(Context mContext, ArrayList<String> mList) {
            this.mContext = mContext;
            this.mList= mList;
        }

        /**
         * Builds the checked paths in ascending selection-number order through sortByValue. Each
         * key must be a valid index into mList.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> urls = new ArrayList<>();
            Map<Integer, Integer> sortedSelectedImageMap = sortByValue(selectedImageMap);
            for (int key : sortedSelectedImageMap.keySet()) {
                urls.add(mList.get(key));
            }
            return urls;
        }

        @Override
        public int getCount() {
            // Reads the activity's list directly, so the count follows deletions once
            // notifyDataSetChanged runs.
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageJsonHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.stitchphoto_item, parent, false);
                holder = new ImageJsonHolder(convertView, this);
                convertView.setTag(holder);


            } else {
                holder = (ImageJsonHolder) convertView.getTag();
            }

            // Clears the recycled bitmap first, so a reused tile shows nothing until its new image
            // loads.
            holder.resetViewHolder();
            holder.populateFrom(imageUrls.get(position), position);
            return convertView;
        }
    }

    private class ImageJsonHolder {
        private ImageView iconImageView;
        private TextView checkOnTextView;
        private TextView orderMaskTextView;
        private TextView checkOffTextView;
        private View checkWrapperFragment;

        private ImageAdapter imageAdapter;

        public ImageJsonHolder(View rowItem, ImageAdapter imageAdapter) {
            this.imageAdapter = imageAdapter;

            iconImageView = (ImageView) rowItem.findViewById(R.id.icon_imageview);
            // Sizes every thumbnail as a square of the grid's column width.
            int width = getWidth();
            iconImageView.setLayoutParams(new FrameLayout.LayoutParams(width, width));

            checkOnTextView = (TextView) rowItem.findViewById(R.id.check_on_textview);
            checkOffTextView= (TextView) rowItem.findViewById(R.id.check_off_textview);

            orderMaskTextView = (TextView) rowItem.findViewById(R.id.order_check_mask_textview);
            checkWrapperFragment = rowItem.findViewById(R.id.check_wrapper_framelayout);

        }

        public void resetViewHolder(){
            iconImageView.setImageDrawable(null);
        }

        public void populateFrom(String imageUrl, final int position) {

            ImageLoader.getInstance().displayImage("file://"+imageUrl,new ImageViewAware(iconImageView), options, targetSize,null,null);

            checkOffTextView.setOnClickListener(getIconImageViewClickListener());
            // Requires preImagesOrder to have an entry for every grid position.
            checkOnTextView.setText(preImagesOrder.get(position));

            // Only the last tile shows the delete control, which matches deleteImage trimming from
            // the end. Both branches set visibility because recycled tiles keep their old state.
            if(position ==  imageUrls.size()- 1){
                checkOffTextView.setVisibility(View.VISIBLE);
            }else{
                checkOffTextView.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind so the captured position matches the tile's
            // current position.
            iconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StitchPhotoActivity.this, PreviewImageActivity.class);
                    intent.putExtra("urls", imageAdapter.getCheckedItems());
                    intent.putExtra("pre_images", imageUrls);
                    intent.putExtra("position_images", position);
                    intent.putExtra("maxNum", maxNum);
                    intent.putExtra("isPuzzle", true);
                    intent.putExtra("isVideo", isVideo);
                    intent.putExtra("showAlbumImageFlag", showAlbumImageFlag);
                    startActivityForResult(intent, MundoConstants.REQUEST_CODE_PREVIEW_IMAGE);
                }
            });
        }

        private View.OnClickListener getIconImageViewClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleImageViewClickListener();
                }
            };
        }

        private void handleImageViewClickListener() {
            deleteImage();
        }


    }

    /**
     * Splits the screen width into three columns after four 2dp gaps. For example, with a 1080 px
     * width and 2dp equal to 6 px, the result is (1080 - 24) / 3 = 352.
     */
    private int getWidth(){
        int horizontalSpace = DensityUtils.dipTopx(this,2f);
        int width = 0;
        // Display.getSize exists from API 13. Older devices fall back to
        // DisplayMetrics.widthPixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }
        return (width - horizontalSpace*4)/3;
    }
}
