/*
 * Builds the album list once in onCreate by scanning MediaStore in searchAlbums, then shares the
 * resulting albums list between the adapter, which draws row i from albums.get(i), and the click
 * listener, which hands albums.get(position) to setResultAndFinish. The "Recent photos" entry is
 * built alongside the folders from the same cursor pass and always sits at index 0. Covers are
 * loaded by the global ImageLoader with the options made in onCreate, so those options must exist
 * before the adapter is set.
 */
package net.sourceforge.ralsario.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.core.LabaActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.ralsario.R;

/**
 * Lists the device's image folders (video folders when "isVideo" is set) from MediaStore, newest
 * first, after a "Recent photos" entry. Tapping one returns it to SelectPhotoActivity as
 * "selectedPhotoFolderPath" (null for recent photos), "selectedPhotoFolder" (its name),
 * "selectedPhotoLimit" and the "maxNum" it was opened with. Back cancels.
 */
public class AlbumListActivity extends LabaActivity {

    /**
     * Recent photos shows the newest pictures up to the limit the pickers are opened with.
     */
    private static final int RECENT_PHOTO_LIMIT = 100;

    /**
     * Taken from the "maxNum" extra (-1 when absent) and handed back unchanged in the result.
     */
    private int maxNum;

    private boolean isVideo;

    /**
     * Filled only once, in onCreate, so media added while this screen is open does not appear.
     */
    private List<Album> albums;

    private DisplayImageOptions options;

    /**
     * folderPath stays null only for the recent entry; limit -1 means no limit, and only the
     * recent entry of the photo list gets one.
     */
    private static class Album {
        String folderPath;
        String name;
        String coverPath;
        int count;
        int limit = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ralsario_album_list);
        setTitle(R.string.albumlist_activity_label);

        maxNum = getIntent().getIntExtra("maxNum", -1);
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        // The placeholder covers both a null cover and a load failure; RGB_565 stores 2 bytes per
        // pixel instead of 4.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.share_photo_placeholder)
                .showImageOnFail(R.drawable.share_photo_placeholder).cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();

        albums = searchAlbums();
        ListView listView = (ListView) findViewById(R.id.album_listview);
        listView.setAdapter(new AlbumAdapter());
        // List position maps straight to the albums index because the adapter draws albums in list
        // order.
        listView.setOnItemClickListener((parent, view, position, id) -> setResultAndFinish(albums.get(position)));
    }

    /**
     * One entry per folder holding media, in the order of each folder's newest item, after the
     * recent photos entry.
     */
    private List<Album> searchAlbums() {
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // DATA holds the file path, which is grouped into folders below; the bucket name is the
        // folder's display name.
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        Album recent = new Album();
        recent.name = getResources().getString(R.string.my_recnet_photo);
        recent.limit = isVideo ? -1 : RECENT_PHOTO_LIMIT;
        // Insertion order is kept, and since rows arrive newest first, each folder lands at the
        // position of its newest item.
        Map<String, Album> folders = new LinkedHashMap<>();

        // Newest-first order makes the first row seen for a folder its newest item, which becomes
        // the cover.
        Cursor cursor = getContentResolver().query(uri, columns, null, null, "datetaken DESC");
        if (cursor != null) {
            int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathIndex);
                // Groups by directory: "/sdcard/DCIM/Camera/a.jpg" and ".../b.jpg" both land in
                // the "/sdcard/DCIM/Camera" album.
                String folderPath = new File(path).getParent();
                Album album = folders.get(folderPath);
                if (album == null) {
                    album = new Album();
                    album.folderPath = folderPath;
                    album.name = cursor.getString(nameIndex);
                    album.coverPath = path;
                    folders.put(folderPath, album);
                }
                // Every row counts toward its own folder and toward the recent entry.
                album.count++;
                if (recent.coverPath == null) {
                    recent.coverPath = path;
                }
                recent.count++;
            }
            cursor.close();
        }
        // The photo grid stops at the limit; videos are listed without one.
        if (!isVideo) {
            // With 250 photos the recent entry shows 100; with 40 it shows 40.
            recent.count = Math.min(recent.count, RECENT_PHOTO_LIMIT);
        }

        List<Album> result = new ArrayList<>();
        // Added even when the cursor gives no rows, leaving a count of 0 and a null cover.
        result.add(recent);
        result.addAll(folders.values());
        return result;
    }

    /**
     * A null folder path in the result is how the recent entry is told apart from a real folder.
     */
    private void setResultAndFinish(Album album) {
        Intent data = new Intent();
        data.putExtra("maxNum", maxNum);
        data.putExtra("selectedPhotoFolderPath", album.folderPath);
        data.putExtra("selectedPhotoFolder", album.name);
        data.putExtra("selectedPhotoLimit", album.limit);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button cancels; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list offers an old view, which works because every row uses
            // the same layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumListActivity.this).inflate(R.layout.ralsario_album_item, parent, false);
            }
            Album album = albums.get(position);
            ImageView coverImageView = (ImageView) convertView.findViewById(R.id.album_cover);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.album_name);
            // A folder "Camera" with 12 items reads "Camera (12)".
            nameTextView.setText(album.name + " (" + album.count + ")");
            if (album.coverPath == null) {
                coverImageView.setImageResource(R.drawable.share_photo_placeholder);
            } else {
                ImageLoader.getInstance().displayImage("file://" + album.coverPath, coverImageView, options);
            }
            return convertView;
        }
    }
}
