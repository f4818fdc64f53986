/*
 * Presents an invite screen: a grid of sharing platforms built from a fixed icon list paired with
 * titles from a string array, plus a QR code image and a save link. Tapping the grid's eighth
 * entry, the SMS icon, opens an SMS share of the share_msg text; the other entries have no action
 * here.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class InviteActivity extends BaseWebViewActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Icon order sets the grid positions; position 7 is the SMS icon handled in onItemClick, and
     * titleArr must have at least as many entries as this array.
     */
    private int[] imges = { R.drawable.logo_wechat,R.drawable.logo_wechatmoments
            , R.drawable.logo_qq,R.drawable.logo_qzone,R.drawable.logo_sinaweibo,R.drawable.logo_tencentweibo, R.drawable.logo_renren,
    R.drawable.logo_sms,R.drawable.logo_facebook,R.drawable.logo_twitter,R.drawable.logo_googleplus,R.drawable.logo_whatsapp};
    @BindArray(R.array.array_invite_title)
    String[] titleArr;
    @BindView(R.id.grdV_platforms)
    GridView grdVPlatforms;
    @BindView(R.id.txtV_save_qrcode)
    TextView txtVSaveQRcode;
    @BindView(R.id.imgV_qrcode)
    ImageView imgVQRcode;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        txtVSaveQRcode.setOnClickListener(this);
        getData();

    }


    /**
     * Each row maps ItemImage to an icon id and ItemText to the title at the same index, and
     * SimpleAdapter fills the matching views of platform_item from them.
     */
    private void getData() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < imges.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", imges[i]);
            map.put("ItemText", titleArr[i]);
            list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.platform_item,
                new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemText});
        grdVPlatforms.setAdapter(adapter);
        grdVPlatforms.setOnItemClickListener(this);

    }

    /**
     * Scans one file as image/jpeg: the constructor starts connecting, the scan begins once
     * connected, and the connection closes when the scan finishes, so each instance handles a
     * single file.
     */
    private class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private String mFilePath;

        public SingleMediaScanner(Context context, String filePath) {
            mFilePath = filePath;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mMs.scanFile(mFilePath, "image/jpeg");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(position){

            case 7:
                sendSmsIntent();
                break;


        }
    }

    private void sendSmsIntent(){
        // From KitKat on, the text is sent with ACTION_SEND and aimed at the default SMS app when
        // one is set; older versions open an sms: URI with the text in sms_body.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
            // With no default SMS app the intent names no package, leaving the choice of app to
            // the system.
            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            ActivityUtility.switchTo(this,sendIntent);
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", getResources().getString(R.string.share_msg));
            ActivityUtility.switchTo(this,sendIntent);
        }
    }

}
