/*
 * Drives a form for filing a service appointment or a maintenance report, chosen by the "mode"
 * extra: mode 1 adds the passed-in Service to the local shopping-cart table, and any other mode
 * posts the report to the server. On start it reads the signed-in user from the local user table
 * and downloads the user's building addresses on a worker thread. A main-thread Handler then fills
 * in the address and contact from that list. Photos that are taken or picked go through an editing
 * screen, then appear as thumbnails in mPhotoLayout and are recorded in mPhotosTemp and mPhotos.
 * On submit each photo is uploaded through ImageUploader, and the order is sent once the count of
 * finished uploads equals the photo count, or at once when there are no photos.
 */
package com.talvifen.owner.ui.homepage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.dialog.BaseDialog;
import com.talvifen.image.selector.ImageSelectorActivity;
import com.talvifen.image.upload.ImageUploader;
import com.talvifen.image.upload.ImageUploaderTask;
import com.talvifen.model.EquipRouteAddrInfor;
import com.talvifen.model.MaintainUser;
import com.talvifen.model.OFile;
import com.talvifen.model.RoadAccess;
import com.talvifen.model.Service;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.me.AuthRoadAccessActivity;
import com.talvifen.owner.ui.me.ImageBrowserActivity;
import com.talvifen.owner.ui.property.MaintainSubmitResultActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.util.FileTool;
import com.talvifen.util.ImageUtil;
import com.talvifen.util.Log;
import com.talvifen.util.OConstants;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.util.SyncMessageDistribution;
import com.talvifen.view.ActionSheetDialog;
import com.talvifen.view.EditPhotoActivity;
import com.talvifen.wheel.JudgeDate;
import com.talvifen.wheel.ScreenInfo;
import com.talvifen.wheel.WheelMain;
import com.talvifen.wheel2.TimePicker;
import com.talvifen.zxing.view.MipcaActivityCapture;
import com.velmetec.xjwyowner.R;

import datetime.DateTime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 创建订单界面
 */
@SuppressLint("NewApi")
public class AppointmenActivity extends BaseActivity implements View.OnClickListener, SyncMessageDistribution.OnSyncMessageReceivedListener {

    private TextView mTvTitle;

    private ImageView mImageIv;

    private TextView mTvLinkmanName;
    private TextView mTvLinkmanPhone;

    private final int DEFAULT_FILE_WIDTH = 72;

    private final int DEFAULT_FILE_HEIGHT = 72;

    // 最大允许上传的图片数为3张
    private static final int MAX_IMAGE_COUNT = 3;

    /**
     * Request codes for startActivityForResult; onActivityResult routes each returning screen by
     * these values, so they must stay distinct from each other, from MAINTAIN_APPOINT_REQUEST,
     * EDIT_PHOTO and SCANNIN_GREQUEST_CODE, and from the literal 5 used in showDialogMsg.
     */
    private final int CHOOSE_CONTACT = 0x0101;
    private final int CHOOSE_ROADACCESS = 0x0102;
    private final int TAKE_PHOTO = 0x0103;
    private final int CHOOSE_PHOTO = 0x0104;
    private final int DELETE_PHOTO = 0x0105;
    private final int CHOOSE_MATERIAL = 0x0106;
    private final int CHOOSE_MAINTAIN_PEOPLE = 0x0107;

    /**
     * Used when opening the submit-result screen after a successful maintenance report; a
     * RESULT_OK coming back under this code passes RESULT_OK on to this screen's caller and closes
     * it.
     */
    private static final int MAINTAIN_APPOINT_REQUEST = 0x109;

    private static final int EDIT_PHOTO = 0x0110;

    private String account;
    private String userName;
    private String telPhone;

    private LayoutInflater inflater;

    private Button mBtnSubmit;
    private LinearLayout mPhotoLayout;
    private LinearLayout mRootLayout;

    private ImageView mIvAdd;

    private int mWidth;

    private int mHeight;

    private File mPhotoFile;

    /**
     * Photos to be sent with the order. drawBitmap adds each new thumbnail's OFile here as well as
     * to mPhotosTemp. The upload loop, the completion counter and both submit tasks read its size
     * and entries, so removing an entry in deleteCallback also shrinks the number of uploads the
     * submit waits for.
     */
    private List<OFile> mPhotos;

    private OThread mUploadThread;

    private Service mService;

    private RelativeLayout mImmediateLayout;

    private RelativeLayout mAppointmentLayout;

    /**
     * True while the scheduled-appointment option is selected. onClick checks it so that tapping
     * the option that is already selected changes nothing, and it is kept in step with
     * mAppointType (true with 2, false with 1).
     */
    private boolean mFocusApppintment = true;

    private LinearLayout mTimeLayout;

    private TextView mTvAppointmentTime;
    private TextView mTvRight;

    private LinearLayout mCheckboxLayout;
    private RoadAccess roadAccess;
    private BaseDialog dialog;

    private TextView mTvRoadAccess;
    private String mBuildingId;
    private String mProjectId;
    private String mRoadAccess;
    private String mOrderId;

    private LinearLayout mCommunityLayout;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
    private WheelMain wheelMain;

    /**
     * Sent to the server as the "anonymous" value: 1 when the anonymous checkbox image is
     * selected, otherwise 0. When it is 1, SubmitMainContentTask replaces the contact name with
     * "***".
     */
    private int isAnonymous = 0;
    private LinearLayout mMaintainLayout;

    /**
     * Id of the repair worker chosen in ChooseMaintainPeopleActivity. It is cleared whenever a
     * report type other than 3 is picked, and submit refuses type "3" while it is empty.
     */
    private String maintainUserId = "";
    private String serviceType = "";//1：报事； 2：公区报修；3:室内报修

    private LinearLayout mAppointmentTypeLayout;//预约类型选择器
    private TextView mAppointTypeText;
    private TextView mtvMaintainPeople;//绑定维修员

    private List<OFile> mPhotosTemp;
    /**
     * Written to the cart row as appoint_type. With 1, JoinToCardThread stores the current time
     * plus 30 minutes as the date; with 2, it stores the time the user chose.
     */
    private int mAppointType = 2;//预约类型，1：及时预约；2：预约

    /**
     * Counts finished uploads in the current submit. It is reset to 0 before the uploads start and
     * raised in onUpLoadingComplete; the order is submitted when it reaches mPhotos.size().
     */
    private int counts;//上传图片个数

    /**
     * 已添加图片的数量，用于控制添加按钮的显示
     */
    private int mCurrentImageCount = 0;

    private ImageUploader mUploader = ImageUploader.getInstance();

    /**
     * 1 when the screen is used for a service appointment, which ends in the local cart. Any other
     * value makes it a maintenance report, which shows the address picker and posts to the server.
     */
    private int mMode = 1;//表示当前页面是预约快修 还是 维护内容

    /**
     * 设置默认地址成功后返回标志
     */
    private boolean isResultBack = false;

    private LinearLayout mAppointModeLayout;//提交和预约模式的总的父控件
    private LinearLayout mMaterialLayout;//材料领用控件

    private AlertDialog mAttachmentDialog;
    private TextView mAttachmentProcess;
    private TextView mAttachmentPercentage;
    private ProgressBar mAttachmentProcessBar;
    private TextView mAttachmentMessage;

    /**
     * Building addresses downloaded in initData. The worker thread writes this field before
     * posting message 4, and the Handler reads the field rather than msg.obj.
     */
    private ArrayList<RoadAccess> roads;
    private LinearLayout mScanLayout;
    private TextView mTvScan;
    private static final int SCANNIN_GREQUEST_CODE = 0x0108;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment);

        // Deletes the photo directory before anything else, so each visit starts with no leftover
        // picture files from earlier sessions.
        clearDir();

        // The Service is needed only in mode 1; JoinToCardThread reads its id, name, price and
        // picture URL. When it is absent in mode 1, submit starts no task.
        mService = (Service) getIntent().getSerializableExtra("service");
        mMode = getIntent().getIntExtra("mode", 1);

        init();
        initData();

        // Both modes show the appointment block. Mode 1 hides the address picker. The other mode
        // shows the address picker and hides the share layout.
        if (mMode == 1) {
            mTvTitle.setText(getString(R.string.make_an_appointment));
            mCommunityLayout.setVisibility(View.GONE);
            mAppointModeLayout.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setText(getString(R.string.maintain_content));
            mCommunityLayout.setVisibility(View.VISIBLE);
            mAppointModeLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.share_layout).setVisibility(View.GONE);
        }

    }

    //初始化参数和背景
    private void init() {
        inflater = LayoutInflater.from(this);

        // Placeholder thumbnail size used until the add button has been laid out; the
        // global-layout listener below replaces it with the button's real size.
        mWidth = 54;
        mHeight = 54;

        mTvTitle = (TextView) findViewById(R.id.tvTitle);

        findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);

        mPhotos = new ArrayList<OFile>();
        mPhotosTemp = new ArrayList<OFile>();

        //及时预约
        mImmediateLayout = (RelativeLayout) findViewById(R.id.immediate_layout);
        mImmediateLayout.setOnClickListener(this);

        //预约
        mAppointmentLayout = (RelativeLayout) findViewById(R.id.appointment_layout);
        mAppointmentLayout.setOnClickListener(this);
        // The initial selection matches mFocusApppintment = true and mAppointType = 2, so the form
        // opens in scheduled mode with the time row clickable.
        mAppointmentLayout.setSelected(true);

        mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);
        mTimeLayout.setOnClickListener(this);
        mTvAppointmentTime = (TextView) findViewById(R.id.appointment_time);
        mTvRight = (TextView) findViewById(R.id.right_tv);

        //匿名登记
        mCheckboxLayout = (LinearLayout) findViewById(R.id.checkboxLayout);
        mCheckboxLayout.setOnClickListener(this);
        mImageIv = (ImageView) findViewById(R.id.image_iv);

        mCommunityLayout = (LinearLayout) findViewById(R.id.community_layout);
        mCommunityLayout.setOnClickListener(this);
        //常用地址
        mTvRoadAccess = (TextView) findViewById(R.id.roadAccess);

        //联系人姓名
        mTvLinkmanName = (TextView) findViewById(R.id.linkman_name);
        //联系人电话
        mTvLinkmanPhone = (TextView) findViewById(R.id.linkman_phone);

        mIvAdd = (ImageView) findViewById(R.id.add);
        mIvAdd.setOnClickListener(this);

        // Copies the add button's measured size into mWidth and mHeight after every layout pass.
        // drawBitmap sizes each thumbnail and its decoded bitmap with these values, so thumbnails
        // match the button.
        ViewTreeObserver vto = mIvAdd.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mWidth = mIvAdd.getWidth();
                mHeight = mIvAdd.getHeight();

            }
        });

        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);

        mPhotoLayout = (LinearLayout) findViewById(R.id.photo_layout);

        mBtnSubmit = (Button) findViewById(R.id.btn_ordercar_submit);
        mBtnSubmit.setOnClickListener(this);
        mRemarks = (EditText) findViewById(R.id.remarks);
        mAppointModeLayout = (LinearLayout) findViewById(R.id.appointModeLayout);
        mMaintainLayout = (LinearLayout) findViewById(R.id.maintain_people_layout);
        mMaintainLayout.setOnClickListener(this);
        mAppointmentTypeLayout = (LinearLayout) findViewById(R.id.appointment_type_layout);
        mAppointmentTypeLayout.setOnClickListener(this);
        mAppointTypeText = (TextView) findViewById(R.id.appointment_type);
        mtvMaintainPeople = (TextView) findViewById(R.id.maintain_person);
        mScanLayout = (LinearLayout) findViewById(R.id.scan_layout);
        mTvScan = (TextView) findViewById(R.id.scan_text);
        mScanLayout.setOnClickListener(this);

    }

    /**
     * 监听读取住址信息
     */
    private void initData() {
        //先从数据库中读取用户信息
        Cursor cursor = getContentResolver().query(OProvider.USER_URI, null, null, null, null);
        // Only the first row of the user table is read. When the cursor is null or empty, account,
        // userName and telPhone stay null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                account = cursor.getString(cursor.getColumnIndex("user_account"));
                userName = cursor.getString(cursor.getColumnIndex("real_name"));
                telPhone = cursor.getString(cursor.getColumnIndex("conPhone"));
            }
            cursor.close();
        }
        //其次从服务器下载用户的地址列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread because the address download is network I/O. Any
                // exception is only logged and no message is posted, so the address and contact
                // fields stay empty.
                ParseTool tool = new ParseTool();
                try {
                    String userid = PublicFunction.getPrefString("userId", "");
                    String url = "http://owner-service.example/qpi/rest/crmServiceInfo/getBuildLocation?userId=" + userid;

                    InputStream is = tool.getUrlDataOfGet(url, false);
                    // The list is stored in the field before the message is sent, and the Handler
                    // reads it from there. A null result still posts message 4, which leads to the
                    // add-address dialog.
                    roads = (ArrayList<RoadAccess>) tool.getBuildingList(is);
                    Message msg = new Message();
                    msg.obj = roads;
                    msg.what = 4;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.i("download building list url exception:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Created as a field initializer, so it is bound to the main thread's looper and handleMessage
     * can touch views. Only what = 4, the finished address download, is handled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    boolean auth = false;
                    boolean defa = false;
                    // Picks an address in order of preference. The first road that is both
                    // authenticated and default wins at once. Otherwise an authenticated road only
                    // marks auth. defa can end true only through that break, so after a full pass
                    // it is false. Example: [unauthenticated default, authenticated non-default]
                    // gives auth = true, defa = false, and the second loop below picks the second
                    // road.
                    if (roads != null && roads.size() > 0) {
                        for (RoadAccess road : roads) {
                            if (road.isAuthType() && road.isDefault()) {
                                roadAccess = road;
                                auth = true;
                                defa = true;
                                break;
                            } else if (road.isAuthType() && !road.isDefault()) {
                                auth = true;
                                defa = false;
                            } else if (!road.isAuthType() && road.isDefault()) {
                                defa = false;
                            }
                        }
                        // Reached with both flags true only after the break, so roadAccess holds
                        // the authenticated default road here.
                        if (auth && defa) {
                            mProjectId = roadAccess.getProjectId();
                            mBuildingId = roadAccess.getBuildingId();
                            mRoadAccess = roadAccess.getAddress();
                            mTvRoadAccess.setText(roadAccess.getAddress());
                            mTvLinkmanName.setText(roadAccess.getContactName());
                            mTvLinkmanPhone.setText(roadAccess.getContactTel());
                        }
                        // Dialog 1 when no road is authenticated. With an authenticated road but
                        // no default one, the first authenticated road fills the form without
                        // asking.
                        if (!auth) {//没有已认证的地址
                            showDialogMsg(1);
                        } else if (!defa) {//没有设置默认地址
                            for (RoadAccess road : roads) {
                                if (road != null && road.isAuthType()) {
                                    mProjectId = road.getProjectId();
                                    mBuildingId = road.getBuildingId();
                                    mRoadAccess = road.getAddress();
                                    mTvRoadAccess.setText(road.getAddress());
                                    mTvLinkmanName.setText(road.getContactName());
                                    mTvLinkmanPhone.setText(road.getContactTel());
                                    break;
                                }
                            }
                        }
                    } else {
                        showDialogMsg(2);//添加地址 再设置默认地址
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    private EditText mRemarks;

    //显示弹出框
    private void showDialogMsg(final int n) {
        // Chooses the message by n: 1 means no authenticated address, 2 means no address at all, 3
        // means no default. Any other n leaves the message empty.
        String remind = "";
        if (n == 1) {
            remind = getResources().getString(R.string.property_set_auth_address);
        } else if (n == 2) {
            remind = getResources().getString(R.string.set_add_address);
        } else if (n == 3) {
            remind = getResources().getString(R.string.no_default_set_auth_address);
        }

        dialog = BaseDialog.getDialog(this, getString(R.string.tips), remind, getString(R.string.text_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // For n = 3 the address screen opens in pick mode and this form stays open; the
                // chosen RoadAccess comes back under CHOOSE_ROADACCESS.
                if (n == 3) {
                    Intent intent = new Intent(AppointmenActivity.this, AuthRoadAccessActivity.class);
                    intent.putExtra("mIsTakePro", true);
                    startActivityForResult(intent, CHOOSE_ROADACCESS);
                } else if (n == 2 || n == 1) {
                    // For n = 1 or 2 the address screen opens and this screen finishes right away,
                    // so the user leaves the form to set up an address.
                    Intent intent = new Intent(AppointmenActivity.this, AuthRoadAccessActivity.class);
                    startActivityForResult(intent, 5);
                    finish();
                }
            }
        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });

        // Touching outside does not close the dialog, so the user must confirm or cancel, and
        // cancel also closes the form.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onLeftClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Immediate mode shows the half-hour text in the time field and makes the time row
        // unclickable. It runs only when scheduled mode was selected, so a second tap does
        // nothing.
        if (v == mImmediateLayout) {//及时预约选择器
            if (mFocusApppintment) {
                mFocusApppintment = false;
                mTvAppointmentTime.setText(getString(R.string.within_half_an_hour));
                mImmediateLayout.setSelected(true);
                mAppointmentLayout.setSelected(false);
                mTimeLayout.setClickable(false);
                mAppointType = 1;
            }

        } else if (v == mAppointmentLayout) {
            // Going back to scheduled mode clears the time text so a new time must be chosen;
            // submit rejects an empty time in this mode.
            if (!mFocusApppintment) {
                mFocusApppintment = true;
                mTvAppointmentTime.setText("");
                mTvAppointmentTime.setHint(R.string.select_time);
                mImmediateLayout.setSelected(false);
                mAppointmentLayout.setSelected(true);
                mTimeLayout.setClickable(true);
                mAppointType = 2;
            }

        } else if (v == mTimeLayout) {
            // The keyboard is closed first so the bottom time-picker popup is not covered.
            PublicFunction.closeKeyBoard(this, this);
            new PopupWindows(this, mTimeLayout);
        } else if (v == mCommunityLayout) {//公用地址选择器
            Intent intent = new Intent(this, AuthRoadAccessActivity.class);
            intent.putExtra("mIsTakePro", true);
            startActivityForResult(intent, CHOOSE_ROADACCESS);
        } else if (v == mCheckboxLayout) {//匿名登记
            // isAnonymous为1时入参服务端传1
            mImageIv.setSelected(!mImageIv.isSelected());
            // The selected state of the checkbox image is the only record of the choice;
            // isAnonymous is derived from it after each toggle.
            isAnonymous = !mImageIv.isSelected() ? 0 : 1;
        } else if (v == mIvAdd) {
            PublicFunction.closeKeyBoard(this, this);
            new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                public void onClick(int which) {
                    // 拍照
                    photo();
                }
            }).addSheetItem(getString(R.string.choose_image), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                public void onClick(int which) {
                    // 从相册中选择图片
                    Intent i = new Intent(AppointmenActivity.this, ImageSelectorActivity.class);
                    // The gallery is asked for a single image; in onActivityResult only the first
                    // returned path is passed to the editor.
                    i.putExtra("imageCount", 1);
                    startActivityForResult(i, CHOOSE_PHOTO);
                    overridePendingTransition(R.anim.slide_in, 0);
                }
            }).show();
        } else if (v == mBtnSubmit) {//提交按钮
            // Checks run in order and stop at the first failure: remarks longer than 200
            // characters, empty remarks, then no report type chosen.
            if (mRemarks.getText().toString().length() > 200) {
                showCustomToast(R.string.detail_num_limit);
            } else if (PublicFunction.isStringNullOrEmpty(mRemarks.getText().toString())) {
                showCustomToast(R.string.detail_null);
            } else if (PublicFunction.isStringNullOrEmpty(serviceType)) {
                showCustomToast("报事类型不能为空");
            } else {
                // Indoor repair (type "3") also needs an appointment time and a repair worker,
                // whatever the mode.
                if ("3".equals(serviceType)) {//室内报修
                    if (PublicFunction.isStringNullOrEmpty(mTvAppointmentTime.getText().toString())) {
                        showCustomToast("预约时间不能为空");
                        return;
                    }
                    if (PublicFunction.isStringNullOrEmpty(maintainUserId)) {
                        showCustomToast("维修人员不能为空");
                        return;
                    }
                }

                // The non-appointment mode needs a project id and address text. Mode 1 in
                // scheduled type 2 needs a time. Mode 1 in immediate type 1 needs no time.
                if (mMode == 2) {
                    if (PublicFunction.isStringNullOrEmpty(mProjectId) || PublicFunction.isStringNullOrEmpty(mTvRoadAccess.getText().toString())) {
                        showCustomToast(com.baidu.navisdk.R.id.bnav_rg_location_progress);
                        return;
                    }
                } else if (mAppointType == 2) {
                    if (PublicFunction.isStringNullOrEmpty(mTvAppointmentTime.getText().toString())) {
                        showCustomToast(R.string.time_not_null);
                        return;
                    }
                }

                // The counter must start at 0 for each submit. onUpLoadingComplete compares it
                // with mPhotos.size() to decide when every photo has been sent.
                counts = 0;
                showLoadingDialog(getString(R.string.submitting_request));
                // With no photos there is nothing to wait for, so the order task starts here.
                // Otherwise it is started from onUpLoadingComplete after the last upload.
                if (mPhotos.size() == 0) {
                    if (mMode == 1) {
                        if (mService != null) {
                            showLoadingDialog(getString(R.string.joining_to_card));
                            JoinToCardThread task = new JoinToCardThread();
                            task.execute();
                        }
                    } else {
                        SubmitMainContentTask task = new SubmitMainContentTask();
                        task.execute();
                    }

                }
                // 处理图片
                for (int i = 0; i < mPhotos.size(); i++) {
                    // Every photo is uploaded on each submit, including those from an earlier
                    // attempt.
                    OFile ofile = mPhotos.get(i);
                    Log.i("图片路径", "FileId: " + ofile.getFileId() + "filePath: " + ofile.getFilePath());
                    String fileName = ofile.getFilePath();
                    if (!PublicFunction.isStringNullOrEmpty(fileName)) {
                        // Keeps only the part after the last "/" as the upload name. Example:
                        // "/sdcard/pic/a1.jpg" gives "a1.jpg"; a path with no "/" is kept whole,
                        // because lastIndexOf returns -1 and the substring starts at 0.
                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    }
                    // Passing a null view makes the listener take its null branches: failure
                    // closes the loading dialog with a toast, and completion only raises the
                    // counter.
                    uploadFile(ofile.getFileId(), ofile.getFilePath(), fileName, null);
                }

            }
        } else if (v == mMaterialLayout) {
            Intent intent = new Intent(this, GoodsListActivity.class);
            intent.putExtra("projectId", mProjectId);
            startActivityForResult(intent, CHOOSE_MATERIAL);
        } else if (v == mMaintainLayout) {//维护人员的选择(必须是室内报修)
            Intent intent = new Intent(this, ChooseMaintainPeopleActivity.class);
            intent.putExtra("projectId", mProjectId);
            startActivityForResult(intent, CHOOSE_MAINTAIN_PEOPLE);
        } else if (v == mAppointmentTypeLayout) {//预约类型选择器
            showSheets();
        } else if (v == mScanLayout) {
            Intent intent = new Intent();
            intent.setClass(this, MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        }

    }

    /**
     * 显示预约类型弹出框
     */
    private void showSheets() {
        // The code treats which as 1-based: which 1, 2 or 3 maps to items[0], [1] or [2].
        // serviceType then holds the same number as text.
        final String[] items = new String[]{"报事", "公区报修", "室内报修"};
        PublicFunction.closeKeyBoard(this, this);
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItems(items, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Only indoor repair (3) reveals the repair-worker and time rows. Any other type
                // hides them and clears the worker id, the worker name and the time, so stale
                // values are not submitted.
                switch (which) {
                    case 3:
                        Animation operatingAnim = AnimationUtils.loadAnimation(AppointmenActivity.this, R.anim.home_page_view_in);
                        mMaintainLayout.setVisibility(View.VISIBLE);
                        mTimeLayout.setVisibility(View.VISIBLE);
                        mMaintainLayout.startAnimation(operatingAnim);
                        mTimeLayout.startAnimation(operatingAnim);
                        break;
                    default:
                        mMaintainLayout.setVisibility(View.GONE);
                        mTimeLayout.setVisibility(View.GONE);
                        maintainUserId = "";
                        mtvMaintainPeople.setText("");
                        mTvAppointmentTime.setText("");
                        break;
                }
                serviceType = which + "";
                mAppointTypeText.setText(items[which - 1]);
            }
        }, null).show();
    }

    /**
     * 弹出日期选择对话框
     */
    private void onTimeClicked() {
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true, false);
        wheelMain.screenheight = screenInfo.getHeight();
        String time = dateFormat.format(new Date(System.currentTimeMillis()));
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        wheelMain.initDateTimePicker(year, month, day);
        new AlertDialog.Builder(this).setTitle(getString(R.string.select_time)).setView(timepickerview).setPositiveButton(getString(R.string.text_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTvAppointmentTime.setText(wheelMain.getTime());
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * 拍照
     */
    public void photo() {
        // The camera writes the full-size picture to mPhotoFile. The TAKE_PHOTO result reads that
        // field rather than the returned Intent.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        mPhotoFile = new File(PublicFunction.getPictureSDPath());
        Uri imageUri = Uri.fromFile(mPhotoFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Each branch below handles one request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_CONTACT) {
                String name = data.getStringExtra("name");
                String telephone = data.getStringExtra("telephone");
                mTvLinkmanName.setText(name);
                mTvLinkmanPhone.setText(telephone);
            } else if (requestCode == CHOOSE_ROADACCESS) {
                // Choosing an address replaces project, building, address text and contact. The
                // project id also scopes the repair-worker list.
                RoadAccess ra = (RoadAccess) data.getSerializableExtra("RoadAccess");
                if (ra != null) {
                    mProjectId = ra.getProjectId();
                    mBuildingId = ra.getBuildingId();
                    mRoadAccess = ra.getAddress();
                    String name = ra.getContactName();
                    String telephone = ra.getContactTel();
                    mTvLinkmanName.setText(name);
                    mTvLinkmanPhone.setText(telephone);
                    mTvRoadAccess.setText(ra.getAddress());

                    isResultBack=true;
                }
            } else if (requestCode == TAKE_PHOTO) {
                // After saving the camera file, the editor is opened. An empty path is passed when
                // no file was set.
                if (mPhotoFile != null) {
                    PublicFunction.saveFile(mPhotoFile.getPath());
                }
                Intent intent = new Intent(this, EditPhotoActivity.class);
                intent.putExtra("path", mPhotoFile == null ? "" : mPhotoFile.getPath());
                startActivityForResult(intent, EDIT_PHOTO);
            } else if (requestCode == EDIT_PHOTO) {
                // The edited picture's path comes back as "newPath" and becomes a thumbnail. The
                // add button hides once MAX_IMAGE_COUNT (3) photos are present.
                String path = data.getStringExtra("newPath");
                if (!PublicFunction.isStringNullOrEmpty(path)) {
                    drawBitmap(path);
                }
                if (mCurrentImageCount >= MAX_IMAGE_COUNT) {
                    mIvAdd.setVisibility(View.GONE);
                } else {
                    mIvAdd.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == CHOOSE_PHOTO) {
                // Gallery picks go through the same editor as camera shots, so both reach
                // drawBitmap by the EDIT_PHOTO branch.
                List<String> iamges = (List<String>) data.getSerializableExtra("photos");
                if (iamges != null && iamges.size() > 0) {
                    String picturePath = iamges.get(0);
                    Intent intent = new Intent(this, EditPhotoActivity.class);
                    intent.putExtra("path", picturePath == null ? "" : picturePath);
                    startActivityForResult(intent, EDIT_PHOTO);
                }

            } else if (requestCode == DELETE_PHOTO) {
                // The image browser returns the photos the user deleted.
                deleteCallback(data);
            } else if (requestCode == CHOOSE_MATERIAL) {
            } else if (MAINTAIN_APPOINT_REQUEST == requestCode) {
                // The submit-result screen reported success, so this form reports success to its
                // caller and closes.
                this.setResult(RESULT_OK);
                finish();
            } else if (requestCode == CHOOSE_MAINTAIN_PEOPLE) {//维修人员选择器回调
                // Stores the chosen worker's id for the "repairUserId" parameter and shows the
                // worker's name.
                MaintainUser mu = (MaintainUser) data.getSerializableExtra("maintainUser");
                maintainUserId = mu.userId;
                mtvMaintainPeople.setText(mu.userName);
            } else if (requestCode == SCANNIN_GREQUEST_CODE && resultCode == RESULT_OK) {
                // The scanned text is used as a patrol-point id and looked up on the server; a
                // null result shows a toast instead.
                String tempScan = data.getStringExtra("result");
                //扫描之后根据id 搜索巡检点路由
                if (tempScan != null) {
                    loadRouteAddrInfoById(tempScan);

                } else {
                    showCustomToast("不符合扫描要求");
                }
            }
        }
    }

    private void imageSelectorCallback(Intent data) {
        List<String> iamges = (List<String>) data.getSerializableExtra("photos");

        for (int i = 0; i < iamges.size(); i++) {
            String picturePath = iamges.get(i);
            String targetPath = PublicFunction.getPictureSDPath();
            ImageUtil.compressImageToFile(picturePath, targetPath);
            drawBitmap(targetPath);
        }
        if (mCurrentImageCount >= MAX_IMAGE_COUNT) {
            mIvAdd.setVisibility(View.GONE);
        } else {
            mIvAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上传文件
     *
     * @param fileId
     * @param filePath      生成缩略图的文件路径
     * @param fileName      文件名
     * @param imageView     根据不同tag更新UI
     */
    private void uploadFile(final String fileId, final String filePath, final String fileName, final ImageView imageView) {
        // Wraps ImageUploader with one listener per file. When a view is given, its integer tag i
        // and the item root stored under R.id.photo_layout + i let each callback switch between
        // progress, retry and finished states. The retry handler calls this method again with the
        // same arguments.
        mUploader.uploadFile(fileId, filePath, fileName, imageView, new ImageUploader.ImageUpLoadingListener() {
            @Override
            public void onUpLoadingStarted(View view) {
                if (view != null) {
                    // These tags are set in drawBitmap. The tag is the child index at the time the
                    // thumbnail was added.
                    int i = (Integer) view.getTag();
                    Log.i("onUpLoadingStarted tag:" + i);
                    View v = (View) view.getTag(R.id.photo_layout + i);
                    ImageView full_image = (ImageView) v.findViewById(R.id.full_image);
                    TextView progress_text = (TextView) v.findViewById(R.id.progress_text);
                    ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
                    TextView retry = (TextView) v.findViewById(R.id.retry);
                    progress_text.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    full_image.setVisibility(View.VISIBLE);
                    retry.setVisibility(View.GONE);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OFile ofile = (OFile) v.getTag();
                            int position = mPhotosTemp.indexOf(ofile);
                            Intent intent = new Intent(AppointmenActivity.this, ImageBrowserActivity.class);
                            intent.putExtra("mCanDelete", true);
                            intent.putExtra("position", position);
                            intent.putExtra("photos", (Serializable) mPhotosTemp);
                            startActivityForResult(intent, DELETE_PHOTO);
                            overridePendingTransition(R.anim.zoom_enter, 0);
                        }
                    });
                }

            }

            @Override
            public void onUpLoadingFailed(View view) {
                if (view != null) {
                    int i = (Integer) view.getTag();
                    Log.i("onUpLoadingFailed tag:" + i);
                    View v = (View) view.getTag(R.id.photo_layout + i);
                    ImageView full_image = (ImageView) v.findViewById(R.id.full_image);
                    TextView progress_text = (TextView) v.findViewById(R.id.progress_text);
                    ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
                    TextView retry = (TextView) v.findViewById(R.id.retry);
                    progress_text.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    full_image.setVisibility(View.GONE);
                    retry.setVisibility(View.VISIBLE);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击之后重传
                            uploadFile(fileId, filePath, fileName, imageView);
                        }
                    });
                } else {
                    // Without a view there is no retry control, so the failure closes the submit
                    // dialog and shows a toast. The order is then not sent, because counts never
                    // reaches the photo count.
                    if (isLoadingDialogShow()) {
                        dismissLoadingDialog();
                    }
                    showCustomToast(R.string.submit_fail);
                }
            }

            @Override
            public void onUpLoadingComplete(View view) {
                if (view != null) {
                    int i = (Integer) view.getTag();
                    Log.i("onUpLoadingComplete tag:" + i);
                    View v = (View) view.getTag(R.id.photo_layout + i);
                    ImageView full_image = (ImageView) v.findViewById(R.id.full_image);
                    TextView progress_text = (TextView) v.findViewById(R.id.progress_text);
                    ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
                    TextView retry = (TextView) v.findViewById(R.id.retry);
                    progress_text.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    full_image.setVisibility(View.VISIBLE);
                    retry.setVisibility(View.GONE);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OFile ofile = (OFile) v.getTag();
                            int position = mPhotosTemp.indexOf(ofile);
                            Intent intent = new Intent(AppointmenActivity.this, ImageBrowserActivity.class);
                            intent.putExtra("mCanDelete", true);
                            intent.putExtra("position", position);
                            intent.putExtra("photos", (Serializable) mPhotosTemp);
                            startActivityForResult(intent, DELETE_PHOTO);
                            overridePendingTransition(R.anim.zoom_enter, 0);
                        }
                    });
                    // Adds the photo to mPhotos only if it is still shown in mPhotosTemp and not
                    // already listed, so a photo deleted during upload is not re-added.
                    OFile ofile = (OFile) v.getTag();
                    if (!mPhotos.contains(ofile)) {
                        if (mPhotosTemp.contains(ofile)) {
                            mPhotos.add(ofile);
                        }
                    }
                } else {
                    Log.i("onUpLoadingComplete view == null:");
                }
                // Counts successes only. Example: with three photos, the order task starts on the
                // third completion; if one fails, the count stops at two and nothing is sent.
                counts++;
                // 上传成功后，判断附件上传完成后再提交服务单
                if (counts == mPhotos.size()) {
                    // The same branch as the no-photo path in onClick: mode 1 adds to the cart
                    // when a Service is present, and other modes post the report.
                    if (mMode == 1) {
                        if (mService != null) {
                            showLoadingDialog(getString(R.string.joining_to_card));
                            JoinToCardThread task = new JoinToCardThread();
                            task.execute();

                        }
                    } else {
                        SubmitMainContentTask task = new SubmitMainContentTask();
                        task.execute();
                    }
                }

            }

            @Override
            public void onProgressUpdate(View view, long current, long total) {
                // Only logs; progress is not shown in the thumbnail.
                Log.i("current:" + current + "---total:" + total);
                if (view != null) {
                    int i = (Integer) view.getTag();
                    Log.i("onProgressUpdate tag:" + i);
                    Log.i("mPhotoLayout.getChildCount():" + mPhotoLayout.getChildCount());

                }
            }
        });

    }

    /**
     * 删除图片成功
     *
     * @param data
     */
    private void deleteCallback(Intent data) {
        // Removes each returned photo from both lists. Its index in mPhotosTemp is also used to
        // remove the layout child and the uploader task at that position, so the three must stay
        // in the same order.
        List<OFile> photos = (List<OFile>) data.getSerializableExtra("photos");
        for (int i = 0; i < photos.size(); i++) {
            OFile ofile = photos.get(i);

            if (mPhotos.contains(ofile)) {
                mPhotos.remove(ofile);
            }
            int index = mPhotosTemp.indexOf(ofile);
            if (index != -1) {
                mPhotosTemp.remove(index);
                mPhotoLayout.removeViewAt(index);
                // The matching upload task is stopped before removal so it does not report back
                // for a photo that is gone. The index check skips the removal when there are fewer
                // tasks than thumbnails.
                List<ImageUploaderTask> tasks = mUploader.getTasks();
                if (tasks != null && index < tasks.size()) {
                    ImageUploaderTask t = tasks.get(index);
                    t.stop();
                    tasks.remove(index);
                }
            }
        }
        // The count is recomputed from mPhotosTemp rather than decremented, so it stays right
        // however many photos were removed.
        mCurrentImageCount = mPhotosTemp.size();

        if (mCurrentImageCount >= MAX_IMAGE_COUNT) {
            mIvAdd.setVisibility(View.GONE);
        } else {
            mIvAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 拍照回调函数
     */
    private void cameraCallback() {
        if (mPhotoFile != null && mPhotoFile.exists()) {
            String path = mPhotoFile.getPath();
            boolean result = PublicFunction.saveFile(path);
            if (result) {
                drawBitmap(path);
            }
            if (mCurrentImageCount >= MAX_IMAGE_COUNT) {
                mIvAdd.setVisibility(View.GONE);
            } else {
                mIvAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 绘制图片
     *
     * @param picturePath
     */
    private void drawBitmap(String picturePath) {
        // Each picture gets a new random file id and a creation time in "yyyy-MM-dd HH:mm:ss". The
        // duplicate check below relies on OFile's equals.
        OFile ofile = new OFile();
        ofile.setFilePath(picturePath);
        ofile.setFileId(PublicFunction.getRandomUUID());
        ofile.setType(1);
        ofile.setCreateDate(PublicFunction.milMillis2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        if (!mPhotosTemp.contains(ofile)) {
            // 处理图片
            Bitmap bm = ImageUtil.compressImageFromFile(picturePath, mWidth, mHeight);
            // A picture that cannot be decoded is dropped without a thumbnail and is not counted.
            if (bm == null) {
                return;
            }
            View view = inflater.inflate(R.layout.image_upload_item, null);
            ImageView full_image = (ImageView) view.findViewById(R.id.full_image);
            TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
            TextView retry = (TextView) view.findViewById(R.id.retry);
            full_image.setVisibility(View.VISIBLE);
            progress_text.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            retry.setVisibility(View.GONE);
            // The thumbnail is tagged with its child index, and the item root is stored under
            // R.id.photo_layout + index, which the upload callbacks read back. Example: a third
            // photo gets tag 2 and its root under R.id.photo_layout + 2.
            full_image.setTag(mPhotoLayout.getChildCount());
            full_image.setTag(R.id.photo_layout + mPhotoLayout.getChildCount(), view);
            full_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            full_image.setImageBitmap(bm);
            // Each item takes the add button's current size, with 10 px above and below and 5 px
            // to the right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
            params.topMargin = 10;
            params.bottomMargin = 10;
            params.rightMargin = 5;
            view.setLayoutParams(params);
            view.setTag(ofile);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OFile ofile = (OFile) v.getTag();
                    int position = mPhotosTemp.indexOf(ofile);
                    Intent intent = new Intent(AppointmenActivity.this, ImageBrowserActivity.class);
                    intent.putExtra("mCanDelete", true);
                    intent.putExtra("position", position);
                    intent.putExtra("photos", (Serializable) mPhotosTemp);
                    startActivityForResult(intent, DELETE_PHOTO);
                    overridePendingTransition(R.anim.zoom_enter, 0);
                }
            });
            // The view, mPhotosTemp and the counter are updated together, so the layout's child
            // order matches mPhotosTemp, as deleteCallback requires.
            mPhotoLayout.addView(view);
            mPhotosTemp.add(ofile);

            mCurrentImageCount++;
            if (!PublicFunction.isStringNullOrEmpty(ofile.getFilePath())) {
                int start = ofile.getFilePath().lastIndexOf("/") + 1;
                String fileName = ofile.getFilePath().substring(start);
            }
            // New photos go straight into mPhotos, so they are uploaded on the next submit.
            if (!mPhotos.contains(ofile)) {
                if (mPhotosTemp.contains(ofile)) {
                    mPhotos.add(ofile);
                }
            }
        }
    }

    /**
     * 清空目录
     */
    private void clearDir() {
        // Removes the whole photo directory if it exists.
        File file = new File(OConstants.PHOTO_DIR);
        if (file != null && file.exists()) {
            PublicFunction.deleteDir(file);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit so pending uploads stop. The title-bar back button only calls
        // finish.
        exit();
    }

    private void exit() {
        Log.i("exit");
        if (mPhotos != null) {
            mPhotos.clear();
        }
        if (mPhotosTemp != null) {
            mPhotosTemp.clear();
        }
        // Stops every uploader task and empties the task list before closing, so no upload
        // continues after the form has gone.
        List<ImageUploaderTask> tasks = mUploader.getTasks();
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                ImageUploaderTask t = tasks.get(i);
                t.stop();
            }
            tasks.clear();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleMessage(int action, String message, Object data) {
        // Sync callback. The message text is the progress and data, when present, is taken as a
        // String. Actions: 3 starts an upload, 1 updates progress, 2 finishes and 4 renames the
        // loading dialog.
        String progress = message;
        String attachstring = "";
        if (data != null) {
            attachstring = (String) data;
        }
        switch (action) {
            case 3:// 附件开始上传
                // A second start reuses the open dialog and resets it to 0 instead of opening
                // another.
                if (mAttachmentDialog != null && mAttachmentDialog.isShowing()) {
                    mAttachmentMessage.setText(attachstring);
                    mAttachmentProcess.setText("0");
                    mAttachmentPercentage.setText("0%");
                    mAttachmentProcessBar.setProgress(0);
                } else {
                    View progressView = View.inflate(this, R.layout.processdialog, null);
                    mAttachmentMessage = (TextView) progressView.findViewById(R.id.message);
                    mAttachmentProcess = (TextView) progressView.findViewById(R.id.process);
                    mAttachmentPercentage = (TextView) progressView.findViewById(R.id.percentage);
                    mAttachmentProcessBar = (ProgressBar) progressView.findViewById(R.id.progress_horizontal);
                    mAttachmentMessage.setText(attachstring);
                    mAttachmentProcess.setText("0");
                    mAttachmentPercentage.setText("0%");
                    mAttachmentProcessBar.setProgress(0);
                    mAttachmentDialog = new AlertDialog.Builder(this).setView(progressView).setTitle(R.string.upload_attachment).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    // Back cannot close the dialog; only the exit button or action 2 dismisses it.
                    mAttachmentDialog.setCancelable(false);
                    mAttachmentDialog.show();
                }
                break;

            case 1:// 附件上传进度
                if (mAttachmentDialog != null && mAttachmentDialog.isShowing()) {
                    // The message must be decimal integer text, since it is parsed for the
                    // progress bar; "45" gives 45 and "45%".
                    mAttachmentProcess.setText("" + progress);
                    mAttachmentPercentage.setText(progress + "%");
                    mAttachmentProcessBar.setProgress(Integer.parseInt(progress));
                }
                break;

            case 2:// 附件上传完成
                if (mAttachmentDialog != null && mAttachmentDialog.isShowing()) {
                    mAttachmentDialog.dismiss();
                }
                break;

            // Changes only the text of a loading dialog that is already showing.
            case 4:
                if (isLoadingDialogShow()) {
                    setLoadingText(getString(R.string.upload_attachment));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bottom popup with a date-time wheel. It shows itself from the constructor, and confirming
     * writes the picked time into the appointment field.
     */
    private class PopupWindows extends PopupWindow {

        private String mTime;

        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            final View view = View.inflate(mContext, R.layout.time_picker2, null);

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background lets the popup handle outside touches and close on back.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            this.setAnimationStyle(R.style.AnimBottom);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // A release above the top of the picker panel closes the popup. Example: panel
                    // top at 900 px and a tap released at y = 400 gives a dismiss. Every touch is
                    // consumed.
                    int height = view.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            Button bt1 = (Button) view.findViewById(R.id.cancle);
            Button bt2 = (Button) view.findViewById(R.id.comfirm);
            bt1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Writes mTime whether or not the wheel was moved, so confirming at once gives
                    // the default.
                    mTvAppointmentTime.setText(mTime);
                    dismiss();
                }
            });
            TimePicker mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
            // The default is now plus 30 minutes (1,800,000 ms), formatted as "yyyy-MM-dd
            // HH:mm:ss".
            long mill = System.currentTimeMillis() + 30 * 60 * 1000;
            mTime = PublicFunction.milMillis2String(mill, "yyyy-MM-dd HH:mm:ss");
            mTimePicker.setTimePickerListener(new TimePicker.TimePickerListener() {

                @Override
                public void onPick(DateTime time) {
                    // Each wheel change reformats the picked value into the same pattern.
                    mTime = PublicFunction.string2String(time.toString(), "yyyy-MM-dd HH:mm:ss");
                }
            });
        }
    }

    public class OThread extends Thread {
        private boolean flag = true;

        @Override
        public void run() {
            try {
                for (int i = 0; i < mPhotoLayout.getChildCount(); i++) {// 逐个上传已添加的图片
                    View view = mPhotoLayout.getChildAt(i);
                    ImageView full_image = (ImageView) view.findViewById(R.id.full_image);
                    full_image.setTag(i);
                    full_image.setTag(R.id.photo_layout + i, view);
                    OFile ofile = (OFile) view.getTag();

                    String fileName = "";
                    if (!PublicFunction.isStringNullOrEmpty(ofile.getFilePath())) {
                        int start = ofile.getFilePath().lastIndexOf("/") + 1;
                        fileName = ofile.getFilePath().substring(start);
                    }
                    uploadFile(ofile.getFileId(), ofile.getFilePath(), fileName, full_image);
                    if (!flag) {
                        break;
                    }

                }

            } catch (Exception e) {

            } finally {
                Log.i("mUploadThread finally");
                if (mUploadThread != null) {
                    synchronized (mUploadThread) {
                        mUploadThread = null;
                    }
                }
            }
        }

        public void stopThread() {
            flag = false;
        }
    }

    /**
     * 下载用户的默认地址
     */
    private class LoadDefaultBuildingTask extends AsyncTask<Void, Void, RoadAccess> {

        @Override
        protected RoadAccess doInBackground(Void... params) {
            RoadAccess road = null;
            ParseTool tool = new ParseTool();
            String userid = PublicFunction.getPrefString("userId", "");
            String url = "http://owner-service.example/qpi/rest/crmServiceInfo/crmDefaultLocation?userId=" + userid;
            Log.i("url:" + url);
            try {
                InputStream is = tool.getUrlDataOfGet(url, false);
                if (is != null) {
                    road = tool.getDefaultRoad(is);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return road;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(RoadAccess result) {
            super.onPostExecute(result);
            if (result != null && result.isAuthType() && !PublicFunction.isStringNullOrEmpty(result.getProjectId())) {
                mProjectId = result.getProjectId();
                mBuildingId = result.getBuildingId();
                mRoadAccess = result.getAddress();
                mTvRoadAccess.setText(result.getAddress());
                mTvLinkmanName.setText(result.getContactName());
                mTvLinkmanPhone.setText(result.getContactTel());
            }
        }
    }

    /**
     * Adds the passed-in Service to the local cart table with its photos as attachments. On
     * success it opens the cart and closes this form; a duplicate only shows a toast.
     */
    private class JoinToCardThread extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Closes the loading dialog on both branches, after the success branch has already
            // called finish.
            if (result == 1) {
                Intent intent = new Intent(AppointmenActivity.this, ShoppingCartActivity.class);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            } else {
                // 服务重复添加
                showCustomToast(R.string.repeat_submit_service);

            }
            dismissLoadingDialog();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 1;
            // A service is in the cart when a row has its id as goods_id and goods_type 100, the
            // type this task inserts.
            String selection = "goods_id = ?  AND goods_type = 100";
            String[] selectionArgs = new String[]{String.valueOf(mService.getId())};
            Cursor cursor = getContentResolver().query(OProvider.SHOPPING_CARD_URI, null, selection, selectionArgs, null);
            int count = cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
            // An existing row gives 0 and inserts nothing, so the same service cannot be added
            // twice.
            if (count > 0) {
                result = 0;
            } else {
                result = 1;
                ContentValues values = new ContentValues();
                String userid = PublicFunction.getPrefString("userId", "");
                String projectid = PublicFunction.getPrefString("default_project_id", "");
                String orderid = PublicFunction.getRandomUUID();
                values.put("order_id", orderid);
                values.put("goods_id", mService.getId());
                values.put("goods_name", mService.getName());
                values.put("goods_price", mService.getPrice());
                values.put("goods_url", mService.getPicUrl());
                values.put("user_id", userid);
                values.put("goods_type", 100);
                values.put("goods_count", 1);
                values.put("seller_id", "");
                values.put("support_coupons", "");
                values.put("appoint_type", mAppointType);
                values.put("project_id", projectid);
                // For immediate type 1 the date is now plus 30 minutes (1,800,000 ms); for type 2
                // it is the text in the time field.
                long mill = System.currentTimeMillis() + 30 * 60 * 1000;
                values.put("date", mAppointType == 1 ? PublicFunction.milMillis2String(mill, "yyyy-MM-dd HH:mm:ss") : mTvAppointmentTime.getText().toString());
                getContentResolver().insert(OProvider.SHOPPING_CARD_URI, values);
                //插入条目之后将附件信息保存到本地数据库
                for (int i = 0; i < mPhotos.size(); i++) {
                    // Each photo is stored as an attachment row keyed by the new order id, with
                    // type "1", its local path and its creation time.
                    OFile ofile = mPhotos.get(i);
                    ContentValues values1 = new ContentValues();
                    values1.put("fileId", ofile.getFileId());
                    values1.put("order_id", orderid);
                    values1.put("type", "1");
                    values1.put("localPath", ofile.getFilePath());
                    values1.put("date", ofile.getCreateDate());
                    getContentResolver().insert(OProvider.ATTACHMENTS_URI, values1);
                }

            }
            return result;
        }
    }

    /**
     * 提交维护内容
     */
    private class SubmitMainContentTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Set when any attachment link fails. It does not change the result, so the report still
         * counts as submitted and only a toast warns.
         */
        boolean mAttachFailed;

        @Override
        protected Integer doInBackground(Void... params) {
            String url = "http://owner-service.example/qpi/rest/crmFeedBackInfo/uploadPostOrder";
            ParseTool tool = new ParseTool();
            Map<String, String> valuePair = new HashMap<String, String>();
            // A new random order id per submit; attachment info is linked to it after the order is
            // accepted.
            String orderId = PublicFunction.getRandomUUID();
            String userid = PublicFunction.getPrefString("userId", "");
            valuePair.put("orderId", orderId);
            valuePair.put("userId", userid);
            valuePair.put("serviceId", "-2");//固定传-2
            valuePair.put("remarks", mRemarks.getText().toString());
            valuePair.put("buildingId", mBuildingId);
            String address;
            // Scanned patrol-point text, when present, is sent as the address instead of the
            // chosen road address.
            if (PublicFunction.isStringNullOrEmpty(mTvScan.getText().toString().trim())) {
                address = mTvRoadAccess.getText().toString().trim();
            } else {
                address = mTvScan.getText().toString().trim();
            }
            valuePair.put("address", address);
            valuePair.put("linkTel", mTvLinkmanPhone.getText().toString());
            valuePair.put("projectId", mProjectId);
            valuePair.put("anonymous", isAnonymous + "");
            // Anonymous reports send "***" as the name. The phone is sent either way.
            if (isAnonymous == 1) {
                valuePair.put("linkName", "***");
            } else {
                valuePair.put("linkName", mTvLinkmanName.getText().toString());
            }
            valuePair.put("repairUserId", maintainUserId);
            valuePair.put("appointmentTime", mTvAppointmentTime.getText().toString().trim());//预约时间
            valuePair.put("serviceType", serviceType);//服务类型

            Log.i("url:" + url + "?orderId=" + valuePair.get("orderId") + "&userId=" + valuePair.get("userId") + "&projectId=" + valuePair.get("projectId")
                    + "&address=" + valuePair.get("address") + "&buildingId=" + valuePair.get("buildingId") + "&linkName=" + valuePair.get("linkName") + "&linkTel=" + valuePair.get("linkTel") + "&serviceId=" + valuePair.get("serviceId") + "&remarks=" + valuePair.get("remarks") + "&anonymous=" + valuePair.get("anonymous") + "&repairUserId=" + valuePair.get("repairUserId")
                    + "&appointmentTime=" + valuePair.get("appointmentTime")
                    + "&serviceType=" + valuePair.get("serviceType"));
            int result = 0;
            try {
                // A server result of 1 means the order was accepted; only then is each photo's
                // file id linked to the order id.
                InputStream inputStream = tool.getUrlDataOfPost(url, valuePair, -1);
                result = tool.getResult(inputStream);
                Log.i("submit order result=" + result);
                if (result == 1) {//报修服务单提交成功,保存附件信息
                    for (int i = 0; i < mPhotos.size(); i++) {
                        OFile ofile = mPhotos.get(i);
                        FileTool fileTool = new FileTool(AppointmenActivity.this, AppointmenActivity.this);
                        boolean uploadInfo = fileTool.uploadAttachmentInfo(ofile.getFileId(), "1", orderId, ofile.getCreateDate(), "0");
                        Log.i("uploadInfo:" + uploadInfo);
                        if (!uploadInfo) {
                            mAttachFailed = true;
                        }
                    }

                }
            } catch (ClientProtocolException e) {
                // Each caught exception sets the result to 0, which onPostExecute reports as a
                // failed submit.
                result = 0;
                e.printStackTrace();
            } catch (IOException e) {
                result = 0;
                e.printStackTrace();
            } catch (URISyntaxException e) {
                result = 0;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                result = 0;
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows its own loading text; the earlier loading dialog from onClick is taken over by
            // this one.
            showLoadingDialog(getString(R.string.upload_maintain_content));
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isLoadingDialogShow()) {
                dismissLoadingDialog();
            }
            // On success the result screen opens for a result, and its RESULT_OK closes this form
            // through onActivityResult.
            if (result == 1) {
                if (mAttachFailed) {
                    showCustomToast("图片关联失败");
                }
                Intent intent = new Intent(AppointmenActivity.this, MaintainSubmitResultActivity.class);
                intent.putExtra("come_from", 3);//报修
                startActivityForResult(intent, MAINTAIN_APPOINT_REQUEST);
            } else {
                showCustomToast(R.string.submit_fail);
            }
        }
    }

    /**
     * 根据二维码，下载巡检路由
     *
     * @param locationId
     */
    public void loadRouteAddrInfoById(final String locationId) {
        // Looks up a patrol point by the scanned id. It runs on the thread-pool executor instead
        // of the serial default executor.
        new AsyncTask<Void, Void, EquipRouteAddrInfor>() {

            @Override
            protected EquipRouteAddrInfor doInBackground(Void... params) {

                String url = "http://owner-service.example/qpi/sync_SyncBasicData_downloadPartrolAddressInfoByIdTI.do";
                Map<String, String> values = new HashMap<String, String>();
                values.put("devicePatrolId", locationId);

                try {
                    ParseTool tool = new ParseTool();
                    InputStream inputStream = tool.getUrlDataOfPost(url, values, -1);
                    Log.i("url", url + "?devicePatrolId=" + locationId);
                    ArrayList<EquipRouteAddrInfor> routes = tool.getEquipRouteAddrFormServer(inputStream);
                    // Only the first route in the server list is used; an empty or null list gives
                    // null, which shows the failure toast.
                    if (routes != null && routes.size() > 0)
                        return routes.get(0);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(EquipRouteAddrInfor result) {
                if (result != null) {
                    // Blank values from the server keep the current project id and scan text
                    // instead of clearing them.
                    if (!PublicFunction.isStringNullOrEmpty(result.getProjectId())) {
                        mProjectId = result.getProjectId();
                    }
                    if (!PublicFunction.isStringNullOrEmpty(result.getDevicePatrolLocation())) {
                        mTvScan.setText(result.getDevicePatrolLocation());
                    }
                } else {
                    showCustomToast("获取巡检点信息失败");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
