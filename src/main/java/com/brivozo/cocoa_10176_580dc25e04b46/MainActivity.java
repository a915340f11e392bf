/*
 * Runs the app's main screen. onCreate wires up the helper objects and shows a launch image or a
 * progress layout. If the network is up it sends a server request; if not, a dialog lets the user
 * retry or quit. In the second stage, initMainStep2 fetches the FCM token, and only when that
 * token is non-empty does it start network monitoring, read the plus flag, build the tab bar and
 * pager, and request permissions. The plus flag decides both the pager's page count and whether
 * the four-tab bar appears. Tab clicks recolour the tabs, load URLs into the shared
 * MainWebView.mainWb and switch pages.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 앱의 메인 엑티비디
 * 구성요소는 2개이며 메인 웹뷰 및 설정 탭
 * 설정관련 메서드는 "ClsSetting" 클래스를, 공통 메소드는 "ClsCommon" 클래스를 참조할것
 * */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set in setInit, so it holds the most recently created instance.
     */
    public static MainActivity mainActivity; //외부 클래스 사용시 해당 엑티비티 참조용으로 사용
    /**
     * Replaced in initMainStep2 with whether the app data "plus_version" equals "Y". It must be
     * set before setTabBarInit and setViewPager, which both read it.
     */
    public Boolean isPlus = true; //+인지 아닌지 여부
    public int loginMember = 0;
    /**
     * Request code that onActivityResult compares against for camera captures. Activity results
     * are a separate channel from permission results, which use MY_PERMISSION_REQUEST_CAMERA.
     */
    private int CAMERA = 100; //카메라 캡쳐 유무 판단용
    public ClsCommon clsCommon = null; //공통 메소드클래스
    public ClsDialog clsDialog = null; //Dialog 클래스
    public CustomViewPager mPager = null;
    private ImageView launchImage = null; //splashImage
    private LinearLayout launchDialog = null; //progress
    private Context context = null;
    public ClsLang clsLang = null;
    public ClsSetting clsSetting = null; //핸드폰 설정 관련 클래스
    public ClsApi clsApi = null;

    public int MY_PERMISSION_REQUEST_STORAGE = 10;
    public int MY_PERMISSION_REQUEST_CAMERA = 100;
    public int MY_PERMISSION_REQUEST_LOCATION = 0;

    /**
     * Created at most once, registered in setBackgroundNetworkStatus and unregistered in
     * onDestroy.
     */
    private NetworkStatusCheck receiver = null;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always shows the toast.
     */
    private long backKeyPressedTime = 0;

    /**
     * Current badge number. setPushCount sets it, and onClick reads it to decide whether the alarm
     * tab clears the badge.
     */
    private int pushCount = 0;

    //탭바 처리용
    private LinearLayout tabBarLayout = null;
    private LinearLayout tabBarLayoutList[] = null;
    /**
     * The three name arrays are parallel. Index 0 to 3 means home, all articles, alarm and
     * setting, and the same index is the tab number used by setTabBarStyle and onClick. Views are
     * found by resource name at runtime.
     */
    private String tabBarLayoutResource[] = {"tabBarLayoutHome", "tabBarLayoutAllArticle", "tabBarLayoutAlarm", "tabBarLayoutSetting"};
    private TextView tabBarTextList[] = null;
    private String tabBarTextResource[] = {"tabBarTextHome", "tabBarTextAllArticle", "tabBarTextAlarm", "tabBarTextSetting"};
    private ImageView tabBarImageList[] = null;
    private String tabBarImageResource[] = {"tabBarImageHome", "tabBarImageAllArticle", "tabBarImageAlarm", "tabBarImageSetting"};

    private TextView tabBarTextPushCount = null; //Push 알림카운트

    //앱이 실행될때 받은 push 데이터가 있을 경우
    public HashMap<String, String> pushData = null;

    /**
     * Null on a fresh launch and non-null after recreation. setLaunchImage reads it to show the
     * splash only on a fresh start.
     */
    Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bundle = savedInstanceState;
        setContentView(R.layout.main_activity); //rootView
        // initStep1 must come first because its setInit creates clsSetting, which initNotification
        // reads. Reversing the two calls would throw a NullPointerException.
        initStep1(); //1단계 설정
        //push처리용 기본 세팅
        initNotification();
    }

    //푸시 Notification에 대한 초기 세팅
    public void initNotification() {
        //8.0 이상에서는 알림 채널 생성
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //채널 설정
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications posted to the id "notification_channel" get these settings. Once
            // Android has created a channel, later calls do not change its sound or vibration, so
            // toggling these preferences afterwards does not alter an existing channel.
            NotificationChannel channel = new NotificationChannel("notification_channel", "알림", NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("상세 설정");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);

            //소리설정
            if (clsSetting.getUseAlarmSound()) {
                // Sound is on unless the user saved "N", because the preference defaults to "Y".
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                channel.setSound(soundUri, null);
            } else {
                channel.setSound(null, null);
            }

            //진동 설정
            if (clsSetting.getUseAlarmVibration()) {
                channel.enableVibration(true);
                // Timings are in milliseconds and alternate between off and on: wait 100, vibrate
                // 200, wait 100, vibrate 200.
                channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            } else {
                channel.enableVibration(false);
            }

            //잠금화면에서의 설정
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channel);
        }
    }

    //초기설정단계 1
    private void initStep1() {
        // Must run before the network check, because it creates clsCommon and clsApi, which are
        // used next.
        setInit(); //전역변수 초기화 및 정의
        setLaunchImage(); //splash(launch)화면 표출

        // When offline, the dialog's restart button reruns this whole method, including setInit,
        // which recreates every helper object.
        if (clsCommon.getNetworkConnectionStatus()) {
            clsCommon.cmLog("d", "networkOK");
            clsApi.getAndroidData(); //서버에 android 데이터 요청
        } else {
            showNetworkCheckDialog();
            clsCommon.cmLog("d", "showNetworkCheckDialogOK");
        }
    }

    //초기설정단계 2 -> fcm OK
    public void initMainStep2() {
        //push 토큰 획득
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String tokenFCM = instanceIdResult.getToken();
                // An empty token only logs an error. Tab bar, pager, network monitoring and
                // permission requests are then all skipped.
                if (!tokenFCM.equals("")) {
                    clsApi.initFcmId(tokenFCM);
                    clsCommon.cmLog("d", "fcmOK");
                    //fcm에러 없을경우
                    //네트워크 상태 실시간 체크
                    setBackgroundNetworkStatus();
                    //플러스 버전인지 아닌지 체크
                    isPlus = "Y".equals(clsCommon.getAppDataByName("plus_version"));

                    //push로부터 앱이 시작되었는지 판단여부
                    Intent intent = getIntent();
                    // Unchecked cast. The value is null when the activity was not started with a
                    // "pushData" extra.
                    pushData = (HashMap<String, String>) intent.getSerializableExtra("pushData");

                    // Both calls depend on isPlus, which was assigned just above.
                    setTabBarInit(); //탭바 초기 설정
                    setViewPager(); //Viewpager 초기 설정

                    //하드웨어 가속 설정
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                    //디바이스 Android 버전이 권한 부여를 사용해야 하는 버전(M 버전? : 6.0)이상인 경우, 권한 확인 팝업창 띄우기
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //외부저장소 사용에 대한 권한 관리
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The request code 10 used with this dialog is the only one that
                            // onRequestPermissionsResult handles.
                            String[] permissionList = {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            clsApi.showPermissionDialog(permissionList, MY_PERMISSION_REQUEST_STORAGE, "storage");
                        }
                        //카메라 사용에 대한 권한 관리
                        if (checkSelfPermission(Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED
                                || checkSelfPermission(Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            String[] permissionList = {
                                    Manifest.permission.CAMERA
                            };
                            clsApi.showPermissionDialog(permissionList, MY_PERMISSION_REQUEST_CAMERA, "camera");
                        }

                        //위치측정에 대한 권한 관리
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            String[] permissionList = {
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            };
                            // Uses request code 0, which onRequestPermissionsResult does not check
                            // for.
                            clsApi.showPermissionDialog(permissionList, MY_PERMISSION_REQUEST_LOCATION, "location");
                        }
                    }
                } else {
                    clsCommon.cmLog("e", "fcmError");
                }
            }
        });

        // The success listener runs asynchronously, so this line runs right away, whatever the
        // token result turns out to be.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    //Pager초기 설정문(adapter 초기설정)
    private void setViewPager() {
        // The adapter yields two pages when isPlus is true and one page otherwise.
        FragPagerAdapter viewPagerAdapter = new FragPagerAdapter(this.getSupportFragmentManager(), isPlus);
        //아답터와 뷰페이저를 연결시켜주는 소스
        mPager.setAdapter(viewPagerAdapter);
    }

    //페이지 이동 이벤트 처리
    public void changeViewPager(int currentFragment) {
        // Page index 1 exists only when isPlus is true, and only the setting tab asks for it.
        mPager.setCurrentItem(currentFragment);
    }

    //회전시 가로세로에 대한 설정
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds every helper with this activity as the Context and looks up the views used later. It
     * runs again each time initStep1 is retried.
     */
    private void setInit() {
        mainActivity = this;
        this.context = this;
        this.clsCommon = new ClsCommon(context); //공통 메소드클래스
        this.clsLang = new ClsLang(context); //다국어 처리 클래스
        this.clsSetting = new ClsSetting(context); //핸드폰 설정 값 지정
        this.clsApi = new ClsApi(context); //API 클래스

        // The ID must refer to a CustomViewPager in main_activity, otherwise this assignment throws.
        this.mPager = findViewById(R.id.mainFragLayout); //view_pager
        // Bottom tab bar. setTabBarInit shows it only when isPlus is true.
        this.tabBarLayout = findViewById(R.id.tabBarLayout); //하단 바

        this.clsDialog = new ClsDialog(context);

        this.launchImage = findViewById(R.id.main_launch_image); //splashImage
        this.launchDialog = findViewById(R.id.progress_layout);
    }

    //LaunchImage 설정문
    private void setLaunchImage() {
        // After recreation the bundle is non-null, so neither the splash image nor the progress
        // layout is shown.
        if (bundle == null) {
            // getIdentifier returns 0 when no drawable named "launch" exists, and in that case the
            // progress layout is shown instead.
            int resID = getResources().getIdentifier("launch", "drawable", getPackageName());
            boolean isLaunchImage = resID != 0;

            if (isLaunchImage) {
                launchImage.setVisibility(View.VISIBLE);
                launchImage.setImageResource(resID);
            } else {
                launchDialog.setVisibility(View.VISIBLE);
            }
        }
    }

    //splash image 지우기
    public void hideLaunch() {
        // Hides only whichever view is visible, so a second call does nothing.
        if (launchImage != null && launchImage.getVisibility() == View.VISIBLE) {
            launchImage.setVisibility(View.GONE);
        }

        if (launchDialog != null && launchDialog.getVisibility() == View.VISIBLE) {
            launchDialog.setVisibility(View.GONE);
        }
    }

    //밑에 탭바에 대한 초기설정문
    private void setTabBarInit() {
        if (isPlus) {
            tabBarLayout.setVisibility(View.VISIBLE);
            //탭바 레이아웃
            if (tabBarLayoutList == null) {
                // The arrays are allocated once. Later calls reuse them but look up and assign
                // every view again.
                tabBarLayoutList = new LinearLayout[tabBarLayoutResource.length];
            }
            for (int index = 0; index < tabBarLayoutResource.length; index++) {
                // If a name has no matching id, getIdentifier returns 0, findViewById returns
                // null, and setOnClickListener throws.
                tabBarLayoutList[index] = findViewById(getResources().getIdentifier(tabBarLayoutResource[index], "id", getPackageName()));
                tabBarLayoutList[index].setOnClickListener(this);
            }

            //탭바 글자
            if (tabBarTextList == null) {
                tabBarTextList = new TextView[tabBarTextResource.length];
            }
            for (int index = 0; index < tabBarTextResource.length; index++) {
                tabBarTextList[index] = findViewById(getResources().getIdentifier(tabBarTextResource[index], "id", getPackageName()));
            }

            //탭바 이미지
            if (tabBarImageList == null) {
                tabBarImageList = new ImageView[tabBarImageResource.length];
            }
            // Tab 0 (home) is styled as active at the end of this branch.
            for (int index = 0; index < tabBarImageResource.length; index++) {
                tabBarImageList[index] = findViewById(getResources().getIdentifier(tabBarImageResource[index], "id", getPackageName()));
            }

            //탭바 스타일
            setTabBarStyle(0);
        } else {
            // The badge reset that follows runs in both branches, so the badge starts hidden and
            // the launcher badge is set to 0.
            tabBarLayout.setVisibility(View.GONE);
        }

        //push count
        setPushCount(0, false);
    }

    //알람 아이콘 Badge 설정
    public void setPushCount(int cnt, Boolean isClear) {
        // The badge view is looked up again on every call, so this method also works before
        // setTabBarInit.
        this.tabBarTextPushCount = findViewById(R.id.tabBarTextPushCount);
        this.pushCount = cnt;
        String strCount = String.valueOf(cnt);

        // Counts 1–9 are shown as is with wider padding, and 10–99 are shown as is with narrower
        // padding. Counts of 100 or more show "99+", and 0 or negative counts hide the badge. For
        // example, 7 shows "7" and 250 shows "99+".
        if (pushCount > 0 && pushCount < 10) {
            //한자리수
            tabBarTextPushCount.setText(strCount);
            tabBarTextPushCount.setPadding(15, 5, 15, 5);
            tabBarTextPushCount.setVisibility(View.VISIBLE);
        } else if (pushCount >= 10 && pushCount < 100) {
            //두자리수(99까지)
            tabBarTextPushCount.setText(strCount);
            tabBarTextPushCount.setPadding(10, 7, 10, 7);
            tabBarTextPushCount.setVisibility(View.VISIBLE);
        } else if (pushCount >= 100) {
            //세자리수
            tabBarTextPushCount.setText("99+");
            tabBarTextPushCount.setPadding(9, 12, 9, 12);
            tabBarTextPushCount.setVisibility(View.VISIBLE);
        } else {
            tabBarTextPushCount.setVisibility(View.GONE);
        }

        //Android Badge Set
        clsCommon.updateIconBadge(context, pushCount);
        // The launcher badge has already been sent pushCount, so isClear hides only the in-app
        // text. onClick passes 0 with it, so both end up at zero.
        if (isClear) {
            tabBarTextPushCount.setVisibility(View.GONE);
        }
    }

    //활성화 여부에 따른 tabstyle
    private void setTabBarStyle(int tabBarNo) {
        // Uses the app data "color_top_point" when it is non-empty and red otherwise.
        // Color.parseColor throws IllegalArgumentException if the stored text is not a valid
        // colour.
        int activeColor = Color.parseColor(!"".contentEquals(clsCommon.getAppDataByName("color_top_point"))
                ? clsCommon.getAppDataByName("color_top_point") : "#ff0000");
        int inActiveColor = Color.parseColor("#929292");

        //image
        for (int imageIndex = 0; imageIndex < tabBarImageList.length; imageIndex++) {
            // For example, with tabBarNo 2 the third image gets activeColor and the other three
            // get grey.
            int resultColor = imageIndex == tabBarNo ? activeColor : inActiveColor;
            // The same colour is used as both the multiply and add factor of the
            // LightingColorFilter, which tints the tab icon's drawable.
            tabBarImageList[imageIndex].getDrawable().setColorFilter(new LightingColorFilter(resultColor, resultColor));
        }

        //text
        for (int textIndex = 0; textIndex < tabBarTextList.length; textIndex++) {
            int resultColor = textIndex == tabBarNo ? activeColor : inActiveColor;
            tabBarTextList[textIndex].setTextColor(resultColor);
        }
    }

    //네트워크 상태 alert dialog 표시
    private void showNetworkCheckDialog() {
        // The dialog cannot be cancelled (see below), so only its two buttons close it.
        final Dialog networkCheckDialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = new RelativeLayout(context);
        View dialogView = inflater.inflate(R.layout.network_check, viewGroup, false);

        TextView networkStatusTitle = dialogView.findViewById(R.id.pushMsgTitle);
        TextView networkStatusRestartBtn = dialogView.findViewById(R.id.networkStatusRestartBtn);
        TextView networkStatusEndBtn = dialogView.findViewById(R.id.networkStatusEndBtn);

        //lang
        networkStatusTitle.setText(clsLang.getLang("network_status_check"));
        networkStatusRestartBtn.setText(clsLang.getLang("network_status_restart"));
        networkStatusEndBtn.setText(clsLang.getLang("network_status_end"));

        //click event
        networkStatusRestartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkCheckDialog.dismiss();
                // Restarting reruns the full first stage, including setInit and setLaunchImage,
                // and checks the network again.
                initStep1();
            }
        });
        networkStatusEndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkCheckDialog.dismiss();
                finish();
            }
        });

        networkCheckDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with setCancelable(false), this keeps both outside touches and the back key
        // from closing the dialog.
        networkCheckDialog.setCanceledOnTouchOutside(false);
        networkCheckDialog.setCancelable(false);

        networkCheckDialog.setContentView(dialogView);
        networkCheckDialog.show();
    }

    private void setBackgroundNetworkStatus() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver object is reused, but registerReceiver runs on each call.
        if (receiver == null) {
            receiver = new NetworkStatusCheck();
        }

        registerReceiver(receiver, intentFilter);
    }

    //해당 자바스크립트에 데이터 전송
    public void postImageUploadComplete(String data, String dataSrc) {
        // Both values are escaped so a quote inside them cannot end the JavaScript string literal.
        // This requires MainWebView.mainWb to be non-null.
        MainWebView.mainWb.loadUrl("javascript:board_upload_image_complete('" + escapeJs(data) + "','" + escapeJs(dataSrc) + "')");
    }

    //자바스크립트 문자열 리터럴용 이스케이프
    private static String escapeJs(String value) {
        // When the value is null, string concatenation in the caller inserts the text "null" into
        // the script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the ones added before quotes are not doubled
        // again. For example, a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    //back key에 대한 이벤트 처리, back버튼 클릭시 실행될 이벤트들
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no web view, back is swallowed. Otherwise web history is tried first, and the
        // activity closes only on a second press within 2000 ms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //android backkey event disable
            if (MainWebView.mainWb == null) {
                return true;
            } else if (MainWebView.mainWb.canGoBack()) {
                MainWebView.mainWb.goBack();
                return true;
            } else {
                // For example, a press at t=10000 stores the time and shows the toast. A press at
                // t=11500 is within 12000, so the activity finishes.
                if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                    backKeyPressedTime = System.currentTimeMillis();
                    //ToastMessage Popup 처리
                    clsCommon.showToast(context, clsLang.getLang("back_finsh_msg"));
                    return true;
                }
                // After finish the event still falls through to super.onKeyDown.
                if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //카메라 촬영 결과 처리
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the CAMERA code 100. A cancelled capture returns before any image work.
        if (requestCode == CAMERA) {
            // The user cancelled the capture.
            if (resultCode == RESULT_CANCELED) return;
            // Reads the capture URI that was stored on clsCommon before the camera was started.
            Uri mImageCaptureUri = clsCommon.mImageCaptureUri;

            ClsImageUtil imageUtil = new ClsImageUtil(context);
            // A null bitmap skips saving and uploading entirely.
            Bitmap bm = imageUtil.resizeImg(mImageCaptureUri);


            if (bm != null) {
                //캐시 폴더 경로
                String folderPath = clsCommon.getCacheFolder();
                String imgPath = imageUtil.saveBitmapToImg(bm, folderPath);
                //전송할 이미지 string에 담기
                ArrayList<String> imageList = new ArrayList<String>();
                // The single saved path is passed as both list arguments of the upload call.
                imageList.add(imgPath);

                //이미지 업로드
                clsApi.postImageMultiUpload(imageList, imageList);

                // Recycled only after postImageMultiUpload returns, once the image has already
                // been saved to the cache folder.
                ClsImageUtil.recycle(bm);
            }
        }
    }

    //권한 부여에 대한 설정 부분
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request is handled. grantResults is empty when the request was
        // interrupted, and the length check skips that case.
        if (requestCode == MY_PERMISSION_REQUEST_STORAGE && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                clsCommon.showToast(context, "사진 저장기능을 사용하기 위해서는 외부저장소 접근 권한이 필요합니다.");
            }
        }
    }

    //button들에 대한 이벤트 처리
    @Override
    public void onClick(View v) {
        //Touch 이벤트 처리
        switch (v.getId()) {
            // Tabs 0–2 all show page 0 and differ only in the URL they load. Tab 3 switches to
            // page 1.
            case R.id.tabBarLayoutHome:
                //카페홈
                setTabBarStyle(0);
                MainWebView.mainWb.loadUrl(MainWebView.mainUrl); //url connection
                changeViewPager(0);
                break;
            case R.id.tabBarLayoutAllArticle:
                //전체글보기
                setTabBarStyle(1); //스타일 바꾸기
                MainWebView.mainWb.loadUrl(MainWebView.allArticleUrl); //url connection
                changeViewPager(0); //페이지 이동
                break;
            case R.id.tabBarLayoutAlarm:
                //알림함
                setTabBarStyle(2);
                changeViewPager(0);

                // The badge is cleared only when there is something to clear. Passing 0 with
                // isClear hides the text and resets the launcher badge.
                if (pushCount > 0) {
                    setPushCount(0, true);
                }

                MainWebView.mainWb.loadUrl(MainWebView.alarmUrl);
                break;
            case R.id.tabBarLayoutSetting:
                //설정
                setTabBarStyle(3);
                // Page 1 is the SettingView and exists only in the two-page plus layout.
                changeViewPager(1);
                break;
        }
    }
}
