/*
 * Shows stitched photos in a zoomable grid that scrolls sideways, and lets the user delete the
 * last column or every image. At startup it reads image paths and matching "a-b" order strings
 * from the launching Intent. Any path whose file is missing gets a .webp name instead. The list is
 * then padded with blank entries so each column starts at the top of a new grid column. Deletes
 * trim imageUrls, the padded tempImageUrls and preImagesOrder from the end together, and leaving
 * always returns the remaining paths and order as RESULT_OK.
 */
package net.sourceforge.ralsario.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.core.LabaActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.ralsario.R;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class MulcolStichPhotoActivity extends LabaActivity {
    private GridLayoutManager mLayoutManager;
    private ZoomRecyclerView recyclerView;
    private DisplayImageOptions options;
    private TextView titleTextView;
    private int limit;
    private boolean isVideo;
    private String folderName;
    private ImageSize targetSize;
    private boolean isOrder;
    private int maxNum;
    private int showAlbumImageFlag;
    /**
     * Created in getExtraData but never read or written afterwards.
     */
    private HashMap<Integer, Integer> selectedImageMap;
    private List<Integer> deletedImagePositions;
    private ImageAdapter imageAdapter;
    private String absFolderPath;
    private boolean selectFromSavePath;
    /**
     * While true, deleting the last column also strips the blank padding left after the new last
     * column; it turns false once an order entry whose first number is 1 becomes the last one.
     */
    private boolean isFirstLeftCount;

    /**
     * Largest second number among the order entries; used both as the grid's span count (cells per
     * column) and as the length every column is padded to.
     */
    int conter=0;
    /**
     * One order string per entry of imageUrls at the same index; both lists are always shortened
     * from the end together.
     */
    private ArrayList<String> preImagesOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mulcol_stich_photo);
        // Order matters: initGlobalVar creates imageUrls before getExtraData fills it, and
        // initRecyclerView needs imageUrls and preImagesOrder already loaded.
        init();
    }

    private void init() {
        initGlobalVar();
        getExtraData();
        settingActionBar();
        initRecyclerView();
    }
    private ArrayList<String> getimageUrls;
    /**
     * Resolved paths, one per incoming url at the same index, so index i here matches
     * preImagesOrder index i.
     */
    private ArrayList<String> imageUrls;
    private void initGlobalVar() {
        getimageUrls=new ArrayList<>();
        imageUrls=new ArrayList<>();
        isFirstLeftCount=true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.puzzle_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void getExtraData() {
        Intent data = getIntent();
        // Both "urls" and "puzzleOrder" extras are expected to be present and of equal length;
        // searchImage iterates this list directly.
        getimageUrls = data.getStringArrayListExtra("urls");
        preImagesOrder=getIntent().getStringArrayListExtra("puzzleOrder");
        // Must run after getimageUrls is assigned above, since it walks that list.
        searchImage();
        isOrder = data.getBooleanExtra("isOrder", false);
        maxNum = data.getIntExtra("maxNum", -1);
        isVideo = data.getBooleanExtra("isVideo", false);
        titleTextView.setText(getResources().getString(R.string.stitch_title));
        selectedImageMap = new HashMap<>();
        if (isOrder) {
            deletedImagePositions = new ArrayList<>();
        }
    }

    private void searchImage() {
        for (int i=0;i<getimageUrls.size();i++){
            String fileImageUrl=getimageUrls.get(i);
            File file = new File(fileImageUrl);
            if (file.exists()){
                imageUrls.add(fileImageUrl);
            }else {
                // Drops the last four characters, assuming a dot plus a three-letter extension, so
                // "/x/p1.jpg" becomes "/x/p1.webp"; the new path is added without checking that it
                // exists.
                String jpegImageUrl=fileImageUrl.substring(0,fileImageUrl.length()-4);
                jpegImageUrl += ".webp";
                imageUrls.add(jpegImageUrl);
            }
        }
    }

    /**
     * Computes conter, builds the padded list that positions images in the grid, and sizes decoded
     * images so conter rows fill the screen height.
     */
    private void initRecyclerView() {
        for (int i=0;i<preImagesOrder.size();i++) {
            String imageOrder = preImagesOrder.get(i);
            //part[0] 列 1~n
            //part[1] 行 1~n
            if (imageOrder.contains("-")) {
                String part[] = imageOrder.split("-");
                int column = Integer.parseInt(part[1]);
                if (column > conter) {
                    conter = column;
                }
            }
        }

        tempImageUrls =new ArrayList<>();
        // Each entry's second number is a row inside its column; when the next entry does not
        // continue the row sequence, the current column ended early and blanks fill it to conter
        // cells. Example with conter 3 and order 1-1,1-2,1-3,2-1,3-1: the column at index 3 ends
        // after row 1, so two blanks follow it.
        for (int i = 0; i < preImagesOrder.size(); ) {
            //判断是否最后一个
            if (preImagesOrder.size() == i + 1) {
                tempImageUrls.add(imageUrls.get(i));
                break;
            } else {
                String cur = preImagesOrder.get(i);
                String next = preImagesOrder.get(i + 1);
                // 当前正确放入新集合
                String[] curSplit = cur.split("-");
                // Assumes every entry is in "a-b" form here, unlike the max-row loop above which
                // skips entries without a dash.
                String[] netxSplit = next.split("-");
                int curRow = Integer.parseInt(curSplit[1]);
                int nextRow = Integer.parseInt(netxSplit[1]);
                if (nextRow - curRow == 1) {
                    tempImageUrls.add(imageUrls.get(i));
                } else {
                    //补图
                    tempImageUrls.add(imageUrls.get(i));
                    // Blanks needed to finish this column: a column ending at row 1 with conter 3
                    // gets 3 - 1 = 2 blanks, while a full column at row 3 gets 0.
                    int repeat = conter - curRow;
                    for (int j = 0; j < repeat; j++) {
                        tempImageUrls.add("");
                    }
                }
                i++;
            }
        }

        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.mul_relativeLayout);
        recyclerView = (ZoomRecyclerView) findViewById(R.id.recyclerView);

        //获取屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        //可拼接图片的高度被固定，宽度自动适配，根据列数，算出缩放因子放入参数
        Bitmap iconBitmap = BitmapFactory.decodeFile(imageUrls.get(0));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = getResources().getDisplayMetrics().density;
        // Usable height is the screen height minus 60dp, e.g. 2340 px at density 3 gives 2340 -
        // 180 = 2160.
        double scaleHeight = displayMetrics.heightPixels-density*60.0;
        //近似值
        float factor = getDoublePosition(iconBitmap.getHeight() / scaleHeight);
        //根据行数，算出缩放因子放入参数
        final float convertScaleSize = getDoublePosition(1f / (factor * conter));
        targetSize = new ImageSize(iconBitmap.getWidth(), iconBitmap.getHeight()).scale(convertScaleSize);

        // Decodes images to exactly targetSize with RGB_565, caching in memory and on disk so
        // scrolling back does not decode again.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        imageAdapter = new ImageAdapter(tempImageUrls);
        // With a horizontal orientation the span count is the number of rows, so items fill each
        // column top to bottom; this is why short columns are padded with blanks.
        mLayoutManager = new GridLayoutManager(this, conter, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setEnableScale(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(imageAdapter);
    }

    private ArrayList<String> tempImageUrls;

    /**
     * Binds the padded tempImageUrls list, so positions are grid cells, not indices into
     * imageUrls.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

        private ArrayList<String> mList = new ArrayList<String>();
        private Context mContext;

        public ImageAdapter(ArrayList<String> list) {
            mList = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stitchphoto_item, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            ImageLoader.getInstance().displayImage("file://" + mList.get(position), new
                    ImageViewAware(holder.imageView), options, targetSize, null, null);
            holder.checkOffTextView.setOnClickListener(getIconImageViewClickListener());
            // Only the last cell shows the delete control, so the user can delete only the final
            // column.
            if (position==mList.size()-1)
                holder.checkOffTextView.setVisibility(TextView.VISIBLE);
            else
                holder.checkOffTextView.setVisibility(TextView.GONE);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView mTvLabel;
            ImageView imageView;
            TextView checkOffTextView;

            public MyViewHolder(View itemView) {
                super(itemView);
                mTvLabel = (TextView) itemView.findViewById(R.id.check_on_textview);
                imageView = (ImageView) itemView.findViewById(R.id.icon_imageview);
                checkOffTextView = (TextView) itemView.findViewById(R.id.check_off_textview);
            }
        }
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
        deleteImage();
    }
    /**
     * Asks for confirmation, then removes the last column: its files on disk and its entries in
     * all three lists.
     */
    private void deleteImage() {
        String thumbnailDeletString=getResources().getString(R.string.puzzle_column_delete);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(thumbnailDeletString)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int position=0;
                        // The last entry's second number is its row, which is how many images the
                        // final column holds, e.g. "3-2" means two images; an entry without a dash
                        // counts as one.
                        String lastStitchOrderString=preImagesOrder.get(preImagesOrder.size()-1);
                        if (lastStitchOrderString.contains("-")){
                            String part[]=lastStitchOrderString.split("-");
                            // Reaching an entry whose first number is 1 stops the blank trimming
                            // for later deletes.
                            if (Integer.parseInt(part[0])==1)
                                isFirstLeftCount=false;
                            position=Integer.parseInt(part[1]);
                        }else {
                            position=1;
                        }
                        // Walks backwards from the end of imageUrls, deleting each image file and
                        // its ".thumbnail.jpg" sibling if present.
                        for (int i=0;i<position;i++){
                            String deleteImageUrl=imageUrls.get(imageUrls.size()-i-1);
                            File webpFile=new File(deleteImageUrl);
                            File thumbnailFile=new File(FilenameUtils.removeExtension(deleteImageUrl) + ".thumbnail.jpg");
                            if (webpFile.exists()) {
                                webpFile.delete();
                            }
                            if (thumbnailFile.exists()){
                                thumbnailFile.delete();
                            }
                        }

                        // The same count is removed from the end of each list; tempImageUrls ends
                        // on a real image, so its tail matches imageUrls here.
                        imageUrls.subList(imageUrls.size()-position,imageUrls.size()).clear();
                        tempImageUrls.subList(tempImageUrls.size()-position,tempImageUrls.size()).clear();
                        preImagesOrder.subList(preImagesOrder.size()-position,preImagesOrder.size()).clear();
                        
                        // Strips the blanks that now trail the new last column so the delete
                        // control lands on a real image. Example with conter 3 and order
                        // 1-1,1-2,1-3,2-1,3-1,3-2: removing "3-2" and "3-1" leaves tempImageUrls
                        // ending with two blanks, and the new last entry "2-1" gives 3 - 1 = 2
                        // removed.
                        if (isFirstLeftCount) {
                            lastStitchOrderString=preImagesOrder.get(preImagesOrder.size()-1);
                            if (lastStitchOrderString.contains("-")){
                                String part[]=lastStitchOrderString.split("-");
                                int column=Integer.parseInt(part[0]);
                                int row=Integer.parseInt(part[1]);
                                tempImageUrls.subList(tempImageUrls.size()-conter+row,tempImageUrls.size()).clear();
                                if (column==1)
                                    isFirstLeftCount=false;
                            }
                        }
                        // Rebinds all cells, which moves the delete control to the new last item.
                        imageAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    protected void settingActionBar() {
        titleTextView = (TextView) getLayoutInflater().inflate(
                R.layout.actionbar_title_textview, null);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        // selectFromSavePath and absFolderPath are not assigned in this class, so the title
        // depends on their default values.
        if (selectFromSavePath && StringUtils.isNotEmpty(absFolderPath)) {
            ab.setTitle(getResources().getString(R.string.back));
        } else {
            ab.setTitle(R.string.albumlist_activity_label);
        }

        ab.setCustomView(titleTextView, new ActionBar.LayoutParams(Gravity.CENTER));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returns true for every item id, including ids it does not handle.
        if (itemId == R.id.action_clear) {
            clearImage();
        } else if (itemId == android.R.id.home) {
            gotoBack();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        gotoBack();
        return;
    }
    /**
     * Sends back the current paths and order strings, including whatever deletes have removed,
     * always as RESULT_OK.
     */
    private void gotoBack() {
        Intent intentResult = new Intent();
        intentResult.putExtra("urls", imageUrls);
        intentResult.putExtra("puzzleOrder",preImagesOrder);
        setResult(Activity.RESULT_OK, intentResult);
        finish();
    }
    /**
     * After confirmation, deletes every image and its sibling files, empties the lists and returns
     * the empty result to the caller.
     */
    private void clearImage() {
        final String deleteAllImageString=getResources().getString(R.string.stitch_delete_allimage);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(deleteAllImageString);
        builder.setMessage(deleteAllImageString)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Tries the .webp, .jpg and .thumbnail.jpg names for each path, since a
                        // stored path may carry either image extension.
                        for (int i = 0; i < imageUrls.size(); i++) {
                            String absFilePath = imageUrls.get(i);
                            File file = new File(FilenameUtils.removeExtension(absFilePath) + ".webp");
                            File fileJpeg = new File(FilenameUtils.removeExtension(absFilePath) + ".jpg");
                            File fileThumbnail = new File(FilenameUtils.removeExtension(absFilePath) + ".thumbnail.jpg");
                            if (fileJpeg.exists()) {
                                fileJpeg.delete();
                            }
                            if (file.exists()) {
                                file.delete();
                            }
                            if (fileThumbnail.exists()){
                                fileThumbnail.delete();
                            }
                        }

                        imageUrls.clear();
                        preImagesOrder.clear();
                        imageAdapter.notifyDataSetChanged();
                        // Closes the screen straight away, returning empty lists.
                        gotoBack();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * 获取position这几位
     */
    private float getDoublePosition(double num) {
        //保留四位小鼠后的值
        int front = 4;
        //四舍五入
        double result = (double) Math.round(num * Math.pow(10, front)) / Math.pow(10, front);

        // Rounds half up to four decimals: 0.925925... times 10000 is 9259.26, which rounds to
        // 9259 and returns 0.9259.
        return (float) result;
    }

}
