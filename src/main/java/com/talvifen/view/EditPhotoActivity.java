/*
 * Lets the user draw over a picture whose path arrives in the "path" extra, then saves the drawn
 * view as an image file and returns its location. The clean button clears the strokes. The save
 * button shows a non-cancelable progress dialog and runs saveBitmap on a new thread, which writes
 * the GraffitiView's drawing cache to a file and posts a result code to handler. The handler
 * dismisses the dialog; on success it sets RESULT_OK with the file path in the "newPath" extra and
 * finishes.
 */
package com.talvifen.view;

import android.app.Activity;
import com.talvifen.util.FileTool;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditPhotoActivity extends BaseActivity implements View.OnClickListener {

	private GraffitiView graffitiview;
    private Button mBtnClean;
    private Button mBtnComfirm;
    private TextView mTvTitle;
    
    private ProgressDialog dialog;
    private File newFile;
    private String orgPicturePath;
    
    /**
     * Created during construction on the main thread, so it is bound to the main looper and may
     * touch the dialog and finish the activity. Code 1 means the file was written; code 2 means an
     * I/O failure.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            switch (msg.what) {
                case 1:
                    Toast.makeText(EditPhotoActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("newPath", newFile == null ? "" : newFile.getPath());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;

                case 2:
                    Toast.makeText(EditPhotoActivity.this, "编辑失败", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
        
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText("编辑图片");
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        mBtnClean = (Button) findViewById(R.id.btn_clean);
        mBtnComfirm = (Button) findViewById(R.id.btn_save);
        graffitiview = (GraffitiView) findViewById(R.id.graffitiview);
        // Not cancelable, so the user cannot dismiss it while the save thread is still writing.
        dialog = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("正在生成图片");
        dialog.setCancelable(false);
        orgPicturePath = getIntent().getStringExtra("path");
		// Without a path, the view starts blank and only the drawn strokes end up in the saved
		// image.
		if (!PublicFunction.isStringNullOrEmpty(orgPicturePath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(orgPicturePath);
			graffitiview.setImageBitmap(bitmap);
		}
		mBtnClean.setOnClickListener(this);
		mBtnComfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        if(v==mBtnClean){
            graffitiview.clean();
        } else if (v==mBtnComfirm){
        	dialog.show();
            new Thread(){
                public void run() {
                    saveBitmap();
                };
            }.start();
            
        }
	}
    
    public void saveBitmap(){
        Message msg = new Message();
        // newFile is assigned here on the worker thread and read later by the handler to build the
        // result extra.
        newFile = new File(PublicFunction.getPictureSDPath());
        if(newFile.exists()){
            newFile.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(newFile);
            graffitiview.buildDrawingCache();  
            Bitmap bmp = graffitiview.getDrawingCache();
            bmp.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.flush();
            out.close();
            if(!bmp.isRecycled()){
                bmp.recycle();
            }
            msg.what = 1;
        } catch (FileNotFoundException e) {
            msg.what = 2;
            e.printStackTrace();
        } catch (IOException e) {
            msg.what = 2;
            e.printStackTrace();
        }finally{
            FileTool.closeQuietly(out);
            // Runs on success and on failure, so the handler gets a code every time and dismisses
            // the dialog; sendEmptyMessage builds a fresh message carrying only msg.what.
            handler.sendEmptyMessage(msg.what);
        }
        
    }
	
}
