/*
 * Android screen where the user picks three security questions and types an answer for each. It
 * fetches the question list from the server and splits it into three nearly equal groups, one per
 * spinner. If the caller passed exactly three earlier question and answer pairs, it preselects
 * them. Spinner listeners keep the selected-id fields in step with what is shown. On the done
 * button it either posts the three pairs over EventBus and closes (type 1), or sends them as JSON
 * to the server, closing after success only when type is 2.
 */
package com.minelin.wahu.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minelin.wahu.R;
import com.minelin.wahu.adapter.QuestionSpinnerAdapter;
import com.minelin.wahu.bean.QuestionsBean;
import com.minelin.wahu.bean.SecurityQuestion;
import com.minelin.wahu.bean.SecurityQuestionBean;
import com.minelin.wahu.ui.base.BaseActivity;
import com.minelin.wahu.ui.base.RequestUrls;
import com.minelin.wahu.util.ToastUtils;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import p.a.y.e.a.s.e.net.LoadingDialogHelper;
import p.a.y.e.a.s.e.net.HttpRequest;
import p.a.y.e.a.s.e.net.JsonResultCallback;
import p.a.y.e.a.s.e.net.ArrayCallback;

public class SecurityQuestionActivity extends BaseActivity {

    private Spinner spinnerOne;
    private EditText answerOne;
    private Spinner spinnerTwo;
    private EditText answerTwo;
    private Spinner spinnerThree;
    private EditText answerThree;
    private TextView doneView;

    /**
     * The selection listeners index these lists by spinner position, so each must hold the same
     * items, in the same order, as its adapter shows.
     */
    private List<SecurityQuestionBean.DataBean> optionsOne = new ArrayList<>();
    private List<SecurityQuestionBean.DataBean> optionsTwo = new ArrayList<>();
    private List<SecurityQuestionBean.DataBean> optionsThree = new ArrayList<>();

    private QuestionSpinnerAdapter adapterOne;
    private QuestionSpinnerAdapter adapterTwo;
    private QuestionSpinnerAdapter adapterThree;

    /**
     * Id of the question currently shown in each spinner; it stays null until that spinner reports
     * a selection, and it is submitted as it is.
     */
    private String selectedIdOne;
    private String selectedIdTwo;
    private String selectedIdThree;

    /**
     * When the screen is opened through start() the extra is absent and type is 0, so submission
     * goes to the server and the screen stays open afterwards.
     */
    private int type;// 1：直接回传所选问题，2：提交成功后通知并关闭
    /**
     * Earlier question and answer pairs, by position; they are used for preselection only when
     * exactly three are present.
     */
    private List<QuestionsBean> questionList;

    public SecurityQuestionActivity() {
        configureActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        type = getIntent().getIntExtra("type", 0);
        questionList = getIntent().getParcelableArrayListExtra("list");
        // 初始化头部
        initActionBar();
        // 初始化控件
        initView();
        // 设置监听
        setListeners();
    }

    private void initActionBar() {
        getSupportActionBar().hide();// 隐藏ActionBar

        findViewById(R.id.iv_title_left).setOnClickListener(v -> {
            finish();
        });

        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText(R.string.security_question);
    }

    private void initView() {
        spinnerOne = findViewById(R.id.security_question_spinner_one);
        // The offset is in pixels and moves each dropdown down from its spinner.
        spinnerOne.setDropDownVerticalOffset(110);

        answerOne = findViewById(R.id.security_question_one_et);

        spinnerTwo = findViewById(R.id.security_question_spinner_two);
        spinnerTwo.setDropDownVerticalOffset(110);

        answerTwo = findViewById(R.id.security_question_two_et);

        spinnerThree = findViewById(R.id.security_question_spinner_three);
        spinnerThree.setDropDownVerticalOffset(110);

        answerThree = findViewById(R.id.security_question_three_et);

        doneView = findViewById(R.id.security_question_done);

        adapterOne = new QuestionSpinnerAdapter(this, optionsOne);
        adapterTwo = new QuestionSpinnerAdapter(this, optionsTwo);
        adapterThree = new QuestionSpinnerAdapter(this, optionsThree);

        spinnerOne.setAdapter(adapterOne);
        spinnerTwo.setAdapter(adapterTwo);
        spinnerThree.setAdapter(adapterThree);

        // Called only after the adapters are attached, so the response can fill lists the spinners
        // already use.
        loadQuestions();
    }


    private void setListeners() {
        // 设置下拉框选中监听
        spinnerOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            // 选中后隐藏选中项的分割线，并记录选中问题的id
            public void onItemSelected(AdapterView<?> parent, // The AdapterView where the selection happened
                                       View view, // The view within the AdapterView that was clicked
                                       int position, // 下拉框选中的位置
                                       long id) {
                // The selected view can be null, so the divider is hidden only when both the view
                // and its divider child exist.
                if (view != null) {
                    // 选中项的分割线消失
                    if (view.findViewById(R.id.item_security_question_v) != null) {
                        view.findViewById(R.id.item_security_question_v).setVisibility(View.GONE);
                    }
                }
                // Reads from optionsOne rather than the adapter, which is why the two must stay
                // aligned.
                selectedIdOne = optionsOne.get(position).getId();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    // 选中项的分割线消失
                    if (view.findViewById(R.id.item_security_question_v) != null) {
                        view.findViewById(R.id.item_security_question_v).setVisibility(View.GONE);
                    }
                }
                selectedIdTwo = optionsTwo.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    // 选中项的分割线消失
                    if (view.findViewById(R.id.item_security_question_v) != null) {
                        view.findViewById(R.id.item_security_question_v).setVisibility(View.GONE);
                    }
                }
                selectedIdThree = optionsThree.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        doneView.setOnClickListener(v -> {
            // Only the answers are checked; a spinner that never reported a selection would submit
            // a null question id.
            if (validateAnswers()) {
                submitQuestions();
            }
        });

    }

    private boolean validateAnswers() {
        // Trimming makes an answer of only spaces count as empty, and the first empty field found
        // stops the check with its own message.
        if (TextUtils.isEmpty(answerOne.getText().toString().trim())) {
            ToastUtils.showToast(this, getString(R.string.please_enter_a_secret_answer));
            return false;
        }
        if (TextUtils.isEmpty(answerTwo.getText().toString().trim())) {
            ToastUtils.showToast(this, getString(R.string.please_enter_the_secret_two_answer));
            return false;
        }
        if (TextUtils.isEmpty(answerThree.getText().toString().trim())) {
            ToastUtils.showToast(this, getString(R.string.please_enter_the_secret_three_answer));
            return false;
        }
        return true;
    }

    // 读取密保问题
    private void loadQuestions() {
        // The dialog is dismissed in both onResponse and onError, so any outcome of the request
        // closes it.
        LoadingDialogHelper.show(this);
        HttpRequest.get().url(RequestUrls.requireConfig(baseUrl).getSecurityQuestionList).build().execute(new ArrayCallback<SecurityQuestionBean.DataBean>(SecurityQuestionBean.DataBean.class) {
            @Override
            public void onResponse(ArrayResult<SecurityQuestionBean.DataBean> result) {
                LoadingDialogHelper.dismiss();
                if (result.getResultCode() == 1) {
                    optionsOne.clear();
                    optionsTwo.clear();
                    optionsThree.clear();
                    // Partitioning runs before the size check, but the lists are only used after
                    // it. For 10 questions the groups are 4, 3 and 3.
                    List<List<SecurityQuestionBean.DataBean>> lists = partitionList(result.getData(), 3);
                    // With fewer than three questions at least one group would be empty (two items
                    // give groups of 1, 1 and 0). The method returns after clearing the options,
                    // leaving the spinners without data.
                    if (result.getData().size() < 3) {
                        ToastUtils.showToast(SecurityQuestionActivity.this, "获取问题列表失败");
                        return;
                    }
                    // Each options list holds the third that its adapter shows.
                    optionsOne.addAll(lists.get(0));
                    adapterOne.setData(lists.get(0));
                    optionsTwo.addAll(lists.get(1));
                    adapterTwo.setData(lists.get(1));
                    optionsThree.addAll(lists.get(2));
                    adapterThree.setData(lists.get(2));
                    // Each loop looks in its own group for the id saved at the same position. When
                    // no id matches, the spinner keeps its default item and the answer stays
                    // blank. setSelection fires the listener, which updates the matching
                    // selected-id field.
                    if (questionList != null && questionList.size() == 3) {
                        for (int i = 0; i < optionsOne.size(); i++) {
                            if (TextUtils.equals(optionsOne.get(i).getId(), questionList.get(0).getQ())) {
                                spinnerOne.setSelection(i);
                                answerOne.setText(questionList.get(0).getA());
                            }
                        }
                        for (int i = 0; i < optionsTwo.size(); i++) {
                            if (TextUtils.equals(optionsTwo.get(i).getId(), questionList.get(1).getQ())) {
                                spinnerTwo.setSelection(i);
                                answerTwo.setText(questionList.get(1).getA());
                            }
                        }
                        for (int i = 0; i < optionsThree.size(); i++) {
                            if (TextUtils.equals(optionsThree.get(i).getId(), questionList.get(2).getQ())) {
                                spinnerThree.setSelection(i);
                                answerThree.setText(questionList.get(2).getA());
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast(SecurityQuestionActivity.this, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingDialogHelper.dismiss();
                ToastUtils.showToast(SecurityQuestionActivity.this, e.getMessage());
            }
        });
    }

    // 提交问题列表
    private void submitQuestions() {
        // The list order follows the spinners, one, two, three, and this is the order both the
        // event and the server receive.
        List<QuestionsBean> list = new ArrayList<>();
        list.add(new QuestionsBean(selectedIdOne, answerOne.getText().toString().trim()));
        list.add(new QuestionsBean(selectedIdTwo, answerTwo.getText().toString().trim()));
        list.add(new QuestionsBean(selectedIdThree, answerThree.getText().toString().trim()));

        // In type 1 nothing is sent to the server; the caller receives the pairs through the event
        // and the screen closes at once.
        if (type == 1) {
            EventBus.getDefault().post(new SecurityQuestion(list));
            finish();
            return;
        }

        // Gson turns the list into a JSON array of question and answer objects, sent as a single
        // form parameter.
        String questionAnswerList = new Gson().toJson(list);
        LoadingDialogHelper.show(this);
        HttpRequest.post()
                .url(coreManager.getConfig().setSecurityQuestions)
                .params("access_token", coreManager.getSelfStatus().accessToken)
                .params("userId", coreManager.getSelf().getUserId())
                .params("phone", coreManager.getSelf().getPhone())
                .params("questions", questionAnswerList)
                .build()
                .execute(new JsonResultCallback<Void>(Void.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismiss();
                        ToastUtils.showToast(SecurityQuestionActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        LoadingDialogHelper.dismiss();
                        if (result.getResultCode() == 1) {
                            ToastUtils.showToast(SecurityQuestionActivity.this, "设置成功");
                            // With type 0 or 1 only the toast is shown and the screen stays open;
                            // type 1 cannot reach here because it returns earlier.
                            if (type == 2) {
                                EventBus.getDefault().post(new SecurityQuestion());
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(SecurityQuestionActivity.this, result.getResultMsg());
                        }
                    }
                });
    }

    /**
     * Starts the screen with no extras, so type is 0 and no earlier answers are preselected.
     */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, SecurityQuestionActivity.class));
    }

    public static void startWithQuestions(Context ctx, int type, List<QuestionsBean> questions) {
        Intent intent = new Intent(ctx, SecurityQuestionActivity.class);
        intent.putExtra("type", type);
        // The cast only works when the caller passes an ArrayList; any other List type throws
        // ClassCastException here.
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) questions);
        ctx.startActivity(intent);
    }

    /**
     * 集合拆分
     *
     * @param source 拆分原List
     * @param num    拆分成几个List
     * @param <T>    泛型
     * @return 一个拆分好的List<List<T>>集合
     */
    public static <T> List<List<T>> partitionList(List<T> source, int num) {
        //判断源集合的合法性
        if (source == null || source.isEmpty()) {
            // A null or empty source gives an empty result list, so callers must check the size
            // before indexing into it.
            return Collections.emptyList();
        }
        List<List<T>> returnList = new ArrayList<>();
        // number is the base size of each part and mod is how many of the first parts get one
        // extra item. num must not be zero, since the division would throw. For 10 items in 3
        // parts, number is 3 and mod is 1.
        int mod = source.size() % num;
        int number = source.size() / num;
        //判断被余数后如果有余数的话，则前几个拆分后的数组多一个，否则则不多
        int offset = 0;
        //拆分几个List开始循环
        for (int i = 0; i < num; i++) {
            List<T> value;
            //前几个添加的数组多一个
            if (mod > 0) {
                // offset counts the extra items already handed out, so each start index shifts
                // past them. Tracing 10 into 3: i=0 takes subList(0,4), then offset becomes 1; i=1
                // takes subList(4,7); i=2 takes subList(7,10). The parts are views backed by
                // source, not copies.
                value = source.subList(i * number + offset, (i + 1) * number + offset + 1);
                mod--;
                offset++;
            } else {
                // Once the remainder is used up, parts keep their base size but still start after
                // the earlier extras. When source is smaller than num, number is 0 and the last
                // parts are empty.
                value = source.subList(i * number + offset, (i + 1) * number + offset);
            }
            returnList.add(value);
        }
        return returnList;
    }
}
