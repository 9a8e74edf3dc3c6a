/*
 * Drives a feedback form: the user picks a two-level problem class and a job from lists downloaded
 * at start-up, writes a description, may add a device SKU and MAC, sets a start and end time,
 * gives a name and contact, and attaches images. Selections live in id fields that hold -1 until
 * chosen, and positionclassify ties the second-level picker to the chosen first-level entry. Each
 * field has a tip view that text watchers toggle while typing and the submit handler re-evaluates
 * all at once. On submit the first failing check is toasted; otherwise images are staged and
 * zipped and everything is posted with device and app details.
 */
package com.ixvizo.questionfeedback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvizo.questionfeedback.adapter.ImageAdapter;
import com.ixvizo.questionfeedback.common.Constants;
import com.ixvizo.questionfeedback.entity.ClassifyEntity;
import com.ixvizo.questionfeedback.entity.JobEntity;
import com.ixvizo.questionfeedback.entity.SmallClassifyEntity;
import com.ixvizo.questionfeedback.net.HttpAPI;
import com.ixvizo.questionfeedback.utils.AppUtils;
import com.ixvizo.questionfeedback.utils.FileUtils;
import com.ixvizo.questionfeedback.utils.InputTextLengthWatcher;
import com.ixvizo.questionfeedback.utils.JSONUtil;
import com.ixvizo.questionfeedback.utils.ListUtils;
import com.ixvizo.questionfeedback.utils.QuestionLogPrint;
import com.ixvizo.questionfeedback.utils.TextviewLengthWatcher;
import com.ixvizo.questionfeedback.utils.TimeUtils;
import com.ixvizo.questionfeedback.utils.ToastUtil;
import com.ixvizo.questionfeedback.utils.ValidatorUtils;
import com.ixvizo.questionfeedback.utils.ZipUtils;
import com.ixvizo.questionfeedback.view.CustomPopWindow;
import com.ixvizo.questionfeedback.view.EditTextWithScrollView;
import com.ixvizo.questionfeedback.view.TitleView;
import com.ixvizo.questionfeedback.view.imagepicker.utils.ImagePicker;
import com.ixvizo.questionfeedback.view.pickerview.DateTimePickerView;
import com.ixvizo.questionfeedback.view.pickerview.PickerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 *Describe:显示问题反馈界面
 */

public class QuestionFeedbackActivity extends FragmentActivity{

    /**
     * Name of the request header that carries the value from getLanguageValue when the base data
     * is downloaded.
     */
    private static final String KEY_HEADER_LANG = "lang";

    //title
    private TitleView title;

    //问题分类
    private RelativeLayout mrlclassifyone;
    private RelativeLayout mrlclassifytwo;
    private TextView mtvclassifyone;
    private TextView mtvclassifytwo;

    //问题详细描述
    private TextView mtvquestiondetailnum;
    private EditTextWithScrollView metquestiondetail;

    //选取图片
    private RecyclerView mrcvpicselect;

    //设备信息
    private LinearLayout mlldeviceinfo;
    private EditText metsku;
    private EditText metmac;
    /**
     * While checked, the SKU and MAC layout is shown and both fields become required by the tip
     * logic and the submit checks; while unchecked they are not required, yet whatever text they
     * hold is still sent.
     */
    private CheckBox mckdeviceinfo;

    //时间段
    private TextView mtvquestiontimestart;
    private RelativeLayout mrlquestiontimestart;
    private TextView mtvquestiontimeend;
    private RelativeLayout mrlquestiontimeend;

    //用户信息
    private RelativeLayout mrljob;
    private TextView mtvjob;
    private EditText metname;
    private EditText metphoneoremail;

    //提交按钮
    private Button mbtnconfirm;

    //提示
    private TextView mtvtipclassify;
    private TextView mtvtipdetail;
    private TextView mtvtiptime;
    private TextView mtvtipjob;
    private TextView mtvtipname;
    private TextView mtvtipphoneemail;
    private TextView mtvtipsku;
    private TextView mtvtipmac;

    //标题
    private TextView mtvtitle1;
    private TextView mtvtitle2;
    private TextView mtvtitle3;
    private TextView mtvtitle4;
    private TextView mtvtitle5;

    //数据
    private List<ClassifyEntity> questionClassifies = new ArrayList<ClassifyEntity>();
    /**
     * Both lists start empty and are replaced wholesale by the parsed download, so a picker opened
     * before the download succeeds shows nothing and its confirm button changes no selection.
     */
    private List<JobEntity> jobs = new ArrayList<JobEntity>();

    //适配器
    private ImageAdapter imageAdapter;

    //适配数据源，选取的图片地址
    private ArrayList<String> mImagePaths = new ArrayList<>();

    /**
     * Passed to the image picker on launch and matched in onActivityResult; results arriving with
     * any other code are ignored.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 1;

    /**
     * -1 means nothing chosen; submission refuses to send while either class id or the job id is
     * still -1.
     */
    private int classifyOneId = -1;
    private int classifyTwoId = -1;
    private int jobId = -1;

    /**
     * Index into questionClassifies of the confirmed first-level class, used to find its
     * second-level list; it stays -1 until the download sets a default or a first-level pick is
     * confirmed, and while it is -1 tapping the second-level row does nothing.
     */
    private int positionclassify = -1;

    /**
     * Null until the download's success callback writes defaults or the time picker confirms a
     * value; they are formatted for the request only at submit time.
     */
    private Calendar datestart = null;
    private Calendar dateend = null;

    /**
     * Intent extra key under which the caller passes the user id; initdata reads it and the submit
     * handler sends it as uid.
     */
    public static String OPPLEID = "ixvizoId";
    private String ixvizoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionfeedback);

        // Order matters: initview binds every view the later steps use, and initdata creates
        // imageAdapter before initevent registers its click listener on it.
        initview();
        initdata();
        initevent();
    }


    /**
     * Only binds fields to views of activity_questionfeedback; it must run after setContentView,
     * since findViewById returns null before a layout is set.
     */
    private void initview(){

        //初始化控件
        title = (TitleView) this.findViewById(R.id.title);

        mtvquestiontimestart = (TextView) this.findViewById(R.id.tv_questiontimestart);
        mtvquestiontimeend = (TextView) this.findViewById(R.id.tv_questiontimeend);

        mlldeviceinfo = (LinearLayout) this.findViewById(R.id.ll_deviceinfo);
        mckdeviceinfo = (CheckBox) this.findViewById(R.id.ck_deviceinfo);

        mrlclassifyone = (RelativeLayout) this.findViewById(R.id.rl_classifyone);
        mrlclassifytwo = (RelativeLayout) this.findViewById(R.id.rl_classifytwo);
        mrlquestiontimestart = (RelativeLayout) this.findViewById(R.id.rl_questiontimestart);
        mrlquestiontimeend = (RelativeLayout) this.findViewById(R.id.rl_questiontimeend);
        mrljob = (RelativeLayout) this.findViewById(R.id.rl_job);
        mtvclassifyone = (TextView) this.findViewById(R.id.tv_classifyone);
        mtvclassifytwo = (TextView) this.findViewById(R.id.tv_classifytwo);
        mtvjob = (TextView) this.findViewById(R.id.tv_job);

        mrcvpicselect = (RecyclerView) this.findViewById(R.id.rcv_picselect);

        mtvquestiondetailnum = (TextView) this.findViewById(R.id.tv_questiondetail_num);
        metquestiondetail = (EditTextWithScrollView) this.findViewById(R.id.et_questiondetail);

        mbtnconfirm = (Button) this.findViewById(R.id.btn_confirm);

        metsku = (EditText) this.findViewById(R.id.et_sku);
        metmac = (EditText) this.findViewById(R.id.et_mac);
        metname = (EditText) this.findViewById(R.id.et_name);
        metphoneoremail = (EditText) this.findViewById(R.id.et_phoneoremail);

        mtvtipclassify = (TextView) this.findViewById(R.id.tv_tipclassify);
        mtvtipdetail = (TextView) this.findViewById(R.id.tv_tipdetail);
        mtvtipsku = (TextView) this.findViewById(R.id.tv_tipsku);
        mtvtipmac = (TextView) this.findViewById(R.id.tv_tipmac);
        mtvtiptime = (TextView) this.findViewById(R.id.tv_tiptime);
        mtvtipjob = (TextView) this.findViewById(R.id.tv_tipjob);
        mtvtipname = (TextView) this.findViewById(R.id.tv_tipname);
        mtvtipphoneemail = (TextView) this.findViewById(R.id.tv_tipphoneemail);

        mtvtitle1 = (TextView) this.findViewById(R.id.tv_title1);
        mtvtitle2 = (TextView) this.findViewById(R.id.tv_title2);
        mtvtitle3 = (TextView) this.findViewById(R.id.tv_title3);
        mtvtitle4 = (TextView) this.findViewById(R.id.tv_title4);
        mtvtitle5 = (TextView) this.findViewById(R.id.tv_title5);

    }


    /**
     * Starts the base-data download before building the image grid; its callback arrives later and
     * only then writes the default class, job and time range.
     */
    private void initdata(){

        //设置图片
        title.setLeftButton("", R.drawable.back, null);

        //获取用户信息
        ixvizoId = this.getIntent().getStringExtra(OPPLEID);

        //下载问题分类
        downloadQuestionbasedata();

        // Section headings are numbered 1 to 5 by prefixing the localized strings.
        mtvtitle1.setText("1、"+getResources().getString(R.string.problem_classify));
        mtvtitle2.setText("2、"+getResources().getString(R.string.problem_decription));
        mtvtitle3.setText("3、"+getResources().getString(R.string.device_info));
        mtvtitle4.setText("4、"+getResources().getString(R.string.problem_occur_time));
        mtvtitle5.setText("5、"+getResources().getString(R.string.user_info));

        // Selected images are shown three per row; the adapter is built on mImagePaths, which
        // onActivityResult later replaces and passes on through setDatas.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mrcvpicselect.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter(this, mImagePaths);
        mrcvpicselect.setAdapter(imageAdapter);

        imageAdapter.notifyDataSetChanged();
    }


    /**
     * Tips are switched between VISIBLE and INVISIBLE, never GONE, so a tip keeps its space and
     * the form does not shift while the user types.
     */
    private void initevent(){

        //输入框输入长度回调
        InputTextLengthWatcher.InputContentLengthCallback inputcontentlengthCallback =
                new InputTextLengthWatcher.InputContentLengthCallback() {
            @Override
            public void onInputContentLengthChanged(EditText et,String input,int length) {
                // One callback serves all five edit fields and routes by view id; each watcher
                // below is handed its own length limit.
                int id = et.getId();
                if (id == R.id.et_questiondetail) {
                    mtvquestiondetailnum.setText(length+"/"+Constants.MAX_DETAIL_LENGTH);
                    // Example: typing 12 characters shows 12 followed by a slash and
                    // MAX_DETAIL_LENGTH, and hides the tip; clearing the field shows the tip
                    // again.
                    mtvtipdetail.setVisibility(length!=0 ? View.INVISIBLE : View.VISIBLE);
                } else if (id == R.id.et_sku) {
                    // The SKU tip hides when device info is unchecked or the length has reached
                    // Constants.SKU_LENGTH.
                    mtvtipsku.setVisibility((!mckdeviceinfo.isChecked()||length >= Constants.SKU_LENGTH) ? View.INVISIBLE : View.VISIBLE);
                } else if (id == R.id.et_mac) {
                    // The MAC tip shows only while device info is checked and the field is empty.
                    mtvtipmac.setVisibility((!mckdeviceinfo.isChecked()||length != 0) ? View.INVISIBLE : View.VISIBLE);
                } else if (id == R.id.et_name) {
                    mtvtipname.setVisibility(length!=0 ? View.INVISIBLE : View.VISIBLE);
                } else if (id == R.id.et_phoneoremail) {
                    // This tip follows validity, not length: it hides only once the text passes
                    // either the email check or the phone check in ValidatorUtils.
                    mtvtipphoneemail.setVisibility((ValidatorUtils.isEmail(input)||ValidatorUtils.isPhone(input)) ? View.INVISIBLE : View.VISIBLE);
                }
            }
        };

        //Textview输入长度回调
        TextviewLengthWatcher.TextviewContentLengthCallback textviwlengthCallback = new TextviewLengthWatcher.TextviewContentLengthCallback() {
            @Override
            public void onTextviewContentLengthChanged(TextView tv, String input, int length) {
                // Only the second-level class, end time and job rows drive tips here; the
                // first-level class and start time watchers also reach this callback but match no
                // branch.
                int id = tv.getId();
                if (id == R.id.tv_classifytwo) {
                    // Clearing the second-level text after a different first-level pick brings the
                    // classification tip back.
                    mtvtipclassify.setVisibility(length!=0 ? View.INVISIBLE : View.VISIBLE);
                } else if (id == R.id.tv_questiontimeend) {
                    mtvtiptime.setVisibility(length!=0 ? View.INVISIBLE : View.VISIBLE);
                } else if (id == R.id.tv_job) {
                    mtvtipjob.setVisibility(length!=0 ? View.INVISIBLE : View.VISIBLE);
                }

            }
        };


        // Text views are watched with NO_LENGTH_LIMIT, so their watchers serve only to report
        // changes to the callback above.
        mtvclassifyone.addTextChangedListener(new TextviewLengthWatcher(mtvclassifyone, Constants.NO_LENGTH_LIMIT, textviwlengthCallback));

        mtvclassifytwo.addTextChangedListener(new TextviewLengthWatcher(mtvclassifytwo, Constants.NO_LENGTH_LIMIT, textviwlengthCallback));

        mtvquestiontimestart.addTextChangedListener(new TextviewLengthWatcher(mtvquestiontimestart, Constants.NO_LENGTH_LIMIT, textviwlengthCallback));

        mtvquestiontimeend.addTextChangedListener(new TextviewLengthWatcher(mtvquestiontimeend, Constants.NO_LENGTH_LIMIT, textviwlengthCallback));

        mtvjob.addTextChangedListener(new TextviewLengthWatcher(mtvjob, Constants.NO_LENGTH_LIMIT, textviwlengthCallback));

        // The detail and SKU watchers are given MAX_DETAIL_LENGTH and SKU_LENGTH; the other three
        // edit fields get NO_LENGTH_LIMIT.
        metquestiondetail.addTextChangedListener(new InputTextLengthWatcher(metquestiondetail, Constants.MAX_DETAIL_LENGTH, inputcontentlengthCallback));

        metsku.addTextChangedListener(new InputTextLengthWatcher(metsku, Constants.SKU_LENGTH, inputcontentlengthCallback));

        metmac.addTextChangedListener(new InputTextLengthWatcher(metmac, Constants.NO_LENGTH_LIMIT, inputcontentlengthCallback));

        metname.addTextChangedListener(new InputTextLengthWatcher(metname, Constants.NO_LENGTH_LIMIT, inputcontentlengthCallback));

        metphoneoremail.addTextChangedListener(new InputTextLengthWatcher(metphoneoremail, Constants.NO_LENGTH_LIMIT, inputcontentlengthCallback));


        // Opens the first-level picker on whatever questionClassifies holds at that moment, which
        // is empty until the download succeeds.
        mrlclassifyone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initpopClassifyOne(questionClassifies);
            }
        });

        mrlclassifytwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no first-level index there is no sub list to show, so the tap is ignored.
                if(positionclassify != -1){
                    initpopClassifyTwo(questionClassifies.get(positionclassify).getSubs());
                }
            }
        });

        mckdeviceinfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only toggles visibility; the SKU and MAC tips are re-evaluated on the next
                // keystroke in those fields or on submit, not here.
                mlldeviceinfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        mrljob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initpopJob(jobs);
            }
        });

        imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String imagepath, int position) {
                //去除""
                for(int i = 0; i<mImagePaths.size(); i++){
                    // Empty-string entries met in this walk are removed by value before the list
                    // is passed on.
                    String path = mImagePaths.get(i);
                    if("".equals(path)){
                        mImagePaths.remove(path);
                    }
                }

                // The picker is seeded with the current paths and capped at ImageAdapter.MAX
                // items; its result returns through onActivityResult under
                // REQUEST_SELECT_IMAGES_CODE.
                QuestionLogPrint.d("历史选择"+mImagePaths.toString());
                //跳转图片选择界面
                ImagePicker.getInstance().setTitle(getResources().getString(R.string.album)).showCamera(true).showImage(true).showVideo(true).filterGif(false).setMaxCount(ImageAdapter.MAX).setSingleType(false).setImagePaths(mImagePaths)
                        .start(QuestionFeedbackActivity.this, REQUEST_SELECT_IMAGES_CODE);
            }

            @Override
            public void onItemDeleteClick(View view, String imagepath, int position) {
                //获取当前的值，然后删除
                List<String> mdatas = imageAdapter.getDatas();
                // Removes by index from the adapter's own list and rebinds it; position is the
                // adapter index of the tapped item.
                mdatas.remove(position);
                imageAdapter.setDatas(mdatas);
                imageAdapter.notifyDataSetChanged();
            }
        });


        mrlquestiontimestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start and end share one popup builder; the boolean decides which label and which
                // Calendar the confirm writes.
                initpopTime(true);
            }
        });

        mrlquestiontimeend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initpopTime(false);
            }
        });

        // Submit reads every field, refreshes all tips at once so each problem is marked, then
        // walks the checks in form order and toasts only the first failure; the request is sent
        // only when every check passes.
        mbtnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //问题分类 问题详细描述 后面的图片的地址 设备信息 开始时间段 结束时间段 职务 名称 联系方式

                //获取问题分类id
                int classifyoneid = classifyOneId;
                int classifytwoid = classifyTwoId;
                //获取问题详细描述
                String questiondetail = metquestiondetail.getText().toString();
                //获取图片地址
                imageAdapter.getDatas();
                //获取设备信息
                String sku = metsku.getText().toString();
                String mac = metmac.getText().toString();
                //获取时间段
                String timestart = "";
                String timeend = "";
                // An exception here leaves each unconverted value as an empty string, which the
                // time check below treats as missing.
                try {
                    timestart = TimeUtils.calendarToString2(datestart);
                    timeend = TimeUtils.calendarToString2(dateend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取用户信息
                int job = jobId;
                String name = metname.getText().toString();
                String phoneoremail = metphoneoremail.getText().toString();

                mtvtipclassify.setVisibility(classifyoneid != -1 && classifyTwoId != -1 ? View.INVISIBLE : View.VISIBLE);
                mtvtipdetail.setVisibility("".equals(questiondetail) ? View.VISIBLE : View.INVISIBLE);
                // With device info checked, a SKU even one character short of Constants.SKU_LENGTH
                // is flagged just as an empty one is.
                mtvtipsku.setVisibility(mckdeviceinfo.isChecked() && (sku.equals("")||sku.length() < Constants.SKU_LENGTH) ? View.VISIBLE: View.INVISIBLE);
                mtvtipmac.setVisibility(mckdeviceinfo.isChecked() && (mac.equals("")) ? View.VISIBLE : View.INVISIBLE);
                mtvtiptime.setVisibility(timestart.equals("") || timeend.equals("")  ? View.VISIBLE : View.INVISIBLE);
                mtvtipjob.setVisibility(jobId != -1 ? View.INVISIBLE : View.VISIBLE);
                mtvtipname.setVisibility("".equals(name) ? View.VISIBLE : View.INVISIBLE);
                mtvtipphoneemail.setVisibility(ValidatorUtils.isEmail(phoneoremail)||ValidatorUtils.isPhone(phoneoremail)  ? View.INVISIBLE : View.VISIBLE);


                // Example: with both classes chosen but the description and the name empty, both
                // tips show, yet the toast names only the description because the chain stops at
                // its first match.
                String reminder = "";
                if(classifyoneid == -1 || classifyTwoId == -1){
                    reminder = getResources().getString(R.string.select_problem_classify);
                }else if(questiondetail.equals("")){
                    reminder = getResources().getString(R.string.input_detail_description);
                }else if(mckdeviceinfo.isChecked() && (sku.equals("")||sku.length() < Constants.SKU_LENGTH)){
                    reminder = getResources().getString(R.string.input_sku_description);
                }else if(mckdeviceinfo.isChecked() && (mac.equals(""))){
                    reminder = getResources().getString(R.string.input_mac_description);
                }else if(timestart.equals("") || timeend.equals("")){
                    reminder = getResources().getString(R.string.input_right_time);
                }else if(jobId == -1){
                    reminder = getResources().getString(R.string.please_select_position);
                }else if("".equals(name)){
                    reminder = getResources().getString(R.string.please_input_name);
                }else if(ValidatorUtils.isEmail(phoneoremail) ||ValidatorUtils.isPhone(phoneoremail)){

                    // Both request callbacks dismiss this dialog inside runOnUiThread, along with
                    // showing their toast.
                    final ProgressDialog progressDialog = new ProgressDialog(QuestionFeedbackActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.saving));
                    progressDialog.show();

                    Map<String, Object> params = new HashMap<>();

                    // The ixvizoId extra must hold a decimal integer string. Integer.valueOf throws
                    // NumberFormatException on null or non-numeric input, before any request is
                    // sent.
                    params.put("uid",Integer.valueOf(ixvizoId));
                    // Ids go out as chosen, and sku and mac are sent even when device info is
                    // unchecked.
                    params.put("qu_cls",classifyoneid);
                    params.put("qu_sub_cls",classifytwoid);

                    params.put("qu_desc",questiondetail);
                    params.put("qu_mac",mac);
                    params.put("qu_sku",sku);
                    params.put("sdate",timestart);
                    params.put("edate",timeend);
                    params.put("job",job);
                    params.put("name",name);
                    params.put("contact",phoneoremail);
                    //extra info
                    params.put("brand", Build.MANUFACTURER);
                    params.put("model",Build.MODEL);
                    params.put("version",AppUtils.getAppVersion(QuestionFeedbackActivity.this));
                    params.put("system",Constants.ANDROID);
                    // getFileZip runs here, in the click handler, copying and zipping before the
                    // request starts; when zipping fails it returns an empty path, which is still
                    // wrapped in a File and sent.
                    params.put("logs",new File(getFileZip()));
                    params.put("platform",AppUtils.getAppType(QuestionFeedbackActivity.this));

                    // No headers are passed here, unlike the base-data download, which sends the
                    // language header.
                    HttpAPI.getInstance().post(Constants.getUpdatequestioUrl(QuestionFeedbackActivity.this), null, params, new HttpAPI.RequestCallback() {
                        @Override
                        public void onSuccess(int httpCode, String body) {
                            // The server's desc field is shown as the success toast as it arrives.
                            final String desc = JSONUtil.getString(body,"desc");
                            QuestionLogPrint.d("desc:"+desc);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    // After success the picture staging folder is deleted and the
                                    // folder tree is recreated, so the next report starts with no
                                    // staged images; then the screen closes.
                                    FileUtils.deleteSDFile(new File(FileUtils.pathPic));
                                    FileUtils.creatFileDir(FileUtils.pathBase);
                                    FileUtils.creatFileDir(FileUtils.path);
                                    FileUtils.creatFileDir(FileUtils.pathLog);
                                    FileUtils.creatFileDir(FileUtils.pathPic);
                                    ToastUtil.show(QuestionFeedbackActivity.this,desc);
                                    finish();


                                }
                            });
                        }

                        @Override
                        public void onFailure(final int httpCode, final Exception e) {
                            QuestionLogPrint.d("fail:"+e.getMessage()+httpCode);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    ToastUtil.show(QuestionFeedbackActivity.this,failureTip(httpCode, e));
                                }
                            });

                        }
                    });
                    // Returning here skips the reminder toast below, which is only for failed
                    // checks.
                    return;
                }else{
                    reminder = getResources().getString(R.string.input_right_phone_mail);
                }

                ToastUtil.show(QuestionFeedbackActivity.this,reminder);

            }
        });

    }


    //下载问题相关分类和公司职位
    private void downloadQuestionbasedata(){

        // The language value goes out as the lang header on the GET; the names shown in the
        // pickers come straight from the response.
        String lang=
                getLanguageValue();
        Map<String, Object> headers = new HashMap<>(1);
        headers.put(KEY_HEADER_LANG, lang);

        HttpAPI.getInstance().get(Constants.getDataUrl(this), headers, new HttpAPI.RequestCallback() {
            @Override
            public void onSuccess(int httpCode, String body) {

                // The body is nested: its data field holds JSON whose qu entry lists classes, each
                // with subs, and whose job entry lists jobs; both are parsed into entity lists.
                String data = JSONUtil.getString(JSONUtil.parse(body),"data");
                String qu = JSONUtil.getString(JSONUtil.parse(data),"qu");
                String job = JSONUtil.getString(JSONUtil.parse(data),"job");

                // Assigning new lists, rather than filling the old ones, means every later picker
                // and confirm reads this download.
                questionClassifies = JSONUtil.parseToList(qu, ClassifyEntity.class);
                jobs = JSONUtil.parseToList(job, JobEntity.class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Defaults to the first class and its first sub, so the first class must
                        // hold at least one sub or get(0) throws inside this Runnable.
                        if(ListUtils.isNotEmpty(questionClassifies)){
                            positionclassify = 0;
                            ClassifyEntity classifyEntity = questionClassifies.get(0);
                            SmallClassifyEntity smallClassifyEntity = classifyEntity.getSubs().get(0);
                            classifyOneId = classifyEntity.getId();
                            classifyTwoId = smallClassifyEntity.getId();
                            mtvclassifyone.setText(classifyEntity.getName());
                            mtvclassifytwo.setText(smallClassifyEntity.getName());
                            mrlclassifytwo.setVisibility(View.VISIBLE);
                        }

                        // The first job becomes the default, so the job tip hides as soon as the
                        // text changes.
                        if(ListUtils.isNotEmpty(jobs)){
                            JobEntity jobEntity = jobs.get(0);
                            jobId = jobEntity.getId();
                            mtvjob.setText(jobEntity.getName());
                        }

                        //默认时间
                        datestart = TimeUtils.getCurrentTimeLessFiveMin();
                        // Default range comes from TimeUtils helpers; setting the end label fires
                        // its watcher, which hides the time tip.
                        dateend = TimeUtils.getCurrentTime();
                        try {
                            mtvquestiontimestart.setText(getResources().getText(R.string.begin_time)+ " : "+TimeUtils.calendarToString(datestart));
                            mtvquestiontimeend.setText(getResources().getText(R.string.end_time)+ " : "+TimeUtils.calendarToString(dateend));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onFailure(final int httpCode, final Exception e) {
                QuestionLogPrint.d("fail:"+e.getMessage()+httpCode);
                // Told as a failed submission is, so the user knows the pickers stay empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(QuestionFeedbackActivity.this,failureTip(httpCode, e));
                    }
                });
            }
        });
    }


    /** An httpCode of -1 gives the app's own generic failure text, any other the exception's message. */
    private String failureTip(int httpCode, Exception e) {
        return httpCode==-1?getString(R.string.tip_http_normal_sys_wrong_feedback):e.getMessage();
    }

    //初始化问题分类
    private void initpopClassifyOne(List<ClassifyEntity> data){

        // All three list pickers inflate pop_question and build the same full-screen, dimmed,
        // outside-touchable popup anchored under the tapped row.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_question,null);
        final PickerView mpickview = (PickerView) contentView.findViewById(R.id.pickview);
        final TextView mtvcancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        final TextView mtvconfirm = (TextView) contentView.findViewById(R.id.tv_confirm);

        mpickview.setItems(data,null);

        final CustomPopWindow mpopquestion = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .enableBackgroundDark(true)
                .setTouchable(true)
                .setOutsideTouchable(true)
                .setBgDarkAlpha(0.7f)
                .create()
                .showAsDropDown(mrlclassifyone,0,0);

        mtvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopquestion.dissmiss();
            }
        });

        mtvconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty list leaves every selection untouched and only closes the popup.
                if(ListUtils.isNotEmpty(questionClassifies)){

                    // The picker was filled from the same list, so its selected position indexes
                    // questionClassifies directly.
                    int position = mpickview.getSelectedItemPosition();
                    String classifyonename = questionClassifies.get(position).getName();

                    //问题分类一id
                    classifyOneId = questionClassifies.get(position).getId();

                    // Example: positionclassify is 0 and the user confirms index 2, so
                    // classifyTwoId returns to -1 and the sub text is cleared, bringing the tip
                    // back until a second-level pick; confirming index 0 again keeps the current
                    // sub.
                    if(position != positionclassify){
                        positionclassify = position;
                        //一级分类变化后二级分类需重新选择
                        classifyTwoId = -1;
                        mtvclassifytwo.setText("");
                    }

                    mtvclassifyone.setText(classifyonename);
                    mrlclassifytwo.setVisibility(View.VISIBLE);
                }
                mpopquestion.dissmiss();
            }
        });

    }

    //初始化问题分类二级

    private void initpopClassifyTwo(List<SmallClassifyEntity> data){

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_question,null);
        final PickerView mpickview = (PickerView) contentView.findViewById(R.id.pickview);
        final TextView mtvcancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        final TextView mtvconfirm = (TextView) contentView.findViewById(R.id.tv_confirm);

        mpickview.setItems(data,null);

        final CustomPopWindow mpopquestion = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .enableBackgroundDark(true)
                .setTouchable(true)
                .setOutsideTouchable(true)
                .setBgDarkAlpha(0.7f)
                .create()
                .showAsDropDown(mrlclassifytwo,0,0);

        mtvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopquestion.dissmiss();
            }
        });


        mtvconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Looks the sub list up again through positionclassify; when opened from the
                // second-level row this is the same list the picker was filled from.
                if(ListUtils.isNotEmpty(questionClassifies) && ListUtils.isNotEmpty(questionClassifies.get(positionclassify).getSubs())){

                    int position = mpickview.getSelectedItemPosition();
                    String classifytwoname = questionClassifies.get(positionclassify).getSubs().get(position).getName();

                    classifyTwoId = questionClassifies.get(positionclassify).getSubs().get(position).getId();
                    mtvclassifytwo.setText(classifytwoname);
                }
                mpopquestion.dissmiss();
            }
        });

    }

    //初始化职位
    private void initpopJob(final List<JobEntity> data){
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_question,null);
        final PickerView mpickview = (PickerView) contentView.findViewById(R.id.pickview);
        final TextView mtvcancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        final TextView mtvconfirm = (TextView) contentView.findViewById(R.id.tv_confirm);

        mpickview.setItems(data,null);

        final CustomPopWindow mpopquestion = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .enableBackgroundDark(true)
                .setTouchable(true)
                .setOutsideTouchable(true)
                .setBgDarkAlpha(0.7f)
                .create()
                .showAsDropDown(mrljob,0,0);

        mtvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpopquestion.dissmiss();
            }
        });

        mtvconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern as the class picker: with no jobs loaded the confirm only closes
                // the popup.
                if(ListUtils.isNotEmpty(jobs)){
                    int position = mpickview.getSelectedItemPosition();
                    String jobname = jobs.get(position).getName();
                    jobId = jobs.get(position).getId();
                    mtvjob.setText(jobname);
                }
                mpopquestion.dissmiss();
            }
        });

    }

    //初始化时间段pickerview
    private void initpopTime(final boolean isStart){

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_questiontime,null);
        final TextView mtvcancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        final TextView mtvconfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        final DateTimePickerView mdatePickerView = (DateTimePickerView) contentView.findViewById(R.id.datePickerView);
        // The range runs from a fixed earliest moment up to now, and the picker opens on the
        // current time, not on the value stored earlier.
        mdatePickerView.setStartDate(new GregorianCalendar(2017, 6, 27, 21, 30));
        mdatePickerView.setEndDate(Calendar.getInstance());
        mdatePickerView.setSelectedDate(Calendar.getInstance());

        // Unlike the list popups, outside touches are not set here, and both start and end open
        // below the end-time row.
        final CustomPopWindow mpoptime = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .enableBackgroundDark(true)
                .setTouchable(true)
                .setBgDarkAlpha(0.7f)
                .create()
                .showAsDropDown(mrlquestiontimeend,0,0);


        mtvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpoptime.dissmiss();
            }
        });

        mtvconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The Calendar is stored only if formatting succeeds, since each assignment
                // follows its label update inside the try.
                Calendar date = mdatePickerView.getSelectedDate();
                try {
                    String time = TimeUtils.calendarToString(date);
                    if(isStart){
                        mtvquestiontimestart.setText(getResources().getText(R.string.begin_time)+" : "+time);
                        datestart = date;
                    }else{
                        mtvquestiontimeend.setText(getResources().getText(R.string.end_time)+" : "+time);
                        dateend = date;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mpoptime.dissmiss();
            }
        });


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or any other request code leaves the current images unchanged.
        if(requestCode == REQUEST_SELECT_IMAGES_CODE && resultCode == RESULT_OK){
            //获取选择相片的路径
            mImagePaths = intent.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_ITEMS);
            //去除""
            for(int i = 0; i<mImagePaths.size(); i++){
                String path = mImagePaths.get(i);
                if("".equals(path)){
                    mImagePaths.remove(path);
                }
            }

            // The picker's list replaces mImagePaths, so the next picker launch and getFileZip
            // both read it.
            QuestionLogPrint.d("刷新页面"+mImagePaths.toString());

            //通知适配器
            imageAdapter.setDatas(mImagePaths);
            imageAdapter.notifyDataSetChanged();
        }
    }

    //获取压缩后的文件
    private String getFileZip(){

        // Staging starts from an emptied picture folder, so images left from an earlier attempt
        // are cleared before the new copies go in.
        FileUtils.deleteSDFile(new File(FileUtils.pathPic));
        FileUtils.creatFileDir(FileUtils.pathPic);

        if(ListUtils.isNotEmpty(mImagePaths)){
            for(String path : mImagePaths){
                File file = new File(path);
                try {
                    // Each image is copied under its own file name; a failed copy is printed and
                    // the loop goes on with the rest.
                    FileUtils.copyFile(path, FileUtils.pathPic + file.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            Calendar calendar = TimeUtils.getCurrentTime();
            String currenttime = TimeUtils.calendarToStringYYYYMMDD(calendar);

            // The zip name is the current date string followed by Constants.LOGIMAGEFILENAME; the
            // whole FileUtils.path folder is zipped into pathBase.
            String zipname = currenttime + Constants.LOGIMAGEFILENAME;
            ZipUtils.ZipFolder(FileUtils.path, FileUtils.pathBase + zipname);
            return FileUtils.pathBase + zipname;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string tells the caller that zipping threw.
        return "";
    }


    private String getLanguageValue() {
        String language = Locale.getDefault().getLanguage();
        // Starts at en, so an empty locale language skips the switch and still yields en.
        String languageValue = "en";
        if (!TextUtils.isEmpty(language)) {
            switch (language.trim()) {
                // default sits above en and falls through into it; the six European codes listed
                // below break without assigning and so also give en. Example: fr returns en, zh
                // returns zh.
                default:
                case "en":
                    languageValue = "en";
                    break;
                case "zh":
                    languageValue = "zh";
                    break;
                case "nl":
                case "fr":
                case "de":
                case "it":
                case "pl":
                case "es":
                    break;
            }
        }

        return languageValue;
    }

}
